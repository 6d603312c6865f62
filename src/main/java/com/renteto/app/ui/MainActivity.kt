/*
 * Hosts the Compose UI and feeds two outside signals into it. An "event_id" extra, from the
 * launching intent or a later one, is stored in Compose state that the root composable reads and
 * then clears through its callback. An observer on the process lifecycle, added in onCreate and
 * removed in onDestroy, runs an SMS batch each time the app comes to the foreground. It passes
 * every task id from that batch to pendingTaskManager.
 */
package com.renteto.app.ui

import android.content.Intent
import android.os.Bundle
import android.view.WindowManager
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.imePadding
import androidx.compose.material3.Surface
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.renteto.app.data.sms.SmsBatchProcessor
import com.renteto.app.data.task.PendingTaskManager
import com.renteto.app.utils.LogUtils
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.launch
import unnamed.NextaNavigation
import unnamed.NextaTheme

@AndroidEntryPoint
class MainActivity : Hilt_MainActivity() {
    @Inject
    lateinit var pendingTaskManager: PendingTaskManager
    
    @Inject
    lateinit var smsBatchProcessor: SmsBatchProcessor
    
    companion object {
        private const val TAG = "MainActivity"
    }

    // 使用 mutableStateOf 来存储 eventId，这样状态变化时会重新组合 UI
    private val eventIdState = mutableStateOf<String?>(null)

    // 应用级生命周期观察者：监听应用进入前台
    private val lifecycleObserver = object : DefaultLifecycleObserver {
        // Adding the observer while the process is already started replays onStart at once, so an
        // activity recreated in the foreground also triggers a check.
        override fun onStart(owner: LifecycleOwner) {
            super.onStart(owner)
            // 应用进入前台时检查新短信
            LogUtils.d(TAG, "App came to foreground, checking for new SMS")
            // The observer object captures this activity, so it must be removed in onDestroy
            // before the activity can be released.
            checkForNewSms()
        }
    }
    
    // 获取当前的 eventId 值
    private val eventId: String?
        get() = eventIdState.value

    /**
     * handleIntent runs before setContent so that the first composition already sees an id from
     * the launch intent.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        
        // Resize the window when the keyboard appears
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        
        // 处理初始 Intent
        handleIntent(intent)

        // 注册生命周期观察者
        ProcessLifecycleOwner.get().lifecycle.addObserver(lifecycleObserver)

        setContent {
            NextaTheme {
                Surface(
                    modifier = Modifier
                        .fillMaxSize()
                        .imePadding(), // This ensures content is padded when keyboard appears
                    color = Color.White
                ) {
                    // Reading eventId here is a state read, so setting a new id recomposes this
                    // call, and clearing it through onEventIdConsumed stops the same id from being
                    // handled twice.
                    NextaNavigation(
                        initialEventId = eventId,
                        onEventIdConsumed = { setEventId(null) }
                    )
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // 移除生命周期观察者
        ProcessLifecycleOwner.get().lifecycle.removeObserver(lifecycleObserver)
    }

    /**
     * A new intent delivered to this existing instance goes through the same path, replacing any
     * pending id.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        LogUtils.d(TAG, "onNewIntent called")
        handleIntent(intent)
    }

    /**
     * 检查新短信（应用进入前台时调用）
     */
    private fun checkForNewSms() {
        // 检查是否有短信权限
        if (!smsBatchProcessor.hasSmsPermission(this)) {
            LogUtils.d(TAG, "No SMS permission, skipping SMS check")
            // Without permission no coroutine is started, and the check waits until the next
            // foreground event.
            return
        }
        
        // lifecycleScope is cancelled when the activity is destroyed, which abandons a running
        // batch.
        lifecycleScope.launch {
            try {
                LogUtils.d(TAG, "Starting automatic SMS batch processing")
                
                // 处理最近1天的短信
                val result = smsBatchProcessor.processBatch(days = 1)
                
                // The count and the ids are logged separately: with submittedTasks 3 and two ids,
                // only those two tasks reach the pending manager.
                if (result.submittedTasks > 0) {
                    LogUtils.d(TAG, "Processed ${result.submittedTasks} new SMS messages, created ${result.taskIds.size} tasks")
                    
                    // 将新创建的任务添加到挂起任务管理器
                    result.taskIds.forEach { taskId ->
                        pendingTaskManager.addTask(taskId)
                    }
                    
                    LogUtils.d(TAG, "Added ${result.taskIds.size} SMS tasks to pending manager")
                } else {
                    LogUtils.d(TAG, "No new SMS messages to process")
                }
            } catch (e: Exception) {
                // Errors are only logged, with no retry until the next foreground event.
                LogUtils.e(TAG, "Error during automatic SMS processing", e)
            }
        }
    }
    
    /**
     * An intent without the extra leaves a pending id untouched rather than clearing it.
     */
    private fun handleIntent(intent: Intent?) {
        // 从通知中获取 eventId
        intent?.getStringExtra("event_id")?.let { eventId ->
            LogUtils.d(TAG, "Received notification intent for event: $eventId")
            setEventId(eventId)
        }
    }

    private fun setEventId(id: String?) {
        eventIdState.value = id
    }
}
