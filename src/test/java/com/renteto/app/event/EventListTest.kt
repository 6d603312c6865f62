/*
 * Drives MainActivity under Robolectric against the test server with a session for
 * StandInRule.PHONE, seeding events straight through the API and then checking both the screen and
 * the server's state. Helper waits advance the main looper half a second per check so the view
 * model's delays and polling run, and launch() returns only once the user avatar is on screen.
 * Each test closes its activity afterwards if it launched one.
 */
package com.renteto.app.event

import android.app.AlarmManager
import android.os.Looper
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import androidx.compose.ui.test.swipeLeft
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.renteto.app.data.api.NextaApiService
import com.renteto.app.data.cache.EventCache
import com.renteto.app.data.cache.EventInputDraftRepository
import com.renteto.app.data.models.Event
import com.renteto.app.data.models.ParseRequest
import com.renteto.app.data.task.PendingTaskManager
import com.renteto.app.testing.AppGraph
import com.renteto.app.testing.StandInRule
import com.renteto.app.ui.MainActivity
import java.time.Duration
import java.util.TimeZone
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

/** Issue 6: the event list, from MainActivity, signed in at the server stand-in. */
@RunWith(AndroidJUnit4::class)
class EventListTest {
    @get:Rule(order = 0) val standIn = StandInRule(signInPhone = StandInRule.PHONE)
    @get:Rule(order = 1) val compose = createEmptyComposeRule()

    private lateinit var scenario: ActivityScenario<MainActivity>

    @After fun close() { if (::scenario.isInitialized) scenario.close() }

    private fun launch() {
        scenario = ActivityScenario.launch(MainActivity::class.java)
        waitUntil { compose.onAllNodesWithContentDescription("用户头像").fetchSemanticsNodes().isNotEmpty() }
    }

    /**
     * Counts matching nodes in the unmerged tree; substring lets a text match part of a longer
     * one.
     */
    private fun count(text: String, substring: Boolean = false) =
        compose.onAllNodesWithText(text, substring, useUnmergedTree = true).fetchSemanticsNodes().size

    /** Waits with the main looper's clock running, so the ViewModel's delays (polling) pass. */
    private fun waitUntil(condition: () -> Boolean) = compose.waitUntil(20_000) {
        // Advances the looper clock by 500 ms per check, so a delay of 2 seconds passes after four
        // checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        condition()
    }

    private fun waitForText(text: String, substring: Boolean = false) = waitUntil { count(text, substring) > 0 }

    /**
     * Text of the one editable field; fetchSemanticsNode fails if there is not exactly one.
     */
    private fun fieldText() = compose.onNode(hasSetTextAction()).fetchSemanticsNode().config[SemanticsProperties.EditableText].text

    /**
     * Requiring a click action picks the card rather than a bare text node with the same title.
     */
    private fun card(title: String) = compose.onNode(hasText(title) and hasClickAction())

    /** An event parsed by the stand-in as if "now" were [daysAgo] days back. */
    private fun parse(text: String, daysAgo: Long = 0): Event = runBlocking {
        val api = AppGraph.component.nextaApiServiceProvider.get() as NextaApiService
        // Shifts the request's now back by whole days: daysAgo = 5 moves it 432,000 seconds back,
        // so 今天10点 becomes 10:00 five days before today.
        val now = System.currentTimeMillis() / 1000 - daysAgo * 86_400
        val request = ParseRequest(text, timezone = TimeZone.getDefault().id, now = now)
        // Goes straight to the API with the session's bearer token, bypassing the UI; the !! chain
        // fails if there is no session or no data.
        api.parseText(AppGraph.sessionManager.bearerToken!!, request).body()!!.data!!.events.single()
    }

    private fun serverEvent(id: String) = runBlocking { AppGraph.eventRepository.getEvent(id).getOrThrow() }

    @Test
    fun listByDay_todayFirst_historyOnPull_backToToday() {
        val today = parse("今天23点开周会")
        val tomorrow = parse("明天上午10点看牙医")
        // Three events five, four and three days back, plus one for yesterday, all before today.
        val past = listOf(parse("今天10点体检", 5), parse("今天9点理发", 4), parse("今天8点跑步", 3), parse("昨天下午三点开会"))
        launch()
        waitForText(tomorrow.title)
        waitForText("今日事，今日毕")
        // Today's group comes before tomorrow's; history stays hidden.
        val todayTop = card(today.title).fetchSemanticsNode().boundsInRoot.top
        assertTrue(todayTop < card(tomorrow.title).fetchSemanticsNode().boundsInRoot.top)
        past.forEach { assertEquals(0, count(it.title)) }

        // A slow pull from 20% to 95% of the height triggers the history load.
        compose.onRoot().performTouchInput { swipeDown(startY = height * 0.2f, endY = height * 0.95f, durationMillis = 600) }
        waitForText(past.last().title)
        waitForText("回到今日", substring = true)
        // After history shows, the back-to-today control appears; tapping it must remove it and
        // bring today's header back into view.
        compose.onNodeWithText("回到今日", substring = true).performClick()
        waitUntil { count("回到今日", substring = true) == 0 }
        compose.onNodeWithText("今日事，今日毕").assertIsDisplayed()
    }

    @Test
    fun emptyList_showsEmptyState() {
        launch()
        waitForText("无事一身轻，窗闲见晴空。")
    }

    @Test
    fun loadError_showsRetry_thatReloads() {
        val event = parse("明天上午10点看牙医")
        // Ending the sessions on the server makes only the first load fail; signing in again
        // before retry lets the reload succeed.
        standIn.server.expireSessions(StandInRule.PHONE)
        launch()
        waitForText("加载失败", substring = true)
        standIn.signIn()
        compose.onNodeWithText("重试").performClick()
        waitForText(event.title)
    }

    @Test
    fun offlineStart_showsCachedEvents() {
        val event = parse("明天上午10点看牙医")
        (AppGraph.component.eventCacheProvider.get() as EventCache).saveEvents(listOf(event))
        // The cache is filled before the server stops, so what shows must come from the cache,
        // without a load error.
        standIn.server.stop()
        launch()
        waitForText(event.title)
        assertEquals(0, count("加载失败", substring = true))
    }

    @Test
    fun addByText_showsHighlightedEvent_andDraftSurvivesLeaving() {
        launch()
        compose.onNodeWithContentDescription("切换到键盘").performClick()
        compose.onNode(hasSetTextAction()).performTextInput("明天下午3点开会")
        val drafts = AppGraph.component.eventInputDraftRepositoryProvider.get() as EventInputDraftRepository
        // Waits until the typed text has been stored as the list draft, then closes the activity.
        waitUntil { runBlocking { drafts.observeListDraft().first() } == "明天下午3点开会" }
        scenario.close()

        launch()
        compose.onNodeWithContentDescription("切换到键盘").performClick()
        // After relaunch the draft is back in the field.
        waitUntil { fieldText() == "明天下午3点开会" }
        compose.onNodeWithContentDescription("发送").performClick()
        waitForText("✓ 开会")
        waitForText("开会")
        // Exactly one event exists on the server, made from the typed text, so its source type is
        // manual.
        val created = serverEvent(standIn.server.eventIds(StandInRule.PHONE).single())
        assertEquals("manual", created.sourceType)
        waitUntil { fieldText() == "" }
    }

    @Test
    fun swipeAndComplete_completesOnServer_andCancelsReminder() {
        val event = parse("明天上午10点看牙医")
        launch()
        waitForText(event.title)
        val alarms = shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>().getSystemService(AlarmManager::class.java))
        // Loading the event schedules exactly one alarm; completing it must cancel it again.
        waitUntil { alarms.scheduledAlarms.size == 1 }
        // Swiping left shows the card's action buttons.
        card(event.title).performTouchInput { swipeLeft() }
        compose.onNodeWithContentDescription("完成").performClick()
        waitUntil { serverEvent(event.id!!).status == "completed" }
        waitUntil { alarms.scheduledAlarms.isEmpty() }
    }

    @Test
    fun swipeAndDelete_deletesOnServer() {
        val event = parse("明天上午10点看牙医")
        launch()
        waitForText(event.title)
        card(event.title).performTouchInput { swipeLeft() }
        compose.onNodeWithContentDescription("删除").performClick()
        // The card is gone from the screen and the server's list for this phone is empty.
        waitUntil { count(event.title) == 0 }
        assertTrue(standIn.server.eventIds(StandInRule.PHONE).isEmpty())
    }

    @Test
    fun cardOpensDetail_inTextMode_andModeIsKeptOnReturn() {
        val event = parse("明天上午10点看牙医")
        launch()
        waitForText(event.title)
        // Text mode is chosen before opening the card; the detail screen's 切换到语音 button shows it
        // is still in text mode, and after going back the list keeps it too.
        compose.onNodeWithContentDescription("切换到键盘").performClick()
        card(event.title).performClick()
        waitForText("修改事务")
        compose.onNodeWithContentDescription("切换到语音").assertExists()
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        waitForText(event.title)
        compose.onNodeWithContentDescription("切换到语音").assertExists()
        compose.onNode(hasSetTextAction()).assertExists()
    }

    @Test
    fun pendingTasks_arePolledToTheirRow_andToNotEvent() {
        val tasks = runBlocking {
            // One text with a time and one without, both sent as sms tasks and handed to the
            // pending manager before launch.
            listOf("明天上午9点开会", "哈哈").map { AppGraph.eventRepository.parseTextAsync(it, "sms").getOrThrow() }
        }
        val pending = AppGraph.component.pendingTaskManagerProvider.get() as PendingTaskManager
        tasks.forEach { pending.addTask(it) }
        launch()
        waitForText("开会")
        // The manager's list must empty as each task reaches its row; the text with no event
        // leaves no visible row.
        waitUntil { pending.tasks.isEmpty() }
        assertEquals(0, count("哈哈"))
    }
}
