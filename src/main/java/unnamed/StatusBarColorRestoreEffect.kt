/*
 * Effect cleanup that restores the window's status bar colour and icon appearance when it is
 * disposed. It uses the colour saved in colorState, or the design system background colour when
 * none was saved.
 */
package unnamed

import android.app.Activity
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.toArgb
import androidx.core.view.WindowInsetsControllerCompat

class StatusBarColorRestoreEffect(
    private val activity: Activity?,
    private val colorState: MutableState<Int?>
) : DisposableEffectResult {
    override fun dispose() {
        // Without an activity or a window, nothing is restored.
        activity?.window?.let { window ->
            val controller = WindowInsetsControllerCompat(window, window.decorView)
            if (controller != null) {
                // 恢复保存的颜色或使用主题色
                window.statusBarColor = colorState.value ?: AppDesignSystem.backgroundColor.toArgb()
                controller.isAppearanceLightStatusBars = AppDesignSystem.useDarkIcons
            }
        }
    }
}
