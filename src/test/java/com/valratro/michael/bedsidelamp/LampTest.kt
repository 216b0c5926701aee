/*
 * Robolectric tests for MainActivity, the lamp screen: the message and media it shows, the
 * slideshow period, drawer toggles kept in preferences, the screen-off timer, its hours, the
 * banners and the evening interstitial. Every test starts with the keyguard locked, builds the
 * activity through lamp(), and advances the main looper by exact amounts, so timed behaviour is
 * checked on both sides of each deadline. setLocalHour is also used by BackgroundTest.
 */
package com.valratro.michael.bedsidelamp

import android.app.KeyguardManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import android.widget.VideoView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.google.android.gms.ads.AdView
import com.google.android.material.navigation.NavigationView
import com.valratro.michael.bedsidelamp.activity.Configuration
import com.valratro.michael.bedsidelamp.activity.MainActivity
import com.valratro.michael.bedsidelamp.constants.Constants
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPowerManager
import java.time.Duration
import java.util.Calendar
import java.util.SimpleTimeZone
import java.util.TimeZone

/** Makes the wall clock read [hour] o'clock, whatever the machine's time; restore the zone after. */
fun setLocalHour(hour: Int) {
    // The current UTC hour is the base; the zone offset then shifts the local hour to the one
    // asked for.
    val utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY)
    // The offset is in whole hours, folded into -12..+11. For hour 21 at 03 UTC, (21 - 3 + 36) %
    // 24 - 12 = -6, and 03:00 UTC at -6 h reads 21:00. The +36 keeps the dividend positive even
    // when hour - utcHour is -23.
    TimeZone.setDefault(SimpleTimeZone(((hour - utcHour + 36) % 24 - 12) * 3600000, "lamp"))
}

@RunWith(RobolectricTestRunner::class)
class LampTest {
    private val app = RuntimeEnvironment.getApplication()
    private val prefs = app.getSharedPreferences(Constants.PREFS_FILENAME, 0)
    private val zone = TimeZone.getDefault()

    @Before
    fun lockThePhone() {
        // The lamp is shown over a locked phone.
        shadowOf(app.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager).setKeyguardLocked(true)
    }

    @After
    fun restoreTimeZone() = TimeZone.setDefault(zone)

    private fun lamp(intent: Intent = Intent(app, MainActivity::class.java)): MainActivity {
        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        // Runs the work the activity posted during setup before any assertion.
        idle(0)
        return activity
    }

    private fun idle(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /** A DrawerLayout animation moves only while the window draws. */
    private fun drawFor(activity: MainActivity, frames: Int) {
        val decor = activity.window.decorView
        // Bitmap.createBitmap throws on a zero width or height, so the decor view must already be
        // laid out.
        val canvas = Canvas(Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888))
        repeat(frames) {
            decor.draw(canvas)
            // Each frame advances 20 ms, so 30 frames cover 600 ms of drawer animation.
            idle(20)
        }
    }

    private fun MainActivity.view(id: Int): View = findViewById(id)

    /** What Glide was last asked to show in [view]. */
    private fun shownModel(view: ImageView): Any? {
        val request = view.tag
        // Reads, by reflection, the private field "model" of the request kept in the view's tag; a
        // null tag throws a NullPointerException.
        return request.javaClass.getDeclaredField("model").apply { isAccessible = true }.get(request)
    }

    @Test
    fun showsTheStoredMessageOrTheAppName() {
        prefs.edit().putString(Constants.MESSAGE, "Sweet dreams").commit()
        assertEquals("Sweet dreams", (lamp().view(R.id.TvMessage) as TextView).text.toString())
        prefs.edit().putString(Constants.MESSAGE, "").commit()
        // An empty stored message falls back to the app name.
        assertEquals("Bedside lamp", (lamp().view(R.id.TvMessage) as TextView).text.toString())
    }

    @Test
    fun rawOrStoredVideoPlaysInTheVideoView() {
        val activity = lamp()
        val video = activity.view(R.id.videoView1) as VideoView
        assertEquals(View.VISIBLE, video.visibility)
        assertEquals(View.GONE, activity.view(R.id.ImgGif).visibility)
        // With no resource stored, the lamp plays R.raw.eframe through an android.resource Uri; a
        // stored file path is passed to the VideoView unchanged.
        assertEquals("android.resource://${app.packageName}/${R.raw.eframe}", shadowOf(video).videoURIString)
        prefs.edit().putString(Constants.RESOURCE, "/storage/emulated/0/Movies/night.mp4").commit()
        assertEquals("/storage/emulated/0/Movies/night.mp4", shadowOf(lamp().view(R.id.videoView1) as VideoView).videoURIString)
    }

    @Test
    fun rawImageShowsInTheImageView() {
        prefs.edit().putString(Constants.RESOURCE, R.raw.fa.toString()).commit()
        val activity = lamp()
        assertEquals(View.VISIBLE, activity.view(R.id.ImgGif).visibility)
        assertEquals(View.GONE, activity.view(R.id.videoView1).visibility)
        // A raw image is handed to Glide as its resource id.
        assertEquals(R.raw.fa, shownModel(activity.view(R.id.ImgGif) as ImageView))
    }

    @Test
    fun slideshowMovesToTheNextImageAfterItsPeriod() {
        // A bracketed list is shown as a slideshow of those paths, each for TIME_SLIDE_IMAGES
        // seconds, here 10.
        prefs.edit().putString(Constants.RESOURCE, "[/data/a.png,/data/b.png]").putInt(Constants.TIME_SLIDE_IMAGES, 10).commit()
        val start = SystemClock.elapsedRealtime()
        val activity = lamp()
        val image = activity.view(R.id.ImgGif) as ImageView
        assertEquals(View.GONE, activity.view(R.id.videoView1).visibility)
        val shownAt = { seconds: Double ->
            idle(start + (seconds * 1000).toLong() - SystemClock.elapsedRealtime())
            shownModel(image)
        }
        // Samples fall 0.5 s before and 2.5 s after each 10 s boundary, and the list wraps from b
        // back to a at 20 s.
        assertEquals("/data/a.png", shownAt(9.5))
        assertEquals("/data/b.png", shownAt(12.5))
        assertEquals("/data/b.png", shownAt(19.5))
        assertEquals("/data/a.png", shownAt(22.5))
    }

    @Test
    fun drawerTogglesClockMessageAndTimerAndANewLampKeepsThatState() {
        val activity = lamp()
        val drawer = activity.view(R.id.drawer_layout) as DrawerLayout
        activity.view(R.id.BtnMenu).performClick()
        // The drawer moves only while drawn, so 30 frames are needed for it to finish opening.
        drawFor(activity, 30)
        assertTrue(drawer.isDrawerOpen(GravityCompat.START))

        val menu = (activity.view(R.id.nav_view) as NavigationView).menu
        for (id in listOf(R.id.nav_item_oclock, R.id.nav_item_string, R.id.nav_item_time)) {
            // Each item hides its view, flips its menu title and stores false under CLOCK_R,
            // MESSAGE_R or TIME_R.
            activity.onNavigationItemSelected(menu.findItem(id))
        }
        assertEquals(View.GONE, activity.view(R.id.textClock).visibility)
        assertEquals(View.GONE, activity.view(R.id.TvMessage).visibility)
        assertEquals(View.GONE, activity.view(R.id.LLtimeOff).visibility)
        assertEquals("Show clock", menu.findItem(R.id.nav_item_oclock).title.toString())
        assertFalse(prefs.getBoolean(Constants.CLOCK_R, true) || prefs.getBoolean(Constants.MESSAGE_R, true) || prefs.getBoolean(Constants.TIME_R, true))
        drawFor(activity, 30)
        // Selecting an item also closes the drawer.
        assertFalse(drawer.isDrawerOpen(GravityCompat.START))

        val again = lamp()
        assertEquals(View.GONE, again.view(R.id.textClock).visibility)
        assertEquals(View.GONE, again.view(R.id.TvMessage).visibility)
        assertEquals(View.GONE, again.view(R.id.LLtimeOff).visibility)
        // The new lamp reads the stored flags; selecting the clock item again shows the clock and
        // stores true.
        again.onNavigationItemSelected((again.view(R.id.nav_view) as NavigationView).menu.findItem(R.id.nav_item_oclock))
        assertEquals(View.VISIBLE, again.view(R.id.textClock).visibility)
        assertTrue(prefs.getBoolean(Constants.CLOCK_R, false))
    }

    @Test
    fun configureItemBackExitAndASecondLamp() {
        val activity = lamp()
        val drawer = activity.view(R.id.drawer_layout) as DrawerLayout
        activity.onNavigationItemSelected((activity.view(R.id.nav_view) as NavigationView).menu.findItem(R.id.nav_item_conofig))
        assertEquals(Configuration::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)

        drawer.openDrawer(GravityCompat.START)
        drawFor(activity, 30)
        // With the drawer open, back closes the drawer and leaves the activity running.
        activity.onBackPressed()
        drawFor(activity, 30)
        assertFalse(drawer.isDrawerOpen(GravityCompat.START))
        assertFalse(activity.isFinishing)

        val second = lamp()
        // Opening a second lamp finishes the first.
        assertTrue(activity.isFinishing)
        second.view(R.id.BtnSalir).performClick()
        assertTrue(second.isFinishing)

        val closing = Robolectric.buildActivity(MainActivity::class.java).setup()
        val wakeLock = ShadowPowerManager.getLatestWakeLock()
        // The lamp holds a wake lock for as long as it lives and releases it on destroy.
        assertTrue(wakeLock.isHeld)
        closing.destroy()
        assertFalse(wakeLock.isHeld)
    }

    @Test
    fun screenOffTimerIsSavedAppliedAndRestored() {
        val activity = lamp()
        val keepOn = { activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON != 0 }
        activity.view(R.id.CbOneHour).performClick()
        // CbOneHour stores 1, and FLAG_KEEP_SCREEN_ON is cleared between 3,599 s and 3,601 s after
        // the click.
        assertEquals(1, prefs.getInt(Constants.TIME_TO_OFF_SLEEP, -1))
        idle(3_599_000)
        assertTrue(keepOn())
        idle(2000)
        assertFalse(keepOn())

        activity.view(R.id.CbFiveHour).performClick()
        // Choosing CbAlways after CbFiveHour stores 0 and keeps the flag past 18,001 s, five hours
        // and one second, so the five-hour timer no longer runs.
        activity.view(R.id.CbAlways).performClick()
        assertEquals(0, prefs.getInt(Constants.TIME_TO_OFF_SLEEP, -1))
        assertTrue(keepOn())
        idle(18_001_000)
        assertTrue(keepOn())

        prefs.edit().putInt(Constants.TIME_TO_OFF_SLEEP, 5).commit()
        // A stored 5 checks CbFiveHour on open; the check runs in a preview, which stays open
        // whatever TIME_ON says.
        assertTrue((lamp(Intent(app, MainActivity::class.java).putExtra("ispreview", true)).view(R.id.CbFiveHour) as RadioButton).isChecked)
    }

    @Test
    fun outsideItsHoursTheLampFinishesButThePreviewStays() {
        // A TIME_ON one hour ahead of now puts the current hour outside the lamp's hours, so the
        // lamp finishes, while a TIME_ON of 0 keeps it open.
        prefs.edit().putInt(Constants.TIME_ON, Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + 1).commit()
        assertTrue(lamp().isFinishing)
        assertFalse(lamp(Intent(app, MainActivity::class.java).putExtra("ispreview", true)).isFinishing)
        prefs.edit().putInt(Constants.TIME_ON, 0).commit()
        assertFalse(lamp().isFinishing)
    }

    @Test
    fun failedTappxBannerFallsBackToAdMob() {
        val activity = lamp()
        val content = activity.view(R.id.LlBannerContent) as LinearLayout
        assertEquals(View.GONE, activity.view(R.id.tappx_banner).visibility)
        // The tappx banner ends up hidden, and an AdView is the last child of LlBannerContent.
        assertTrue(content.getChildAt(content.childCount - 1) is AdView)
    }

    @Test
    fun interstitialShowsInTheEveningAndTheLampComesBack7sLater() {
        setLocalHour(12)
        val noon = lamp()
        // At noon, nothing is started even 18 min 8 s after opening.
        idle(18 * 60_000L + 8000)
        assertNull(shadowOf(noon).nextStartedActivity)

        setLocalHour(21)
        val evening = lamp()
        // At 21:00, nothing is started by 18 min 6 s; by 18 min 7.5 s the lamp is started again
        // with FLAG_ACTIVITY_NEW_TASK.
        idle(18 * 60_000L + 6000)
        assertNull(shadowOf(evening).nextStartedActivity)
        idle(1500)
        val back = shadowOf(evening).nextStartedActivity
        assertEquals(MainActivity::class.java.name, back.component!!.className)
        assertTrue(back.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
    }
}
