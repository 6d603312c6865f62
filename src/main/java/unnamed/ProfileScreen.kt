/*
 * Draws the profile settings screen and wires it to three Hilt view models: ProfileScreen collects
 * their UI states, prefers the profile's user over the auth's current user, and renders a
 * scrolling column of white rounded cards built from ProfileMenuCard and LogoutCard. Keyed effects
 * fetch user details on entry, toast errors and feedback messages, apply SMS permission results,
 * and load a local avatar path and a cached nickname. The feedback overlay keeps separate
 * visibility and mounted flags so FeedbackDialog can animate out before it is removed, while a
 * DisposableEffect tints the status bar to match its scrim. Outside production, an extra card
 * opens EnvironmentSwitchDialog.
 */
package unnamed

import com.renteto.app.R
import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.Toast
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.selection.LocalTextSelectionColors
import androidx.compose.foundation.text.selection.TextSelectionColors
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.compositeOver
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.content.ContextCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.hilt.navigation.compose.hiltViewModel
import com.google.accompanist.permissions.ExperimentalPermissionsApi
import com.google.accompanist.permissions.PermissionStatus
import com.google.accompanist.permissions.rememberPermissionState
import com.renteto.app.ui.auth.AuthViewModel
import com.renteto.app.ui.screens.profile.FeedbackViewModel
import com.renteto.app.ui.screens.profile.ProfileViewModel
import com.renteto.app.utils.AvatarUtils
import kotlinx.coroutines.delay

/**
 * 菜单卡片
 */
@Composable
internal fun ProfileMenuCard(
    title: String? = null,
    subtitle: String? = null,
    showArrow: Boolean = true,
    onClick: (() -> Unit)? = null,
    trailing: (@Composable () -> Unit)? = null
) {
    // One shape serves the shadow, the clip and the Card itself, so the shadow outline, the
    // clipped content and the card's corners all match at 16 dp.
    val shape = RoundedCornerShape(16.dp)

    // The Card's own elevation is 0, so the visible shadow comes from the shadow modifier with
    // translucent black ambient and spot colors. clip = false lets that shadow draw outside the
    // card, and the clip that follows only trims content. The card takes 92% of the parent's
    // width: in ProfileScreen's column, padded by 12 dp on a 360 dp screen, that is 336 × 0.92 ≈
    // 309 dp.
    return Card(
        modifier = Modifier
            .fillMaxWidth(0.92f)
            .shadow(
                elevation = 10.dp,
                shape = shape,
                clip = false,
                ambientColor = Color(0x33000000),
                spotColor = Color(0x33000000)
            )
            .clip(shape)
            .then(if (onClick != null) {
                // The click modifier is added only when onClick is non-null, and indication = null
                // means taps show no ripple; cards built with onClick = null do not react to taps
                // at all.
                Modifier.clickable(
                    indication = null,
                    interactionSource = remember { MutableInteractionSource() },
                    onClick = onClick
                )
            } else Modifier),
        shape = shape,
        colors = CardDefaults.cardColors(containerColor = Color.White),
        elevation = CardDefaults.cardElevation(defaultElevation = 0.dp)
    ) {
        // A non-null trailing replaces the whole default content, so title, subtitle and showArrow
        // are then ignored; the slot gets the same padding inside a full-width white Box.
        if (trailing != null) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(Color.White)
                    .padding(horizontal = 20.dp, vertical = 18.dp)
            ) {
                trailing()
            }
        } else {
            Row(
                modifier = Modifier
                    .background(Color.White)
                    .fillMaxWidth()
                    .padding(horizontal = 20.dp, vertical = 18.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.SpaceBetween
            ) {
                // weight(1f) gives the text column all the width left after the arrow, so a long
                // title ellipsizes on its single line instead of pushing the chevron off the card.
                Column(modifier = Modifier.weight(1f)) {
                    if (title != null) {
                        Text(
                            text = title,
                            color = Color(0xFF111111),
                            fontSize = 16.sp,
                            fontWeight = FontWeight.Medium,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1
                        )
                    }
                    // Null, empty or whitespace-only subtitles are skipped together with their 6
                    // dp spacer, so a title-only card has no gap below the title.
                    if (!subtitle.isNullOrBlank()) {
                        Spacer(Modifier.height(6.dp))
                        Text(
                            text = subtitle,
                            color = Color(0xFF8E8E93),
                            fontSize = 12.sp
                        )
                    }
                }
                // The chevron is decoration only and has no content description; with showArrow
                // false, the row holds just the text column.
                if (showArrow) {
                    Icon(
                        Icons.Default.ChevronRight,
                        contentDescription = null,
                        tint = Color(0xFF8E8E93)
                    )
                }
            }
        }
    }
}

/**
 * 退出登录卡片
 */
@Composable
private fun LogoutCard(isLoggingOut: Boolean, onLogout: () -> Unit) {
    val shape = RoundedCornerShape(16.dp)

    // While isLoggingOut is true, the card shows a spinner
    // instead of the label and does not react to taps, and both the callback and the enabled flag
    // are cleared.
    val onClickCallback = if(!isLoggingOut) onLogout else null
    Card(
        modifier = Modifier
            .fillMaxWidth(0.92f)
            .shadow(
                elevation = 10.dp,
                shape = shape,
                clip = false,
                ambientColor = Color(0x33000000),
                spotColor = Color(0x33000000)
            )
            .clickable(onClick = { onClickCallback?.invoke() }, enabled = !isLoggingOut),
        shape = shape,
        colors = CardDefaults.cardColors(containerColor = Color.White),
        elevation = CardDefaults.cardElevation(defaultElevation = 0.dp)
    ) {
        Box(
            modifier = Modifier
                .background(Color.White)
                .fillMaxWidth()
                .padding(vertical = 18.dp),
            contentAlignment = Alignment.CenterStart
        ) {
            // Both states sit inside the same 18 dp vertical padding, so the card stays in place
            // when the label turns into the 24 dp spinner.
            if (isLoggingOut) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 20.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Center
                ) {
                    CircularProgressIndicator(modifier = Modifier.size(24.dp), strokeWidth = 2.dp)
                }
            } else {
                // The label is left-aligned by the Box's CenterStart alignment plus a 20 dp start
                // padding, matching the text inset of the menu cards.
                Text(
                    text = "退出登录",
                    color = Color(0xFFFF4D4F),
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Medium,
                    modifier = Modifier.padding(start = 20.dp)
                )
            }
        }
    }
}

/**
 * 读取缓存的昵称
 */
internal fun readCachedNickname(context: Context, phone: String?): String? {
    // Without a phone there is no key to read, so null is returned and the caller in ProfileScreen
    // falls back to the user's nickname.
    if (phone == null) return null
    val sp = context.getSharedPreferences("user_profile", Context.MODE_PRIVATE)
    // Nicknames are stored per phone in the private "user_profile" preferences under nickname_
    // followed by the phone; for example, phone 123 reads key nickname_123. A missing key yields
    // null.
    return sp.getString("nickname_${phone}", null)
}

/**
 * 手机号中间4位脱敏
 */
internal fun maskPhone(phone: String): String {
    // Characters at indexes 3 to 6 are replaced by four asterisks, so 12345678901 becomes
    // 123****8901 and the 7-character 1234567 becomes 123****. Anything shorter than 7 is returned
    // unmasked, because the range would not fit.
    return if (phone.length >= 7) phone.replaceRange(3, 7, "****") else phone
}

/**
 * 吐槽弹窗
 */
@Composable
private fun FeedbackDialog(
    visible: Boolean,
    state: FeedbackUiState,
    onDismiss: () -> Unit,
    onDone: () -> Unit,
    onSubmit: (String) -> Unit,
    modifier: Modifier = Modifier
) {
    // The typed text is held here and handed to the content, so it lasts while the dialog stays
    // mounted and starts empty each time ProfileScreen mounts the dialog afresh.
    val inputState = remember { mutableStateOf("") }

    // 随机吐槽
    val hint = remember {
        // remember without keys picks one random placeholder per mounting, so the hint stays fixed
        // while the dialog is open and may differ the next time it opens.
        listOf(
            "bug太多想砸手机？",
            "用着太爽想请我们喝咖啡？",
            "有啥想法尽管说~",
            "吐槽大会开始了！",
            "夸夸我们也行哦😊",
            "骂醒产品经理！",
            "让程序员头秃的建议？",
            "畅所欲言时间到！"
        ).random()
    }

    val primaryColor = colorResource(R.color.primary)
    // Selection handles use the primary color and the highlight uses the same color at 35% alpha;
    // the key rebuilds them when the resolved primary color changes.
    val selectionColors = remember(primaryColor) {
        TextSelectionColors(
            handleColor = primaryColor,
            backgroundColor = primaryColor.copy(alpha = 0.35f)
        )
    }

    val isSubmitting = state.isSubmitting
    // Close the dialog shortly after a successful submission
    LaunchedEffect(state.isSuccess) {
        // This effect is keyed on isSuccess, so it runs when success turns true. The visible check
        // keeps a success that arrives after the dialog is already closed from calling onDismiss
        // again.
        if (state.isSuccess && visible) {
            // The dialog stays open for 2 seconds after success before it closes itself.
            delay(2000); onDismiss()
        }
    }
    // Let the exit animation finish before reporting completion
    LaunchedEffect(visible, isSubmitting) {
        // The 200 ms wait is longer than the 150 ms exit animation, so the dialog is unmounted and
        // the feedback state reset only after it has faded out and no submission is running.
        if (!visible && !isSubmitting) {
            // Because isSubmitting is also a key, a dialog hidden mid-submission waits here. When
            // isSubmitting later turns false, the effect relaunches and only then, 200 ms later,
            // calls onDone.
            delay(200); onDone()
        }
    }

    // The provider applies the selection colors to every text field inside the dialog content.
    CompositionLocalProvider(
        LocalTextSelectionColors provides selectionColors
    ) {
        // The full-screen 45% black scrim catches taps outside the card and dismisses the dialog,
        // but only while the card is visible and no submission is running; indication = null hides
        // the ripple on it.
        Box(
            modifier = modifier
                .fillMaxSize()
                .background(Color.Black.copy(alpha = 0.45f))
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null,
                    enabled = visible && !state.isSubmitting,
                    onClick = onDismiss
                ),
            contentAlignment = Alignment.Center
        ) {
            // Enter scales from 85% and fades in over 200 ms, and exit scales to 90% and fades out
            // over 150 ms. The scrim itself is not animated and stays until ProfileScreen unmounts
            // the dialog.
            AnimatedVisibility(
                visible = visible,
                enter = scaleIn(animationSpec = tween(200), initialScale = 0.85f) + fadeIn(
                    tween(
                        200
                    )
                ),
                exit = scaleOut(animationSpec = tween(150), targetScale = 0.9f) + fadeOut(
                    tween(
                        150
                    )
                )
            ) {
                // The card is FeedbackDialogContent ("听听你的心声"), the fuller copy of this dialog.
                with(FeedbackDialogContent(state, primaryColor, selectionColors, inputState, hint, onDismiss, 0, onSubmit)) { Content() }
            }
            // While the card is hidden but a submission is still running, a 40 dp spinner in the
            // primary color takes its place on the scrim until the submission ends.
            if (isSubmitting && !visible) {
                CircularProgressIndicator(
                    modifier = Modifier
                        .align(Alignment.Center)
                        .size(40.dp),
                    color = primaryColor,
                    strokeWidth = 3.dp
                )
            }
        }
    }
}

@Composable
private fun ProfileTopBar(onBack: () -> Unit) {
    // The title is centered on the full bar width, independent of the back button at the start, so
    // it stays centered whatever that button's width.
    Box(modifier = Modifier.fillMaxWidth()) {
        IconButton(
            onClick = onBack,
            modifier = Modifier.align(Alignment.CenterStart)
        ) {
            Icon(Icons.Default.ArrowBack, contentDescription = null)
        }
        Text(
            text = "设置",
            modifier = Modifier.align(Alignment.Center),
            color = Color(0xFF111111),
            fontSize = 20.sp,
            fontWeight = FontWeight.Bold
        )
    }
}

@OptIn(ExperimentalPermissionsApi::class)
@Composable
fun ProfileScreen(
    authViewModel: AuthViewModel = hiltViewModel(),
    feedbackViewModel: FeedbackViewModel = hiltViewModel(),
    viewModel: ProfileViewModel = hiltViewModel(),
    onBack: () -> Unit = {},
    onNavigateAbout: () -> Unit = {},
    onNavigateNotification: () -> Unit = {},
    onEditProfile: () -> Unit = {},
    modifier: Modifier = Modifier
) {
    val context = LocalContext.current
    // The cast yields null when the composition's context is not an Activity; the status bar
    // effect then changes nothing.
    val activity = LocalContext.current as? Activity
    val uiState by authViewModel.uiState.collectAsState()
    val feedbackUiState by feedbackViewModel.uiState.collectAsState()
    val profileUiState by viewModel.uiState.collectAsState()
    val aiSmsEnabled = profileUiState.aiSmsHelperEnabled
    // The same permission state is read by the effect below and handed to the switch listener.
    val smsPermission = rememberPermissionState("android.permission.READ_SMS")
    // The profile view model's user wins; the auth view model's current user is used until the
    // profile has one.
    val user = profileUiState.user ?: uiState.currentUser

    // With the Unit key, details are fetched once each time the screen enters composition, not on
    // every recomposition.
    LaunchedEffect(Unit) {
        viewModel.fetchUserDetailInfo()
    }

    // Show auth error
    LaunchedEffect(uiState.error) {
        uiState.error?.let {
            Toast.makeText(context, it, Toast.LENGTH_LONG).show()
            // Clearing the error after the toast lets the same message show again later, since
            // this effect relaunches only when the error value changes.
            authViewModel.clearError()
        }
    }

    // showFeedbackDialog says whether the dialog should be visible, while feedbackDialogMounted
    // says whether it is composed at all; only FeedbackDialog's onDone sets the mounted flag back
    // to false.
    var showFeedbackDialog by remember { mutableStateOf(false) }
    var feedbackDialogMounted by remember { mutableStateOf(false) }
    var showEnvDialog by remember { mutableStateOf(false) }
    var localAvatarPath by remember { mutableStateOf<String?>(null) }
    var cachedNickname by remember { mutableStateOf<String?>(null) }
    // The state object is kept so it can be passed to the switch listener and also read here
    // through the delegated var; both sides share one pending-enable flag.
    val pendingSmsState = remember { mutableStateOf(false) }
    var pendingSmsEnable by pendingSmsState

    // The dialog stays mounted until its exit animation has finished
    LaunchedEffect(showFeedbackDialog) {
        // Only the change to true is handled here; unmounting on close is left to onDone so the
        // exit animation can run.
        if (showFeedbackDialog) {
            feedbackDialogMounted = true
        }
    }

    // Apply the result of the SMS permission request
    LaunchedEffect(smsPermission.status) {
        // Keyed on the permission status, this runs each time the status changes, for example when
        // a permission request returns.
        when (smsPermission.status) {
            PermissionStatus.Granted -> {
                // A pending enable that ends in a grant turns the helper on here, not in the
                // switch. The flag is cleared first so a later status change does not enable the
                // helper again.
                if (pendingSmsEnable) {
                    pendingSmsEnable = false
                    viewModel.setAiSmsHelperEnabled(true)
                }
            }
            is PermissionStatus.Denied -> {
                if (pendingSmsEnable) {
                    pendingSmsEnable = false
                    Toast.makeText(context, "需要短信读取权限才能开启 AI 短信帮记", Toast.LENGTH_SHORT).show()
                }
                // A denied status also switches the helper off when it is on, so the switch does
                // not stay on without the permission.
                if (aiSmsEnabled) {
                    viewModel.setAiSmsHelperEnabled(false)
                }
            }
        }
    }

    // This is the same 45% black as FeedbackDialog's scrim, so the status bar blends with the
    // overlay beneath it.
    val overlayColor = Color.Black.copy(alpha = 0.45f)
    // Holds the bar color from before the overlay tinted it; null means no color is saved and the
    // bar is currently untinted.
    var originalStatusBarColor by remember { mutableStateOf<Int?>(null) }

    // Tint the status bar while the feedback overlay is shown, restore it afterwards
    DisposableEffect(activity, showFeedbackDialog, feedbackUiState.isSubmitting) {
        // The effect reruns when visibility or the submitting flag changes, and the previous run's
        // onDispose restores the bar first. The saved color is captured only while it is null, so
        // a tinted value never overwrites it.
        val window = activity?.window
        val controller = if (window != null) WindowInsetsControllerCompat(window, window.decorView) else null
        if (window != null && controller != null) {
            if (!showFeedbackDialog && !feedbackUiState.isSubmitting) {
                // Restores the color saved before the overlay tinted the bar, or
                // AppDesignSystem.backgroundColor if none was saved, and then clears the saved
                // value so the next opening captures a fresh one.
                window.statusBarColor = originalStatusBarColor ?: AppDesignSystem.backgroundColor.toArgb()
                controller.isAppearanceLightStatusBars = AppDesignSystem.useDarkIcons
                originalStatusBarColor = null
            } else {
                if (originalStatusBarColor == null) {
                    originalStatusBarColor = window.statusBarColor
                }
                // The overlay is composited onto AppDesignSystem.backgroundColor, not onto the
                // current bar color, so the tint matches the scrim over the screen background. For
                // example, a white background gives 55% gray (1 × (1 − 0.45)).
                val blended = overlayColor.compositeOver(AppDesignSystem.backgroundColor)
                window.statusBarColor = blended.toArgb()
                // Dark icons are requested only when the blended color is light. The 55% gray from
                // a white background has a luminance of about 0.26, so it gets light icons.
                controller.isAppearanceLightStatusBars = blended.luminance() > 0.5f
            }
        }
        onDispose {
            // Leaving the screen while the overlay tints the bar gives the saved color back.
            originalStatusBarColor?.let {
                window?.statusBarColor = it
                controller?.isAppearanceLightStatusBars = AppDesignSystem.useDarkIcons
            }
        }
    }

    // Load the local avatar and the cached nickname when the phone changes
    LaunchedEffect(user?.phone) {
        // Both values reload whenever the phone changes, including the change from null to a
        // number once user details arrive.
        localAvatarPath = AvatarUtils.getLocalAvatarPath(context, user?.phone)
        // A nickname cached for this phone takes precedence over the user's own nickname field.
        cachedNickname = readCachedNickname(context, user?.phone) ?: user?.nickname
    }

    // The drawable is loaded once per context and mutated, so changes to it do not reach other
    // users of the same resource.
    val backgroundDrawable = remember(context) {
        ContextCompat.getDrawable(context, R.drawable.profile_background)?.mutate()
    }

    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.TopStart,
    ) {
        if (backgroundDrawable != null) {
            AndroidView(
                factory = { ctx ->
                    View(ctx).apply {
                        // Each view gets its own copy made from the drawable's constant state,
                        // falling back to the remembered instance when there is none; update sets
                        // a fresh copy on every recomposition.
                        background = backgroundDrawable.constantState?.newDrawable()?.mutate()
                            ?: backgroundDrawable
                    }
                },
                modifier = Modifier.matchParentSize(),
                update = { view ->
                    view.background = backgroundDrawable.constantState?.newDrawable()?.mutate()
                        ?: backgroundDrawable
                }
            )
        }

        // Padding placed after verticalScroll lies inside the scrolled content, so the last card
        // can scroll 100 dp clear of the bottom edge; statusBarsPadding keeps the top bar below
        // the status bar.
        Column(
            modifier = modifier
                .fillMaxSize()
                .statusBarsPadding()
                .padding(12.dp)
                .verticalScroll(rememberScrollState())
                .padding(bottom = 100.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {

            ProfileTopBar(onBack)
            Spacer(Modifier.height(8.dp))
            // Account Card
            ProfileMenuCard(
                onClick = onEditProfile,
                trailing = {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // The avatar receives the remote avatar value, the phone and the local
                        // path loaded above, drawn at 48 dp.
                        UserAvatar(
                            user?.avatar,
                            user?.phone,
                            localAvatarPath,
                            48.dp,
                            Color.Transparent,
                            Color.White,
                            24.dp
                        )
                        Spacer(Modifier.width(12.dp))
                        Column(modifier = Modifier.weight(1f)) {
                            Text(
                                text = "AI",
                                color = Color(0xFF111111),
                                fontSize = 16.sp,
                                fontWeight = FontWeight.Medium
                            )
                            // When no nickname is known from cache or user, a fixed default name
                            // is shown.
                            Text(
                                text = cachedNickname ?: user?.nickname ?: "小奈",
                                color = Color(0xFF8E8E93),
                                fontSize = 12.sp
                            )
                        }
                    }
                }
            )
            Spacer(modifier = Modifier.height(16.dp))

            // Notification settings
            ProfileMenuCard(
                title = "通知提醒设置",
                onClick = onNavigateNotification
            )
            Spacer(modifier = Modifier.height(12.dp))

            // AI SMS
            ProfileMenuCard(
                showArrow = false,
                onClick = null,
                trailing = {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.SpaceBetween
                    ) {
                        Column(modifier = Modifier.weight(1f)) {
                            Text(
                                text = "AI短信帮记",
                                color = Color(0xFF111111),
                                fontSize = 16.sp,
                                fontWeight = FontWeight.Medium
                            )
                            Spacer(Modifier.height(4.dp))
                            Text(
                                text = "自动整理重要短信，生成事件提醒",
                                color = Color(0xFF8E8E93),
                                fontSize = 12.sp
                            )
                        }
                        Row(
                            horizontalArrangement = Arrangement.End,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // checked mirrors the view model's state, so the switch moves only
                            // after the view model updates, not on the tap itself.
                            Switch(
                                checked = aiSmsEnabled,
                                // Enabling needs the SMS permission first
                                onCheckedChange = AiSmsSwitchListener(smsPermission, viewModel, pendingSmsState),
                                colors = SwitchDefaults.colors(
                                    checkedThumbColor = Color.White,
                                    checkedTrackColor = colorResource(R.color.primary),
                                    checkedBorderColor = Color.Transparent,
                                    uncheckedThumbColor = Color.White,
                                    uncheckedTrackColor = Color(0xFFE5E5EA),
                                    uncheckedBorderColor = Color.Transparent
                                )
                            )
                        }
                    }
                }
            )
            Spacer(modifier = Modifier.height(12.dp))

            // About
            ProfileMenuCard(
                title = "关于",
                onClick = onNavigateAbout
            )
            Spacer(modifier = Modifier.height(12.dp))

            // Tucao
            ProfileMenuCard(
                title = "吐槽一下",
                onClick = { showFeedbackDialog = true }
            )

            // The environment card appears for every environment name other than "production".
            if (viewModel.configManager.currentEnvironmentName != "production") {
                Spacer(modifier = Modifier.height(12.dp))
                ProfileMenuCard(
                    title = "切换环境 (${viewModel.configManager.currentEnvironmentName})",
                    onClick = { showEnvDialog = true }
                )
            }

            // The 80 dp gap separates the phone and logout cards from the menu cards above them.
            Spacer(Modifier.height(80.dp))
            // Phone number
            ProfileMenuCard(
                showArrow = false,
                onClick = null,
                trailing = {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.SpaceBetween
                    ) {
                        Text(
                            text = "手机号",
                            color = Color(0xFF111111),
                            fontSize = 16.sp,
                            fontWeight = FontWeight.Medium
                        )
                        // An unknown phone shows an empty string, and a known one is masked by
                        // maskPhone.
                        Text(
                            text = user?.phone?.let { maskPhone(it) } ?: "",
                            color = Color(0xFF8E8E93),
                            fontSize = 14.sp
                        )
                    }
                }
            )
            // The auth view model's loading flag drives the logout card, so it shows a spinner and
            // ignores taps while that flag is true.
            Spacer(Modifier.height(16.dp))
            // Logout
            LogoutCard(uiState.isLoading)  { authViewModel.logout() }
        }

        // The dialog is drawn in the root Box after the column, so it covers the whole screen
        // above the scrolled content.
        if (feedbackDialogMounted) {
            // onDone both unmounts the dialog and resets the feedback view model, which happens
            // only after the exit animation and any running submission have finished.
            FeedbackDialog(
                visible = showFeedbackDialog,
                state = feedbackUiState,
                onDismiss = { showFeedbackDialog = false },
                onDone = {
                    feedbackDialogMounted = false
                    feedbackViewModel.resetState()
                },
                onSubmit = { feedbackViewModel.submitFeedback(it) },
                modifier = Modifier.fillMaxSize()
            )
        }
    }

    // Show the feedback result and reopen the dialog if it was closed meanwhile
    LaunchedEffect(feedbackUiState.message) {
        // Every new message is toasted. The dialog reopens only when it is closed and no
        // submission is running, for example when it was closed during a submission and the
        // message arrives after the submission ends.
        feedbackUiState.message?.let {
            Toast.makeText(context, it, Toast.LENGTH_SHORT).show()
            if (!showFeedbackDialog && !feedbackUiState.isSubmitting) {
                showFeedbackDialog = true
            }
        }
    }

    // The environment picker is an AlertDialog, so it opens in its own window rather than inside
    // the root Box.
    if (showEnvDialog) {
        EnvironmentSwitchDialog(
            viewModel.configManager.currentEnvironmentName,
            viewModel.configManager.environmentNames,
            { showEnvDialog = false }
        ) { env ->
            viewModel.configManager.switchEnvironment(env)
            // The choice is handed to the config manager and the dialog closes, while the toast
            // says the app must restart for it to apply.
            Toast.makeText(context, "已切换到" + env + "环境，请重启应用生效", Toast.LENGTH_LONG).show()
            showEnvDialog = false
        }
    }
}

/**
 * 切换环境弹窗: lists the environments; the chosen one is applied after a restart.
 */
@Composable
private fun EnvironmentSwitchDialog(
    currentEnv: String,
    environments: List<String>,
    onDismiss: () -> Unit,
    onSelect: (String) -> Unit
) {
    // confirmButton is empty, so picking an environment is the only way to confirm, while the
    // cancel button and outside taps just dismiss.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("切换环境") },
        text = {
            Column {
                // Both the whole row and its radio button call onSelect, so tapping the label
                // works too, and choosing the current environment calls onSelect as well.
                environments.forEach { env ->
                    Row(
                        modifier = Modifier.fillMaxWidth().clickable { onSelect(env) },
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // Only the entry equal to currentEnv is marked, and if no name matches,
                        // none is marked.
                        RadioButton(selected = env == currentEnv, onClick = { onSelect(env) })
                        Text(env)
                    }
                }
            }
        },
        confirmButton = {},
        dismissButton = { TextButton(onClick = onDismiss) { Text("取消") } }
    )
}
