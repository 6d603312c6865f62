/*
 * Hides the visible flag, runs the wrapped action, then cancels any job stored in jobState.
 */
package unnamed

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Job

class DismissAndInvokeAction(
    private val action: () -> Unit,
    private val visibleState: MutableState<Boolean>,
    private val jobState: MutableState<Job?>
) : () -> Unit {
    override fun invoke() {
        visibleState.value = false
        action()
        // A null job is skipped by the safe call.
        jobState.value?.cancel()
    }
}
