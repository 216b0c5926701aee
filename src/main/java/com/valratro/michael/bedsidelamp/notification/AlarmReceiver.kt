/*
 * Receives the alarm broadcast scheduled by ScheduleNotification, re-arms it when a repeat
 * interval in hours is present, and then hands the notification data to NotificationHandler as a
 * started service. The extra keys it reads ("title", "messae", "bigmessae", "id", "pendingIntent",
 * "repeatEverHour") must match the ones ScheduleNotification writes.
 */
package com.valratro.michael.bedsidelamp.notification

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import java.util.Calendar

class AlarmReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        // These are declared non-null, so a missing title, message or big message extra makes the
        // assignment throw instead of posting anything.
        val title: String = intent!!.getStringExtra("title")
        val message: String = intent.getStringExtra("messae")
        val bigMessage: String = intent.getStringExtra("bigmessae")
        // The id falls back to 100 and is later the notification id, so alarms sharing an id
        // replace one another's notification.
        val id = intent.getIntExtra("id",100)
        val pendingIntent = intent.getParcelableExtra<PendingIntent>("pendingIntent")
        val repeatEverHour = intent.getIntExtra("repeatEverHour",0)

        // Only a positive interval repeats, and the next alarm is set before this one is shown,
        // e.g. 3 at 22:00 gives 01:00 the next day, since Calendar rolls the date over.
        if (repeatEverHour>0){
            val myCalendar = Calendar.getInstance()
            myCalendar.add(Calendar.HOUR_OF_DAY, repeatEverHour)

            ScheduleNotification.scheduleNotification(id,
                myCalendar,
                context!!,
                title,
                message,
                bigMessage,
                pendingIntent,
                repeatEverHour)
        }

        onReceive(context!!, id,title,message,bigMessage,pendingIntent)
    }

    /**
     * Copies the values under the keys NotificationHandler reads.
     */
    fun onReceive(context: Context, id:Int,title:String,message:String,bigMessage:String,pendingIntent: PendingIntent) {
        val notificationIntent = Intent(context, NotificationHandler::class.java)
        notificationIntent.putExtra("id",id)
        notificationIntent.putExtra("title",title)
        notificationIntent.putExtra("messae",message)
        notificationIntent.putExtra("bigmessae",bigMessage)
        notificationIntent.putExtra("pendingIntent",pendingIntent)
        context.startService(notificationIntent)
    }
}
