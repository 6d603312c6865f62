/*
 * Holds the app's shared colors and spacing and the screen chrome built from them. The background
 * color from DesignColors is reused for the top bar and as the default status bar color.
 * GradientBackgroundScreen styles the status bar through SetupStatusBar, then draws a full-screen
 * background image with the caller's content on top. AppTopBar lays out a full-width column with
 * the same background color.
 */
package unnamed

import android.app.Activity
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.core.view.WindowInsetsControllerCompat

object AppDesignSystem {
    object DesignColors {
        val colorSurface      = Color(0xFFFFFBF1)
        val colorOnSurface    = Color(0xFFFFFDF7)
        val colorWhite        = Color(0xFFFFFFFF)
        val colorMuted        = Color(0xFFFFF8F9)
        val colorAccent       = Color(0xFFFFF4F5)
        /**
         * colorBackground and colorPrimary are aliases, so editing colorSurface or colorAccent
         * also changes them.
         */
        val colorBackground   = colorSurface
        val colorPrimary      = colorAccent
    }
    val backgroundColor = DesignColors.colorBackground
    /**
     * Passed to isAppearanceLightStatusBars, so true asks for dark status bar icons that suit the
     * light background.
     */
    val useDarkIcons = true
    object TopBarDimens {
        val backgroundColor = DesignColors.colorBackground
        val barHeight       = 56.dp
        val topPadding      = 5.dp
        val bottomPadding   = 5.dp
        val contentPadding  = 16.dp
    }
    @Composable
    fun AppTopBar(modifier: Modifier = Modifier, applyStatusBarPadding: Boolean = true, content: @Composable ColumnScope.() -> Unit) {
        // Modifier order matters: statusBarsPadding comes before background, so the colored area
        // starts below the status bar, and the vertical padding comes after it, so it sits inside
        // the colored area.
        Column(modifier = modifier.fillMaxWidth().then(if (applyStatusBarPadding) Modifier.statusBarsPadding() else Modifier).background(TopBarDimens.backgroundColor).padding(top = TopBarDimens.topPadding, bottom = TopBarDimens.bottomPadding), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start, content = content)
    }
    @Composable
    fun GradientBackgroundScreen(modifier: Modifier = Modifier, content: @Composable BoxScope.() -> Unit) {
        SetupStatusBar()
        // The image is emitted before content, so the content draws over it; Crop scales it to
        // cover the whole box and trims what overflows.
        Box(modifier = modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) { Image(painter = painterResource(id = AppDrawables.backgroundImage), contentDescription = null, contentScale = ContentScale.Crop, modifier = Modifier.fillMaxSize()); content() }
    }
    // Applies the status bar color and icon appearance to the hosting activity's window, if any.
    @Composable
    fun SetupStatusBar(backgroundColor: Color = AppDesignSystem.backgroundColor, useDarkIcons: Boolean = AppDesignSystem.useDarkIcons) {
        val context = LocalContext.current
        // If the context is not an Activity this is null, and the safe calls below skip every
        // window change.
        val activity = context as? Activity
        // Keyed on activity, so the window is styled on entering composition and again when the
        // activity changes; onDispose restores nothing.
        DisposableEffect(activity) {
            val window   = activity?.window
            val insetsController = window?.let { WindowInsetsControllerCompat(it, it.decorView) }
            window?.statusBarColor = backgroundColor.toArgb()
            insetsController?.isAppearanceLightStatusBars = useDarkIcons
            onDispose { }
        }
    }
}
