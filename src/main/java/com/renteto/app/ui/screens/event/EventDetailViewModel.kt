/*
 * Drives an event detail screen: it shows one event with its chat history, sends chat messages
 * that may also rewrite the event, keeps the chat input as a per-event draft, and turns
 * held-button voice input into a chat message. Every result goes into one StateFlow of
 * EventDetailUiState, which is replaced by a copy on each change. loadEventDetail sets
 * shownEventId, and that value decides which late history and chat results are kept, so it must
 * run before chat calls for an event. initializeAsr wires callbacks that share the recording flags
 * and segment list with the start, stop and gesture-cancel methods, and those flags decide whether
 * a recognition result is shown, sent or discarded.
 */
package com.renteto.app.ui.screens.event

import android.os.SystemClock
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.renteto.app.data.cache.EventInputDraftRepository
import unnamed.ChatMessage
import unnamed.EventDetailUiState
import com.renteto.app.data.models.Event
import unnamed.MessageRole
import com.renteto.app.data.repository.EventRepository
import com.renteto.app.services.AsrService
import com.renteto.app.utils.LogUtils
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.FlowPreview
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.launch

/**
 * Hilt supplies three collaborators: the event repository for loading, caching, polling and chat,
 * the ASR service for recording, and the draft repository for persisting typed input.
 */
@HiltViewModel
class EventDetailViewModel @Inject constructor(
    private val repository: EventRepository,
    private val asrService: AsrService,
    private val inputDraftRepository: EventInputDraftRepository
) : ViewModel() {
    
    /**
     * Every writer reads the current value and replaces it with a copy, so each update from a
     * callback or coroutine changes only the fields it names.
     */
    private val _uiState = MutableStateFlow(EventDetailUiState())
    val uiState: StateFlow<EventDetailUiState> = _uiState.asStateFlow()

    /**
     * Draft saves go through this flow instead of calling the repository on each keystroke. With
     * no replay, 64 extra slots and DROP_OLDEST, tryEmit does not suspend and succeeds; when the
     * buffer is full, the oldest buffered update is discarded. The collector starts when the view
     * model is built and lives in viewModelScope.
     */
    @OptIn(FlowPreview::class)
    private val detailDraftSaver = MutableSharedFlow<DetailDraftUpdate>(
        replay = 0,
        extraBufferCapacity = 64,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    ).also { detailFlow ->
        viewModelScope.launch {
            // debounce passes an update only after 300 ms with no newer one, so typing "a", "ab",
            // "abc" quickly saves just "abc". collectLatest cancels a save still running when a
            // newer update gets through.
            detailFlow
                .debounce(DRAFT_SAVE_DEBOUNCE_MS)
                .collectLatest { (eventId, text) ->
                    inputDraftRepository.saveDetailDraft(eventId, text)
                }
        }
    }

    private var pendingEventId: String? = null // 暂存待发送消息的 eventId
    private var ignoreAsrCallbacks = false // 标志：是否忽略 ASR 回调（用于取消录音时）
    private var recordingStartElapsedMs: Long = 0L // 记录录音开始时间（用于判断是否太短）
    private var shortCancelPending = false // 标记是否因短按需要取消，等待 ASR 释放
    /**
     * Polling loop started by startRefreshingEvent; it is cancelled and replaced through
     * stopRefresh.
     */
    private var refreshJob: Job? = null
    /**
     * Collector of the cached copy of the shown event; it is cancelled when another event is
     * loaded.
     */
    private var observeJob: Job? = null
    /**
     * Collector of the persisted input draft for the shown event, which writes into inputText.
     */
    private var draftCollectionJob: Job? = null
    private var shownEventId: String? = null // 最近一次 loadEventDetail 的 eventId；其他事件迟到的结果被丢弃
    /**
     * Finished recognition segments of the current recording, in arrival order. Start, stop,
     * cancel and error each clear the list.
     */
    private val transcribedSegments = mutableListOf<String>()

    /**
     * Registers the six callbacks with the ASR service under this screen's owner tag.
     * startVoiceRecording calls it again when the service reports it is not initialized; a failed
     * initialization is only logged.
     */
    fun initializeAsr() {
        val onPartialText: (String) -> Unit = { partialText ->
            if (!ignoreAsrCallbacks) {
                // Partial text is shown after the finished segments, e.g. segments ["meet ", "at
                // "] plus partial "three" shows "meet at three".
                val currentText = transcribedSegments.joinToString("") + partialText
                _uiState.value = _uiState.value.copy(voiceTranscribedText = currentText)
            }
        }
        // Blank segments are skipped, so they neither grow the list nor rewrite the shown text.
        val onSegmentText: (String) -> Unit = { segmentText ->
            if (!ignoreAsrCallbacks && !segmentText.isBlank()) {
                transcribedSegments += segmentText
                val aggregated = transcribedSegments.joinToString(separator = "")
                _uiState.value = _uiState.value.copy(voiceTranscribedText = aggregated)
            }
        }
        // When callbacks are not ignored, the final text only updates the shown transcript. When
        // they are ignored and a stop is waiting, the final text is sent to pendingEventId and the
        // waiting state is cleared. A final result after a gesture cancel or short cancel finds
        // isWaitingForFinalResult false and is dropped.
        val onFinalText: (String) -> Unit = { finalText ->
            LogUtils.d("EventDetailViewModel", "ASR onFinalResult called, ignoreAsrCallbacks=$ignoreAsrCallbacks, isWaitingForFinalResult=${_uiState.value.isWaitingForFinalResult}")

            if (!ignoreAsrCallbacks) {
                // 正常模式：更新识别文本
                val resolvedFinal = if (finalText.isBlank()) {
                    transcribedSegments.joinToString(separator = "")
                } else {
                    finalText
                }
                _uiState.value = _uiState.value.copy(voiceTranscribedText = resolvedFinal)
            } else {
                // 取消模式：如果正在等待最终结果
                if (_uiState.value.isWaitingForFinalResult) {
                    LogUtils.d("EventDetailViewModel", "Processing final result despite ignored callbacks")
                    // A blank final falls back to the joined segments. stopVoiceRecording emptied
                    // them, and onSegmentText adds none while callbacks are ignored, so a blank
                    // final sends nothing.
                    val resolvedFinal = if (finalText.isBlank()) {
                        transcribedSegments.joinToString(separator = "")
                    } else {
                        finalText
                    }

                    // 重置等待状态
                    _uiState.value = _uiState.value.copy(isWaitingForFinalResult = false)

                    // 发送最终文字到服务器
                    val eventId = pendingEventId
                    // The text goes through sendChatMessage with the default editing mode, so
                    // recognized speech is handled like typed input, including the draft clearing.
                    if (!resolvedFinal.isBlank() && eventId != null) {
                        LogUtils.d("EventDetailViewModel", "Sending final text: $resolvedFinal")
                        sendChatMessage(eventId, resolvedFinal)
                    }

                    // 清理状态
                    pendingEventId = null
                    // Clearing the flag and pendingEventId ends the stop cycle. The timeout in
                    // stopVoiceRecording then sees isWaitingForFinalResult false and sends
                    // nothing.
                    ignoreAsrCallbacks = false
                }
            }
        }
        // An error ends any recording cycle. Callbacks are ignored until the next
        // startVoiceRecording, the transcript and waiting state are dropped, and nothing is sent
        // for pendingEventId. Stopping recognition runs in a coroutine, and a failure there is
        // only logged.
        val onAsrError: (String) -> Unit = { errorMessage ->
            LogUtils.e("EventDetailViewModel", "ASR error: $errorMessage")

            // 错误时也要重置所有录音状态
            ignoreAsrCallbacks = true
            transcribedSegments.clear()
            _uiState.value = _uiState.value.copy(
                isRecording = false,
                isWaitingForFinalResult = false,
                recordingVolume = 0f,
                voiceTranscribedText = ""
            )
            pendingEventId = null

            // 清理 ASR service 的状态
            viewModelScope.launch {
                try {
                    asrService.stopRecognition()
                } catch (e: Exception) {
                    LogUtils.e("EventDetailViewModel", "Failed to stop ASR after error", e)
                }
            }
        }
        // Volume updates are written even while the other callbacks are ignored; only the error
        // path resets the level to 0.
        val onAudioLevel: (Float) -> Unit = { level ->
            _uiState.value = _uiState.value.copy(recordingVolume = level)
        }
        // Clearing shortCancelPending lets startVoiceRecording start again after a short press or
        // a short gesture cancel set it.
        val onShortCancelReset: () -> Unit = {
            shortCancelPending = false
        }

        // The returned flag is only logged; startVoiceRecording checks isInitialized itself before
        // recording.
        val success = asrService.initialize(
            onPartialResult = onPartialText,
            onSegmentResult = onSegmentText,
            onFinalResult = onFinalText,
            onError = onAsrError,
            onVolumeLevelChange = onAudioLevel,
            onShortRecordingReset = onShortCancelReset,
            ownerTag = EVENT_DETAIL_ASR_OWNER
        )

        if (!success) {
            LogUtils.e("EventDetailViewModel", "ASR initialization failed")
        }
    }
    
    /**
     * Collectors and polling for a previous event are cancelled first. Otherwise they would keep
     * writing another event's data and draft into the shared state. Its history and chat results
     * still in flight are dropped when they arrive.
     */
    fun loadEventDetail(eventId: String, event: Event? = null) {
        // Set first, so that loadChatHistory and sendChatMessage results for an earlier event
        // compare unequal and are dropped.
        shownEventId = eventId
        observeJob?.cancel()
        stopRefresh()
        draftCollectionJob?.cancel()

        observeJob = viewModelScope.launch {
            // Each cached copy of the event replaces the one shown, and null emissions are
            // skipped. Advices on the cached event stop polling even if the loop still has
            // attempts left.
            repository.observeEvent(eventId).collect { cachedEvent ->
                if (cachedEvent != null) {
                    _uiState.value = _uiState.value.copy(isLoading = false, event = cachedEvent)
                    if (!cachedEvent.advices.isNullOrEmpty()) {
                        stopRefresh()
                    }
                }
            }
        }

        // Restores the persisted draft into inputText, so returning to an event shows its unsent
        // text.
        draftCollectionJob = viewModelScope.launch {
            inputDraftRepository.observeDetailDraft(eventId).collect { cachedInput ->
                _uiState.value = _uiState.value.copy(inputText = cachedInput)
            }
        }

        // The event is shown in one of three ways. A passed event is written to the cache and
        // shown at once; otherwise a cached copy is shown; otherwise a loading state is shown
        // while the network fetch runs. Each way empties the chat history and clears
        // isChatLoading, so a chat reply dropped for the previous event cannot leave the loading
        // state on. Polling starts only while the event has no advices.
        if (event != null) {
            repository.updateEventCache(event)
            _uiState.value = _uiState.value.copy(isLoading = false, event = event, chatHistory = emptyList(), isChatLoading = false)
            loadChatHistory(eventId)
            if (event.advices.isNullOrEmpty()) {
                startRefreshingEvent(eventId)
            }
        } else {
            val cached = repository.getCachedEvent(eventId)
            if (cached != null) {
                _uiState.value = _uiState.value.copy(isLoading = false, event = cached, chatHistory = emptyList(), isChatLoading = false, error = null)
                loadChatHistory(eventId)
                if (cached.advices.isNullOrEmpty()) {
                    startRefreshingEvent(eventId)
                }
            } else {
                _uiState.value = _uiState.value.copy(isLoading = true, event = null, chatHistory = emptyList(), isChatLoading = false, error = null)
                // On success only the history load and polling start here; isLoading and event
                // change only through the observeEvent collector above. On failure, loading ends
                // with the error message or a default text.
                viewModelScope.launch {
                    repository.getEvent(eventId)
                        .onSuccess { loadedEvent ->
                            loadChatHistory(eventId)
                            if (loadedEvent.advices.isNullOrEmpty()) {
                                startRefreshingEvent(eventId)
                            }
                        }
                        .onFailure { error ->
                            _uiState.value = _uiState.value.copy(
                                isLoading = false,
                                error = error.message ?: "加载失败"
                            )
                        }
                }
            }
        }
    }

    /**
     * Fetches one page of history into state. isLoadingHistory is set at the start and cleared on
     * each path that keeps the result.
     */
    private fun loadChatHistory(eventId: String, page: Int = 1) {
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isLoadingHistory = true)
            
            repository.getEventChatHistory(eventId, page = page)
                .onSuccess { response ->
                    if (eventId != shownEventId) return@onSuccess
                    // Each entry becomes a ChatMessage. Role "user" maps to USER and any other
                    // role to ASSISTANT. created_at is multiplied by 1000 and truncated, e.g. 1.5
                    // becomes 1500. The page's order is reversed before use.
                    if (response.success && response.data != null) {
                        // 将 HistoryMessage 转换为 ChatMessage
                        val historyMessages = response.data.messages.map { msg ->
                            ChatMessage(
                                role = if (msg.role == "user") MessageRole.USER 
                                       else MessageRole.ASSISTANT,
                                content = msg.content,
                                timestamp = (msg.created_at * 1000).toLong() // 转换为毫秒时间戳
                            )
                        }.reversed()
                        
                        // 对于分页加载，将新消息插入到列表前面（更旧的消息）
                        val newChatHistory = if (page == 1) {
                            // Page 1 replaces the list, and a later page is put in front. For
                            // example, page 1 giving [a, b, c] and then a page giving [y, z]
                            // yields [y, z, a, b, c].
                            historyMessages
                        } else {
                            historyMessages + _uiState.value.chatHistory
                        }
                        
                        // The stored pagination is what loadMoreChatHistory reads for the current
                        // page number and hasNext.
                        _uiState.value = _uiState.value.copy(
                            isLoadingHistory = false,
                            chatHistory = newChatHistory,
                            chatPagination = response.data.pagination
                        )
                    } else {
                        // 历史API返回失败，使用简要建议作为第一条消息
                        val currentEvent = _uiState.value.event
                        val briefAdvice = currentEvent?.advicesBrief
                        if (page == 1 && currentEvent != null && briefAdvice != null) {
                            // After a failed first page, the history is a single message built from
                            // advicesBrief. A failed later page keeps the history already shown.
                            val initialMessage = ChatMessage(
                                role = MessageRole.ASSISTANT,
                                content = briefAdvice,
                                timestamp = System.currentTimeMillis()
                            )
                            _uiState.value = _uiState.value.copy(
                                isLoadingHistory = false,
                                chatHistory = listOf(initialMessage)
                            )
                        } else {
                            _uiState.value = _uiState.value.copy(isLoadingHistory = false)
                        }
                    }
                }
                .onFailure {
                    // A failed call gets the same fallback as an unsuccessful response. On page 1
                    // with advicesBrief present, the brief advice becomes the only message;
                    // otherwise only the loading flag is cleared.
                    if (eventId != shownEventId) return@onFailure
                    // 历史API异常，使用简要建议作为第一条消息
                    val currentEvent = _uiState.value.event
                    val briefAdvice = currentEvent?.advicesBrief
                    if (page == 1 && currentEvent != null && briefAdvice != null) {
                        val initialMessage = ChatMessage(
                            role = MessageRole.ASSISTANT,
                            content = briefAdvice,
                            timestamp = System.currentTimeMillis()
                        )
                        _uiState.value = _uiState.value.copy(
                            isLoadingHistory = false,
                            chatHistory = listOf(initialMessage)
                        )
                    } else {
                        _uiState.value = _uiState.value.copy(isLoadingHistory = false)
                    }
                }
        }
    }
    
    /**
     * 加载更多聊天历史（向后分页）
     */
    fun loadMoreChatHistory(eventId: String) {
        // Page + 1 is requested only when the stored pagination reports hasNext and no page is
        // loading, so repeated scroll triggers do not fetch a page twice. Nothing happens until a
        // first page has stored pagination.
        val pagination = _uiState.value.chatPagination
        if (pagination != null && pagination.hasNext && !_uiState.value.isLoadingHistory) {
            loadChatHistory(eventId, page = pagination.page + 1)
        }
    }
    
    /**
     * Polls the event every 3 s for at most 20 attempts, about 60 s, and leaves early once a
     * fetched event has advices. A failed fetch still uses up an attempt. Any earlier loop is
     * cancelled first, so only one runs, and the fetched event is not written into state here.
     */
    private fun startRefreshingEvent(eventId: String) {
        stopRefresh()
        refreshJob = viewModelScope.launch {
            var attempts = 0
            val maxAttempts = 20 // 最多刷新20次
            
            while (attempts < maxAttempts) {
                delay(3000) // 每3秒刷新一次
                
                repository.getEvent(eventId).onSuccess { updatedEvent ->
                    // 如果有建议了，停止刷新
                    if (!updatedEvent.advices.isNullOrEmpty()) {
                        // return@launch ends the whole polling coroutine, not just the onSuccess
                        // lambda.
                        return@launch
                    }
                }
                
                attempts++
            }
        }
    }
    
    /**
     * Does nothing when no loop is running.
     */
    private fun stopRefresh() {
        refreshJob?.cancel()
        refreshJob = null
    }
    
    /**
     * viewModelScope cancels its jobs when the view model is cleared; these calls cancel the three
     * tracked jobs explicitly as well.
     */
    override fun onCleared() {
        super.onCleared()
        stopRefresh()
        observeJob?.cancel()
        draftCollectionJob?.cancel()
    }
    
    /**
     * The state is updated at once so the text field reflects each keystroke, while the save is
     * only queued and is written after the debounce.
     */
    fun onChatInputChanged(eventId: String, text: String) {
        _uiState.value = _uiState.value.copy(inputText = text)
        detailDraftSaver.tryEmit(DetailDraftUpdate(eventId, text))
    }
    
    /**
     * 发送聊天消息
     *
     * @param eventId 事件ID
     * @param message 消息内容
     * @param editingMode 可选的编辑模式参数。传入 null 表示不发送编辑模式；
     *                    传入 USE_EDITING_STATE（默认）表示由当前 UI 状态决定；
     *                    传入其他字符串（例如 "edit_event"）表示强制使用该模式。
     */
    fun sendChatMessage(eventId: String, message: String, editingMode: String? = USE_EDITING_STATE) {
        // Blank or whitespace-only input returns before the draft is cleared or anything is sent.
        val trimmedMessage = message.trim()
        if (trimmedMessage.isBlank()) {
            return
        }

        // The draft is cleared before the network call, so the input empties even if the chat
        // request later fails.
        clearChatDraft(eventId)

        // 确定最终要发送的编辑模式
        val finalEditingMode = when (editingMode) {
            // The sentinel is matched by string equality. The default reads isEditingEvent and
            // sends "edit_event" or null, while null or any other string passes through unchanged.
            USE_EDITING_STATE -> if (_uiState.value.isEditingEvent) "edit_event" else null
            else -> editingMode
        }
        
        // 添加用户消息
        _uiState.value = _uiState.value.copy(
            isChatLoading = true,
            chatHistory = _uiState.value.chatHistory + ChatMessage(
                role = MessageRole.USER,
                content = trimmedMessage,
                timestamp = System.currentTimeMillis()
            )
        )
        
        // The user message is appended and isChatLoading is set before the request, so the message
        // shows at once. When the call completes, the reply or an error message is appended and
        // the loading state ends. An empty suggestion list is stored as null.
        viewModelScope.launch {
            repository.chatWithEvent(eventId, trimmedMessage, finalEditingMode)
                .onSuccess { response ->
                    // A reply for an event no longer shown is dropped, so it is never merged onto
                    // the event shown now.
                    if (eventId != shownEventId) return@onSuccess
                    // 如果有更新后的 event，更新它
                    response.updatedEvent?.let { updatedEventData ->
                        // 获取当前显示的 event 作为基础
                        val currentEvent = _uiState.value.event
                        // The returned fields overwrite those of the event shown now, and its
                        // other fields are kept. updatedAt is set in seconds, e.g. 5123 ms becomes
                        // 5. The merged event goes to the cache and the state, and nothing is
                        // merged when no event is shown.
                        if (currentEvent != null) {
                            val updatedEvent = currentEvent.copy(
                                type = updatedEventData.type,
                                title = updatedEventData.title,
                                timeStart = updatedEventData.timeStart,
                                timeEnd = updatedEventData.timeEnd,
                                place = updatedEventData.place,
                                vendor = updatedEventData.vendor,
                                payload = updatedEventData.payload,
                                importance = updatedEventData.importance,
                                reminderMinutes = updatedEventData.reminderMinutes,
                                advicesBrief = updatedEventData.advicesBrief,
                                advices = updatedEventData.advices,
                                updatedAt = System.currentTimeMillis() / 1000
                            )
                            repository.updateEventCache(updatedEvent)
                            _uiState.value = _uiState.value.copy(event = updatedEvent)
                        }
                    }

                    // 添加AI回复
                    _uiState.value = _uiState.value.copy(
                        isChatLoading = false,
                        chatHistory = _uiState.value.chatHistory + ChatMessage(
                            role = MessageRole.ASSISTANT,
                            content = response.reply,
                            suggestions = response.suggestions.ifEmpty { null },
                            timestamp = System.currentTimeMillis()
                        )
                    )
                }
                .onFailure { error ->
                    if (eventId != shownEventId) return@onFailure
                    // A failure is shown as an assistant message containing the error's message,
                    // so the conversation keeps a record of the failed turn.
                    _uiState.value = _uiState.value.copy(
                        isChatLoading = false,
                        chatHistory = _uiState.value.chatHistory + ChatMessage(
                            role = MessageRole.ASSISTANT,
                            content = "抱歉，发生了错误：${error.message}",
                            timestamp = System.currentTimeMillis()
                        )
                    )
                }
        }
    }
    
    /**
     * 开始语音录制
     */
    fun startVoiceRecording() {
        // A start is refused while already recording or while a short cancel waits for the ASR
        // reset callback. An uninitialized service gets one re-initialization attempt before the
        // start gives up.
        LogUtils.d("EventDetailViewModel", "Starting voice recording")

        if (_uiState.value.isRecording) {
            LogUtils.d("EventDetailViewModel", "Already recording, skipping start")
            return
        }

        if (shortCancelPending) {
            LogUtils.d("EventDetailViewModel", "Start skipped due to pending cancellation")
            return
        }

        if (!asrService.isInitialized()) {
            LogUtils.d("EventDetailViewModel", "ASR client not ready, attempting re-initialization")
            initializeAsr()
            if (!asrService.isInitialized()) {
                LogUtils.e("EventDetailViewModel", "ASR still not initialized after retry")
                return
            }
        }

        // elapsedRealtime is monotonic, so the press length measured at stop and cancel is not
        // affected by wall-clock changes. Callbacks are re-enabled and the segments cleared so
        // each recording begins with an empty transcript.
        recordingStartElapsedMs = SystemClock.elapsedRealtime()
        ignoreAsrCallbacks = false
        transcribedSegments.clear()
        _uiState.value = _uiState.value.copy(
            isRecording = true,
            voiceTranscribedText = ""
        )

        // 使用 ASR service 开始录音
        viewModelScope.launch {
            // isRecording was set before startRecognition runs, so the screen shows recording
            // immediately.
            try {
                asrService.startRecognition()
                LogUtils.d("EventDetailViewModel", "Voice recording started successfully")
            } catch (e: Exception) {
                LogUtils.e("EventDetailViewModel", "Failed to start voice recording", e)
                // Only isRecording is rolled back. voiceTranscribedText was already cleared before the
                // launch.
                _uiState.value = _uiState.value.copy(isRecording = false)
            }
        }
    }
    
    /**
     * 停止语音录制
     */
    fun stopVoiceRecording(eventId: String) {
        LogUtils.d("EventDetailViewModel", "Stopping voice recording")

        // The press length chooses the path. Under 300 ms, e.g. 250 ms, recognition is cancelled
        // and nothing is sent. Otherwise recognition is stopped, and the text is sent from the
        // final result or, after 3 s without one, from the text shown at release.
        viewModelScope.launch {
            try {
                if (!asrService.isInitialized()) {
                    LogUtils.d("EventDetailViewModel", "Stop skipped because ASR client is not initialized")
                    _uiState.value = _uiState.value.copy(isRecording = false)
                    return@launch
                }

                val recordingDurationMs = SystemClock.elapsedRealtime() - recordingStartElapsedMs
                LogUtils.d("EventDetailViewModel", "Voice button held for ${recordingDurationMs}ms")

                if (recordingDurationMs < SHORT_RECORDING_THRESHOLD_MS) {
                    LogUtils.d("EventDetailViewModel", "Recording shorter than ${SHORT_RECORDING_THRESHOLD_MS}ms, cancelling recognition")
                    // shortCancelPending blocks new starts until onShortCancelReset clears it.
                    // Ignoring callbacks keeps late results from refilling the transcript.
                    shortCancelPending = true
                    ignoreAsrCallbacks = true
                    asrService.cancelRecognition()
                    transcribedSegments.clear()
                    _uiState.value = _uiState.value.copy(
                        isRecording = false,
                        voiceTranscribedText = ""
                    )
                    return@launch
                }

                // From here the callbacks stop writing the transcript. Only the waiting branch of
                // onFinalText still acts, and it sends to pendingEventId.
                ignoreAsrCallbacks = true

                // Captured before voiceTranscribedText is cleared below. The timeout fallback has
                // nothing else to send once callbacks are ignored and the segments are gone.
                val storedText = _uiState.value.voiceTranscribedText

                // Stored for onFinalText, which receives no eventId of its own.
                pendingEventId = eventId


                transcribedSegments.clear()
                // onFinalText and the timeout below both act only while isWaitingForFinalResult is
                // true, and each clears it when it acts.
                _uiState.value = _uiState.value.copy(isRecording = false, isWaitingForFinalResult = true, voiceTranscribedText = "")

                asrService.stopRecognition()
                LogUtils.d("EventDetailViewModel", "Voice recording stopped, waiting for final result")

                // 设置超时：如果 3 秒后仍然没收到 onFinalResult
                viewModelScope.launch {
                    // After 3000 ms without a final result, the text shown at release is sent
                    // instead; a blank text sends nothing.
                    delay(3000)
                    if (_uiState.value.isWaitingForFinalResult) {
                        LogUtils.d("EventDetailViewModel", "ASR timeout, using stored text: $storedText")
                        _uiState.value = _uiState.value.copy(
                            isWaitingForFinalResult = false
                        )
                        if (!storedText.isBlank()) {
                            sendChatMessage(eventId, storedText)
                        }
                        pendingEventId = null
                    }
                }
            } catch (e: Exception) {
                // On failure every recording flag is reset and pendingEventId is dropped, so a
                // later final result is not sent.
                LogUtils.e("EventDetailViewModel", "Failed to stop voice recording", e)
                transcribedSegments.clear()
                _uiState.value = _uiState.value.copy(isRecording = false, isWaitingForFinalResult = false, voiceTranscribedText = "")
                pendingEventId = null
            }
        }
    }
    
    /**
     * 取消语音录制（通过手势取消）
     * 立即停止录音，不发送识别结果
     */
    fun cancelVoiceRecordingByGesture() {
        // A gesture cancel never sends text: each path clears the transcript, pendingEventId and
        // the waiting state. When not recording, or when the service is not initialized, only the
        // state is reset and recognition is left alone.
        LogUtils.d("EventDetailViewModel", "Cancelling voice recording via gesture")

        viewModelScope.launch {
            // 检查是否在录音状态
            if (!_uiState.value.isRecording) {
                transcribedSegments.clear()
                _uiState.value = _uiState.value.copy(
                    isRecording = false,
                    isWaitingForFinalResult = false,
                    voiceTranscribedText = ""
                )
                pendingEventId = null
                return@launch
            }

            if (!asrService.isInitialized()) {
                LogUtils.d("EventDetailViewModel", "Gesture cancel ignored because ASR client is not initialized")
                transcribedSegments.clear()
                _uiState.value = _uiState.value.copy(
                    isRecording = false,
                    isWaitingForFinalResult = false,
                    voiceTranscribedText = ""
                )
                pendingEventId = null
                return@launch
            }

            val duration = SystemClock.elapsedRealtime() - recordingStartElapsedMs
            LogUtils.d("EventDetailViewModel", "Gesture cancel after ${duration}ms")
            // A short cancel, e.g. 120 ms, also sets shortCancelPending, so new starts wait for
            // the ASR reset callback just as after a short press.
            if (duration < SHORT_RECORDING_THRESHOLD_MS) {
                shortCancelPending = true
            }


            // With callbacks ignored and isWaitingForFinalResult cleared below, onFinalText drops
            // any final result that arrives after the cancel.
            ignoreAsrCallbacks = true

            // 取消 ASR 识别
            asrService.cancelRecognition()

            transcribedSegments.clear()
            // 更新状态，不自动发送消息
            _uiState.value = _uiState.value.copy(
                isRecording = false,
                isWaitingForFinalResult = false,
                voiceTranscribedText = ""
            )

            // 清除暂存的 eventId
            pendingEventId = null
        }
    }
    
    
    /**
     * 切换编辑事件模式
     */
    fun toggleEditingEvent() {
        // Only flips the flag; sendChatMessage reads it when called with the default editing mode.
        _uiState.value = _uiState.value.copy(
            isEditingEvent = !_uiState.value.isEditingEvent
        )
    }
    
    /**
     * 清除错误
     */
    fun clearError() {
        // Clears the message set when loadEventDetail fails to fetch the event.
        _uiState.value = _uiState.value.copy(error = null)
    }

    private fun clearChatDraft(eventId: String) {
        // The state is written only when it actually changes. The persisted draft is cleared
        // asynchronously, and the empty draft replaces a save still waiting in the debounced saver.
        if (_uiState.value.inputText.isNotEmpty()) {
            _uiState.value = _uiState.value.copy(inputText = "")
        }
        detailDraftSaver.tryEmit(DetailDraftUpdate(eventId, ""))
        viewModelScope.launch {
            inputDraftRepository.clearDetailDraft(eventId)
        }
    }

    /**
     * Pairs the text with its event, so each debounced save goes into that event's draft even if
     * another event is loaded meanwhile.
     */
    private data class DetailDraftUpdate(
        val eventId: String,
        val text: String
    )

    companion object {
        /**
         * Passed as ownerTag when the ASR service is initialized.
         */
        private const val EVENT_DETAIL_ASR_OWNER = "event_detail"
        /**
         * 标记参数： sendChatMessage 的 editingMode 参数，用于指示函数去读取当前 UI 状态来决定要发送的编辑模式。
         */
        private const val USE_EDITING_STATE = "__USE_EDITING_STATE__"
        /**
         * Quiet period in milliseconds that the draft saver waits after the last change before
         * writing.
         */
        private const val DRAFT_SAVE_DEBOUNCE_MS = 300L
    }

    /**
     * Presses shorter than this many milliseconds count as short in stopVoiceRecording and
     * cancelVoiceRecordingByGesture.
     */
    private val SHORT_RECORDING_THRESHOLD_MS = 300L
}
