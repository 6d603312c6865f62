/*
 * Decorates the chat text field by stacking the inner field over a gray placeholder aligned to the
 * top start.
 */
package unnamed

import androidx.compose.foundation.layout.Box
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.sp

internal class ChatInputDecorationBox(private val state: EventDetailUiState) {
    class PlaceholderText {
        @Composable
        operator fun invoke(state: EventDetailUiState) {
            // The label switches between two fixed strings depending on state.isEditingEvent.
            Text(
                text = if (state.isEditingEvent) "修改事务" else "问问Orin",
                color = Color.Gray.copy(alpha = 0.6f),
                fontSize = 14.sp
            )
        }
    }

    @Composable
    operator fun invoke(innerTextField: @Composable () -> Unit) {
        Box(contentAlignment = Alignment.TopStart) {
            // The placeholder shows only while inputText is empty, so it disappears once the user
            // types anything.
            if (state.inputText.isEmpty()) {
                PlaceholderText().invoke(state)
            }
            innerTextField()
        }
    }
}
