/*
 * Turns the automatic wallpaper changer's preferences into one repeating broadcast alarm aimed at
 * AlarmReceiver, or cancels that alarm when the changer is off.
 */
package alarm

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import app.wallpaper.db.AppPreferences
import com.renvora.app.wallpaper.service.AlarmReceiver

object AlarmScheduler {
    /** The changer's intervals in minutes; time_interval_index picks one. */
    val INTERVAL_MINUTES = intArrayOf(15, 30, 60, 180, 360, 720, 1440)

    /** Repeats the changer's alarm at the chosen interval, or cancels it when the changer is off. */
    fun schedule(context: Context) {
        val preferences = AppPreferences.getInstance(context)
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // The action and request code 0 stay the same on every call, so each call builds a
        // PendingIntent that matches the earlier one and cancel or setRepeating replaces it.
        val intent = Intent(context, AlarmReceiver::class.java).setAction("com.renvora.app.wallpaper.genshin.ALARM")
        val pendingIntent = PendingIntent.getBroadcast(
            context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        if (!preferences.isAutomaticWallpaperChangerEnabled()) {
            alarmManager.cancel(pendingIntent)
            return
        }
        // For example index 2 picks 60 minutes, which is 3,600,000 ms; an index outside 0 to 6
        // throws.
        val interval = INTERVAL_MINUTES[preferences.getTimeIntervalIndex()] * 60_000L
        // The RTC alarm does not wake the device. The first broadcast comes one interval from now.
        alarmManager.setRepeating(AlarmManager.RTC, System.currentTimeMillis() + interval, interval, pendingIntent)
    }
}
