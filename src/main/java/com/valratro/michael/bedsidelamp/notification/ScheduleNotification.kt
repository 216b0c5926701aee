/*
 * Arms a one-shot alarm that, at the given wall-clock time, broadcasts the notification data to
 * AlarmReceiver, which shows it and may call back here to repeat.
 */
package com.valratro.michael.bedsidelamp.notification

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import java.util.Calendar

class ScheduleNotification{

    companion object{
        fun scheduleNotification( id:Int,calendar: Calendar, context:Context,title:String,message:String,bigMessage:String,pendingIntent: PendingIntent,repeatEverHour:Int) {
            val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            val alarmIntent = Intent(context, AlarmReceiver::class.java)
            alarmIntent.putExtra("id",id)
            alarmIntent.putExtra("title",title)
            alarmIntent.putExtra("messae",message)
            alarmIntent.putExtra("bigmessae",bigMessage)
            alarmIntent.putExtra("pendingIntent",pendingIntent)
            alarmIntent.putExtra("repeatEverHour",repeatEverHour)

            // Request code 0 with no action means every call matches the same PendingIntent
            // regardless of extras, and FLAG_CANCEL_CURRENT cancels the old one, so only the
            // latest scheduled notification can fire.
            val alarmNotificationPendingIntent = PendingIntent.getBroadcast(context, 0, alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT)
            // RTC_WAKEUP uses wall-clock time and wakes the device; set() is inexact from API 19,
            // so delivery may be deferred.
            alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.timeInMillis, alarmNotificationPendingIntent)
        }

    }


}
