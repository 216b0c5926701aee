/*
 * Robolectric tests for the app's background work: the daily reminder alarm with AlarmReceiver and
 * NotificationHandler, and the keep-alive chain of BootReceiver, UpdateService and the screen-on
 * broadcast. Each test drives one path end to end, reading every next step from Robolectric's
 * records of scheduled alarms, started services and started activities. The first test moves the
 * default time zone, so the @After hook puts it back.
 */
package com.valratro.michael.bedsidelamp

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import com.valratro.michael.bedsidelamp.activity.Configuration
import com.valratro.michael.bedsidelamp.activity.MainActivity
import com.valratro.michael.bedsidelamp.notification.AlarmReceiver
import com.valratro.michael.bedsidelamp.notification.NotificationHandler
import com.valratro.michael.bedsidelamp.receiber.BootReceiver
import com.valratro.michael.bedsidelamp.service.UpdateService
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.Calendar
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class BackgroundTest {
    private val app = RuntimeEnvironment.getApplication()
    private val alarms = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
    private val zone = TimeZone.getDefault()

    @After
    fun restoreTimeZone() = TimeZone.setDefault(zone)

    /**
     * Picks the alarm whose PendingIntent targets the given receiver, taking the last match so
     * that the newest booking is read after a receiver re-books; it throws NoSuchElementException
     * when there is none.
     */
    private fun alarmTo(receiver: Class<*>) =
        alarms.scheduledAlarms.last { shadowOf(it.operation).savedIntent.component!!.className == receiver.name }

    @Test
    fun dailyNotificationIsBookedAt20AndPostedOnTheAppChannel() {
        // Fixing the local hour makes the booked time independent of when the test runs.
        setLocalHour(15)
        Robolectric.buildActivity(Configuration::class.java).setup()
        // Empties the started-services record so that nextStartedService below returns the service
        // AlarmReceiver starts, not anything started while Configuration was set up.
        shadowOf(app).clearStartedServices()
        val alarm = alarmTo(AlarmReceiver::class.java)
        val at = Calendar.getInstance().apply { timeInMillis = alarm.triggerAtTime }
        assertEquals(listOf(20, 0), listOf(at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE)))
        val broadcast = shadowOf(alarm.operation).savedIntent
        assertEquals("Time for bed", broadcast.getStringExtra("title"))

        // Delivered with a repeat of 3 hours, it books the next one and starts the handler.
        broadcast.putExtra("repeatEverHour", 3)
        val before = System.currentTimeMillis()
        AlarmReceiver().onReceive(app, broadcast)
        val next = alarmTo(AlarmReceiver::class.java).triggerAtTime - before
        // The receiver books from its own clock reading, taken after before, so the gap must fall
        // in [10,800,000, 10,860,000) ms: three hours plus up to one minute of slack.
        assertTrue(next in 3 * 3_600_000L until 3 * 3_600_000L + 60_000L)
        val handlerIntent = shadowOf(app).nextStartedService
        assertEquals(NotificationHandler::class.java.name, handlerIntent.component!!.className)

        // Handling the started intent directly posts the notification, which the test then reads
        // under id 23.
        Robolectric.buildIntentService(NotificationHandler::class.java, handlerIntent).create().handleIntent()
        val manager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val notification = shadowOf(manager).getNotification(23)
        assertEquals(app.getString(R.string.txt_channel_id), notification.channelId)
        assertNotNull(manager.getNotificationChannel(notification.channelId))
        assertEquals("Time for bed", notification.extras.getString(Notification.EXTRA_TITLE))
        assertEquals(app.getString(R.string.txt_notification_text), notification.extras.getString(Notification.EXTRA_TEXT))
        assertEquals(app.getString(R.string.txt_notification_bigtext), notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString())
        val opens = shadowOf(notification.contentIntent).savedIntent
        assertEquals(Configuration::class.java.name, opens.component!!.className)
    }

    @Test
    fun keepAliveStartsTheForegroundServiceAndScreenOnBringsUpTheLamp() {
        // A "startService" intent both re-books itself as an alarm and starts UpdateService.
        BootReceiver().onReceive(app, Intent("startService"))
        val keepAlive = alarmTo(BootReceiver::class.java)
        assertEquals("startService", shadowOf(keepAlive.operation).savedIntent.action)
        // The keep-alive uses the elapsed-realtime clock and fires 120 s after booking; the lower
        // bound of 119 s allows for time passing before this check.
        assertTrue(keepAlive.triggerAtTime - SystemClock.elapsedRealtime() in 119_000L..120_000L)
        val started = shadowOf(app).nextStartedService
        assertEquals(UpdateService::class.java.name, started.component!!.className)

        // Start id 1 runs onCreate's receiver registration and the first startForeground.
        val controller = Robolectric.buildService(UpdateService::class.java, started).create().startCommand(0, 1)
        val service = shadowOf(controller.get())
        assertEquals(app.getString(R.string.txt_channel_id), service.lastForegroundNotification.channelId)
        val hearsScreenOn = {
            shadowOf(app).registeredReceivers.any { it.broadcastReceiver is BootReceiver && it.intentFilter.hasAction(Intent.ACTION_SCREEN_ON) }
        }
        assertTrue(hearsScreenOn())

        app.sendBroadcast(Intent(Intent.ACTION_SCREEN_ON))
        // Broadcasts are delivered on the main looper, which must run before BootReceiver's
        // service start can be seen.
        shadowOf(Looper.getMainLooper()).idle()
        val start = shadowOf(app).nextStartedService
        assertTrue(start.getBooleanExtra("start", false))
        // The "start" intent goes to the same service instance as start id 2, and that start
        // launches the lamp.
        controller.withIntent(start).startCommand(0, 2)
        val lamp = shadowOf(app).nextStartedActivity
        assertEquals(MainActivity::class.java.name, lamp.component!!.className)
        assertTrue(lamp.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)

        // Destroying the service must remove the screen-on registration.
        controller.destroy()
        assertFalse(hearsScreenOn())
    }
}
