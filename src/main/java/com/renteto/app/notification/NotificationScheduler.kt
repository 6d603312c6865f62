package com.renteto.app.notification

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.renteto.app.data.models.Event
import com.renteto.app.data.models.EventType
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

/** Sets an alarm reminderMinutes before each upcoming event; ReminderReceiver posts it when due. */
@Singleton
class NotificationScheduler @Inject constructor(@ApplicationContext private val context: Context) {
    private val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager

    fun scheduleReminders(events: List<Event>) {
        val now = System.currentTimeMillis()
        for (event in events) {
            val eventId = event.id ?: continue
            val minutes = event.reminderMinutes ?: continue
            if (event.type == EventType.NOT_EVENT || event.status == "completed") continue
            val triggerAt = event.timeStart * 1000 - minutes * 60_000L
            if (triggerAt <= now) continue
            val intent = reminderIntent(eventId)
                .putExtra(ReminderReceiver.EXTRA_TITLE, event.title)
                .putExtra(ReminderReceiver.EXTRA_MINUTES, minutes)
            alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAt, pendingIntent(eventId, intent))
        }
    }

    fun cancelReminder(eventId: String) {
        alarmManager.cancel(pendingIntent(eventId, reminderIntent(eventId)))
    }

    // The data URI makes each event's PendingIntent distinct (extras do not count).
    private fun reminderIntent(eventId: String) = Intent(context, ReminderReceiver::class.java)
        .setData(Uri.parse("nexta://reminder/$eventId"))
        .putExtra(ReminderReceiver.EXTRA_EVENT_ID, eventId)

    private fun pendingIntent(eventId: String, intent: Intent) = PendingIntent.getBroadcast(
        context, eventId.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
    )
}
