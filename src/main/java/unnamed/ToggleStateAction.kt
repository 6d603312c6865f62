package unnamed

import androidx.compose.runtime.MutableState

private class ToggleStateAction(private val state: MutableState<Boolean>) {
    operator fun invoke() {
        // Reads the current flag and writes back its negation.
        writeToggleState(state, !readToggleState(state))
    }
}
