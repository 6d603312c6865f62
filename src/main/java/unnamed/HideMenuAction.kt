/*
 * Sets the shared menu flag to false, and repeated calls leave it false.
 */
package unnamed

import androidx.compose.runtime.MutableState

internal class HideMenuAction(private val state: MutableState<Boolean>) {
    operator fun invoke() {
        state.value = false
    }
}
