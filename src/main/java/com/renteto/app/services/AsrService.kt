package com.renteto.app.services

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.SystemClock
import android.speech.RecognitionListener
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer
import com.renteto.app.utils.LogUtils
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Speech input on the platform SpeechRecognizer, shared by the event list and the event detail.
 * The callbacks of the last initialize() call (its ownerTag) receive the results. Main thread only.
 */
@Singleton
class AsrService @Inject constructor(@ApplicationContext private val context: Context) {
    private var recognizer: SpeechRecognizer? = null
    private var ownerTag: String? = null
    private var onPartialResult: (String) -> Unit = {}
    private var onSegmentResult: (String) -> Unit = {}
    private var onFinalResult: (String) -> Unit = {}
    private var onError: (String) -> Unit = {}
    private var onVolumeLevelChange: (Float) -> Unit = {}
    private var onShortRecordingReset: () -> Unit = {}
    private var recordingStartMs = 0L

    private val listener = object : RecognitionListener {
        override fun onReadyForSpeech(params: Bundle?) {}
        override fun onBeginningOfSpeech() {}
        override fun onBufferReceived(buffer: ByteArray?) {}
        override fun onEndOfSpeech() {}
        override fun onEvent(eventType: Int, params: Bundle?) {}

        // rmsdB runs about -2..10; the screens draw 0..120.
        override fun onRmsChanged(rmsdB: Float) = onVolumeLevelChange(((rmsdB + 2f) * 10f).coerceIn(0f, 120f))

        override fun onPartialResults(partialResults: Bundle?) = onPartialResult(firstText(partialResults))

        override fun onSegmentResults(segmentResults: Bundle) = onSegmentResult(firstText(segmentResults))

        override fun onResults(results: Bundle?) = onFinalResult(firstText(results))

        override fun onError(error: Int) {
            LogUtils.e(TAG, "Recognition error $error for $ownerTag")
            onError(errorMessage(error))
        }
    }

    fun initialize(
        onPartialResult: (String) -> Unit,
        onSegmentResult: (String) -> Unit,
        onFinalResult: (String) -> Unit,
        onError: (String) -> Unit,
        onVolumeLevelChange: (Float) -> Unit,
        onShortRecordingReset: () -> Unit,
        ownerTag: String
    ): Boolean {
        this.onPartialResult = onPartialResult
        this.onSegmentResult = onSegmentResult
        this.onFinalResult = onFinalResult
        this.onError = onError
        this.onVolumeLevelChange = onVolumeLevelChange
        this.onShortRecordingReset = onShortRecordingReset
        this.ownerTag = ownerTag
        if (recognizer == null) {
            if (!SpeechRecognizer.isRecognitionAvailable(context)) {
                LogUtils.e(TAG, "Speech recognition not available")
                return false
            }
            recognizer = SpeechRecognizer.createSpeechRecognizer(context).apply { setRecognitionListener(listener) }
        }
        LogUtils.d(TAG, "ASR initialized for $ownerTag")
        return true
    }

    fun isInitialized(): Boolean = recognizer != null

    fun startRecognition() {
        val intent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
            .putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
            .putExtra(RecognizerIntent.EXTRA_LANGUAGE, "zh-CN")
            .putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true)
            .putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, context.packageName)
        recordingStartMs = SystemClock.elapsedRealtime()
        recognizer?.startListening(intent)
    }

    /** Ends the recording; the final text arrives through onFinalResult. */
    fun stopRecognition() {
        recognizer?.stopListening()
    }

    /** Drops the recording without a result; after a press shorter than 300 ms calls onShortRecordingReset. */
    fun cancelRecognition() {
        recognizer?.cancel()
        if (SystemClock.elapsedRealtime() - recordingStartMs < SHORT_RECORDING_MS) onShortRecordingReset()
    }

    private fun firstText(bundle: Bundle?): String =
        bundle?.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION)?.firstOrNull() ?: ""

    private fun errorMessage(error: Int): String = when (error) {
        SpeechRecognizer.ERROR_NO_MATCH, SpeechRecognizer.ERROR_SPEECH_TIMEOUT -> "没有识别到语音"
        SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS -> "没有录音权限"
        SpeechRecognizer.ERROR_NETWORK, SpeechRecognizer.ERROR_NETWORK_TIMEOUT -> "网络异常，语音识别失败"
        else -> "语音识别失败($error)"
    }

    companion object {
        private const val TAG = "AsrService"
        private const val SHORT_RECORDING_MS = 300L
    }
}
