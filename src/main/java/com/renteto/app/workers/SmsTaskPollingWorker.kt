/*
 * Waits for the server-side outcome of a single SMS task by polling the event repository every 2
 * seconds, up to 30 times. Each query is incremental: the largest updatedAt seen so far is kept in
 * SharedPreferences under "last_sync_<taskId>" and passed as since. A stored 0 means a full fetch.
 * When an event whose sourceTaskId matches reports a ready, advice, completed or failed status,
 * the worker clears that key, removes the task from PendingTaskManager and ends. Running out of
 * attempts does the same cleanup but returns failure.
 */
package com.renteto.app.workers

import android.content.Context
import androidx.hilt.work.HiltWorker
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.renteto.app.data.models.EventType
import com.renteto.app.data.models.TaskStatus
import com.renteto.app.data.repository.EventRepository
import com.renteto.app.data.task.PendingTaskManager
import com.renteto.app.utils.LogUtils
import dagger.assisted.Assisted
import dagger.assisted.AssistedInject
import kotlinx.coroutines.delay

@HiltWorker
class SmsTaskPollingWorker @AssistedInject constructor(
    @Assisted context: Context,
    @Assisted params: WorkerParameters,
    private val eventRepository: EventRepository,
    private val pendingTaskManager: PendingTaskManager
) : CoroutineWorker(context, params) {
    
    /**
     * All polling workers share one preferences file, but keys are per task, so workers for
     * different tasks keep separate cursors.
     */
    private val syncPrefs = context.getSharedPreferences("sms_polling_prefs", Context.MODE_PRIVATE)
    /**
     * Reloaded from prefs at the start of doWork; 0 stands for no cursor yet.
     */
    private var lastSyncTimestamp: Long = 0
    
    override suspend fun doWork(): Result {
        // 获取任务 ID
        val taskId = inputData.getString("task_id") ?: run {
            LogUtils.e("SmsTaskPollingWorker", "Task ID not provided")
            // Failure without retry, since the input will not change on a rerun.
            return Result.failure()
        }
        
        LogUtils.d("SmsTaskPollingWorker", "Starting to poll for task: $taskId")
        
        // 从 SharedPreferences 读取该任务上次的同步时间戳
        lastSyncTimestamp = syncPrefs.getLong("last_sync_$taskId", 0)
        LogUtils.d("SmsTaskPollingWorker", "Initial lastSyncTimestamp for task $taskId: $lastSyncTimestamp")
        
        // 轮询最多 1 分钟（30 次，每次间隔 2 秒）
        repeat(30) { attempt ->
            delay(2000) // 每 2 秒检查一次
            LogUtils.d("SmsTaskPollingWorker", "Polling attempt ${attempt + 1} for task: $taskId")
            
            // 使用增量同步和上次的时间戳
            // 明确记录 since 传入是否为 null，便于调试全量查询触发率
            val since = if (lastSyncTimestamp > 0) lastSyncTimestamp else null
            LogUtils.d("SmsTaskPollingWorker", "Polling with since: $since")
            val result = eventRepository.getAllEvents(since = since)
            
            // A failed request is only logged; the loop goes on to the next attempt, and it still
            // counts toward the 30.
            result.fold(
                onSuccess = { events ->
                    LogUtils.d("SmsTaskPollingWorker", "Received ${events.size} events from incremental sync (including not_event)")
                    
                    // 过滤掉 type 为 NOT_EVENT 的事件
                    val realEvents = events.filter { it.type != EventType.NOT_EVENT }
                    LogUtils.d("SmsTaskPollingWorker", "Filtered to ${realEvents.size} real events")
                    
                    // 以全部事件（含 not_event）中最大的 updatedAt 作为下次同步的时间戳
                    if (events.isNotEmpty()) {
                        // A null updatedAt counts as 0. If every event lacks it, 0 is stored and
                        // the next attempt sends since = null again, which means a full fetch.
                        events.maxOfOrNull { it.updatedAt ?: 0L }?.let { latestTimestamp ->
                            lastSyncTimestamp = latestTimestamp
                            syncPrefs.edit().putLong("last_sync_$taskId", lastSyncTimestamp).apply()
                        }
                    }
                    
                    // 只关注 sourceTaskId 与当前任务匹配的事件，按 sourceTaskStatus 判定任务状态
                    val targetEvent = events.find { it.sourceTaskId == taskId }
                    targetEvent?.let { event ->
                        LogUtils.d("SmsTaskPollingWorker", "Task $taskId status: ${event.sourceTaskStatus}")
                        
                        // 任务已进入事件已生成、生成建议或完成状态，结束轮询
                        if (event.sourceTaskStatus in listOf(TaskStatus.EVENTS_READY, TaskStatus.GENERATING_ADVICE, TaskStatus.COMPLETED)) {
                            LogUtils.d("SmsTaskPollingWorker", "Task $taskId reached notification status: ${event.sourceTaskStatus}")
                            
                            LogUtils.d("SmsTaskPollingWorker", "SMS task completed but notification disabled for event: ${event.title}")
                            
                            // 清除同步时间戳并移除待完成任务
                            syncPrefs.edit().remove("last_sync_$taskId").apply()
                            pendingTaskManager.removeTask(taskId)
                            LogUtils.d("SmsTaskPollingWorker", "Notification shown and polling ended for task $taskId")
                            // repeat and fold are inline functions, so this return leaves doWork
                            // itself, not just the lambda.
                            return Result.success()
                        }
                        
                        // 任务失败
                        if (event.sourceTaskStatus == TaskStatus.FAILED) {
                            LogUtils.d("SmsTaskPollingWorker", "Task $taskId failed")
                            syncPrefs.edit().remove("last_sync_$taskId").apply()
                            pendingTaskManager.removeTask(taskId)
                            // A FAILED task is still a finished poll, so success keeps WorkManager
                            // from rerunning this worker.
                            return Result.success()
                        }
                    }
                },
                onFailure = { error ->
                    LogUtils.e("SmsTaskPollingWorker", "Failed to get events: ${error.message}")
                }
            )
        }
        
        // 轮询超时
        LogUtils.w("SmsTaskPollingWorker", "Task $taskId did not complete within timeout")
        // After roughly 60 s of delays plus request time, the cursor and pending entry are dropped
        // anyway, so a later worker for the same id starts with a full fetch.
        syncPrefs.edit().remove("last_sync_$taskId").apply()
        pendingTaskManager.removeTask(taskId)
        // Failure is final; WorkManager does not retry this one-time request.
        return Result.failure()
    }
}
