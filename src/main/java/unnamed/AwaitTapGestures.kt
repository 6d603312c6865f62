/*
 * Clears focus and hides the soft keyboard on each press while isTextInputMode is true. The outer
 * invoke runs awaitEachGesture, and for each gesture a fresh TapToClearFocus waits for the first
 * down, acts on the flag, then waits for up or cancellation.
 */
package unnamed

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.waitForUpOrCancellation
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.platform.SoftwareKeyboardController

internal class AwaitTapGestures(
    private val focusManager: FocusManager,
    private val keyboardController: SoftwareKeyboardController?,
    private val isTextInputMode: MutableState<Boolean>,
) {
    class TapToClearFocus(
        private val focusManager: FocusManager,
        private val keyboardController: SoftwareKeyboardController?,
        private val isTextInputMode: MutableState<Boolean>,
    ) {
        suspend operator fun androidx.compose.ui.input.pointer.AwaitPointerEventScope.invoke() {
            // Passing requireUnconsumed = false still counts the down even if a child, such as a
            // text field, has already consumed it.
            awaitFirstDown(requireUnconsumed = false)
            if (isTextInputMode.value) {
                focusManager.clearFocus()
                keyboardController?.hide()
            }
            waitForUpOrCancellation()
        }
    }

    suspend operator fun invoke(scope: androidx.compose.ui.input.pointer.PointerInputScope) {
        scope.awaitEachGesture {
            with(TapToClearFocus(focusManager, keyboardController, isTextInputMode)) { invoke() }
        }
    }
}
