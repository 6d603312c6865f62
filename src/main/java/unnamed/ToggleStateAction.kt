/*
 * Flips the shared Boolean, so two calls restore the original value.
 */
package unnamed

import androidx.compose.runtime.MutableState

internal class ToggleStateAction(private val state: MutableState<Boolean>) {
    operator fun invoke() {
        state.value = !state.value
    }
}
