/*
 * Handles two broadcast actions that both start UpdateService. A screen-on event starts it with
 * the "start" flag set, while the receiver's own "startService" alarm first re-arms itself two
 * minutes ahead and then starts it without that flag. Each firing of the alarm schedules the next,
 * so the service keeps being started on that interval for as long as the chain is not broken.
 */
package com.valratro.michael.bedsidelamp.receiber

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.SystemClock
import android.util.Log
import com.valratro.michael.bedsidelamp.service.UpdateService

class BootReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != null&&intent.action.equals("android.intent.action.SCREEN_ON")){
            val service = Intent(context,  UpdateService::class.java).apply {

                putExtra("start",true)
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // From API 26 a background app must use startForegroundService, which requires
                // UpdateService to call startForeground shortly after it starts.
                context.startForegroundService(service)
            } else {
                context.startService(service)
            }

            Log.d("estatus","on.")
        }
        else   if (intent.action != null&&intent.action.equals("startService")){
            val am = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            // Re-arming before starting the service keeps the two-minute chain going.
            scheduleAlarm(context,am,2)
            val service =  Intent(context, UpdateService::class.java)
            Log.d("estatus","onReceive1")
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(service)
            } else {
                context.startService(service)
            }

        }
    }

    /**
     * An interval of 2 minutes becomes 2 * 60 * 1000 = 120000 ms.
     */
    fun scheduleAlarm(context: Context,alarms:AlarmManager, intervalMinutes:Int ) {
        //Only allow one instance of the alarm to be active at a time
        val alarmIntent = Intent(context, BootReceiver::class.java).apply {
            action="startService"
        }

        // With flag 0 and the same action and request code, this returns the existing
        // PendingIntent when there is one, which is what lets cancel() clear the pending alarm.
        val pendingIntent = PendingIntent.getBroadcast(context, 0, alarmIntent, 0)
        alarms.cancel(pendingIntent)
        // Schedule the alarm!
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Elapsed realtime keeps counting through sleep and ignores wall-clock changes. Below
            // KITKAT nothing is scheduled, so the chain stops after one run.
            alarms.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime()+ (intervalMinutes*60 * 1000),
                pendingIntent)
        }
    }
}
