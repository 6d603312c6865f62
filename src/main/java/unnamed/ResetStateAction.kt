/*
 * Callback that sets the shared visible flag to false.
 */
package unnamed

import androidx.compose.runtime.MutableState

class ResetStateAction(
    private val visibleState: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        visibleState.value = false
    }
}
