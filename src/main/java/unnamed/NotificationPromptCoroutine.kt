/*
 * After delayMillis, shows the notification prompt and records it as shown, both in state and in
 * shared preferences. It then starts a 15-second timer that hides the prompt again. Any earlier
 * timer in jobState is cancelled first and replaced, so only the newest timer can hide the prompt.
 */
package unnamed

import androidx.compose.runtime.MutableState
import androidx.core.content.edit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class NotificationPromptCoroutine(
    private val delayMillis: Long,
    private val prefs: android.content.SharedPreferences,
    private val promptVisibleState: MutableState<Boolean>,
    private val shownState: MutableState<Boolean>,
    private val jobState: MutableState<Job?>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        delay(delayMillis)
        promptVisibleState.value = true
        shownState.value = true
        prefs.edit { putBoolean("notification_prompt_shown", true) }
        jobState.value?.cancel()
        // The timer is launched in the passed scope, so it ends when that scope is cancelled.
        jobState.value = scope.launch {
            delay(15_000)
            promptVisibleState.value = false
        }
    }
}
