/*
 * A worker-thread service that turns the extras sent by AlarmReceiver into a posted notification.
 * onHandleIntent pulls the title, short and long text, id and tap action, then showNotification
 * registers a channel where the platform needs one and builds the notification. On API 26 and
 * later the builder is tied to the channel id from resources, and the channel's importance governs
 * how it alerts. On older releases the channel-less builder is used instead. Posting under the
 * given id replaces any earlier notification with that id.
 */
package com.valratro.michael.bedsidelamp.notification

import android.annotation.SuppressLint
import android.app.IntentService
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.media.RingtoneManager
import android.os.Build
import androidx.core.app.NotificationCompat
import com.valratro.michael.bedsidelamp.R

class NotificationHandler : IntentService("NotificationService") {


    /**
     * IntentService runs this on its own background thread and handles queued intents one at a
     * time, stopping itself when the queue is empty.
     */
    override fun onHandleIntent(intent: Intent?) {

        val title:String =intent!!.getStringExtra("title")
        val message:String = intent.getStringExtra("messae")
        val bigMessage:String = intent.getStringExtra("bigmessae")
        val id:Int=intent.getIntExtra("id",100)

        // The tap action is declared non-null, so an intent without it throws here.
        val pendingIntent:PendingIntent = intent.getParcelableExtra<PendingIntent>("pendingIntent")

        showNotification(this,id, title, message, bigMessage, pendingIntent)
    }

    /**
     * Returns null below API 26 so the caller skips registration. The id string must be the same
     * one passed to the builder, or notifications on newer devices go to a channel that was never
     * created. Registering an id that already exists does not reset the importance or other
     * settings the user has changed.
     */
    fun  createChannel(context: Context): NotificationChannel? {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val importance = NotificationManager.IMPORTANCE_HIGH
            val notificationChannel = NotificationChannel(context.getString(R.string.txt_channel_id), context.getString(R.string.channel_name), importance)
            notificationChannel.enableVibration(true)
            notificationChannel.setShowBadge(true)
            notificationChannel.enableLights(true)
            notificationChannel.setLightColor(Color.parseColor("#e8334a"))
            notificationChannel.description = context.getString(R.string.channel_description)
            notificationChannel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
            return notificationChannel
        } else {
            return null
        }
    }

    fun showNotification(context: Context,id:Int,title:String,message:String, bigMessage:String, pendingIntent: PendingIntent) {
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The builder posts to this channel, which must exist from API 26.
        createChannel(context)?.let { notificationManager.createNotificationChannel(it) }
        val soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        // Both branches set the same content, tap action, icons and sound. Auto-cancel removes the
        // notification once it is tapped, and BigTextStyle shows the long text when expanded and
        // the short message when collapsed.
        val notification =if ( Build.VERSION.SDK_INT>= Build.VERSION_CODES.O)
            NotificationCompat.Builder(context, context.getString(R.string.txt_channel_id))
                .setContentIntent(pendingIntent)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setLargeIcon(BitmapFactory.decodeResource(context.resources, R.mipmap.ic_launcher))
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setContentTitle(title)
                .setStyle(NotificationCompat.BigTextStyle().bigText(bigMessage))
                .setSound(soundUri)
                .setContentText(message).build()
        else
            NotificationCompat.Builder(context)
                .setContentIntent(pendingIntent)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setLargeIcon(BitmapFactory.decodeResource(context.resources, R.mipmap.ic_launcher))
                .setAutoCancel(true)
                .setContentTitle(title)
                .setStyle(NotificationCompat.BigTextStyle().bigText(bigMessage))
                .setContentText(message)
                .setSound(soundUri).build()

        // Reusing an id updates the existing notification in place rather than adding a second
        // one.
        notificationManager.notify(id, notification)
    }


    @SuppressLint("NewApi")
    private fun createChannel() {
    }
}
