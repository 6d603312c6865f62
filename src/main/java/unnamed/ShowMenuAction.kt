package unnamed

import androidx.compose.runtime.MutableState

internal class ShowMenuAction(private val state: MutableState<Boolean>) {
    operator fun invoke() {
        // Opens the menu by writing true to its expanded flag.
        state.value = true
    }
}
