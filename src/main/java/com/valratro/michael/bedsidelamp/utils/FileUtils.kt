/*
 * Turns a Uri picked by the user into a file-system path. A "file" Uri is answered from its own
 * path, and a "content" Uri by one ContentResolver query for MediaStore's data column.
 */
package com.valratro.michael.bedsidelamp.utils

import android.content.Context
import android.net.Uri
import android.provider.MediaStore

class FileUtils {
    companion object {
        /**
         * The file path behind a picked Uri: a "file" Uri's own path, or the path that the content
         * resolver holds in MediaStore's data column for a "content" Uri. Null when there is none.
         */
        fun getPath(context: Context, uri: Uri): String? {
            if ("file".equals(uri.scheme, ignoreCase = true)) {
                return uri.path
            }
            if ("content".equals(uri.scheme, ignoreCase = true)) {
                val projection = arrayOf(MediaStore.MediaColumns.DATA)
                // use closes the cursor on every exit, including the early return; a null cursor,
                // a missing column or an empty result all fall through to null.
                context.contentResolver.query(uri, projection, null, null, null)?.use { cursor ->
                    val column = cursor.getColumnIndex(MediaStore.MediaColumns.DATA)
                    if (column >= 0 && cursor.moveToFirst()) {
                        return cursor.getString(column)
                    }
                }
            }
            return null
        }
    }
}
