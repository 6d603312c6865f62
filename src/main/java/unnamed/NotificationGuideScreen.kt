/*
 * Draws a full-screen drawable background behind a column that holds the guide header with its
 * back action and three menu cards, each card passing its click to the matching callback.
 */
package unnamed

import android.view.View
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.content.ContextCompat

/**
 * 通知提醒设置: one entry for each of the three guides, in the guides' shell.
 */
@Composable
fun NotificationGuideScreen(
    onBack: () -> Unit,
    onPermissionGuide: () -> Unit,
    onBatteryGuide: () -> Unit,
    onSelfLaunchGuide: () -> Unit
) {
    val context = LocalContext.current
    // Loaded once per context; mutate() gives this copy its own state, so changes to it do not
    // reach other drawables made from the same resource.
    val background = remember(context) { ContextCompat.getDrawable(context, AppDrawables.guideBackground)?.mutate() }

    AppDesignSystem.SetupStatusBar()

    Box(modifier = Modifier.fillMaxSize().statusBarsPadding()) {
        // If the resource lookup returns null, no background view is added, and the header and
        // cards still draw on a plain box.
        if (background != null) {
            // Each created View gets a fresh drawable from the constant state, so the remembered
            // one is not shared between views; without a constant state the remembered drawable is
            // used directly.
            AndroidView(
                factory = { ctx -> View(ctx).apply { this.background = background.constantState?.newDrawable()?.mutate() ?: background } },
                modifier = Modifier.matchParentSize()
            )
        }
        Column(modifier = Modifier.fillMaxSize(), horizontalAlignment = Alignment.CenterHorizontally) {
            GuideComponents.GuideHeader("通知提醒设置", onBack)
            Spacer(Modifier.height(16.dp))
            ProfileMenuCard(title = "开启通知权限", onClick = onPermissionGuide)
            Spacer(Modifier.height(12.dp))
            ProfileMenuCard(title = "忽略电池优化", onClick = onBatteryGuide)
            Spacer(Modifier.height(12.dp))
            ProfileMenuCard(title = "自启动管理", onClick = onSelfLaunchGuide)
        }
    }
}
