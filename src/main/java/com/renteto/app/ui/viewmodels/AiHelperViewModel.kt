/*
 * Reads SMS messages, removes those already processed or matching cached events, sends each
 * remaining one to the repository for parsing into events, and publishes progress and results
 * through one state flow. analyzeRecentSms launches a coroutine that moves the state from loading,
 * to analyzing, to a final result or error, while clearResults and dismissPermissionDialog reset
 * all or part of that state. The processed records kept by smsReader are shared across calls:
 * forceReanalyze clears them before the coroutine starts, and messages are marked processed before
 * their parse runs, whatever its outcome.
 */
package com.renteto.app.ui.viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.renteto.app.config.SmsConfig
import com.renteto.app.data.cache.MessageCache
import com.renteto.app.data.models.Event
import com.renteto.app.data.repository.EventRepository
import com.renteto.app.data.sms.SmsReader
import com.renteto.app.utils.LogUtils
import dagger.hilt.android.lifecycle.HiltViewModel
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * isLoading covers a whole run, while isAnalyzing is set only once messages are about to be
 * parsed; smsCount is the number of messages sent for parsing, and needsPermission is set only
 * when a SecurityException is caught.
 */
data class AiUiState(
    val isLoading: Boolean = false,
    val isAnalyzing: Boolean = false,
    val smsCount: Int = 0,
    val events: List<Event> = emptyList(),
    val errorMessage: String? = null,
    val needsPermission: Boolean = false
)

/**
 * AI Helper ViewModel
 * Handles SMS reading and AI parsing
 */
@HiltViewModel
class AiHelperViewModel @Inject constructor(
    private val smsReader: SmsReader,
    private val repository: EventRepository,
    private val messageCache: MessageCache
) : ViewModel() {
    
    /**
     * Every update copies the current value, so fields that are not named keep their old values;
     * for example, needsPermission stays true through later successful runs until
     * dismissPermissionDialog or clearResults resets it.
     */
    private val _uiState = MutableStateFlow(AiUiState())
    val uiState: StateFlow<AiUiState> = _uiState.asStateFlow()
    
    /**
     * Analyze recent SMS messages
     */
    fun analyzeRecentSms(forceReanalyze: Boolean = false) {
        LogUtils.d(TAG, "=== analyzeRecentSms called, forceReanalyze: $forceReanalyze ===")
        LogUtils.d(TAG, "Current SMS config - Strategy: ${SmsConfig.CURRENT_STRATEGY}, Days: ${SmsConfig.READ_DAYS}, Count: ${SmsConfig.READ_COUNT}")
        
        // Handle force reanalyze
        if (forceReanalyze) {
            LogUtils.d(TAG, "Force reanalyze: clearing processed records")
            // Runs synchronously on the calling thread before the launch, so the coroutine's
            // isProcessed filter already sees the cleared records.
            smsReader.clearProcessed()
        }
        
        // The function returns as soon as the coroutine is launched, so the closing log line is
        // written before the analysis finishes; the work is tied to viewModelScope.
        viewModelScope.launch {
            try {
                LogUtils.d(TAG, "Starting SMS analysis in coroutine")
                // Clears any previous error while leaving the events from the last run visible
                // until the final update replaces them.
                _uiState.value = _uiState.value.copy(
                    isLoading = true,
                    errorMessage = null
                )
                
                // Step 1: Read SMS based on configuration
                LogUtils.d(TAG, "Reading SMS using configured strategy")
                val allSms = smsReader.readSmsByStrategy()
                LogUtils.d(TAG, "Read ${allSms.size} messages using ${SmsConfig.CURRENT_STRATEGY} strategy")
                
                // Step 2: Filter out already processed messages (no 100 limit for processed filter)
                val unprocessedSms = allSms.filter { !smsReader.isProcessed(it) }
                LogUtils.d(TAG, "Filtered ${allSms.size} messages to ${unprocessedSms.size} unprocessed")
                
                // Step 3: Apply final limit only to unprocessed messages
                val finalSmsList = if (unprocessedSms.size > 100) {
                    LogUtils.d(TAG, "Too many messages (${unprocessedSms.size}), limiting to 100")
                    unprocessedSms.take(100)
                } else {
                    unprocessedSms
                }
                
                LogUtils.d(TAG, "After local filter: ${finalSmsList.size} messages")
                
                // Step 4: Get existing cached events for content-based deduplication
                LogUtils.d(TAG, "Getting cached events for deduplication")
                val cachedEvents = repository.getAllCachedEvents()
                LogUtils.d(TAG, "Found ${cachedEvents.size} cached events")
                
                // Step 5: Remove SMS that match already parsed events (content-based)
                val messagesToProcess = smsReader.filterDuplicates(finalSmsList, cachedEvents)
                LogUtils.d(TAG, "After content-based deduplication: ${messagesToProcess.size} messages to process")
                
                // Also reached when nothing was read at all. The whole capped list is marked
                // processed, isAnalyzing is never set, and events keep their previous values.
                if (messagesToProcess.isEmpty()) {
                    LogUtils.w(TAG, "All messages already processed")
                    // Mark original unprocessed as processed since they match cached events
                    smsReader.markSmsAsProcessed(finalSmsList)
                    _uiState.value = _uiState.value.copy(
                        isLoading = false,
                        errorMessage = "这些短信已经处理过了"
                    )
                    return@launch
                }
                
                // Log first few messages for debugging
                messagesToProcess.take(3).forEachIndexed { index, sms ->
                    LogUtils.d(TAG, "Message ${index + 1}: From: ${sms.sender}, Time: ${SimpleDateFormat("MM-dd HH:mm").format(Date(sms.timestamp))}")
                }
                
                // Mark all messages as processed immediately to prevent duplicate processing
                LogUtils.d(TAG, "Pre-marking ${messagesToProcess.size} messages as processed to prevent duplicates")
                // Only the messages that survive filterDuplicates are marked on this path;
                // messages dropped as content duplicates are not marked. Messages whose parse
                // later fails stay marked.
                smsReader.markSmsAsProcessed(messagesToProcess)
                
                // Switch to analyzing state before AI processing
                _uiState.value = _uiState.value.copy(
                    isAnalyzing = true,
                    smsCount = messagesToProcess.size
                )
                
                // Step 6: Process each new message with AI
                val allEvents = mutableListOf<Event>()
                // Counts messages, not events: a successful parse that returns zero events still
                // counts as one success.
                var successCount = 0
                var failCount = 0
                
                // Messages are parsed one at a time, each awaiting its repository call; the state
                // is not updated between messages, so the UI sees only smsCount, not progress.
                for (sms in messagesToProcess) {
                    LogUtils.d(TAG, "Processing SMS from ${sms.sender}")
                    
                    // Enhance SMS text with metadata for better AI processing
                    val timestamp = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(Date(sms.timestamp))
                    // Wraps the body with labels for the content, the sender number and the
                    // receive time, formatted in the device's default locale and time zone; the
                    // raw body is passed separately as the third argument.
                    val enhancedSms = "短信内容：${sms.body} 发送方号码:${sms.sender}, 短信接收时间:${timestamp}"
                    
                    LogUtils.d(TAG, "Enriched text: $enhancedSms")
                    
                    // SMS metadata passed along with the parse request
                    val metadata = mapOf<String, Any>(
                        "sender" to sms.sender,
                        "timestamp" to sms.timestamp  // Keep as Long
                    )
                    repository.parseTextWithSource(enhancedSms, "sms", sms.body, metadata)
                        .onSuccess { response ->
                            LogUtils.d(TAG, "SMS parse successful, found ${response.events.size} events")
                            
                            // Save message to cache with unique messageId
                            response.messageId?.let { messageId ->
                                LogUtils.d(TAG, "Saving message cache for messageId: $messageId")
                                messageCache.saveMessage(
                                    messageId = messageId,
                                    sourceType = "sms",
                                    sourceContent = sms.body,  // 原始短信内容，不带"短信内容："前缀
                                    metadata = metadata
                                )
                            }
                            
                            response.events.forEach { event: Event ->
                                LogUtils.d(TAG, "Event: ${event.title}")
                                LogUtils.d(TAG, "  - sourceMessageIds: ${event.sourceMessageIds}")
                                LogUtils.d(TAG, "  - sourceType: ${event.sourceType}")
                                LogUtils.d(TAG, "  - sourceContent: ${event.sourceContent?.take(50)}")
                            }
                            allEvents.addAll(response.events)
                            successCount++
                        }
                        .onFailure { e ->
                            LogUtils.e(TAG, "SMS parse failed: ${e.message}")
                            failCount++
                        }
                }
                
                LogUtils.d(TAG, "Processing complete. Success: $successCount, Failed: $failCount, Total events: ${allEvents.size}")
                
                // Picks the error text: when every parse fails, the all-failed message; when 2 of
                // 5 fail, the partial message shows (2/5); with no failures, null. The events list
                // is replaced by this run's results alone.
                _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    isAnalyzing = false,
                    events = allEvents,
                    errorMessage = if (failCount > 0 && successCount == 0) {
                        "所有短信解析失败"
                    } else if (failCount > 0) {
                        "部分短信解析失败 ($failCount/${messagesToProcess.size})"
                    } else null
                )
                LogUtils.d(TAG, "UI state updated with ${allEvents.size} events")
            } catch (e: SecurityException) {
                LogUtils.e(TAG, "SecurityException caught: ${e.message}", e)
                _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    isAnalyzing = false,
                    errorMessage = "需要短信读取权限",
                    needsPermission = true
                )
            } catch (e: Exception) {
                // Any other exception ends the run, resets both progress flags and shows its
                // message.
                LogUtils.e(TAG, "Unexpected error analyzing SMS: ${e.javaClass.simpleName} - ${e.message}", e)
                _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    isAnalyzing = false,
                    errorMessage = "发生错误: ${e.message}"
                )
            }
        }
        LogUtils.d(TAG, "=== analyzeRecentSms function ended ===")
    }
    
    /**
     * Clear results
     */
    fun clearResults() {
        // Resets every field to its default, dropping events, errors and the permission flag;
        // smsReader's processed records are left untouched.
        _uiState.value = AiUiState()
    }
    
    /**
     * Dismiss permission dialog
     */
    fun dismissPermissionDialog() {
        // Clears only the permission flag; the permission error message stays in the state.
        _uiState.value = _uiState.value.copy(needsPermission = false)
    }
    
    companion object {
        private const val TAG = "AiHelperViewModel"
    }
}
