/*
 * Submits the state's trimmed text, ignoring blank or whitespace-only input.
 */
package unnamed

import androidx.compose.runtime.MutableState

/**
 * 提交逻辑 (if (inputText.isNotBlank()) { onSubmit(inputText.trim()) })
 */
class SubmitIfFilled(
    private val onSubmit: (String) -> Unit,
    private val state: MutableState<String>
) : Function0<Unit> {
    override fun invoke() {
        // Example: "  hi " calls onSubmit("hi"); "   " calls nothing.
        if (state.value.isNotBlank()) onSubmit(state.value.trim())
    }
}
