/*
 * Decoration box for a basic text field that shows grey hint text while the text state is empty.
 */
package unnamed

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.unit.sp

class PlaceholderTextFieldDecorator(
    private val textState: State<String>
) : @Composable (@Composable () -> Unit) -> Unit {
    @Composable
    override fun invoke(innerTextField: @Composable () -> Unit) {
        androidx.compose.foundation.layout.Box(
            contentAlignment = androidx.compose.ui.Alignment.TopStart
        ) {
            // The hint is drawn first, so the inner field lies on top of it in the same top-start
            // corner; typing one character removes the hint.
            if (textState.value.isEmpty()) {
                androidx.compose.material3.Text(
                    text = "输入记事内容...",
                    color = androidx.compose.ui.graphics.Color.Gray.copy(alpha = 0.6f),
                    fontSize = 14.sp
                )
            }
            innerTextField()
        }
    }
}
