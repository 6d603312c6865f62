/*
 * A composable lambda object that shows its constructor string as Text with a hardcoded color and
 * 14sp size.
 */
package unnamed

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.sp

/**
 * 灰色 14sp 文本 Composable
 */
class PlaceholderText(private val text: String) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Text(text = text, color = Color(0xFFB0B0B0), fontSize = 14.sp)
    }
}
