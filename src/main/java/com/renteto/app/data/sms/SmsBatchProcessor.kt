package com.renteto.app.data.sms

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import com.renteto.app.data.repository.EventRepository
import com.renteto.app.data.settings.AiHelperSettingsRepository
import com.renteto.app.utils.LogUtils
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

data class BatchResult(
    val totalMessages: Int,
    val submittedTasks: Int,
    val failedSubmissions: Int,
    val taskIds: List<String>
)

/** Submits new inbox messages for asynchronous parsing (source "sms") while the AI SMS helper is on. */
@Singleton
class SmsBatchProcessor @Inject constructor(
    private val smsReader: SmsReader,
    private val eventRepository: EventRepository,
    private val aiHelperSettingsRepository: AiHelperSettingsRepository
) {
    // The foreground check, the list and the worker may run at once; one batch at a time keeps a
    // message from being submitted twice.
    private val mutex = Mutex()

    fun hasSmsPermission(context: Context): Boolean =
        ContextCompat.checkSelfPermission(context, Manifest.permission.READ_SMS) == PackageManager.PERMISSION_GRANTED

    suspend fun processBatch(days: Int = 1, lookbackHours: Int? = null): BatchResult = mutex.withLock {
        if (!aiHelperSettingsRepository.smsEnabled) {
            LogUtils.d(TAG, "AI SMS helper disabled, nothing read")
            return@withLock BatchResult(0, 0, 0, emptyList())
        }
        val lookbackMs = (lookbackHours ?: (days * 24)) * 60 * 60 * 1000L
        val messages = withContext(Dispatchers.IO) {
            smsReader.readSmsSince(System.currentTimeMillis() - lookbackMs).filter { !smsReader.isProcessed(it) }
        }
        val taskIds = mutableListOf<String>()
        var failed = 0
        for (sms in messages) {
            val metadata = mapOf<String, Any>("sender" to sms.sender, "timestamp" to sms.timestamp)
            eventRepository.parseTextAsync(sms.body, "sms", metadata)
                .onSuccess { taskId ->
                    taskIds.add(taskId)
                    smsReader.markSmsAsProcessed(listOf(sms))
                }
                .onFailure { e ->
                    LogUtils.e(TAG, "SMS submission failed: ${e.message}")
                    failed++
                }
        }
        LogUtils.d(TAG, "Batch: ${messages.size} new, ${taskIds.size} submitted, $failed failed")
        BatchResult(messages.size, taskIds.size, failed, taskIds)
    }

    companion object {
        private const val TAG = "SmsBatchProcessor"
    }
}
