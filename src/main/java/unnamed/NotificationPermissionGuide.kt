/*
 * Renders a scrollable guide for turning on notifications, drawn over an optional drawable
 * background. It has a header that calls onBack, an instruction line with four accented segments,
 * an example image, and a button that tries to open the notification settings. On each click the
 * button tries up to three settings intents in order: the app's notification page, then the app
 * details page, then general settings through startActivitySafely. A Toast appears only when that
 * last call returns false.
 */
package unnamed

import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.widget.Toast
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.content.ContextCompat

/**
 * Full-screen guide for turning on notifications. The header's back button calls onBack; the
 * settings button always opens system settings.
 */
@Composable
fun NotificationPermissionGuideScreen(
    onBack: () -> Unit = PermissionGuideAction,
    modifier: Modifier = Modifier
) {
    val context = LocalContext.current
    val scrollState = rememberScrollState()

    // Keyed on context, so the drawable is fetched again only when the context changes; a null
    // result skips the background layer entirely.
    val background = remember(context) {
        ContextCompat.getDrawable(context, AppDrawables.guideBackground)?.mutate()
    }

    AppDesignSystem.SetupStatusBar()

    Box(
        modifier = modifier
            .fillMaxSize()
            .statusBarsPadding(),
        contentAlignment = Alignment.TopStart
    ) {
        if (background != null) {
            AndroidView(
                factory = { ctx ->
                    android.view.View(ctx).apply {
                        // Each hosted View gets its own mutated copy built from the drawable's
                        // constant state; only when there is no constant state is the remembered
                        // instance itself attached.
                        this.background = background.constantState?.newDrawable()?.mutate() ?: background
                    }
                },
                update = { v ->
                    // 更新时重新设置 background
                    v.background = background.constantState?.newDrawable()?.mutate() ?: background
                },
                modifier = Modifier.matchParentSize()
            )
        }

        // The whole column scrolls, so header, text, image and button move together, while the
        // background above sits outside it and stays fixed.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(scrollState),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            GuideComponents.GuideHeader("开启通知权限", onBack = onBack)

            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 24.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // All four highlighted segments share the same accent color and bold weight; the
                // connecting text stays plain and takes the black color set on the Text below.
                val title = buildAnnotatedString {
                    append("打开 ")
                    withStyle(
                        SpanStyle(
                            color = GuideComponents.accentColor(),
                            fontWeight = FontWeight.Bold
                        )
                    ) { append("「设置」") }
                    append(" - ")
                    withStyle(
                        SpanStyle(
                            color = GuideComponents.accentColor(),
                            fontWeight = FontWeight.Bold
                        )
                    ) { append("「通知」") }
                    append(" ，找到 ")
                    withStyle(
                        SpanStyle(
                            color = GuideComponents.accentColor(),
                            fontWeight = FontWeight.Bold
                        )
                    ) { append("「Appora」") }
                    append(" ，开启 ")
                    withStyle(
                        SpanStyle(
                            color = GuideComponents.accentColor(),
                            fontWeight = FontWeight.Bold
                        )
                    ) { append("「允许通知」") }
                }

                Text(text = title, color = Color.Black, fontSize = 14.sp, lineHeight = 22.sp)

                androidx.compose.foundation.layout.Spacer(Modifier.height(24.dp))

                // aspectRatio derives height from width, so at 300dp wide the image is about 300 /
                // 1.026178 ≈ 292dp tall, and ContentScale.Fit keeps the whole picture inside that
                // box.
                Image(
                    painter = painterResource(AppDrawables.notificationGuideExample),
                    contentDescription = "通知权限设置示例",
                    modifier = Modifier
                        .fillMaxWidth()
                        .aspectRatio(1.026178f),
                    contentScale = ContentScale.Fit
                )

                androidx.compose.foundation.layout.Spacer(Modifier.height(100.dp))

                GuideComponents.GuideButton(
                    onClick = {
                        try {
                            // The action and extra are given as raw strings rather than Settings
                            // constants; if no activity resolves the intent, startActivity throws
                            // and the catch moves on to the next option.
                            val intent = Intent().apply {
                                action = "android.settings.APP_NOTIFICATION_SETTINGS"
                                putExtra("android.provider.extra.APP_PACKAGE", context.packageName)
                            }
                            context.startActivity(intent)
                        } catch (e: Exception) {
                            try {
                                // Second option is the app's details page, addressed by a package:
                                // URI built from the running app's own package name.
                                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                                    data = Uri.parse("package:${context.packageName}")
                                }
                                context.startActivity(intent)
                            } catch (e2: Exception) {
                                // Last option; the failure Toast is shown only when
                                // startActivitySafely returns false.
                                if (!startActivitySafely(context, Intent(Settings.ACTION_SETTINGS))) {
                                    Toast.makeText(context, AppStrings.settingsOpenFailed, Toast.LENGTH_SHORT).show()
                                }
                            }
                        }
                    }
                )

                androidx.compose.foundation.layout.Spacer(Modifier.height(48.dp))
            }
        }
    }
}
