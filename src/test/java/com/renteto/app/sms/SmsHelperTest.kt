/*
 * Exercises the AI SMS helper through the activity and the view model: SmsInbox fills a content
 * provider with messages, the helper is switched on from the list's dialog or from settings, and
 * tests check what reaches the server and the screen. Cases are enabling with READ_SMS granted or
 * denied, the foreground check submitting each message once, the helper being off, and analysis
 * returning only messages that produce events.
 */
package com.renteto.app.sms

import android.content.Intent
import android.content.pm.PackageManager
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.renteto.app.data.cache.MessageCache
import com.renteto.app.data.sms.SmsReader
import com.renteto.app.testing.AppGraph
import com.renteto.app.testing.MainActivities
import com.renteto.app.testing.StandInRule
import com.renteto.app.ui.viewmodels.AiHelperViewModel
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Issue 8: the AI SMS helper from the list, the foreground check and the analysis, with the inbox in a provider. */
@RunWith(AndroidJUnit4::class)
class SmsHelperTest {
    @get:Rule(order = 0) val standIn = StandInRule(signInPhone = StandInRule.PHONE)
    @get:Rule(order = 1) val compose = createEmptyComposeRule()

    @get:Rule(order = 2) val activities = MainActivities()
    private fun launch(intent: Intent? = null) = activities.launch(intent)

    /**
     * getOrThrow fails the test on a repository error; filtering by sourceType skips events from
     * other sources.
     */
    private fun smsRows() = runBlocking { AppGraph.eventRepository.getAllEvents() }.getOrThrow().filter { it.sourceType == "sms" }
    private fun shown(text: String) = runCatching { compose.onNodeWithText(text).assertExists() }.isSuccess

    @Test
    fun enableFromList_submitsRecentSms_andItsEventAppears() {
        SmsInbox.install(SmsInbox.MEETING)
        SmsInbox.grantReadSms()
        launch()
        waitFor { shown("AI帮记") }
        compose.onNodeWithText("AI帮记").performClick()
        compose.onNode(hasText("开启") and hasAnyAncestor(isDialog())).performSemanticsAction(SemanticsActions.OnClick) // a dialog window takes no injected touch

        // The header animates while the SMS are processed, so the clock is driven by hand from here.
        compose.mainClock.autoAdvance = false
        // Confirming the dialog with READ_SMS already granted switches the setting on before any
        // sending is checked.
        assertTrue(SmsInbox.settings.smsEnabled)
        waitFor { standIn.server.eventIds(StandInRule.PHONE).isNotEmpty() }
        val row = smsRows().single()
        assertEquals(SmsInbox.MEETING, row.sourceContent)
        // 30 s instead of 20; each try moves the stopped Compose clock 500 ms, and the wait ends
        // only once the row's title is shown and no pending task remains.
        waitFor(30) {
            compose.mainClock.advanceTimeBy(500)
            compose.onAllNodesWithText(row.title).fetchSemanticsNodes().isNotEmpty() && !SmsInbox.pendingTasks.hasTasks()
        }
    }

    @Test
    fun enableFromList_readSmsDenied_readsNothing_andShowsToast() {
        SmsInbox.install(SmsInbox.MEETING)
        val scenario = launch()
        waitFor { shown("AI帮记") }
        compose.onNodeWithText("AI帮记").performClick()
        compose.onNode(hasText("开启") and hasAnyAncestor(isDialog())).performSemanticsAction(SemanticsActions.OnClick) // a dialog window takes no injected touch
        // Robolectric records the permission request instead of showing a dialog; the test checks
        // only READ_SMS was asked for and answers it as denied.
        scenario.onActivity { activity ->
            val request = shadowOf(activity).lastRequestedPermission
            assertEquals(listOf("android.permission.READ_SMS"), request.requestedPermissions.toList())
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        }
        // waitForIdle lets the denial handling run before the toast, the setting and the server
        // are checked.
        compose.waitForIdle()
        assertEquals("需要短信读取权限才能开启 AI 短信帮记", ShadowToast.getTextOfLatestToast())
        assertFalse(SmsInbox.settings.smsEnabled)
        assertTrue(standIn.server.eventIds(StandInRule.PHONE).isEmpty())
    }

    @Test
    fun foregroundCheck_submitsNewSmsOnce() {
        SmsInbox.install(SmsInbox.MEETING)
        SmsInbox.grantReadSms()
        SmsInbox.settings.setSmsEnabled(true)
        launch()
        waitFor { standIn.server.eventIds(StandInRule.PHONE).isNotEmpty() }
        assertEquals(SmsInbox.MEETING, smsRows().single().sourceContent)
        // A message already processed is not submitted again.
        val again = onMain { SmsInbox.batchProcessor.processBatch(days = 1) }
        assertEquals(0, again.submittedTasks)
        assertEquals(1, standIn.server.eventIds(StandInRule.PHONE).size)
    }

    @Test
    fun helperOff_readsNothing() {
        SmsInbox.install(SmsInbox.MEETING)
        SmsInbox.grantReadSms()
        launch()
        waitFor { shown("AI帮记") }
        // With the helper never enabled the batch reads no messages at all, even though READ_SMS
        // is granted.
        val result = onMain { SmsInbox.batchProcessor.processBatch(days = 1) }
        assertEquals(0, result.totalMessages)
        assertTrue(standIn.server.eventIds(StandInRule.PHONE).isEmpty())
    }

    @Test
    fun analyzeRecentSms_yieldsTheInboxEvents() {
        // Two messages are installed but only the meeting message is expected to yield an event;
        // smsCount still counts both.
        SmsInbox.install(SmsInbox.MEETING, "感谢您使用中国移动，祝您生活愉快")
        val viewModel = AiHelperViewModel(
            AppGraph.component.smsReaderProvider.get() as SmsReader,
            AppGraph.eventRepository,
            AppGraph.component.messageCacheProvider.get() as MessageCache
        )
        viewModel.analyzeRecentSms()
        waitFor { viewModel.uiState.value.run { !isLoading && !isAnalyzing } }
        val state = viewModel.uiState.value
        assertEquals(2, state.smsCount)
        assertEquals(listOf(SmsInbox.MEETING to "在3号会议室开会"), state.events.map { it.sourceContent to it.title })
        assertEquals(null, state.errorMessage)
    }
}
