/*
 * Keeps a foreground service running that listens for the screen turning on and then opens
 * MainActivity. onCreate creates the notification channel and registers one BootReceiver for
 * SCREEN_ON, and onDestroy unregisters that same instance. Each onStartCommand first posts the
 * ongoing notification through startForeground, and only then, for an intent whose "start" extra
 * is true, launches the lamp.
 */
package com.valratro.michael.bedsidelamp.service

import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.IBinder
import androidx.core.app.NotificationCompat
import com.valratro.michael.bedsidelamp.R
import com.valratro.michael.bedsidelamp.activity.MainActivity
import com.valratro.michael.bedsidelamp.notification.NotificationHandler
import com.valratro.michael.bedsidelamp.receiber.BootReceiver

/**
 * Kept running in the foreground. Android delivers SCREEN_ON only to receivers registered at run
 * time, so this registers BootReceiver for it; BootReceiver then starts this service with the
 * extra "start", which brings up the lamp.
 */
class UpdateService : Service() {
    /**
     * One instance is held for the service's whole life, so onDestroy unregisters exactly the
     * receiver that onCreate registered.
     */
    private val screenOnReceiver = BootReceiver()

    override fun onCreate() {
        super.onCreate()
        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // createChannel may return null, and then no channel is created here.
        NotificationHandler().createChannel(this)?.let { notificationManager.createNotificationChannel(it) }
        registerReceiver(screenOnReceiver, IntentFilter(Intent.ACTION_SCREEN_ON))
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Every startForegroundService call must be answered by startForeground.
        val notification = NotificationCompat.Builder(this, getString(R.string.txt_channel_id))
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentTitle(getString(R.string.app_name))
            .setOngoing(true)
            .build()
        startForeground(NOTIFICATION_ID, notification)

        // START_STICKY lets the system restart the service with a null intent; such a restart only
        // refreshes the notification and opens nothing.
        if (intent != null && intent.getBooleanExtra("start", false)) {
            val lamp = Intent(this, MainActivity::class.java)
            // Needed because the activity is started from a service context, which has no task of
            // its own.
            lamp.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(lamp)
        }
        return START_STICKY
    }

    override fun onDestroy() {
        unregisterReceiver(screenOnReceiver)
        super.onDestroy()
    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    companion object {
        /**
         * Every start reuses id 1, so repeated starts replace the one notification instead of
         * adding more.
         */
        val NOTIFICATION_ID = 1
    }
}
