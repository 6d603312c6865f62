package com.renteto.app.ui.event

import android.Manifest
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.speech.RecognitionService
import android.speech.SpeechRecognizer
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import androidx.test.platform.app.InstrumentationRegistry
import com.renteto.app.data.models.Event
import com.renteto.app.testing.AppGraph
import com.renteto.app.testing.StandInRule
import com.renteto.app.ui.MainActivity
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowSpeechRecognizer
import org.robolectric.shadows.ShadowToast

/** Issue 9 (and issue 7's voice message): the event detail screen from MainActivity against the stand-in. */
@RunWith(AndroidJUnit4::class)
class EventDetailTest {
    @get:Rule(order = 0) val standIn = StandInRule(signInPhone = StandInRule.PHONE)
    @get:Rule(order = 1) val compose = createEmptyComposeRule()

    private lateinit var scenario: ActivityScenario<MainActivity>
    private lateinit var activity: MainActivity

    /**
     * The isInitialized check keeps a test that failed before launch() from throwing a second
     * error here.
     */
    @After fun close() { if (::scenario.isInitialized) scenario.close() }

    private fun createEvent(text: String = "明天下午3点在星巴克开会"): Event =
        runBlocking { AppGraph.eventRepository.parseText(text).getOrThrow().events.single() }

    private fun launch(eventId: String? = null) {
        val intent = Intent(AppGraph.app, MainActivity::class.java)
        // Without an id the activity starts on the list; with one, the tests expect it to open
        // that event's detail, as openDetail then waits for.
        eventId?.let { intent.putExtra("event_id", it) }
        scenario = ActivityScenario.launch(intent)
        scenario.onActivity { activity = it }
    }

    private fun exists(text: String, substring: Boolean = false) =
        compose.onAllNodesWithText(text, substring = substring, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()

    /**
     * Unlike exists, this searches the merged tree.
     */
    private fun hasDescription(description: String) =
        compose.onAllNodesWithContentDescription(description).fetchSemanticsNodes().isNotEmpty()

    /** Waits for a text; the main looper's clock moves on meanwhile, so the ViewModel's delays (polling) run. */
    private fun waitForText(text: String, substring: Boolean = false) = compose.waitUntil(15_000) {
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS)
        exists(text, substring)
    }

    private fun openDetail(event: Event) {
        launch(event.id)
        waitForText("事务详情")
        waitForText(event.title)
    }

    private fun typeAndSend(text: String) {
        // The toggle is tapped only when it is showing, so the call works in whichever input mode
        // the screen is in; onNode then requires exactly one text field.
        if (hasDescription("切换到键盘")) compose.onNodeWithContentDescription("切换到键盘").performClick()
        compose.onNode(hasSetTextAction()).performTextInput(text)
        compose.onNodeWithContentDescription("发送").performClick()
    }

    @Test
    fun cardTap_opensDetailWithTitleTimePlaceAndAdvices() {
        val event = createEvent()
        launch()
        waitForText(event.title)
        compose.onNodeWithText(event.title).performClick()
        waitForText("事务详情")
        // The default text says 下午3点, which is 3 p.m., so the detail must show 15:00.
        waitForText("📍 星巴克")
        waitForText("15:00", substring = true)
        waitForText("提前准备")
        waitForText("前往星巴克")
    }

    @Test
    fun advices_arePolledUntilTheyArrive() {
        launch()
        // The event is created after launch, so it reaches the running activity only through the
        // new intent below.
        val event = createEvent()
        // A notification tap on the running app.
        scenario.onActivity {
            InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(it, Intent(it, MainActivity::class.java).putExtra("event_id", event.id))
        }
        // Unlike waitForText, this wait does not advance the main looper's clock itself, so the
        // placeholder shown before the advices arrive can still be caught.
        compose.waitUntil(15_000) { exists("正在生成建议…") }
        waitForText("提前准备")
        // Once the advices show, the placeholder must be gone rather than shown alongside them.
        assertFalse(exists("正在生成建议…"))
    }

    @Test
    fun chat_showsTypingThenAnswerAndSuggestionSendsItself() {
        val event = createEvent()
        openDetail(event)
        // The stand-in answers under its own lock: holding it keeps the question in flight.
        synchronized(standIn.server) {
            typeAndSend("几点开始")
            // The indicator must appear within 5 seconds, while the lock still holds the answer
            // back.
            compose.waitUntil(5_000) { exists("Orin 正在思考…") }
        }
        waitForText("开始时间是", substring = true)
        waitForText("怎么去星巴克")
        // Tapping the suggestion sends its text as the next question, and the reply then quotes
        // it.
        compose.onNodeWithText("怎么去星巴克").performClick()
        waitForText("你说：「怎么去星巴克」", substring = true)
    }

    @Test
    fun chat_sentRightAfterTyping_leavesInputEmpty_andNextMessageGoesAlone() {
        openDetail(createEvent())
        typeAndSend("几点开始")
        waitForText("开始时间是", substring = true)
        // Five rounds of 200 ms on the main looper plus 100 ms of real time let any late update to
        // the input land before the check.
        repeat(5) { ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS); Thread.sleep(100) }
        // This reads the field's EditableText semantics, which must be empty rather than still
        // hold the question already sent.
        assertEquals("", compose.onNode(hasSetTextAction()).fetchSemanticsNode().config[SemanticsProperties.EditableText].text)
        typeAndSend("好的")
        // The reply must quote only 好的, which shows that no earlier text went out with it.
        waitForText("你说：「好的」", substring = true)
    }

    @Test
    fun history_loadsEarlierPageAtTheTop() {
        val event = createEvent()
        // 11 questions and answers: 22 messages, 20 to a page.
        runBlocking { (1..11).forEach { AppGraph.eventRepository.chatWithEvent(event.id!!, "问题$it", null).getOrThrow() } }
        launch(event.id)
        waitForText("问题11")
        // The test expects that reaching the top of the list loads the earlier page.
        compose.onNode(hasScrollAction()).performScrollToIndex(0)
        compose.waitUntil(15_000) {
            // The list is scrolled again on each poll, because a lazy list composes only items
            // near the viewport and the loaded page lands above them; exists matches whole texts,
            // so 问题11 does not count as 问题1.
            compose.onNode(hasScrollAction()).performScrollToIndex(2)
            exists("问题1")
        }
    }

    @Test
    fun history_failedEarlierPage_keepsTheShownMessages() {
        val event = createEvent()
        runBlocking {
            // 21 questions and answers: 42 messages, 3 pages
            (1..21).forEach { AppGraph.eventRepository.chatWithEvent(event.id!!, "问题$it", null).getOrThrow() }
            AppGraph.eventRepository.getEvent(event.id!!).getOrThrow() // with its advices, so a brief exists
        }
        launch(event.id)
        waitForText("问题21")
        runBlocking { AppGraph.eventRepository.deleteEvent(event.id!!).getOrThrow() } // earlier pages now fail
        compose.onNode(hasScrollAction()).performScrollToIndex(0)
        repeat(5) { ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS); Thread.sleep(100) }
        // performScrollToNode throws if no item has this text, so the newest message must still be
        // in the list after the failed load.
        compose.onNode(hasScrollAction()).performScrollToNode(hasText("问题21"))
    }

    @Test
    fun editMode_chatChangesEventInDetailAndListCard_backKeepsTextMode() {
        val event = createEvent()
        openDetail(event)
        compose.onNodeWithText("修改事务").performClick()
        typeAndSend("标题改为周会")
        // After the confirmation, scrolling to index 0 brings the top of the detail into view,
        // where the new title 周会 must show.
        waitForText("好的，已按「标题改为周会」更新", substring = true)
        compose.onNode(hasScrollAction()).performScrollToIndex(0)
        waitForText("周会")
        activity.onBackPressedDispatcher.onBackPressed()
        // Waiting for the detail title to disappear confirms that the back press left the detail
        // before the list is checked.
        compose.waitUntil(15_000) { !exists("事务详情") }
        assertTrue(hasDescription("切换到语音")) // the list is in text mode, as left in the detail
        // The list card must carry the edited title too.
        waitForText("周会")
    }

    @Test
    fun menu_showsAndHidesSource() {
        val event = createEvent()
        openDetail(event)
        compose.onNodeWithContentDescription("更多").performClick()
        compose.onNodeWithText("显示源信息").performClick()
        waitForText("明天下午3点在星巴克开会")
        compose.onNodeWithContentDescription("更多").performClick()
        compose.onNodeWithText("隐藏源信息").performClick()
        // Once hidden, the source text must disappear within 5 seconds.
        compose.waitUntil(5_000) { !exists("明天下午3点在星巴克开会") }
    }

    @Test
    fun placeTap_startsMapIntent() {
        // # and & would break the query if the place were not encoded: '#' starts a URL fragment
        // and '&' a new parameter, so the query would read 星巴克 alone.
        val event = createEvent("明天下午3点在星巴克#2&3开会")
        openDetail(event)
        waitForText("📍 星巴克#2&3")
        compose.onNodeWithText("📍 星巴克#2&3").performClick()
        // Robolectric records started intents instead of starting them, and this call takes one
        // off that record.
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        assertEquals("https://www.openstreetmap.org/search", started.data.toString().substringBefore('?'))
        // getQueryParameter decodes the value, so the full name must come back unchanged.
        assertEquals("星巴克#2&3", started.data?.getQueryParameter("query"))
    }

    @Test
    fun unknownEvent_showsError() {
        // No event with this id was ever created, so the screen must report the failure as a
        // toast.
        launch("ev_missing")
        compose.waitUntil(15_000) {
            // The looper is idled on each poll because the toast follows an answer posted to the
            // main looper; only the latest toast is compared.
            ShadowLooper.idleMainLooper()
            ShadowToast.getTextOfLatestToast() == "事件不存在"
        }
    }

    @Test
    fun chatFailure_showsError() {
        val event = createEvent()
        openDetail(event)
        // Deleting the event after the detail is open makes the chat request the one that fails,
        // and its error must show inside the chat.
        runBlocking { AppGraph.eventRepository.deleteEvent(event.id!!).getOrThrow() }
        typeAndSend("几点开始")
        waitForText("抱歉，发生了错误：事件不存在")
    }

    @Test
    fun voice_holdToTalkSendsRecognizedTextAsChatMessage() {
        val app = AppGraph.app
        // Grants the recording permission and registers a service that answers
        // RecognitionService.SERVICE_INTERFACE, which is what SpeechRecognizer looks up to decide
        // whether recognition is available.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val service = ComponentName("com.example.asr", "com.example.asr.RecognitionService")
        shadowOf(app.packageManager).addServiceIfNotPresent(service)
        shadowOf(app.packageManager).addIntentFilterForService(service, IntentFilter(RecognitionService.SERVICE_INTERFACE))
        val event = createEvent()
        openDetail(event)
        waitForText("按住说话")
        // Only down: the finger stays pressed while the recognizer reports partial text and
        // volume.
        compose.onNodeWithText("按住说话").performTouchInput { down(center) }
        // This is the recognizer the app created on the press; its callbacks are driven by hand
        // below.
        val recognizer = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer())
        recognizer.triggerOnPartialResults(results("明天几点"))
        recognizer.triggerOnRmsChanged(6f)
        waitForText("明天几点")
        waitForText("松开发送 上滑取消")
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS) // held longer than 300 ms
        compose.onRoot().performTouchInput { up() }
        // The final results arrive after release, and they, not the partial 明天几点, are what must be
        // sent.
        recognizer.triggerOnResults(results("明天几点开始"))
        waitForText("你说：「明天几点开始」", substring = true)
    }

    private fun results(text: String) = Bundle().apply {
        // The listener reads its candidate texts from this key; one candidate is enough here.
        putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, arrayListOf(text))
    }
}
