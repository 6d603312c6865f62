/*
 * Forwards only the isFocused part of each focus change to the callback.
 */
package unnamed

internal class FocusChangeListener(private val onFocusChanged: (Boolean) -> Unit) {
    operator fun invoke(focusState: androidx.compose.ui.focus.FocusState) {
        onFocusChanged(focusState.isFocused)
    }
}
