/*
 * Static helper that resolves a color resource id to its ARGB value for the given context through
 * ContextCompat.
 */
package com.valratro.michael.bedsidelamp.utils

import android.content.Context
import androidx.core.content.ContextCompat

class Utils {
    companion object {
        fun getColor(colorRes: Int, context: Context): Int {
            return ContextCompat.getColor(context, colorRes)
        }
    }
}
