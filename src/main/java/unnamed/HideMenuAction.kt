package unnamed

import androidx.compose.runtime.MutableState

private class HideMenuAction(private val state: MutableState<Boolean>) {
    operator fun invoke() {
        // Closes the menu by writing false to its expanded flag.
        writeExpandedState(state, false)
    }
}
