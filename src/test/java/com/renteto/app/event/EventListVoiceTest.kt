/*
 * Drives the event list's hold-to-talk button under Robolectric: each test launches MainActivity
 * with RECORD_AUDIO granted and a recognition service registered, presses the button, feeds
 * callbacks through the platform recognizer's shadow, then checks the screen and the sourceType of
 * each event the server holds for the phone. press() stops the Compose clock, so waitUntil moves
 * both the main looper and that clock on every poll.
 */
package com.renteto.app.event

import android.Manifest
import android.app.Application
import android.content.ComponentName
import android.content.IntentFilter
import android.os.Bundle
import android.os.Looper
import android.speech.RecognitionService
import android.speech.SpeechRecognizer
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performTouchInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.renteto.app.testing.AppGraph
import com.renteto.app.testing.StandInRule
import com.renteto.app.ui.MainActivity
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowSpeechRecognizer
import org.robolectric.shadows.ShadowToast

/** Issue 7, list side: hold-to-talk on the event list, on the platform recognizer's Robolectric shadow. */
@RunWith(AndroidJUnit4::class)
class EventListVoiceTest {
    /**
     * Order 0 puts the signed-in server rule outside the Compose rule, so sign-in happens before
     * anything is composed.
     */
    @get:Rule(order = 0) val standIn = StandInRule(signInPhone = StandInRule.PHONE)
    @get:Rule(order = 1) val compose = createEmptyComposeRule()

    private lateinit var scenario: ActivityScenario<MainActivity>

    @Before fun launchWithMicrophone() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        // A service answering RecognitionService.SERVICE_INTERFACE lets the platform's recognizer
        // lookup find one.
        val service = ComponentName("com.example.asr", "com.example.asr.AsrService")
        shadowOf(app.packageManager).addServiceIfNotPresent(service)
        shadowOf(app.packageManager).addIntentFilterForService(service, IntentFilter(RecognitionService.SERVICE_INTERFACE))
        scenario = ActivityScenario.launch(MainActivity::class.java)
        waitUntil { count("按住说话") > 0 }
    }

    @After fun close() = scenario.close()

    /**
     * Counts in the unmerged tree so text inside merged button semantics is found; absent text
     * yields 0 instead of a failure.
     */
    private fun count(text: String) = compose.onAllNodesWithText(text, useUnmergedTree = true).fetchSemanticsNodes().size

    private fun idle(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /**
     * Each poll moves looper time 200 ms and Compose time 100 ms before checking;
     * compose.waitUntil fails after 20 s of real time.
     */
    private fun waitUntil(condition: () -> Boolean) = compose.waitUntil(20_000) {
        idle(200)
        compose.mainClock.advanceTimeBy(100)
        condition()
    }

    /**
     * Takes the most recently created recognizer, so call it only after press() has started
     * recording.
     */
    private fun recognizer(): ShadowSpeechRecognizer = Shadow.extract(ShadowSpeechRecognizer.getLatestSpeechRecognizer())

    private fun results(text: String) = Bundle().apply {
        putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, arrayListOf(text))
    }

    private fun press() {
        // The volume bars redraw forever while recording; the test clock only moves when asked.
        compose.mainClock.autoAdvance = false
        compose.onNodeWithText("按住说话").performTouchInput { down(center) }
        waitUntil { count("松开发送 上滑取消") > 0 }
    }

    /**
     * up() lifts the pointer still held from press() at its last position.
     */
    private fun release() = compose.onRoot().performTouchInput { up() }

    /**
     * getOrThrow fails the test if fetching any server event through the repository fails.
     */
    private fun serverEventTypes() = runBlocking {
        standIn.server.eventIds(StandInRule.PHONE).map { AppGraph.eventRepository.getEvent(it).getOrThrow().sourceType }
    }

    @Test
    fun holdSpeakRelease_makesVoiceEvent() {
        press()
        recognizer().triggerOnRmsChanged(8f)
        recognizer().triggerOnPartialResults(results("明天上午10点"))
        waitUntil { count("明天上午10点") > 0 }
        // 800 ms keeps the hold past the short-press cut-off, so the release sends instead of
        // cancelling.
        idle(800)
        release()
        recognizer().triggerOnResults(results("明天上午10点开会"))
        waitUntil { count("✓ 开会") > 0 }
        assertEquals(listOf("voice"), serverEventTypes())
    }

    @Test
    fun shortPress_cancelsWithoutSending() {
        press()
        release()
        waitUntil { count("按住说话") > 0 }
        // 3,500 ms outlasts the 3 s fallback send of stored text, so an empty list shows nothing
        // was queued.
        idle(3_500)
        assertTrue(serverEventTypes().isEmpty())
    }

    @Test
    fun slideUp_cancelsWithoutSending() {
        press()
        recognizer().triggerOnPartialResults(results("明天上午10点开会"))
        idle(800)
        // Dragging the held pointer 400 px up before release cancels; the final result that
        // follows must be ignored.
        compose.onRoot().performTouchInput { moveBy(Offset(0f, -400f)) }
        release()
        recognizer().triggerOnResults(results("明天上午10点开会"))
        waitUntil { count("按住说话") > 0 }
        idle(3_500)
        assertTrue(serverEventTypes().isEmpty())
    }

    @Test
    fun noFinalResult_storedTextIsSentAfter3s() {
        press()
        recognizer().triggerOnPartialResults(results("明天上午10点开会"))
        idle(800)
        release()
        // 3,100 ms is just past the 3 s wait for a final result, after which the stored partial
        // text is sent as a voice event.
        idle(3_100)
        waitUntil { count("开会") > 0 }
        assertEquals(listOf("voice"), serverEventTypes())
    }

    @Test
    fun recognizerError_showsToast_andStops() {
        press()
        recognizer().triggerOnError(SpeechRecognizer.ERROR_NO_MATCH)
        waitUntil { ShadowToast.getTextOfLatestToast() == "没有识别到语音" && count("按住说话") > 0 }
    }
}
