/*
 * Flips the shared boolean flag each time the action is invoked.
 */
package unnamed

import androidx.compose.runtime.MutableState

internal class ToggleCheckedAction(private val state: MutableState<Boolean>) : () -> Unit {
    override fun invoke() { state.value = !state.value }
}
