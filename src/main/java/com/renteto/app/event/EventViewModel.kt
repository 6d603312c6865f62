package com.renteto.app.event

import android.content.Context
import android.os.SystemClock
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.renteto.app.data.cache.EventCache
import com.renteto.app.data.cache.EventInputDraftRepository
import com.renteto.app.data.cache.MessageCache
import com.renteto.app.data.models.Event
import com.renteto.app.data.models.EventType
import com.renteto.app.data.models.ParseResponse
import com.renteto.app.data.repository.EventRepository
import com.renteto.app.data.repository.PushTokenRepository
import com.renteto.app.data.settings.AiHelperSettingsRepository
import com.renteto.app.data.sms.SmsBatchProcessor
import com.renteto.app.data.sms.SmsReader
import com.renteto.app.data.task.PendingTaskManager
import com.renteto.app.notification.NotificationScheduler
import com.renteto.app.services.AsrService
import com.renteto.app.utils.LogUtils
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** State of the event list screen. */
data class EventUiState(
    val events: List<Event> = emptyList(),
    val lastRefreshTime: Long = 0L,
    val isLoading: Boolean = false,
    val error: String? = null,
    val newEventHighlight: String? = null,
    val isProcessing: Boolean = false,
    val isParsed: Boolean = false,
    val parseResponse: ParseResponse? = null,
    val inputSource: String = "manual",
    val isRecording: Boolean = false,
    val isTranscribing: Boolean = false,
    val recognizedText: String = "",
    val volumeLevel: Float = 0f,
    val voiceToastMessage: String? = null,
    val isAiSmsHelperEnabled: Boolean = false,
    val isSmsModeEnabled: Boolean = false,
    val hasPendingSms: Boolean = false,
    val isPollingMode: Boolean = false
) {
    /** Recording has been released and the final text is still awaited. */
    fun isAsrActive(): Boolean = isTranscribing
}

/** What a day header shows: "今天"/"历史"/a date, then the date. */
interface EventDisplayInfo {
    fun dayLabel(): String
    fun dateText(): String
}

/** One day of the list; [date] is "今天" for today and starts with "历史" for past days. */
data class EventDayGroup(val date: String, val events: List<Event>, val dayText: String) : EventDisplayInfo {
    override fun dayLabel() = date
    override fun dateText() = dayText
}

data class LoadError(val errorMessage: String)

@HiltViewModel
class EventViewModel @Inject constructor(
    @ApplicationContext private val context: Context,
    private val eventRepository: EventRepository,
    internal val asrService: AsrService,
    private val messageCache: MessageCache,
    private val notificationScheduler: NotificationScheduler,
    private val pendingTaskManager: PendingTaskManager,
    private val eventCache: EventCache,
    private val smsBatchProcessor: SmsBatchProcessor,
    smsReader: SmsReader,
    private val aiHelperSettingsRepository: AiHelperSettingsRepository,
    internal val inputDraftRepository: EventInputDraftRepository,
    private val pushTokenRepository: PushTokenRepository
) : ViewModel() {

    internal val _uiState = MutableStateFlow(EventUiState())
    val uiState: StateFlow<EventUiState> = _uiState.asStateFlow()

    internal val _manualInputDraft = MutableStateFlow("")
    val manualInputDraft: StateFlow<String> = _manualInputDraft.asStateFlow()

    internal var taskPollingJob: Job? = null
    private var smsJob: Job? = null
    private var asrTimeoutJob: Job? = null
    private var ignoreAsrCallbacks = false
    private var shortCancelPending = false
    private var recordingStartElapsedMs = 0L
    private val transcribedSegments = mutableListOf<String>()

    init {
        // The saved draft is restored once; later saves are this ViewModel's own.
        viewModelScope.launch { inputDraftRepository.observeListDraft().take(1).collect(ManualInputDraftCollector(this@EventViewModel)) }
        viewModelScope.launch {
            aiHelperSettingsRepository.getSmsEnabledFlow()
                .onEach { enabled -> _uiState.update { it.copy(isAiSmsHelperEnabled = enabled) } }
                .collect(PollingStateCollector(this@EventViewModel))
        }
        viewModelScope.launch { pendingTaskManager.tasksFlow.collect(SmsTaskSourceCollector(this@EventViewModel)) }
    }

    /** Shows the cached events at once (offline start), then the server's list. */
    fun loadEvents() {
        _uiState.update { it.copy(events = it.events.ifEmpty { eventCache.events }, isLoading = true, error = null) }
        viewModelScope.launch {
            eventRepository.getAllEvents()
                .onSuccess { rows -> showEvents(rows.filter { it.type != EventType.NOT_EVENT }) }
                .onFailure { e ->
                    LogUtils.e(TAG, "Failed to load events: ${e.message}")
                    // With cached events on screen the failure is not shown as an error.
                    _uiState.update { it.copy(isLoading = false, error = if (it.events.isEmpty()) e.message ?: "加载失败" else null) }
                }
        }
    }

    fun loadHistoryEvents() {
        viewModelScope.launch {
            eventRepository.getHistoryEvents()
                .onSuccess { mergeEvents(it) }
                .onFailure { e -> _uiState.update { it.copy(voiceToastMessage = "加载历史事件失败：${e.message}") } }
        }
    }

    /** The list came to the foreground: upload a changed push token, fetch what changed since the last load. */
    fun onAppForeground() {
        viewModelScope.launch { pushTokenRepository.syncPushTokenIfNeeded() }
        if (_uiState.value.lastRefreshTime == 0L) return
        viewModelScope.launch { eventRepository.getAllEvents(latestUpdatedAt()).onSuccess { mergeEvents(it) } }
    }

    fun groupEventsByDate(events: List<Event>): List<EventDayGroup> {
        val today = LocalDate.now()
        return events.sortedWith(StartTimeComparator())
            .groupBy { Instant.ofEpochSecond(it.timeStart).atZone(ZoneId.systemDefault()).toLocalDate() }
            .entries.sortedWith(EarliestStartComparator())
            .map { (day, dayEvents) ->
                val dayText = "${day.monthValue}月${day.dayOfMonth}日"
                val label = if (day == today) "今天" else if (day < today) "历史" else dayText
                EventDayGroup(label, dayEvents, dayText)
            }
    }

    fun clearNewEventHighlight() {
        _uiState.update { it.copy(newEventHighlight = null) }
    }

    fun updateManualInputDraft(text: String) {
        _manualInputDraft.value = text
        viewModelScope.launch { ListDraftSaver(this@EventViewModel).saveDraftText(text) }
    }

    /** Sends a typed (or, from [handleFinalText], spoken) text to the server and shows the new event. */
    fun parseText(text: String, source: String = "manual") {
        if (text.isBlank()) return
        _uiState.update { it.copy(isProcessing = true, isParsed = false, parseResponse = null, inputSource = source) }
        viewModelScope.launch {
            eventRepository.parseText(text, source)
                .onSuccess { response ->
                    response.messageId?.let { messageCache.saveMessage(it, source, text) }
                    if (source == "manual") {
                        _manualInputDraft.value = ""
                        inputDraftRepository.clearListDraft()
                    }
                    val newEvents = response.events.filter { it.type != EventType.NOT_EVENT }
                    mergeEvents(newEvents)
                    _uiState.update {
                        it.copy(
                            isProcessing = false,
                            isParsed = newEvents.isNotEmpty(),
                            parseResponse = response.copy(events = newEvents).takeIf { newEvents.isNotEmpty() },
                            newEventHighlight = newEvents.firstOrNull()?.id,
                            voiceToastMessage = if (newEvents.isEmpty()) "没有识别到事件" else it.voiceToastMessage
                        )
                    }
                    // The "✓ title" bubble stays for a moment.
                    delay(RESULT_BUBBLE_MS)
                    _uiState.update { it.copy(parseResponse = null, isParsed = false) }
                }
                .onFailure { e ->
                    LogUtils.e(TAG, "Parse failed: ${e.message}")
                    _uiState.update { it.copy(isProcessing = false, voiceToastMessage = "记录失败：${e.message}") }
                }
        }
    }

    fun completeEvent(id: String) {
        viewModelScope.launch {
            eventRepository.completeEvent(id)
                .onSuccess { updated ->
                    notificationScheduler.cancelReminder(id)
                    showEvents(_uiState.value.events.map { if (it.id == id) updated else it })
                }
                .onFailure { e -> _uiState.update { it.copy(voiceToastMessage = "操作失败：${e.message}") } }
        }
    }

    fun deleteEvent(id: String) {
        viewModelScope.launch {
            eventRepository.deleteEvent(id)
                .onSuccess {
                    notificationScheduler.cancelReminder(id)
                    showEvents(_uiState.value.events.filter { it.id != id })
                }
                .onFailure { e -> _uiState.update { it.copy(voiceToastMessage = "删除失败：${e.message}") } }
        }
    }

    // ===== AI SMS helper =====

    fun setAiSmsHelperEnabled(enabled: Boolean) {
        aiHelperSettingsRepository.setSmsEnabled(enabled)
        _uiState.update { it.copy(isSmsModeEnabled = enabled) }
    }

    /** Submits the recent SMS for parsing; their tasks go to PendingTaskManager and are polled. */
    fun processBatchSms() {
        if (smsJob?.isActive == true) return
        _uiState.update { it.copy(isProcessing = true, inputSource = "sms") }
        smsJob = viewModelScope.launch {
            val result = runCatching { smsBatchProcessor.processBatch(days = 1) }
                .onFailure { LogUtils.e(TAG, "SMS batch failed", it) }
                .getOrNull()
            result?.taskIds?.forEach { pendingTaskManager.addTask(it) }
            _uiState.update {
                it.copy(isProcessing = taskPollingJob?.isActive == true, hasPendingSms = (result?.submittedTasks ?: 0) > 0)
            }
        }
    }

    fun checkForNewSms() {
        if (!aiHelperSettingsRepository.smsEnabled || !smsBatchProcessor.hasSmsPermission(context)) return
        processBatchSms()
    }

    /** Polls the server until every pending task's event row (or its not_event row) has arrived. */
    internal fun startTaskPolling(source: String) {
        taskPollingJob?.cancel()
        _uiState.update { it.copy(isProcessing = true, inputSource = source) }
        taskPollingJob = viewModelScope.launch {
            var attempts = 0
            while (pendingTaskManager.hasTasks() && attempts++ < MAX_POLL_ATTEMPTS) {
                delay(POLL_INTERVAL_MS)
                eventRepository.getAllEvents(latestUpdatedAt()).onSuccess { rows ->
                    val tasks = pendingTaskManager.tasks
                    // A row still "pending" has not been parsed yet.
                    val arrived = rows.filter { it.sourceTaskId in tasks && it.sourceTaskStatus != "pending" }
                    arrived.forEach { pendingTaskManager.removeTask(it.sourceTaskId!!) }
                    mergeEvents(rows)
                    arrived.firstOrNull { it.type != EventType.NOT_EVENT }?.let { event ->
                        _uiState.update { it.copy(newEventHighlight = event.id) }
                    }
                }
            }
            // Tasks still pending after the last attempt are given up, as SmsTaskPollingWorker does.
            pendingTaskManager.removeTasks(pendingTaskManager.tasks)
            _uiState.update { it.copy(isProcessing = false, hasPendingSms = false) }
        }
    }

    internal fun stopTaskPolling() {
        taskPollingJob?.cancel()
        taskPollingJob = null
        _uiState.update { it.copy(isProcessing = if (it.inputSource == "sms") false else it.isProcessing) }
    }

    // ===== Voice =====

    fun initializeAsr() {
        val success = asrService.initialize(
            onPartialResult = { partial ->
                if (!ignoreAsrCallbacks) {
                    _uiState.update { it.copy(recognizedText = transcribedSegments.joinToString("") + partial) }
                }
            },
            onSegmentResult = { segment ->
                if (!ignoreAsrCallbacks && segment.isNotBlank()) {
                    transcribedSegments += segment
                    _uiState.update { it.copy(recognizedText = transcribedSegments.joinToString("")) }
                }
            },
            onFinalResult = { finalText ->
                val resolved = finalText.ifBlank { transcribedSegments.joinToString("") }
                // After release the final text is sent; while still held it only updates the bubble.
                if (_uiState.value.isAsrActive()) {
                    handleFinalText(resolved)
                } else if (!ignoreAsrCallbacks) {
                    _uiState.update { it.copy(recognizedText = resolved) }
                }
            },
            onError = { message ->
                LogUtils.e(TAG, "ASR error: $message")
                ignoreAsrCallbacks = true
                asrTimeoutJob?.cancel()
                transcribedSegments.clear()
                _uiState.update {
                    it.copy(isRecording = false, isTranscribing = false, recognizedText = "", volumeLevel = 0f, voiceToastMessage = message)
                }
                viewModelScope.launch { AsrStopCoroutine(this@EventViewModel).run() }
            },
            onVolumeLevelChange = { level -> _uiState.update { it.copy(volumeLevel = level) } },
            onShortRecordingReset = { shortCancelPending = false },
            ownerTag = EVENT_LIST_ASR_OWNER
        )
        if (!success) {
            LogUtils.e(TAG, "ASR initialization failed")
        }
    }

    fun startVoiceRecording() {
        if (_uiState.value.isRecording || shortCancelPending) return
        if (!asrService.isInitialized()) {
            initializeAsr()
            if (!asrService.isInitialized()) return
        }
        asrTimeoutJob?.cancel()
        recordingStartElapsedMs = SystemClock.elapsedRealtime()
        ignoreAsrCallbacks = false
        transcribedSegments.clear()
        _uiState.update { it.copy(isRecording = true, isTranscribing = false, recognizedText = "", parseResponse = null) }
        try {
            asrService.startRecognition()
        } catch (e: Exception) {
            LogUtils.e(TAG, "Failed to start voice recording", e)
            _uiState.update { it.copy(isRecording = false) }
        }
    }

    /** Release: a press under 300 ms is cancelled, otherwise the final text (or after 3 s the stored one) is parsed. */
    fun stopVoiceRecording() {
        if (!_uiState.value.isRecording) return
        if (SystemClock.elapsedRealtime() - recordingStartElapsedMs < SHORT_RECORDING_THRESHOLD_MS) {
            shortCancelPending = true
            cancelRecognition()
            return
        }
        ignoreAsrCallbacks = true
        val storedText = _uiState.value.recognizedText
        _uiState.update { it.copy(isRecording = false, isTranscribing = true, volumeLevel = 0f) }
        asrService.stopRecognition()
        asrTimeoutJob = viewModelScope.launch { AsrTimeoutCoroutine(this@EventViewModel, storedText).run() }
    }

    fun cancelVoiceRecordingByGesture() {
        if (SystemClock.elapsedRealtime() - recordingStartElapsedMs < SHORT_RECORDING_THRESHOLD_MS) {
            shortCancelPending = true
        }
        cancelRecognition()
    }

    private fun cancelRecognition() {
        ignoreAsrCallbacks = true
        asrService.cancelRecognition()
        transcribedSegments.clear()
        _uiState.update { it.copy(isRecording = false, isTranscribing = false, recognizedText = "", volumeLevel = 0f) }
    }

    internal fun handleFinalText(text: String) {
        asrTimeoutJob?.cancel()
        transcribedSegments.clear()
        _uiState.update { it.copy(isTranscribing = false, recognizedText = "") }
        parseText(text, "voice")
    }

    fun clearVoiceToastMessage() {
        _uiState.update { it.copy(voiceToastMessage = null) }
    }

    // ===== Helpers =====

    private fun latestUpdatedAt(): Long? = _uiState.value.events.maxOfOrNull { it.updatedAt ?: 0L }?.takeIf { it > 0 }

    /** Puts the given rows over the list by id (not_event rows are left out). */
    private fun mergeEvents(rows: List<Event>) {
        if (rows.none { it.type != EventType.NOT_EVENT }) return
        val byId = _uiState.value.events.associateBy { it.id }.toMutableMap()
        rows.filter { it.type != EventType.NOT_EVENT }.forEach { byId[it.id] = it }
        showEvents(byId.values.toList())
    }

    private fun showEvents(events: List<Event>) {
        _uiState.update { it.copy(events = events, lastRefreshTime = System.currentTimeMillis(), isLoading = false, error = null) }
        eventCache.saveEvents(events)
        notificationScheduler.scheduleReminders(events)
    }

    companion object {
        private const val TAG = "EventViewModel"
        private const val EVENT_LIST_ASR_OWNER = "event_list"
        private const val SHORT_RECORDING_THRESHOLD_MS = 300L
        private const val RESULT_BUBBLE_MS = 3000L
        private const val POLL_INTERVAL_MS = 2000L
        private const val MAX_POLL_ATTEMPTS = 30
    }
}
