/*
 * Runs the app's launcher activity on the JVM under Robolectric and reports what it shows. The
 * activity is found by querying for the launcher intent, then created with that same intent and
 * taken through its lifecycle, after which the main looper is drained. The visible texts are then
 * printed by a recursive walk of the view tree, and the decor view is drawn to a PNG named after
 * the activity class.
 */
package com.valratro.michael.bedsidelamp

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start, run with `mvn -B test -Dtest=Start` (no test of the default run): Robolectric is the
 * host. The launcher activity is found through the manifest and built through its lifecycle as
 * Android does; the texts on its screen are printed and its picture goes to target/screens/.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Start {
    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        // single() throws unless exactly one launcher activity in this package matches the query.
        val info = app.packageManager.queryIntentActivities(launch, 0).single().activityInfo
        launch.setClassName(info.packageName, info.name)
        val type = Class.forName(info.name).asSubclass(Activity::class.java)
        // setup() runs create, start, postCreate, resume and visible, so the decor view is
        // attached and laid out.
        val activity = Robolectric.buildActivity(type, launch).setup().get()
        // Glide decodes the images on its own threads and hands them to the main thread.
        repeat(10) {
            // Each pass waits 100 ms for background threads to post their results, then runs
            // everything queued on the main looper. Ten passes give about one second.
            Thread.sleep(100)
            shadowOf(Looper.getMainLooper()).idle()
        }

        println("Started ${info.name}")
        printTexts(activity.window.decorView)

        val decor = activity.window.decorView
        // createBitmap throws on a zero width or height, so this relies on the layout that setup()
        // produced.
        val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        decor.draw(Canvas(bitmap))
        val file = File("target/screens/${type.simpleName}.png")
        file.parentFile.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen: ${file.absolutePath}")
    }

    private fun printTexts(view: View) {
        // isShown is false when this view or any ancestor is not VISIBLE, so hidden subtrees are
        // skipped whole.
        if (!view.isShown) return
        if (view is TextView && view.text.isNotEmpty()) println("  ${view.text}")
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }
}
