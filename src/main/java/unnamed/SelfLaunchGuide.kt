/*
 * Shows a guide screen that walks the user through switching an app from automatic to manual
 * launch management in the system settings. The guide has three text steps and two example images,
 * and its last step is a button that opens system settings. The background Drawable is loaded once
 * per context and drawn by a plain View behind the content. Over it sits a column with a fixed
 * header and a scrolling body. The button's click handler uses the same composition context to
 * start the app-details settings page. If that page cannot be opened, it falls back to the general
 * settings page, and if that also fails it shows a toast.
 */
package unnamed

import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.view.View
import android.widget.Toast
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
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
 * onBack is only forwarded to the header, and modifier is applied to the outer Box alone, so
 * callers size and position the whole screen but nothing inside it.
 */
@Composable
fun SelfLaunchGuideScreen(
    onBack: () -> Unit = {},
    modifier: Modifier = Modifier
) {
    // The context is captured by the button lambda as well as the drawable loader, so the click
    // starts activities from whatever context this composition provides.
    val context = LocalContext.current
    // The scroll state is remembered so the scroll position survives recompositions of this
    // screen.
    val scrollState = rememberScrollState()

    // 获取背景图
    val backgroundDrawable = remember(context) { ContextCompat.getDrawable(context, AppDrawables.guideBackground)?.mutate() }

    // This is called on every composition, before any layout is emitted.
    AppDesignSystem.SetupStatusBar()

    // Because statusBarsPadding is applied to the Box, both the background and the content start
    // below the status bar rather than drawing behind it.
    Box(
        modifier = modifier
            .fillMaxSize()
            .statusBarsPadding()
    ) {
        // 1. 底层背景图
        if (backgroundDrawable != null) {
            // AndroidView is used because the background is a Drawable rather than a Painter.
            // matchParentSize makes it take the Box's size without affecting how the Box measures.
            // It is skipped entirely when getDrawable found nothing.
            AndroidView(
                modifier = Modifier.matchParentSize(),
                factory = { ctx ->
                    View(ctx).apply {
                        // Each View gets its own copy from constantState so changes the View makes
                        // to its background do not reach the remembered drawable; without constant
                        // state the shared instance is used.
                        // update also installs a fresh copy, so every update gives the View a
                        // drawable it holds alone.
                        background = backgroundDrawable.constantState?.newDrawable()?.mutate() ?: backgroundDrawable
                    }
                },
                update = { view ->
                    view.background = backgroundDrawable.constantState?.newDrawable()?.mutate() ?: backgroundDrawable
                }
            )
        }

        // The header sits outside the scrolling column, so it stays at the top while only the
        // steps below it scroll.
        Column(modifier = Modifier.fillMaxSize()) {
            // 2. 顶部导航栏
            GuideComponents.GuideHeader("自启动管理", onBack)

            // 3. 可滚动区域
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .verticalScroll(scrollState)
                    .padding(horizontal = 24.dp)
            ) {

                // --- 步骤一 ---
                Text("步骤一", color = Color.Black, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                // The spacing rhythm is 8dp between a step title and its body, 16dp before an
                // image and 24dp before the next step.
                Spacer(Modifier.height(8.dp))
                Text(
                    text = buildAnnotatedString {
                        // The plain separators carry their own spaces, so the highlighted names
                        // render with gaps around them without being padded themselves.
                        append("打开 ")
                        // Quoted names of settings entries use the bold accentColor style; the
                        // plain text between them keeps the Text's black color.
                        withStyle(SpanStyle(color = GuideComponents.accentColor(), fontWeight = FontWeight.Bold)) {
                            append("「设置」")
                        }
                        append(" - ")
                        withStyle(SpanStyle(color = GuideComponents.accentColor(), fontWeight = FontWeight.Bold)) {
                            append("「应用和服务」")
                        }
                        append(" - ")
                        withStyle(SpanStyle(color = GuideComponents.accentColor(), fontWeight = FontWeight.Bold)) {
                            append("「应用启动管理」")
                        }
                    },
                    color = Color.Black, fontSize = 14.sp, lineHeight = 22.sp
                )

                // This gap separates step one from step two; step one has no illustration.
                Spacer(Modifier.height(24.dp))

                // --- 步骤二 ---
                Text("步骤二", color = Color.Black, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                Spacer(Modifier.height(8.dp))
                Text(
                    text = buildAnnotatedString {
                        append("找到 ")
                        withStyle(SpanStyle(color = GuideComponents.accentColor(), fontWeight = FontWeight.Bold)) {
                            append("「Lumora」")
                        }
                        append(" ，将 ")
                        withStyle(SpanStyle(color = GuideComponents.accentColor(), fontWeight = FontWeight.Bold)) {
                            append("「自动管理」")
                        }
                        append(" 关闭。")
                    },
                    color = Color.Black, fontSize = 14.sp, lineHeight = 22.sp
                )

                // The image is given a width-to-height ratio of 1.2, so at a width of 360dp it is
                // 300dp tall. ContentScale.Fit keeps the whole picture visible inside that box.
                Spacer(Modifier.height(16.dp))

                // 插图一
                Image(
                    painter = painterResource(id = AppDrawables.selfLaunchExample1),
                    contentDescription = "自启动管理示例1",
                    modifier = Modifier
                        .fillMaxWidth()
                        .aspectRatio(1.2f),
                    contentScale = ContentScale.Fit
                )

                // This gap sits between the first illustration and step three.
                Spacer(Modifier.height(24.dp))

                // --- 步骤三 ---
                Text("步骤三", color = Color.Black, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                Spacer(Modifier.height(8.dp))
                Text(
                    text = buildAnnotatedString {
                        append("在 ")
                        withStyle(SpanStyle(color = GuideComponents.accentColor(), fontWeight = FontWeight.Bold)) {
                            append("「手动管理」")
                        }
                        append(" 弹窗中开启 ")
                        withStyle(SpanStyle(color = GuideComponents.accentColor(), fontWeight = FontWeight.Bold)) {
                            append("「允许自启动」")
                        }
                        append(" 、 ")
                        withStyle(SpanStyle(color = GuideComponents.accentColor(), fontWeight = FontWeight.Bold)) {
                            append("「允许关联启动」")
                        }
                        append(" 、 ")
                        withStyle(SpanStyle(color = GuideComponents.accentColor(), fontWeight = FontWeight.Bold)) {
                            append("「允许后台活动」")
                        }
                        append(" 三项开关。")
                    },
                    color = Color.Black, fontSize = 14.sp, lineHeight = 22.sp
                )

                // The second image uses a ratio of 0.8, so at 360dp wide it is 450dp tall, which
                // makes it taller than the first.
                Spacer(Modifier.height(16.dp))

                // 插图二
                Image(
                    painter = painterResource(id = AppDrawables.selfLaunchExample2),
                    contentDescription = "自启动管理示例2",
                    modifier = Modifier
                        .fillMaxWidth()
                        .aspectRatio(0.8f),
                    contentScale = ContentScale.Fit
                )

                // The 48dp spacers above and below the button keep it clear of the last image and
                // of the bottom edge when the column is scrolled to its end.
                Spacer(Modifier.height(48.dp))

                // --- 底部跳转按钮 ---
                GuideComponents.GuideButton({
                    // 打开当前应用的系统设置页
                    try {
                        // The package URI scopes the details page to this app's own package name.
                        // The intent is built at click time, not during composition.
                        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                            data = Uri.parse("package:${context.packageName}")
                        }
                        // If no activity can handle the intent, startActivity throws. The broad
                        // catch below turns that failure into the general-settings fallback.
                        context.startActivity(intent)
                    } catch (e: Exception) {
                        // 万一找不到应用详情页，跳总设置
                        if (!startActivitySafely(context, Intent(Settings.ACTION_SETTINGS))) {
                            // The toast appears only when startActivitySafely also reports false,
                            // so the user sees a message only after both settings pages have
                            // failed to open.
                            Toast.makeText(context, AppStrings.settingsOpenFailed, Toast.LENGTH_SHORT).show()
                        }
                    }
                })

                // This bottom spacer is the last item in the scroll area, so the button can scroll
                // fully into view with room below it.
                Spacer(Modifier.height(48.dp))
            }
        }
    }
}
