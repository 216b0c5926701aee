/*
 * Robolectric tests for the Configuration screen: stored settings shown on open, the predefined
 * and gallery tabs, saving taps, edits and removals to shared preferences, the permission and
 * picker flow for adding images, and the "Use now" button. Assertions read Constants keys from the
 * preferences file the activity writes, so a test seeds that file with commit before opening the
 * screen. The @Config shadow makes lockNow throw without an active admin, so the two "Use now"
 * tests can reach both branches. UI changes are awaited by advancing the main looper, not by
 * sleeping.
 */
package com.valratro.michael.bedsidelamp

import android.Manifest
import android.app.Activity
import android.app.KeyguardManager
import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.database.MatrixCursor
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.widget.EditText
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.valratro.michael.bedsidelamp.activity.Configuration
import com.valratro.michael.bedsidelamp.activity.MainActivity
import com.valratro.michael.bedsidelamp.constants.Constants
import com.valratro.michael.bedsidelamp.receiber.AdminReceiver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowDevicePolicyManager
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ConfigurationTest.AdminCheckingPolicyManager::class])
class ConfigurationTest {
    private val app = RuntimeEnvironment.getApplication()
    private val prefs = app.getSharedPreferences(Constants.PREFS_FILENAME, 0)

    private fun open(): Configuration {
        val activity = Robolectric.buildActivity(Configuration::class.java).setup().get()
        // Runs the tasks the activity posted during setup, so lists and tabs already show the
        // stored settings.
        idle(0)
        return activity
    }

    private fun idle(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    private fun row(list: RecyclerView, position: Int): View {
        list.scrollToPosition(position)
        // Scrolling only requests a layout; 100 ms of looper time lets the RecyclerView bind the
        // row, or else findViewHolderForAdapterPosition returns null and the !! throws.
        idle(100)
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun openGallery(): Configuration {
        val activity = open()
        activity.tvLocals.performClick()
        // In these tests, every tab switch, pick and removal is followed by 1.1 s of looper time
        // before lists are read, because the lists change only after that wait.
        idle(1100)
        return activity
    }

    private fun cardColor(list: RecyclerView, position: Int): Int =
        (row(list, position).findViewById<View>(R.id.RlCard).background as ColorDrawable).color

    /**
     * In every test here, position 0 of the gallery list is the add button, named by the
     * android.R.drawable.ic_input_add id as a string.
     */
    private fun localNames(activity: Configuration) = activity.adapterLocal!!.list!!.map { it.names }

    @Test
    fun opensWithStoredSettingsAndTheTabOfTheStoredResource() {
        // A predefined resource is stored as the decimal string of its raw resource id.
        prefs.edit().putString(Constants.RESOURCE, R.raw.fa.toString()).putString(Constants.MESSAGE, "Good night")
            .putInt(Constants.TIME_SLIDE_IMAGES, 12).commit()
        val activity = open()

        assertEquals("Bedside lamp", activity.supportActionBar!!.title)
        assertEquals("Configure", activity.supportActionBar!!.subtitle)
        // This is the fixed order of the predefined list; R.raw.fa sits at position 3, so only
        // that card carries the accent color.
        val ids = listOf(R.raw.c, R.raw.e, R.raw.eframe, R.raw.fa, R.raw.l, R.raw.ll, R.raw.p).map { it.toString() }
        assertEquals(ids, activity.adapter!!.list!!.map { it.names })
        val accent = ContextCompat.getColor(app, R.color.colorAccent)
        assertEquals(accent, cardColor(activity.recyclerView, 3))
        assertTrue((0..2).none { cardColor(activity.recyclerView, it) == accent })
        assertEquals(android.R.drawable.ic_input_add.toString(), localNames(activity).single())
        assertEquals("Good night", activity.findViewById<EditText>(R.id.EdtMessage).text.toString())
        assertEquals(12, activity.findViewById<SeekBar>(R.id.SbSegundos).progress)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.RlImages).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.RlImagesLocal).visibility)

        // A stored resource in square brackets marks a gallery selection, so this open shows the
        // gallery tab. Its list is the add button followed by the comma-separated RESOURCE_LOCAL
        // paths.
        prefs.edit().putString(Constants.RESOURCE, "[/storage/a.jpg]").putString(Constants.RESOURCE_LOCAL, "/storage/a.jpg").commit()
        val local = open()
        assertEquals(View.GONE, local.findViewById<View>(R.id.RlImages).visibility)
        assertEquals(View.VISIBLE, local.findViewById<View>(R.id.RlImagesLocal).visibility)
        assertEquals(listOf(android.R.drawable.ic_input_add.toString(), "/storage/a.jpg"), localNames(local))
    }

    @Test
    fun tapOnAPredefinedAnimationSavesItAndHighlightsItAlone() {
        prefs.edit().putString(Constants.RESOURCE, R.raw.c.toString()).commit()
        val activity = open()
        // Position 4 is R.raw.l in the order checked above; tapping it replaces R.raw.c in the
        // preferences and clears every other selected flag.
        row(activity.recyclerView, 4).performClick()
        idle(0)

        assertEquals(R.raw.l.toString(), prefs.getString(Constants.RESOURCE, null))
        assertEquals(listOf(false, false, false, false, true, false, false), activity.adapter!!.list!!.map { it.selected })
        assertEquals(ContextCompat.getColor(app, R.color.colorAccent), cardColor(activity.recyclerView, 4))
        assertEquals(ContextCompat.getColor(app, R.color.cardview_light_background), cardColor(activity.recyclerView, 0))
    }

    @Test
    fun messageEditsAndSlideshowPeriodAreSaved() {
        val activity = open()
        activity.findViewById<EditText>(R.id.EdtMessage).setText("Sleep well")
        // The message is saved on each text change, with no separate save step.
        assertEquals("Sleep well", prefs.getString(Constants.MESSAGE, null))

        val seekBar = activity.findViewById<SeekBar>(R.id.SbSegundos)
        val listener = shadowOf(seekBar).onSeekBarChangeListener
        seekBar.progress = 20
        // The seek bar saves only in onStopTrackingTouch, which the test calls by hand because
        // setting progress does not call it.
        listener.onStopTrackingTouch(seekBar)
        assertEquals(20, prefs.getInt(Constants.TIME_SLIDE_IMAGES, 0))
        seekBar.progress = 2
        listener.onStopTrackingTouch(seekBar)
        // A progress of 2 is not stored: the preference and the TvInst7 label both keep 20.
        assertEquals(20, prefs.getInt(Constants.TIME_SLIDE_IMAGES, 0))
        assertEquals("20", activity.findViewById<TextView>(R.id.TvInst7).text.toString())
    }

    @Test
    fun tabsSwitchBetweenPredefinedAndTheGalleryList() {
        prefs.edit().putString(Constants.RESOURCE_LOCAL, "/storage/a.jpg,/data/b.png").commit()
        val activity = open()
        activity.tvLocals.performClick()
        idle(1100)
        // Opening the gallery tab copies RESOURCE_LOCAL into RESOURCE inside brackets, so
        // "/storage/a.jpg,/data/b.png" becomes "[/storage/a.jpg,/data/b.png]".
        assertEquals("[/storage/a.jpg,/data/b.png]", prefs.getString(Constants.RESOURCE, null))
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.RlImagesLocal).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.RlImages).visibility)

        activity.tvPredefined.performClick()
        idle(1100)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.RlImages).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.RlImagesLocal).visibility)
    }

    @Test
    fun longPressRemovesAGalleryImageButNeverTheAddButton() {
        prefs.edit().putString(Constants.RESOURCE_LOCAL, "/storage/a.jpg,/storage/b.jpg,/storage/c.jpg").commit()
        val activity = openGallery()
        // Position 2 is /storage/b.jpg, after the add button and a.jpg. Removal blanks its field
        // in the stored list, leaving ",,", and only the later reload drops the blank from the
        // adapter list, so its size is 4 before the wait and 3 after it.
        row(activity.recyclerViewLocal, 2).performLongClick()
        assertEquals("/storage/a.jpg,,/storage/c.jpg", prefs.getString(Constants.RESOURCE_LOCAL, null))
        assertEquals("[/storage/a.jpg,,/storage/c.jpg]", prefs.getString(Constants.RESOURCE, null))
        assertEquals(4, localNames(activity).size)
        idle(1100)
        assertEquals(listOf(android.R.drawable.ic_input_add.toString(), "/storage/a.jpg", "/storage/c.jpg"), localNames(activity))

        // A long press on the add button removes nothing, and three rows remain.
        row(activity.recyclerViewLocal, 0).performLongClick()
        idle(1100)
        assertEquals(3, localNames(activity).size)
    }

    @Test
    fun previewOpensTheLampAsAPreview() {
        val activity = open()
        activity.findViewById<View>(R.id.BtnPreview).performClick()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(MainActivity::class.java.name, started.component!!.className)
        assertTrue(started.getBooleanExtra("ispreview", false))
    }

    @Test
    fun addButtonAsksForStorageAccessThenOpensThePicker() {
        val activity = openGallery()
        row(activity.recyclerViewLocal, 0).performClick()
        // Without the permission, a click on the add button requests READ_EXTERNAL_STORAGE with
        // request code 5555; a started-for-result entry with that code is recorded too, and
        // reading it here leaves that record empty.
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(5555, request.requestCode)
        assertEquals(listOf(Manifest.permission.READ_EXTERNAL_STORAGE), request.requestedPermissions.toList())
        assertEquals(5555, shadowOf(activity).nextStartedActivityForResult.requestCode)
        // Empty result arrays count as a denial, and nothing is opened.
        activity.onRequestPermissionsResult(5555, arrayOf(), intArrayOf())
        assertNull(shadowOf(activity).nextStartedActivityForResult)

        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        // A granted result opens the chooser straight away.
        activity.onRequestPermissionsResult(5555, request.requestedPermissions, intArrayOf(0))
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).nextStartedActivityForResult.intent.action)

        // Once the permission is held, the click skips the request and opens a chooser with
        // request code 1234 that wraps an ACTION_GET_CONTENT intent.
        row(activity.recyclerViewLocal, 0).performClick()
        val picker = shadowOf(activity).nextStartedActivityForResult
        assertEquals(1234, picker.requestCode)
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.action)
    }

    /**
     * Content provider that the picking test registers under the authority "picked". Each query
     * returns one DATA row under /storage/emulated/0/DCIM/, named by the Uri's last path segment;
     * for "gone" it returns an empty cursor, which makes getPath return null.
     */
    class PickedImages : ContentProvider() {
        override fun onCreate() = true
        override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?) =
            MatrixCursor(arrayOf(MediaStore.MediaColumns.DATA)).apply {
                if (uri.lastPathSegment != "gone") addRow(arrayOf("/storage/emulated/0/DCIM/" + uri.lastPathSegment))
            }
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
    }

    @Test
    fun pickedImagesAreStoredByTheirFilePath() {
        Robolectric.setupContentProvider(PickedImages::class.java, "picked")
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        val activity = openGallery()
        fun pick(uri: Uri) {
            row(activity.recyclerViewLocal, 0).performClick()
            val picker = shadowOf(activity).nextStartedActivityForResult.intent
            // receiveResult hands the picker's result, with the chosen Uri as its data, back to
            // the activity as if the user had picked it.
            shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, Intent().setData(uri))
            idle(1100)
        }

        // The four picks are a file Uri kept as its own path, a content Uri resolved through the
        // provider, the same content Uri again, and a content Uri that yields no path.
        pick(Uri.fromFile(File("/storage/emulated/0/a.jpg")))
        pick(Uri.parse("content://picked/b.png"))
        pick(Uri.parse("content://picked/b.png"))
        pick(Uri.parse("content://picked/gone"))
        // The duplicate is stored once and the unresolved pick adds nothing. The stored list
        // begins with an empty field, which the gallery list leaves out, just as it leaves out the
        // blank that a removal leaves.
        assertEquals(",/storage/emulated/0/a.jpg,/storage/emulated/0/DCIM/b.png", prefs.getString(Constants.RESOURCE_LOCAL, null))
        assertEquals("[,/storage/emulated/0/a.jpg,/storage/emulated/0/DCIM/b.png]", prefs.getString(Constants.RESOURCE, null))
        assertEquals(listOf(android.R.drawable.ic_input_add.toString(), "/storage/emulated/0/a.jpg", "/storage/emulated/0/DCIM/b.png"), localNames(activity))
    }

    /** Android refuses lockNow to an app that is no active device admin. */
    @Implements(DevicePolicyManager::class)
    class AdminCheckingPolicyManager : ShadowDevicePolicyManager() {
        @Implementation
        override fun lockNow() {
            if (activeAdmins.isNullOrEmpty()) throw SecurityException("No active admin")
            super.lockNow()
        }
    }

    @Test
    fun useNowWithoutAdminRightsLeadsToTheAddDeviceAdminScreen() {
        val activity = open()
        // With no active admin, lockNow throws; the activity stays open and shows an AlertDialog.
        activity.findViewById<View>(R.id.BtnUseNow).performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        assertFalse(activity.isFinishing)

        // The positive button opens the system screen for making AdminReceiver a device admin.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle(0)
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, started.action)
        assertEquals(ComponentName(activity, AdminReceiver::class.java),
            started.getParcelableExtra<ComponentName>(DevicePolicyManager.EXTRA_DEVICE_ADMIN))
    }

    @Test
    fun useNowAsDeviceAdminLocksThePhoneAndShowsTheLamp() {
        val policy = app.getSystemService(Context.DEVICE_POLICY_SERVICE) as DevicePolicyManager
        // With AdminReceiver active, the shadow passes lockNow on, and the keyguard reads as
        // locked afterwards.
        shadowOf(policy).setActiveAdmin(ComponentName(app, AdminReceiver::class.java))
        val activity = open()
        activity.findViewById<View>(R.id.BtnUseNow).performClick()

        assertTrue((app.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager).isKeyguardLocked)
        // After locking, the activity starts the lamp and finishes itself.
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(activity.isFinishing)
    }
}
