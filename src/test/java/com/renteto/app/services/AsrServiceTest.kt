/*
 * Tests the shared AsrService directly, without any UI: each Owner registers its own callbacks and
 * tag through initialize, and the tests check which owner receives the volume, partial, final and
 * error callbacks fired through the platform recognizer's shadow. The @Before step registers a
 * recognition service so the platform's recognizer lookup finds one.
 */
package com.renteto.app.services

import android.content.ComponentName
import android.content.IntentFilter
import android.os.Bundle
import android.os.Looper
import android.speech.RecognitionService
import android.speech.SpeechRecognizer
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.renteto.app.testing.AppGraph
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSpeechRecognizer
import org.robolectric.shadows.ShadowSystemClock

/** Issue 7: the one AsrService both screens share (platform SpeechRecognizer under Robolectric's shadow). */
@RunWith(AndroidJUnit4::class)
class AsrServiceTest {
    /**
     * The tests rely on every access returning the same shared service, since attach, start and
     * cancel each go through a separate access.
     */
    private val asr get() = AppGraph.component.asrServiceProvider.get() as AsrService

    /** What one owner's callbacks received. */
    class Owner(val tag: String) {
        val got = mutableListOf<String>()
        var shortResets = 0
        fun attach(asr: AsrService) = asr.initialize(
            { got += "partial:$it" }, { got += "segment:$it" }, { got += "final:$it" }, { got += "error:$it" },
            { got += "volume:$it" }, { shortResets++ }, tag
        )
    }

    @Before
    fun recognitionServiceInstalled() {
        val service = ComponentName("com.example.asr", "com.example.asr.Recognizer")
        val pm = shadowOf(AppGraph.app.packageManager)
        pm.addServiceIfNotPresent(service)
        pm.addIntentFilterForService(service, IntentFilter(RecognitionService.SERVICE_INTERFACE))
    }

    @Test
    fun lastOwnerReceivesPartialVolumeAndFinal_andTheListTakesItBack() {
        val list = Owner("event_list")
        val detail = Owner("event_detail")
        assertTrue(list.attach(asr))
        assertTrue(detail.attach(asr))
        assertTrue(asr.isInitialized())
        asr.startRecognition()
        idle()
        val recognizer = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer())
        recognizer.triggerOnRmsChanged(10f)
        recognizer.triggerOnPartialResults(texts("明天"))
        asr.stopRecognition()
        recognizer.triggerOnResults(texts("明天下午开会"))
        // An RMS of 10 is expected to reach the owner as 120.0, pinning the service's volume
        // scaling; the list, attached first, receives nothing.
        assertEquals(listOf("volume:120.0", "partial:明天", "final:明天下午开会"), detail.got)
        assertTrue(list.got.isEmpty())

        // Re-attaching makes the list the owner again, so only it sees the next final result.
        list.attach(asr) // the list comes back
        asr.startRecognition()
        idle()
        recognizer.triggerOnResults(texts("买菜"))
        assertEquals(listOf("final:买菜"), list.got)
    }

    @Test
    fun cancelUnder300ms_resetsShortRecording_butNotAfter() {
        val owner = Owner("event_list")
        owner.attach(asr)
        asr.startRecognition()
        // Cancelling with no time elapsed counts as a short recording and triggers one reset;
        // after 500 ms of clock time a cancel does not, so the count stays 1.
        asr.cancelRecognition()
        assertEquals(1, owner.shortResets)
        asr.startRecognition()
        ShadowSystemClock.advanceBy(Duration.ofMillis(500))
        asr.cancelRecognition()
        assertEquals(1, owner.shortResets)
        assertTrue(owner.got.none { it.startsWith("final") })
    }

    @Test
    fun recognizerError_reachesOwnerAsMessage() {
        val owner = Owner("event_detail")
        owner.attach(asr)
        asr.startRecognition()
        idle()
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnError(SpeechRecognizer.ERROR_NO_MATCH)
        // ERROR_NO_MATCH reaches the owner as a user message, the same text the event list shows
        // as a toast.
        assertEquals(listOf("error:没有识别到语音"), owner.got)
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun texts(text: String) = Bundle().apply {
        putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, arrayListOf(text))
    }
}
