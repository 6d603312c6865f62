/*
 * Renders a scrollable guide screen that asks the user to exempt the app from battery
 * optimization, with a button that tries several system settings screens until one opens. The
 * composable layers an optional drawable background behind a header, styled instruction text, an
 * example image and the button. The button's handler passes each intent in turn to launchActivity,
 * which hands it to startActivitySafely. Both return false rather than throw when a launch fails,
 * so the `||` chain stops at the first screen that opens. A toast appears only when no attempted
 * launch succeeded.
 */
package unnamed

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.PowerManager
import android.provider.Settings
import android.view.View
import android.widget.Toast
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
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

@Composable
fun BatteryOptimizationGuideScreen(
    onBack: () -> Unit = {},
    modifier: Modifier = Modifier
) {
    val context = LocalContext.current
    val scrollState = rememberScrollState()
    // Keyed on context, so the drawable is loaded once per context rather than on every
    // recomposition. mutate() gives this screen its own drawable state, apart from other users of
    // the same resource. The value is null when the drawable cannot be loaded.
    val backgroundDrawable = remember(context) {
        ContextCompat.getDrawable(context, AppDrawables.background)?.mutate()
    }

    AppDesignSystem.SetupStatusBar()

    Box(
        modifier = modifier
            .fillMaxSize()
            .statusBarsPadding(),
        contentAlignment = Alignment.TopStart
    ) {
        // With no drawable, the background view is left out and the content draws straight over
        // the Box.
        if (backgroundDrawable != null) {
            AndroidView(
                factory = { viewContext ->
                    View(viewContext).apply {
                        // Each view gets a fresh copy built from constantState, so the view does
                        // not share the remembered instance. It falls back to that shared instance
                        // only when the drawable has no constant state. update repeats this so a
                        // recomposed view also gets its own copy.
                        background = backgroundDrawable.constantState
                            ?.newDrawable()
                            ?.mutate()
                            ?: backgroundDrawable
                    }
                },
                update = { view ->
                    view.background = backgroundDrawable.constantState
                        ?.newDrawable()
                        ?.mutate()
                        ?: backgroundDrawable
                },
                modifier = Modifier.matchParentSize()
            )
        }

        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(scrollState),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // onBack is passed through unchanged, so the caller decides what going back does; the
            // default does nothing.
            GuideComponents.GuideHeader(title = "忽略电池优化", onBack = onBack)

            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 24.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start) {
                // Three spans use the accent colour in bold; the plain segments between them stay
                // black at 14sp with 22sp line height.
                Text(
                    text = buildAnnotatedString {
                        append("在 ")
                        withStyle(SpanStyle(color = GuideComponents.accentColor(), fontWeight = FontWeight.Bold)) {
                            append("「电池优化」")
                        }
                        append(" 页，找到 ")
                        withStyle(SpanStyle(color = GuideComponents.accentColor(), fontWeight = FontWeight.Bold)) {
                            append("「Nextar」")
                        }
                        append(" ，设置为 ")
                        withStyle(SpanStyle(color = GuideComponents.accentColor(), fontWeight = FontWeight.Bold)) {
                            append("「不允许」")
                        }
                        append(" 。")
                    },
                    color = Color.Black,
                    fontSize = 14.sp,
                    lineHeight = 22.sp
                )

                Spacer(Modifier.height(18.dp))

                // The height follows from the width, since aspectRatio is width divided by height.
                // For example, a 360dp-wide column gives 360 / 0.8917749 ≈ 403.7dp of height, and
                // Fit keeps the whole image visible inside that box.
                Image(
                    painter = painterResource(AppDrawables.batterySettingsExample),
                    contentDescription = "电池优化设置示例",
                    modifier = Modifier
                        .fillMaxWidth()
                        .aspectRatio(0.8917749f),
                    contentScale = ContentScale.Fit
                )

                Spacer(Modifier.height(48.dp))

                GuideComponents.GuideButton(
                    onClick = {
                        val packageUri = Uri.parse("package:${context.packageName}")
                        val powerManager = context.getSystemService(Context.POWER_SERVICE) as? PowerManager

                        // Skip the direct request when the app is already exempt, then fall back screen by screen
                        val requested = if (powerManager != null &&
                            powerManager.isIgnoringBatteryOptimizations(context.packageName)
                        ) {
                            // When the app is already exempt, the direct request is skipped and
                            // marked as not opened, so the chain moves on to the general settings
                            // list.
                            false
                        } else {
                            // The direct request targets this app through the package URI.
                            launchActivity(
                                context,
                                Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS).apply {
                                    data = packageUri
                                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                }
                            )
                        }

                        val opened = requested ||
                                launchActivity(
                                    context,
                                    Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS).apply {
                                        // This is only attempted if the direct request was skipped
                                        // or failed to launch, because `||` stops at the first
                                        // true.
                                        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                    }
                                ) ||
                                launchActivity(
                                    context,
                                    Intent(Intent.ACTION_POWER_USAGE_SUMMARY).apply {
                                        // This is the third attempt, reached only when both
                                        // battery optimization screens failed to open.
                                        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                    }
                                ) ||
                                launchActivity(
                                    context,
                                    Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                                        // The app details page is the last resort and needs the
                                        // same package URI to know which app to show.
                                        data = packageUri
                                        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                    }
                                )

                        if (!opened) {
                            // Reached only when every launch attempted above returned false.
                            Toast.makeText(context, AppStrings.settingsOpenFailed, Toast.LENGTH_SHORT).show()
                        }
                    }
                )

                Spacer(Modifier.height(48.dp))
            }
        }
    }
}

/**
 * Returns exactly what startActivitySafely returns, so callers get true only when startActivity
 * did not throw.
 */
fun launchActivity(context: Context, intent: Intent): Boolean {
    return startActivitySafely(context, intent)
}

fun startActivitySafely(context: Context, intent: Intent): Boolean {
    return try {
        // Starting an activity from a non-Activity context requires NEW_TASK. The intents built
        // above already carry it, so this step covers other callers.
        if (context !is Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        // The launch counts as successful once startActivity returns; nothing checks what the
        // opened screen then does.
        context.startActivity(intent)
        true
    } catch (e: Exception) {
        // Any exception maps to false, for example when no installed app handles the intent. This
        // lets callers chain fallbacks without try blocks of their own.
        false
    }
}
