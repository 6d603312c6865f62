/*
 * Wraps content in a light Material 3 scheme with a fixed primary colour and the design system's
 * background colour, after setting up the status bar.
 */
package unnamed

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

@Composable
fun NextaTheme(content: @Composable () -> Unit) {
    AppDesignSystem.SetupStatusBar()
    MaterialTheme(
        colorScheme = lightColorScheme(primary = Color(0xFFFF5777), background = AppDesignSystem.backgroundColor),
        content = content
    )
}
