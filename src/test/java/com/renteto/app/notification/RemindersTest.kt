/*
 * Covers reminders end to end: an event created through the repository leads the launched activity
 * to schedule one alarm, firing it or calling ReminderReceiver directly posts a notification whose
 * tap intent reopens MainActivity on the event detail, and completing the event removes the alarm.
 * Other tests backdate the notification prompt's start time and exercise the push token upload,
 * which depends on the manufacturer set through ShadowBuild and on a signed-in session.
 */
package com.renteto.app.notification

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.renteto.app.data.models.Event
import com.renteto.app.push.hor.NextHonorService
import com.renteto.app.sms.SmsInbox
import com.renteto.app.sms.waitFor
import com.renteto.app.testing.AppGraph
import com.renteto.app.testing.MainActivities
import com.renteto.app.testing.StandInRule
import com.renteto.app.ui.MainActivity
import com.renteto.app.utils.DeviceInfoUtils
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild

/** Issue 11: reminders through AlarmManager and ReminderReceiver, the notification prompt, the push token. */
@RunWith(AndroidJUnit4::class)
class RemindersTest {
    /**
     * Rule order runs the signed-in server rule outermost and MainActivities innermost, so
     * activities a test launched close before the Compose rule and the server are torn down.
     */
    @get:Rule(order = 0) val standIn = StandInRule(signInPhone = StandInRule.PHONE)
    @get:Rule(order = 1) val compose = createEmptyComposeRule()

    @get:Rule(order = 2) val activities = MainActivities()
    private fun launch(intent: Intent? = null) = activities.launch(intent)

    private val app get() = AppGraph.app
    /**
     * These getters fetch a fresh shadow on every access, so they read current system-service
     * state.
     */
    private val alarms get() = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
    private val notifications get() = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
    /**
     * Substring match; runCatching turns a missing node into false so waitFor can keep polling.
     */
    private fun shown(text: String) = runCatching { compose.onNodeWithText(text, substring = true).assertExists() }.isSuccess

    /**
     * Parsing the fixed meeting SMS must yield exactly one event; single() throws otherwise.
     */
    private fun serverEvent(): Event = runBlocking { AppGraph.eventRepository.parseText(SmsInbox.MEETING) }.getOrThrow().events.single()

    @Test
    fun loadedEvent_schedulesReminder_whichPostsItsNotification() {
        val event = serverEvent()
        launch()
        waitFor { alarms.scheduledAlarms.isNotEmpty() }
        val alarm = alarms.scheduledAlarms.single()
        // timeStart is in seconds and the reminder in minutes, both turned into ms: timeStart
        // 1,000 with 15 minutes gives 1,000,000 − 900,000 = 100,000.
        assertEquals(event.timeStart * 1000 - event.reminderMinutes!! * 60_000L, alarm.triggerAtMs)

        alarms.fireAlarm(alarm)
        waitFor { notifications.allNotifications.isNotEmpty() }
        val posted = notifications.allNotifications.single()
        assertEquals(event.title, posted.extras.getString(Notification.EXTRA_TITLE))
        assertEquals(ReminderReceiver.CHANNEL_ID, posted.channelId)
        // savedIntent is the intent the content PendingIntent wraps; it must carry event_id and
        // target MainActivity.
        val tap = shadowOf(posted.contentIntent).savedIntent
        assertEquals(event.id, tap.getStringExtra("event_id"))
        assertEquals(MainActivity::class.java.name, tap.component!!.className)
    }

    @Test
    fun tappingTheNotification_opensTheEventDetail() {
        val event = serverEvent()
        // Calls the receiver directly with the event_id and title extras, without going through
        // AlarmManager.
        ReminderReceiver().onReceive(app, Intent().putExtra("event_id", event.id).putExtra("title", event.title))
        val tap = shadowOf(notifications.allNotifications.single().contentIntent).savedIntent
        launch(tap)
        waitFor { shown("事务详情") && shown(event.title) }
    }

    @Test
    fun completingTheEvent_cancelsItsReminder() {
        serverEvent()
        launch()
        waitFor { alarms.scheduledAlarms.isNotEmpty() }
        compose.onNodeWithContentDescription("完成").performSemanticsAction(SemanticsActions.OnClick)
        waitFor { alarms.scheduledAlarms.isEmpty() }
    }

    @Test
    fun promptBubble_showsOnceItsTimeIsReached_andOpensTheNotificationGuide() {
        serverEvent()
        // Backdating the first-event time by 25 h (90,000,000 ms) makes the prompt's waiting time
        // count as passed at launch; commit() writes synchronously so the activity sees it.
        app.getSharedPreferences("notification_prompt_prefs", Context.MODE_PRIVATE).edit()
            .putLong("first_event_timestamp", System.currentTimeMillis() - 25 * 3600_000L).commit()
        launch()
        waitFor { shown("发现有一个系统权限还没有开启") }
        compose.onNodeWithText("发现有一个系统权限还没有开启", substring = true).performClick()
        waitFor { shown("开启通知权限") }
    }

    @Test
    fun newPushToken_isUploadedOnceSignedIn_andNotAgainWhileUnchanged() {
        // The reported manufacturer decides whether the push firm is supported, as
        // pushToken_skippedOnUnsupportedFirm shows with another value.
        ShadowBuild.setManufacturer("HONOR")
        val service = Robolectric.buildService(NextHonorService::class.java).create().get()
        service.onNewToken("honor-token-1")
        launch()
        // The dirty flag defaults to true, so a missing key still counts as not uploaded; the wait
        // ends only once an upload has cleared it.
        waitFor { !app.getSharedPreferences("notification_prompt_prefs", Context.MODE_PRIVATE).getBoolean("push_token_dirty", true) }
        val upload = standIn.server.deviceUpdates().single()
        assertEquals("honor-token-1", upload["push_token"])
        assertEquals("honor", upload["firm"])
        assertEquals(DeviceInfoUtils.getPhoneModel(), upload["model"])

        // Repeating an unchanged token must leave nothing to sync, so the server still holds a
        // single upload.
        service.onNewToken("honor-token-1")
        assertFalse(runBlocking { AppGraph.pushTokenRepository.syncPushTokenIfNeeded() })
        assertEquals(1, standIn.server.deviceUpdates().size)
    }

    @Test
    fun pushToken_skippedOnUnsupportedFirm() {
        ShadowBuild.setManufacturer("robolectric")
        ShadowBuild.setBrand("robolectric")
        Robolectric.buildService(NextHonorService::class.java).create().get().onNewToken("token-2")
        assertFalse(runBlocking { AppGraph.pushTokenRepository.syncPushTokenIfNeeded() })
        assertTrue(standIn.server.deviceUpdates().isEmpty())
    }

    @Test
    fun pushToken_waitsWhileSignedOut() {
        ShadowBuild.setManufacturer("HONOR")
        // With the session cleared the token is kept but not sent; signing in later lets the same
        // sync call upload it.
        AppGraph.sessionManager.clearSession()
        Robolectric.buildService(NextHonorService::class.java).create().get().onNewToken("token-3")
        assertFalse(runBlocking { AppGraph.pushTokenRepository.syncPushTokenIfNeeded() })
        assertTrue(standIn.server.deviceUpdates().isEmpty())
        standIn.signIn()
        assertTrue(runBlocking { AppGraph.pushTokenRepository.syncPushTokenIfNeeded() })
        assertEquals("token-3", standIn.server.deviceUpdates().single()["push_token"])
    }
}
