/*
 * Closes a dialog by setting its shared visibility flag to false.
 */
package unnamed

import androidx.compose.runtime.MutableState

internal class DismissDialogAction(private val state: MutableState<Boolean>) : () -> Unit {
    override fun invoke() { state.value = false }
}
