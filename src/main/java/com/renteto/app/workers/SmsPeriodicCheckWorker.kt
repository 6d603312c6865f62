/*
 * Schedules five daily SMS checks, one for each hour in checkHours, and on each run scans the last
 * hour of messages and hands every resulting task to a polling worker. schedule enqueues one
 * unique periodic work per hour, each delayed until the next time that hour comes round. doWork
 * first checks the helper setting and SMS permission, then calls processBatch. For each returned
 * task id, it registers the id with PendingTaskManager and enqueues an SmsTaskPollingWorker
 * carrying that id as "task_id". Any exception turns into Result.retry.
 */
package com.renteto.app.workers

import android.content.Context
import androidx.hilt.work.HiltWorker
import androidx.work.CoroutineWorker
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import com.renteto.app.data.settings.AiHelperSettingsRepository
import com.renteto.app.data.sms.SmsBatchProcessor
import com.renteto.app.data.task.PendingTaskManager
import com.renteto.app.utils.LogUtils
import dagger.assisted.Assisted
import dagger.assisted.AssistedInject
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * Hilt supplies the context and params through assisted injection; the processor, task manager and
 * settings repository come from the dependency graph.
 */
@HiltWorker
class SmsPeriodicCheckWorker @AssistedInject constructor(
    @Assisted context: Context,
    @Assisted params: WorkerParameters,
    private val smsBatchProcessor: SmsBatchProcessor,
    private val pendingTaskManager: PendingTaskManager,
    private val aiHelperSettingsRepository: AiHelperSettingsRepository
) : CoroutineWorker(context, params) {

    companion object {
        // 检查时间点（小时）
        val checkHours = listOf(0, 6, 12, 16, 20)

        /** One daily periodic check per hour of checkHours; KEEP leaves already scheduled ones alone. */
        fun schedule(context: Context) {
            val now = System.currentTimeMillis()
            checkHours.forEach { hour ->
                val next = Calendar.getInstance().apply {
                    set(Calendar.HOUR_OF_DAY, hour); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
                    // The time is a past one if it is equal to or earlier than now, so it moves to
                    // tomorrow. At 13:30, hour 12 becomes tomorrow 12:00, a delay of 22.5 h, while
                    // hour 16 stays today 16:00, a delay of 2.5 h; exactly 12:00:00.000 also
                    // counts as past.
                    if (timeInMillis <= now) add(Calendar.DAY_OF_MONTH, 1)
                }
                // The name holds the hour, so every hour is its own unique work. Because of KEEP,
                // calling schedule again leaves work that is already queued untouched, and the
                // newly computed delay is then ignored.
                WorkManager.getInstance(context).enqueueUniquePeriodicWork(
                    "sms_periodic_check_$hour", ExistingPeriodicWorkPolicy.KEEP,
                    PeriodicWorkRequestBuilder<SmsPeriodicCheckWorker>(24, TimeUnit.HOURS)
                        .setInitialDelay(next.timeInMillis - now, TimeUnit.MILLISECONDS).build()
                )
            }
        }
    }

    override suspend fun doWork(): Result {
        // 记录检查启动时间（用于调试定位）
        val timestamp = SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(Date())
        LogUtils.d("SmsPeriodicCheckWorker", "Starting periodic SMS check at $timestamp")
        
        return try {
            // 0. 检查是否启用了 AI 短信小助手
            if (!aiHelperSettingsRepository.isSmsEnabled()) {
                LogUtils.d("SmsPeriodicCheckWorker", "AI SMS helper disabled, skipping periodic check")
                // Success rather than retry, so a disabled helper causes no backoff reruns; the
                // next periodic run checks the setting again.
                return Result.success()
            }
            
            // 1. 检查短信权限
            if (!smsBatchProcessor.hasSmsPermission(applicationContext)) {
                LogUtils.w("SmsPeriodicCheckWorker", "No READ_SMS permission, skipping periodic check")
                // The same applies without permission: the job simply waits for the next scheduled
                // hour.
                return Result.success()  // 不重试，等待用户授权
            }
            
            // 2. 处理新短信（回溯 1 小时）
            val batchResult = smsBatchProcessor.processBatch(lookbackHours = 1)
            
            if (batchResult.submittedTasks > 0) {
                LogUtils.d("SmsPeriodicCheckWorker", "Periodic SMS check: ${batchResult.submittedTasks} new tasks submitted")
                
                // 将新提交的任务添加到待完成任务管理器
                batchResult.taskIds.forEach { taskId ->
                    pendingTaskManager.addTask(taskId)
                    // Plain enqueue, not unique work, so every id returned by a batch gets its own
                    // new polling worker.
                    WorkManager.getInstance(applicationContext).enqueue(
                        OneTimeWorkRequestBuilder<SmsTaskPollingWorker>().setInputData(workDataOf("task_id" to taskId)).build()
                    )
                }
                // Counts taskIds, which is logged apart from submittedTasks above, so the two
                // figures can be compared in the log.
                LogUtils.d("SmsPeriodicCheckWorker", "Added ${batchResult.taskIds.size} SMS tasks to pending manager")
            } else {
                LogUtils.d("SmsPeriodicCheckWorker", "Periodic SMS check: no new tasks created")
            }
            
            // 输出检查总结
            LogUtils.d(
                "SmsPeriodicCheckWorker",
                "Periodic check completed - " +
                "Total: ${batchResult.totalMessages}, " +
                "Submitted: ${batchResult.submittedTasks}, " +
                "Failed: ${batchResult.failedSubmissions}"
            )
            
            Result.success()
            
        } catch (e: Exception) {
            LogUtils.e("SmsPeriodicCheckWorker", "Error during periodic SMS check", e)
            // Only exceptions reach here; a batch that fails some submissions still returns
            // success above.
            Result.retry()  // 失败后重试
        }
    }
}
