/*
 * Shows the main event list screen in Compose. The layers are a top bar, a pull-down gesture that
 * reveals past date groups, the grouped event cards, a bubble with live recognition and parse
 * results, and a bottom input area that switches between press-and-hold voice recording and a text
 * field. State comes from three Hilt view models collected as Compose state, and user actions go
 * back to EventViewModel and AiHelperViewModel. Several effects compute LazyColumn item indices
 * from groupedEvents, so they must count items in the order the list emits them: the optional
 * history label, then a header and its events for each group. Plain helpers at the end read and
 * write MutableState values.
 */
package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material.icons.outlined.Notifications
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.border
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.filled.KeyboardArrowRight
import androidx.compose.runtime.getValue
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.sp
import com.renteto.app.R
import android.Manifest
import android.app.Activity
import android.content.Context
import android.graphics.BitmapFactory
import android.os.Build
import android.view.HapticFeedbackConstants
import android.view.MotionEvent
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.core.FastOutLinearInEasing
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.selection.LocalTextSelectionColors
import androidx.compose.foundation.text.selection.TextSelectionColors
import androidx.compose.material.icons.filled.KeyboardDoubleArrowDown
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.TextButton
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.compositeOver
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.input.pointer.pointerInteropFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.unit.Velocity
import androidx.compose.ui.zIndex
import androidx.core.view.WindowInsetsControllerCompat
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.google.accompanist.permissions.ExperimentalPermissionsApi
import com.google.accompanist.permissions.isGranted
import com.google.accompanist.permissions.rememberPermissionState
import com.renteto.app.data.cache.MessageCache
import com.renteto.app.event.EventViewModel
import com.renteto.app.ui.screens.profile.ProfileViewModel
import com.renteto.app.ui.viewmodels.AiHelperViewModel
import com.renteto.app.utils.LogUtils
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.random.Random
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.AlertDialog
import com.renteto.app.data.models.Event
import com.renteto.app.event.EventUiState
import com.renteto.app.event.LoadError
import com.renteto.app.ui.viewmodels.AiUiState
import kotlinx.coroutines.Job
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

/**
 * Lays out a 56 dp row inside 5 dp vertical padding, with the menu button at the start, the title
 * in the middle and the avatar button at the end, spread by SpaceBetween. showSimpleTitle and
 * showAiHelper are only passed through to TopBarTitle, and onTitleClick becomes its tap handler.
 */
@Composable
private fun TopBar(
    onMenuClick: () -> Unit,
    onAvatarClick: () -> Unit,
    onTitleClick: () -> Unit,
    avatarUrl: String? = null,
    userId: String? = null,
    showSimpleTitle: Boolean = false,
    showAiHelper: Boolean = false
) {
    // The opaque background covers list content that scrolls under the bar; the screen stacks this
    // bar at zIndex 10 above the list.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(Color(0xFFFFFBF1))
            .padding(top = 5.dp, bottom = 5.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The 56 dp height and the 5 dp top padding above are reused by the screen to place its
        // recording-time avatar over the avatar button, so changing them moves the two apart.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(56.dp)
                .padding(horizontal = 16.dp, vertical = 0.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            IconButton(
                onClick = onMenuClick,
                modifier = Modifier.size(40.dp)
            ) {
                Icon(
                    imageVector = Icons.Default.Menu,
                    contentDescription = "Menu",
                    tint = Color(0xFF6C757D),
                    modifier = Modifier.size(24.dp)
                )
            }
            // The title is the only middle child, and it sits centred between the buttons only
            // because both side buttons share the same 40 dp width.
            TopBarTitle(showSimpleTitle, showAiHelper, onTitleClick)
            IconButton(
                onClick = onAvatarClick,
                modifier = Modifier.size(40.dp)
            ) {
                // The 36dp avatar sits inside the 40dp button, leaving 2dp on each side. It gets
                // avatarUrl and userId, which may both be null.
                UserAvatar(
                    url = avatarUrl,
                    userId = userId,
                    size = 36.dp,
                    backgroundColor = Color(0xFFE91E63),
                    contentColor = Color.White,
                    strokeWidth = 20.dp
                )
            }
        }
    }
}

// ===== NOTIFICATION GUIDE ENTRY OVERLAY =====
// onClose is the close button; a tap anywhere else is onClick.
@Composable
private fun NotificationGuideEntryOverlay(
    modifier: Modifier = Modifier,
    onClose: () -> Unit,
    onClick: () -> Unit
) {
    // This own interaction source, together with indication = null below, means taps on the card
    // draw no ripple.
    val interactionSource = remember { MutableInteractionSource() }
    val density = LocalDensity.current
    // Per-corner radii in pixels, computed once with the density at first composition
    val cornerShape = remember {
        with(density) {
            RoundedCornerShape(
                topStart = 12.dp.toPx(),
                topEnd = 16.dp.toPx(),
                bottomStart = 8.dp.toPx(),
                bottomEnd = 24.dp.toPx()
            )
        }
    }

    // The width is fixed at 260 dp. The whole surface is the click target for onClick, while the
    // close icon inside carries its own clickable for onClose.
    Surface(
        modifier = modifier
            .width(260.dp)
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                onClick = onClick
            ),
        shape = cornerShape,
        color = Color(0xFFF5F5F5),
        shadowElevation = 2.dp,
        tonalElevation = 0.dp,
    ) {
        // The start padding is zero because the bell icon brings its own 11 dp horizontal padding.
        // clipToBounds keeps the row's drawing inside the surface.
        Row(

            modifier = Modifier
                .clipToBounds()
                .fillMaxWidth()
                .padding(start = 0.dp, end = 12.dp, top = 0.dp, bottom = 0.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(
                imageVector = Icons.Outlined.Notifications,
                contentDescription = null,
                tint = Color(0xFF6C757D),
                modifier = Modifier.padding(
                    top = 8.dp,
                    bottom = 8.dp,
                    start = 11.dp,
                    end = 11.dp
                )
            )
            // weight(1f) gives the text slot all the width left over, so the close icon stays at
            // the end whatever the content length. The content comes from
            // EventListComposableSingletons.
            Box(modifier = Modifier.weight(1f)) { EventListComposableSingletons.permissionTextLambda() }
            // The icon has no padding of its own, so its touch target is only the 18 dp icon size.
            Icon(
                imageVector = Icons.Default.Close,
                contentDescription = "关闭",
                tint = Color(0xFF6C757D),
                modifier = Modifier.size(18.dp).clickable(onClick = onClose)
            )
        }

    }
}

/**
 * Stacks two AnimatedVisibility layers in one centred Box and cross-fades them over 300 ms. When
 * showAiHelper is false it shows the bold title and, unless showSimpleTitle is true, a pill row
 * below it that calls onAiHelperClick. When showAiHelper is true it shows
 * EventListComposableSingletons.titleLambda instead. During the fade both layers are present, so
 * the Box takes the size of the larger one for that time.
 */
@Composable
private fun TopBarTitle(
    showSimpleTitle: Boolean,
    showAiHelper: Boolean,
    onAiHelperClick: () -> Unit
) {
    Box(
        contentAlignment = Alignment.Center
    ) {
        AnimatedVisibility(
            visible = !showAiHelper,
            enter = fadeIn(animationSpec = tween(300)),
            exit = fadeOut(animationSpec = tween(300))
        ) {
            // The screen passes true here when SMS permission is granted and the SMS helper is
            // enabled, so the pill that invites enabling is dropped once the helper is on.
            if (showSimpleTitle) {
                Text(
                    text = "Brightlog",
                    color = Color.Black,
                    fontSize = 20.sp,
                    fontWeight = FontWeight.Bold
                )
            } else {
                Column(
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Text(
                        text = "Brightlog",
                        color = Color.Black,
                        fontSize = 20.sp,
                        fontWeight = FontWeight.Bold
                    )

                    // The pill comes after this 2 dp gap. Its 1.5 dp padding follows the border,
                    // so the tinted background starts inside the border. Width 110 dp and height
                    // 24 dp apply after that padding, which makes the outer pill, including its
                    // shadow and border, 113 by 27 dp.
                    Spacer(modifier = Modifier.height(2.dp))

                    // AI帮记按钮
                    Row(
                        modifier = Modifier
                            .shadow(
                                elevation = 10.dp,
                                shape = RoundedCornerShape(36.dp),
                                ambientColor = Color(0x0A000000),
                                spotColor = Color(0x0A000000)
                            )
                            .border(
                                width = 1.5.dp,
                                color = colorResource(ColorRes.aiHelperBorder),
                                shape = RoundedCornerShape(36.dp)
                            )
                            .padding(1.5.dp)
                            .width(110.dp)
                            .height(24.dp)
                            .background(
                                color = Color(0x14FF7BCE),
                                shape = RoundedCornerShape(36.dp)
                            )
                            .clickable(onClick = onAiHelperClick),
                        horizontalArrangement = Arrangement.Center,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Image(
                            painter = painterResource(AppDrawables.aiHelperIcon),
                            contentDescription = null,
                            modifier = Modifier.size(16.dp)
                        )
                        Spacer(modifier = Modifier.width(4.dp))
                        // The label and the action word are separate Texts so they can use
                        // different weights, with a 6 dp gap between them.
                        Text(
                            text = "AI帮记",
                            color = Color.Black,
                            fontSize = 12.sp,
                            fontWeight = FontWeight.Medium
                        )
                        Spacer(modifier = Modifier.width(6.dp))
                        Text(
                            text = "开启",
                            color = Color.Black,
                            fontSize = 12.sp,
                            fontWeight = FontWeight.Normal
                        )
                        // The 13 dp arrow follows the action word directly, without a spacer.
                        Icon(
                            imageVector = Icons.Default.KeyboardArrowRight,
                            contentDescription = null,
                            modifier = Modifier.size(13.dp),
                            tint = Color.Black
                        )
                    }
                }
            }
        }
        
        // AI帮记标题
        AnimatedVisibility(
            visible = showAiHelper,
            enter = fadeIn(animationSpec = tween(300)),
            exit = fadeOut(animationSpec = tween(300)),
            content = EventListComposableSingletons.titleLambda
        )
    }
}

/**
 * Draws a bold bar character whose alpha runs from 1 to 0 over 500 ms and back again, for as long
 * as it is composed. The colour multiplies that by 0.8, so the visible alpha swings between 0.8
 * and 0. The result bubble places it right after the recognised text.
 */
@Composable
private fun BlinkingCursor() {
    val infiniteTransition = rememberInfiniteTransition(label = "cursor")
    val alpha by infiniteTransition.animateFloat(
        initialValue = 1f,
        targetValue = 0f,
        animationSpec = infiniteRepeatable(
            animation = tween(500),
            repeatMode = RepeatMode.Reverse
        ),
        label = "cursor_alpha"
    )
    
    Text(
        text = "|",
        color = Color(0xFFFF5777).copy(alpha = alpha * 0.8f),
        fontSize = 18.sp,
        fontWeight = FontWeight.Bold
    )
}

/**
 * Entry point of the screen. It owns the local UI state (pull distance, history visibility, input
 * mode, dialog flags, prompt timing) and drives the view models. On first composition it loads the
 * profile and the events, calls initializeAsr once audio permission is granted, checks for new SMS
 * after events load, and routes voice, text and SMS actions. Callbacks go outward:
 * onShowEventDetail from cards, onMenuClick and onAvatarClick from the top bar,
 * onNotificationGuideClick from the prompt overlay, and onInputModeChanged whenever the local
 * text/voice mode changes.
 */
@OptIn(ExperimentalComposeUiApi::class, ExperimentalPermissionsApi::class)
@Composable
fun EventListScreen(
    viewModel: EventViewModel = hiltViewModel(),
    aiHelperViewModel: AiHelperViewModel = hiltViewModel(),
    profileViewModel: ProfileViewModel = hiltViewModel(),
    textInputMode: Boolean = false,
    onInputModeChanged: (Boolean) -> Unit = {},
    onShowEventDetail: (String, Boolean) -> Unit = { _, _ -> },
    onMenuClick: () -> Unit = {},
    onAvatarClick: () -> Unit = {},
    onNotificationGuideClick: () -> Unit = {}
) {
    val context = LocalContext.current
    // The cast gives null when the context is not an Activity, and then every window change in the
    // recording effect does nothing.
    val activity = context as? Activity
    // Created once per entry into composition and handed to every EventCard.
    val messageCache = remember { MessageCache(context) }

    val uiState by viewModel.uiState.collectAsState()
    val aiHelperState by aiHelperViewModel.uiState.collectAsState()
    val profileState by profileViewModel.uiState.collectAsState()
    // Read from the event state, not the AI helper state. It gates the SMS check effect and the
    // title mode.
    val isAiSmsHelperEnabled = uiState.isAiSmsHelperEnabled

    var showSmsAnalysisDialog by remember { mutableStateOf(false) }
    // Set to true by the title tap handler, which is built from a lambda that sets this flag. It
    // shows DefaultSmsDialog.
    var showSmsBatchDialog by remember { mutableStateOf(false) }
    val listState = rememberLazyListState()
    val coroutineScope = rememberCoroutineScope()
    // Kept as a State object as well as a delegate, because the object itself is passed to
    // LaunchScrollToNextItem and so shares the holder that the scroll-state effect writes.
    val todayItemIndexState = remember { mutableStateOf(0) }
    var todayItemIndex by todayItemIndexState
    var showBackToToday by remember { mutableStateOf(false) }
    // App-private preferences, remembered per context, holding two values: whether the
    // notification prompt was already shown, and the first-event moment in milliseconds.
    val sharedPrefs = remember(context) {
        context.getSharedPreferences("notification_prompt_prefs", Context.MODE_PRIVATE)
    }
    // The stored flag is read only once, at first composition. Later changes must go through this
    // State object to reach the UI.
    val notificationPromptShownState = remember { mutableStateOf(sharedPrefs.getBoolean("notification_prompt_shown", false)) }
    val notificationPromptShown by notificationPromptShownState
    // 0L means no moment is stored yet; the events effect then records one.
    var firstEventTimestamp by remember { mutableStateOf(sharedPrefs.getLong("first_event_timestamp", 0L)) }
    val showNotificationPromptState = remember { mutableStateOf(false) }
    val showNotificationPrompt by showNotificationPromptState
    // Holds the prompt's automatic hide job so that the overlay's tap handler, which receives this
    // holder, can reach it.
    val promptHideJob = remember { mutableStateOf<Job?>(null) }
    // showHistory decides whether groups before 今天 enter the list. pullDistance is the raw drag in
    // pixels gathered by the nested scroll connection. isPulling and isLoadingHistory are flags
    // set by the same connection.
    var showHistory by remember { mutableStateOf(false) }
    var pullDistance by remember { mutableStateOf(0f) }
    var isPulling by remember { mutableStateOf(false) }
    var isLoadingHistory by remember { mutableStateOf(false) }

    // 下拉距离动画及提示
    val animatedPullDistance by animateFloatAsState(
        targetValue = pullDistance,
        animationSpec = spring(dampingRatio = 0.7f, stiffness = 300f),
        label = "pullOffset"
    )
    // Maps 0 to 300 px of animated pull onto 0 to 1. For example, 150 px gives 0.5, which selects
    // 继续下拉 on the next line.
    val pullProgress = (animatedPullDistance / 300f).coerceIn(0f, 1f)
    // The thresholds are under 0.3 for the first hint, 0.3 up to 0.7 for the second, and 0.7 or
    // more for the release hint.
    val pullHintText = if (pullProgress < 0.3f) "下拉查看历史事件"
    else if (pullProgress < 0.7f) "继续下拉" else "松开查看历史"
    // Below 0.1 the hint is invisible. From 0.1 to 0.3 it ramps as three times the progress, so
    // 0.2 gives 0.6. From 0.3 on it is fully opaque. The 150 ms tween smooths the jump from 0 at
    // 0.1.
    val pullHintAlpha by animateFloatAsState(
        targetValue = if (pullProgress < 0.1f) 0f else if (pullProgress < 0.3f) 3f * pullProgress else 1f,
        animationSpec = tween(150),
        label = "pullHintAlpha"
    )

    // The base status bar look comes from AppDesignSystem; the recording effect below overrides
    // only its colour, and only while recording.
    AppDesignSystem.SetupStatusBar()
    // The same 50% black scrim covers the screen during recording and is composited over the app
    // background for the status bar, so the two areas match.
    val scrimColor = Color.Black.copy(alpha = 0.5f)
    // Holds the status bar colour from before the first recording. It resets only when the
    // activity changes, so repeated recordings restore the same colour.
    val originalStatusBarColor = remember(activity) { mutableStateOf<Int?>(null) }

    // 录音时给状态栏叠加遮罩颜色
    DisposableEffect(activity, uiState.isRecording) {
        val window = activity?.window
        // A controller exists only when there is a window, and both are needed before anything is
        // changed.
        val controller = if (window != null) WindowInsetsControllerCompat(window, window.decorView) else null
        val overlayColor = scrimColor.compositeOver(AppDesignSystem.backgroundColor)
        if (window != null && controller != null) {
            if (uiState.isRecording) {
                // The colour is captured only when nothing is saved yet. Otherwise a second
                // recording would save the scrim colour as the one to restore.
                if (originalStatusBarColor.value == null) {
                    originalStatusBarColor.value = window.statusBarColor
                }
                window.statusBarColor = overlayColor.toArgb()
                // Light-status-bar mode, which asks for dark icons, is turned on only when the
                // blended colour's luminance is above 0.5.
                controller.isAppearanceLightStatusBars = overlayColor.luminance() > 0.5f
            } else {
                // Falls back to the app background when nothing was captured, as on first
                // composition with isRecording false.
                window.statusBarColor = originalStatusBarColor.value ?: AppDesignSystem.backgroundColor.toArgb()
                controller.isAppearanceLightStatusBars = AppDesignSystem.useDarkIcons
            }
        }
        // Runs each time the keys change and when the screen leaves composition, putting back the
        // saved colour if one was captured.
        onDispose {
            val savedColor = originalStatusBarColor.value
            if (savedColor != null) {
                activity?.window?.statusBarColor = savedColor
            }
        }
    }

    // This is decoded once per composition entry. A missing asset or failed decode yields null,
    // and the icon is then left out.
    val audioIcon = remember {
        try {
            // use closes the asset stream even when decoding throws.
            context.assets.open("audio_icon.png").use { stream ->
                BitmapFactory.decodeStream(stream)?.asImageBitmap()
            }
        } catch (e: Exception) {
            null
        }
    }

    // Stays true until an upward drag during recording passes the threshold. The release handler
    // reads it to choose between sending and cancelling.
    var willSendVoice by remember { mutableStateOf(true) }
    // Used for the haptic feedback in the pull-to-history handler.
    val view = LocalView.current
    // rememberSaveable keeps the local mode across configuration changes and saved-state
    // restoration. The parameter only seeds it.
    val textInputModeState = rememberSaveable { mutableStateOf(textInputMode) }
    var isTextInputMode by textInputModeState
    // This follows the parameter only when it changes. A local toggle survives until the
    // caller passes a different value.
    LaunchedEffect(textInputMode) {
        if (isTextInputMode != textInputMode) {
            isTextInputMode = textInputMode
        }
    }
    // Also fires on first composition, so the caller hears the starting mode once, then every
    // toggle.
    LaunchedEffect(isTextInputMode) {
        onInputModeChanged(isTextInputMode)
    }

    val manualInputDraft by viewModel.manualInputDraft.collectAsState()
    // Saved, so that after recreation the list does not jump back to today again. It turns false
    // after the first scroll to today.
    var shouldScrollToToday by rememberSaveable { mutableStateOf(true) }

    // lastRefreshTime is a key as well, so a refresh regroups even when the events list compares
    // equal. An empty list skips the view model call.
    val groupedEvents = remember(uiState.events, uiState.lastRefreshTime) {
        if (uiState.events.isNotEmpty()) viewModel.groupEventsByDate(uiState.events) else emptyList()
    }

    // 回到前台时通知 ViewModel
    val lifecycleOwner = LocalLifecycleOwner.current
    // Keyed on the owner, so a new lifecycle owner gets a fresh observer.
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_START) {
                // addObserver replays lifecycle events up to the current state, so if the owner is
                // already started this fires ON_START at once, besides each later return to the
                // foreground.
                viewModel.onAppForeground()
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        // The disposal result is built by LifecycleObserverDisposable from the same owner and
        // observer.
        LifecycleObserverDisposable(lifecycleOwner, observer)
    }

    // Runs once per entry into composition: the profile request first, then the event load.
    LaunchedEffect(Unit) {
        profileViewModel.fetchUserDetailInfo()
        viewModel.loadEvents()
    }

    // 首次加载后滚动到今天
    LaunchedEffect(uiState.events, shouldScrollToToday, showHistory) {
        // Waits until both events and groups are non-empty. The flag then turns false, so later
        // event updates leave the scroll position alone.
        if (uiState.events.isNotEmpty() && shouldScrollToToday && groupedEvents.isNotEmpty()) {
            // Groups are matched by the literal label 今天. When no group has it, the index is -1
            // and the list goes to item 0.
            val todayGroupIndex = groupedEvents.indexOfFirst { it.date == "今天" }
            if (showHistory && todayGroupIndex >= 0) {
                val previousGroupIndex = todayGroupIndex - 1
                if (previousGroupIndex >= 0) {
                    var itemIndex = 1
                    // After the "历史事件" label, each group before the one preceding 今天 adds its events
                    // plus one header. With two such groups of 3 and 2 events, only the first counts,
                    // giving index 5.
                    for (i in 0 until previousGroupIndex) {
                        itemIndex += groupedEvents[i].events.size + 1
                    }
                    listState.scrollToItem(itemIndex)
                } else {
                    listState.scrollToItem(0)
                }
            } else {
                // With history hidden, the list begins at the 今天 group, or with all groups when 今天
                // is absent, so item 0 is already the right place.
                listState.scrollToItem(0)
            }
            shouldScrollToToday = false
        }
    }

    // 记录首个事件的时间戳，满一天后显示通知提示
    LaunchedEffect(uiState.events) {
        val events = uiState.events
        // Skipped for good once the prompt has been shown, since that flag is persisted.
        if (!notificationPromptShown && events.isNotEmpty()) {
            // timeStart is multiplied by 1000 on the next step, so it is treated as seconds here.
            val earliestStart = events.minOf { it.timeStart }
            val currentTime = System.currentTimeMillis()
            if (firstEventTimestamp == 0L) {
                // The stored moment is the earliest start converted to milliseconds or now,
                // whichever is later. Events that started in the past therefore count from now.
                val timestamp = (earliestStart * 1000L).coerceAtLeast(currentTime)
                firstEventTimestamp = timestamp
                sharedPrefs.edit().putLong("first_event_timestamp", timestamp).apply()
            }
            // Time left until 24 h after the stored moment, never below zero. For example, a
            // moment 20 h ago leaves 4 h, which is 14,400,000 ms.
            val remaining = (firstEventTimestamp + 86_400_000L - currentTime).coerceAtLeast(0L)
            // The wait runs in this effect, so a new events list restarts it toward the same stored
            // moment. The 15 s auto-hide runs in the remembered screen scope.
            NotificationPromptCoroutine(remaining, sharedPrefs, showNotificationPromptState, notificationPromptShownState, promptHideJob)(coroutineScope)
        }
    }

    // 显示历史后滚动到今天之前的分组
    LaunchedEffect(showHistory, groupedEvents.size) {
        // Runs only after the initial scroll to today has finished, so this effect and the
        // first-load effect do not both move the list on the same change.
        if (showHistory && !shouldScrollToToday && groupedEvents.isNotEmpty()) {
            val todayGroupIndex = groupedEvents.indexOfFirst { it.date == "今天" }
            // todayGroupIndex > 0 means at least one past group exists, and the target is the
            // header of the group just before 今天. With past groups of 4 and 2 events, the loop
            // runs once and gives 1 + 4 + 1 = 6, the header of the 2-event group.
            if (todayGroupIndex > 0) {
                // Item 0 is the "历史事件" label.
                var itemIndex = 1
                for (i in 0 until todayGroupIndex - 1) {
                    itemIndex += groupedEvents[i].events.size + 1
                }
                // Gives the list a moment to include the newly shown groups before the animated
                // scroll aims at them.
                delay(100L)
                listState.animateScrollToItem(itemIndex)
            }
        }
    }

    // 新事件高亮效果清理
    LaunchedEffect(uiState.newEventHighlight) {
        // The index counts the "历史事件" label when shown, then one header plus each event per
        // group. Groups before 今天 are skipped while history is hidden, as in visibleGroups. For
        // example, a first group with 2 events and a match as the 2nd event of the next group gives
        // index 1+2+1+1 = 5.
        val highlightId = uiState.newEventHighlight ?: return@LaunchedEffect
        // With no groups there is nothing to find, and the highlight stays as it is.
        if (groupedEvents.isEmpty()) return@LaunchedEffect
        val todayGroupIndex = groupedEvents.indexOfFirst { it.date == "今天" }
        // Starts at 1 only when the list emits the 历史事件 label. That happens when history is shown
        // and 今天 is not the first group, which is the same as todayGroupIndex > 0.
        var itemIndex = if (showHistory && todayGroupIndex > 0) 1 else 0
        var found = false
        for ((groupIndex, group) in groupedEvents.withIndex()) {
            // When 今天 is missing, todayGroupIndex is -1 and nothing is skipped. This matches
            // visibleGroups, which then shows all groups.
            if (!showHistory && groupIndex < todayGroupIndex) continue
            itemIndex++
            for (event in group.events) {
                if (event.id == highlightId) {
                    found = true
                    break
                }
                itemIndex++
            }
            if (found) break
        }
        // An id that is in no group causes neither a scroll nor a clear.
        if (!found) return@LaunchedEffect
        // The -50 px offset stops the card 50 px below the list top instead of flush with the
        // edge.
        listState.animateScrollToItem(itemIndex, -50)
        // The outline stays visible for one second after the scroll ends. Clearing it in the view
        // model removes the border that EventCard draws.
        delay(1000L)
        viewModel.clearNewEventHighlight()
    }

    // 今天分组在列表中的位置（未显示历史时为 -1）
    val todayIndexCalculation by remember(groupedEvents) {
        // derivedStateOf reads showHistory itself, so toggling history updates the result without
        // a new remember key.
        derivedStateOf {
            var result = -1
            if (groupedEvents.isNotEmpty() && showHistory) {
                // Counts from 0 without a slot for the 历史事件 label, so one past group of 3 events
                // gives 4.
                var itemIndex = 0
                for (group in groupedEvents) {
                    if (group.date == "今天") {
                        result = itemIndex
                        break
                    }
                    itemIndex += group.events.size + 1
                }
            }
            result
        }
    }

    // 滚动状态检测
    LaunchedEffect(listState.isScrollInProgress, todayIndexCalculation) {
        LogUtils.d("EventListScreen", "isScrollInProgress: ${listState.isScrollInProgress}, todayIndexCalculation: $todayIndexCalculation")
        // Values update only when a scroll stops. The button shows when 今天 is not the first item
        // and the top visible item is above its header, which follows the "历史事件" label.
        if (!listState.isScrollInProgress) {
            // Greater than zero rules out both -1 (history hidden or no 今天) and 0 (today first),
            // and in those cases the button hides.
            if (todayIndexCalculation > 0) {
                // The button shows while the top visible item sits at or above the computed 今天
                // position.
                showBackToToday = listState.firstVisibleItemIndex <= todayIndexCalculation
                todayItemIndex = todayIndexCalculation
            } else {
                showBackToToday = false
            }
        }
    }

    // Accompanist permission states. Their status is Compose state, so effects keyed on it run
    // again when the user answers.
    val audioPermissionState = rememberPermissionState(Manifest.permission.RECORD_AUDIO)
    val smsPermissionState = rememberPermissionState(Manifest.permission.READ_SMS)
    // A separate platform launcher for READ_SMS, so the result can enable the helper and start the
    // batch run directly. A denial switches the helper off and shows a toast.
    val smsPermissionLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) {
            viewModel.setAiSmsHelperEnabled(true)
            viewModel.processBatchSms()
        } else {
            viewModel.setAiSmsHelperEnabled(false)
            Toast.makeText(context, "需要短信读取权限才能开启 AI 短信帮记", Toast.LENGTH_SHORT).show()
        }
    }
    // POST_NOTIFICATIONS is a runtime permission only from API 33. Below that there is no state,
    // and the request below is skipped.
    val notificationPermissionState = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        rememberPermissionState(Manifest.permission.POST_NOTIFICATIONS)
    } else {
        null
    }

    // Keyed on the granted flag, so initializeAsr runs at first composition when permission is
    // already granted, and again whenever it becomes granted later.
    LaunchedEffect(audioPermissionState.status.isGranted) {
        if (audioPermissionState.status.isGranted) {
            viewModel.initializeAsr()
        }
    }
    // Runs again when events change, when loading ends, or when the helper is toggled. SMS
    // permission is read inside but is not a key, so a grant alone does not restart this effect.
    LaunchedEffect(uiState.events, uiState.isLoading, isAiSmsHelperEnabled) {
        if (!uiState.isLoading && uiState.events.isNotEmpty() && smsPermissionState.status.isGranted && isAiSmsHelperEnabled) {
            delay(100L)
            viewModel.checkForNewSms()
        }
    }
    // One second after entry, it asks for notification permission on API 33 and above when it is
    // not granted. Each fresh entry into composition asks again.
    LaunchedEffect(Unit) {
        delay(1000L)
        if (notificationPermissionState != null && !notificationPermissionState.status.isGranted) {
            notificationPermissionState.launchPermissionRequest()
        }
    }

    // Toast 消息处理
    LaunchedEffect(uiState.voiceToastMessage) {
        // Shows each message once and then clears it, so the same text can trigger a toast again
        // later.
        uiState.voiceToastMessage?.let { message ->
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
            viewModel.clearVoiceToastMessage()
        }
    }

    // Shared top offset for the list content and the pull hint, so both start below the top bar.
    val topContentPadding = 65.dp
    // Children are stacked by explicit zIndex. The list is at the default, the top bar at 10, the
    // prompt at 20, the recording scrim at 25, the recording avatar at 26, the result bubble at
    // 30, and the bottom area at 30 while recording and 1 otherwise.
    Box(modifier = Modifier.fillMaxSize()) {
        Image(
            painter = painterResource(R.drawable.bg_event_list),
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop
        )

        // Anchored to the top end, 62 dp below the status bar, so it sits just under the top bar.
        // It scales in with a bouncy spring and leaves with a quick scale and fade.
        AnimatedVisibility(
            visible = showNotificationPrompt,
            modifier = Modifier
                .align(Alignment.TopEnd)
                .statusBarsPadding()
                .padding(end = 12.dp)
                .offset(y = 62.dp)
                .zIndex(20f),
            enter = scaleIn(spring(dampingRatio = 0.5f, stiffness = 200f), initialScale = 0.8f) + fadeIn(tween(200)),
            exit = scaleOut(tween(150), targetScale = 0.8f) + fadeOut(tween(150))
        ) {
            // The close handler is ResetStateAction over the shown state. The tap handler is
            // DismissAndInvokeAction, which gets onNotificationGuideClick, the shown state and the
            // hide job.
            NotificationGuideEntryOverlay(
                Modifier,
                ResetStateAction(showNotificationPromptState),
                DismissAndInvokeAction(onNotificationGuideClick, showNotificationPromptState, promptHideJob)
            )
        }

        // Stays composed while the spring brings the offset back to zero after release, so the
        // hint eases out instead of vanishing.
        if (isPulling || animatedPullDistance > 0f) {
            val primaryColor = colorResource(R.color.primary)
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .align(Alignment.TopCenter)
                    .statusBarsPadding()
                    .padding(top = topContentPadding - 20.dp)
                    .graphicsLayer {
                        alpha = pullHintAlpha
                        // The hint moves at 0.8 of the pull offset, so it trails slightly behind
                        // the list as the list is pulled.
                        translationY = animatedPullDistance * 0.8f
                    }
            ) {
                // Grows by up to 10%: progress 1 gives a scale of 1.1.
                Row(
                    modifier = Modifier
                        .align(Alignment.Center)
                        .scale(pullProgress * 0.1f + 1f),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The arrow turns by 180 degrees past 0.7 progress, the same threshold at
                    // which the release hint text appears.
                    val arrowRotation by animateFloatAsState(
                        targetValue = if (pullProgress > 0.7f) 180f else 0f,
                        animationSpec = tween(200),
                        label = "arrowRotation"
                    )
                    Icon(
                        imageVector = Icons.Default.KeyboardDoubleArrowDown,
                        contentDescription = null,
                        modifier = Modifier
                            .size(20.dp)
                            .graphicsLayer { rotationZ = arrowRotation },
                        tint = primaryColor.copy(alpha = pullHintAlpha)
                    )
                    Spacer(modifier = Modifier.width(6.dp))
                    Text(
                        text = pullHintText,
                        color = primaryColor.copy(alpha = pullHintAlpha),
                        fontSize = 13.sp,
                        fontWeight = FontWeight.Light
                    )
                }
            }
        }

        // 下拉查看历史的嵌套滚动处理
        val nestedScrollConnection = remember(groupedEvents) {
            // Recreated when the groups change, so the hasHistory checks read the current list.
            // The other values it touches are Compose state, read at call time.
            object : NestedScrollConnection {
                /**
                 * On release, a pull beyond 200 px either opens history or, if history is already
                 * open with no past group, closes it again with a toast. The pull always returns
                 * to 0, and the spring brings the list back.
                 */
                override suspend fun onPostFling(consumed: Velocity, available: Velocity): Velocity {
                    if (pullDistance > 200f) {
                        if (showHistory) {
                            val hasHistory = groupedEvents.indexOfFirst { it.date == "今天" } > 0
                            if (!hasHistory) {
                                showHistory = false
                                isLoadingHistory = false
                                view.performHapticFeedback(HapticFeedbackConstants.CONFIRM)
                                Toast.makeText(context, "没有历史事件", Toast.LENGTH_SHORT).show()
                                LogUtils.d("EventListScreen", "No history events, hiding empty state")
                            }
                        } else {
                            // showHistory turns true before loadHistoryEvents completes. The list
                            // shows past groups as soon as grouping produces them.
                            showHistory = true
                            isLoadingHistory = true
                            view.performHapticFeedback(HapticFeedbackConstants.CONFIRM)
                            viewModel.loadHistoryEvents()
                            LogUtils.d("EventListScreen", "Loading history events from API")
                        }
                    }
                    pullDistance = 0f
                    isPulling = false
                    // The default implementation returns Velocity.Zero, so no fling velocity is
                    // consumed here.
                    return super.onPostFling(consumed, available)
                }

                override fun onPreScroll(available: Offset, source: NestedScrollSource): Offset {
                    // A pull can only start when the list shows item 0 with no scroll offset.
                    val isAtTop = listState.firstVisibleItemIndex == 0 && listState.firstVisibleItemScrollOffset == 0
                    val hasHistory = groupedEvents.indexOfFirst { it.date == "今天" } > 0
                    // A downward drag at the top is taken when history is hidden, when it is open
                    // but has no past group, or when a pull is already under way.
                    if (isAtTop && available.y > 0f &&
                        (!showHistory || showHistory && !hasHistory || pullDistance > 0f)
                    ) {
                        // 越往下拉阻力越大
                        val delta = available.y * (1f - pullDistance / 500f).coerceAtLeast(0.2f)
                        // Resistance factor is 1 − distance / 500, with a floor of 0.2. At 200 px
                        // a 10 px drag adds 6 px; from 400 px on it adds 2 px.
                        pullDistance = (pullDistance + delta).coerceAtLeast(0f)
                        isPulling = true
                        LogUtils.d("EventListScreen", "Pull offset: $pullDistance, delta: ${available.y}")
                        // Consuming all of available.y keeps the list from scrolling while it is
                        // being pulled.
                        return available
                    }
                    // Dragging back up shrinks the pull first and consumes only that much. With a
                    // 30 px pull and a 50 px upward drag, −30 is consumed and the other −20
                    // scrolls the list.
                    if (pullDistance > 0f && available.y < 0f) {
                        val consumedY = available.y.coerceAtLeast(-pullDistance)
                        pullDistance = (pullDistance + consumedY).coerceAtLeast(0f)
                        return Offset(0f, consumedY)
                    }
                    return Offset.Zero
                }
            }
        }

        // graphicsLayer moves the drawn list down by the animated offset without changing its
        // layout, so list indices and scroll state are unaffected by the pull.
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .nestedScroll(nestedScrollConnection)
                .graphicsLayer { translationY = animatedPullDistance },
            state = listState,
            contentPadding = PaddingValues(start = 16.dp, top = topContentPadding, end = 16.dp, bottom = 120.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp)
        ) {
            // The loading item appears only while nothing is loaded yet. A reload that already has
            // events keeps the list on screen.
            if (uiState.isLoading && uiState.events.isEmpty()) {
                item(content = EventListComposableSingletons.itemLoadingLambda)
            } else if (uiState.error != null) {
                // An error wins over any existing events. Its text is wrapped in a LoadError
                // inside a new mutableStateOf on each composition.
                item { LoadErrorItem(mutableStateOf(LoadError(uiState.error.toString())), viewModel)(this) }
            } else if (uiState.events.isNotEmpty()) {
                val todayGroupIndex = groupedEvents.indexOfFirst { it.date == "今天" }
                val hasHistory = todayGroupIndex > 0
                // This must match the index math in the effects above: all groups with history
                // shown, from 今天 onward otherwise, and all groups when 今天 is absent.
                val visibleGroups = if (showHistory) {
                    groupedEvents
                } else if (todayGroupIndex >= 0) {
                    groupedEvents.subList(todayGroupIndex, groupedEvents.size)
                } else {
                    groupedEvents
                }
                // The label item exists only when past groups exist, which is why the index
                // effects start at 1 only in that case.
                if (showHistory && hasHistory) {
                    item {
                        Column {
                            Text(
                                text = "历史事件",
                                color = Color.Gray,
                                fontSize = 13.sp
                            )
                            with(EventCardItem(context)) { EventCardItem() }
                        }
                    }
                }
                for (group in visibleGroups) {
                    // One header item per group, followed by one item per event, which is the
                    // layout the index effects count.
                    item { with(EventTitleRow(group)) { TitleRow() } }
                    // No key is given, so item identity follows position in the list.
                    items(group.events) { event ->
                        EventCard(event, messageCache, viewModel, onShowEventDetail, textInputModeState)
                    }
                }
            } else {
                // Shown when not loading, with no error and no events.
                item(content = EventListComposableSingletons.emptyStateLambda)
            }
        }

        // 录音时的全屏遮罩
        AnimatedVisibility(
            visible = uiState.isRecording,
            modifier = Modifier.zIndex(25f),
            enter = fadeIn(tween(150, easing = FastOutSlowInEasing)),
            exit = fadeOut(tween(200, easing = FastOutLinearInEasing))
        ) {
            val density = LocalDensity.current
            val statusBarTop = WindowInsets.statusBars.getTop(density)
            // The status bar inset converted to dp. When the window reports none, the result is 0
            // and the extra band below is not drawn.
            val statusBarHeight = if (statusBarTop > 0) with(density) { statusBarTop.toDp() } else 0.dp
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(scrimColor)
            )
            if (statusBarHeight > 0.dp) {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(statusBarHeight)
                        .align(Alignment.TopCenter)
                        .background(scrimColor)
                )
            }
        }

        if (uiState.isRecording) {
            // Drawn above the scrim, so the avatar stays tappable while recording. Its top padding
            // lines up with the 40 dp button, 5 + (56 − 40)/2 = 13 dp. The end padding is 16 + (40
            // − 48)/2 = 12 dp, so the 48 dp box extends 4 dp past the button on each side
            // horizontally.
            Box(
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .statusBarsPadding()
                    .padding(top = 5.dp + (56.dp - 40.dp) / 2, end = 16.dp + (40.dp - 48.dp) / 2)
                    .size(48.dp)
                    .zIndex(26f)
                    .clickable { onAvatarClick() },
                contentAlignment = Alignment.Center
            ) {
                // Uses the same background and content colours as the top-bar avatar, at 44 dp.
                UserAvatar(
                    profileState.user?.avatar,
                    profileState.user?.phone,
                    null,
                    44.dp,
                    Color(0xFFE91E63),
                    Color.White,
                    24.dp
                )
            }
        }

        Box(
            modifier = Modifier
                .fillMaxWidth()
                .align(Alignment.TopStart)
                .statusBarsPadding()
                .zIndex(10f)
        ) {
            // True while an SMS run is processing and nothing has been recognised yet.
            val isSmsProcessing = uiState.isProcessing && uiState.inputSource == "sms" && uiState.recognizedText.isEmpty()
            // isSmsProcessing goes in as showAiHelper, so the title switches to the helper view
            // during SMS processing. showSimpleTitle is permission granted and helper enabled. The
            // title tap is LogAndInvokeClick around a lambda that opens the SMS batch dialog.
            TopBar(
                onMenuClick,
                onAvatarClick,
                LogAndInvokeClick { showSmsBatchDialog = true },
                profileState.user?.avatar,
                profileState.user?.phone,
                smsPermissionState.status.isGranted && isAiSmsHelperEnabled,
                isSmsProcessing
            )
        }

        // Placed 66 dp below the status bar, just under the top bar, at zIndex 30 so the bubble
        // stays above the recording scrim.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .align(Alignment.TopCenter)
                .statusBarsPadding()
                .padding(top = 66.dp)
                .zIndex(30f)
        ) {
            val isSmsProcessing = uiState.isProcessing && uiState.inputSource == "sms" && uiState.recognizedText.isEmpty()
            // Shown for any recognised text, pending parse, transcription or processing, except
            // the SMS-only processing case, which the top bar shows instead.
            val showResultBubble = (uiState.recognizedText.isNotEmpty() || uiState.parseResponse != null ||
                uiState.isTranscribing || uiState.isProcessing) && !isSmsProcessing
            AnimatedVisibility(
                visible = showResultBubble,
                enter = slideInVertically(tween(200, easing = FastOutSlowInEasing), NegateIntFunction) + fadeIn(tween(200)),
                exit = fadeOut(tween(180, easing = FastOutLinearInEasing))
            ) {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .wrapContentHeight()
                        .padding(horizontal = 16.dp, vertical = 8.dp)
                        .shadow(
                            elevation = 12.dp,
                            ambientColor = Color(0x08000000),
                            spotColor = Color(0x1A000000)
                        )
                        .then(Modifier)
                        .background(Color.White, RoundedCornerShape(16.dp))
                        .padding(horizontal = 20.dp, vertical = 14.dp)
                ) {
                    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        // The bottom alignment keeps the blinking cursor on the last line of
                        // wrapped text.
                        if (uiState.recognizedText.isNotEmpty()) {
                            Row(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .wrapContentHeight(),
                                verticalAlignment = Alignment.Bottom
                            ) {
                                Text(
                                    text = uiState.recognizedText,
                                    modifier = Modifier.wrapContentWidth(),
                                    color = Color.Black.copy(alpha = 0.9f),
                                    fontSize = 15.sp,
                                    fontWeight = FontWeight.Medium,
                                    lineHeight = 22.sp
                                )
                                BlinkingCursor()
                            }
                        }
                        // The spinner row appears only while a non-SMS input is processing, not
                        // yet parsed, and without recognised text.
                        if (uiState.isProcessing && !uiState.isParsed && uiState.recognizedText.isEmpty() &&
                            uiState.inputSource != "sms"
                        ) {
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                // The transition exists only while this row is composed, so the
                                // rotation starts again from 0 each time the row appears.
                                val rotation = rememberInfiniteTransition(label = "polling_star_rotation").animateFloat(
                                    initialValue = 0f,
                                    targetValue = 360f,
                                    animationSpec = infiniteRepeatable(
                                        tween(2000, easing = LinearEasing),
                                        RepeatMode.Restart
                                    ),
                                    label = "rotation"
                                )
                                Image(
                                    painter = painterResource(R.drawable.ic_polling_star),
                                    contentDescription = null,
                                    modifier = Modifier
                                        .size(16.dp)
                                        .graphicsLayer(RotationLayerBlock(rotation))
                                )
                                Spacer(modifier = Modifier.width(6.dp))
                                Text(
                                    text = "记录中",
                                    color = colorResource(R.color.primary).copy(alpha = 0.9f),
                                    fontSize = 14.sp,
                                    fontWeight = FontWeight.Medium
                                )
                            }
                        }
                        val response = uiState.parseResponse
                        if (response != null) {
                            // The parsed title appears only once recognizedText is empty; while
                            // text is present, the text line takes its place.
                            if (uiState.recognizedText.isEmpty()) {
                                // Only the first parsed event is shown, and a response with no
                                // events shows nothing here.
                                val event = response.events.firstOrNull()
                                if (event != null) {
                                    Text(
                                        text = "✓ " + event.title,
                                        color = colorResource(R.color.primary).copy(alpha = 0.8f),
                                        fontSize = 14.sp,
                                        fontWeight = FontWeight.Medium,
                                        maxLines = 1
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }

        // imePadding lifts the bottom area above the keyboard. Its zIndex rises to 30 while
        // recording, so the voice button stays above the scrim at 25.
        Box(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .fillMaxWidth()
                .imePadding()
                .zIndex(if (uiState.isRecording) 30f else 1f)
        ) {
            // The chip is shifted 20 dp to the right, past the end edge. Its 20 dp end padding,
            // against 12 dp at the start, keeps the text inside the visible part.
            AnimatedVisibility(
                visible = showBackToToday,
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .offset(x = 20.dp)
                    .padding(bottom = 120.dp),
                enter = fadeIn() + slideInVertically(),
                exit = fadeOut() + slideOutVertically()
            ) {
                val backgroundColor = Color(0xFFF0F0F0)
                val textColor = Color(0xFF666666)
                Box(
                    modifier = Modifier
                        .background(backgroundColor, RoundedCornerShape(20.dp))
                        .clip(RoundedCornerShape(20.dp))
                        .clickable(onClick = LaunchScrollToNextItem(coroutineScope, listState, todayItemIndexState))
                        .padding(start = 12.dp, top = 8.dp, end = 20.dp, bottom = 8.dp)
                ) {
                    Row(
                        horizontalArrangement = Arrangement.Center,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Image(
                            painter = painterResource(R.drawable.ic_back_to_today),
                            contentDescription = null,
                            modifier = Modifier.size(16.dp)
                        )
                        Spacer(modifier = Modifier.width(4.dp))
                        Text(
                            text = "回到今日 ",
                            color = textColor,
                            fontSize = 13.sp,
                            fontWeight = FontWeight.Medium
                        )
                    }
                }
            }

            // Fades list content towards near-white behind the input row, only when not recording.
            if (!uiState.isRecording) {
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(72.dp)
                        .align(Alignment.BottomCenter)
                        .clickable(enabled = false) {}
                ) {
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(72.dp)
                            .background(
                                Brush.verticalGradient(
                                    listOf(Color.Transparent, Color.White.copy(alpha = 0.95f))
                                )
                            )
                    )
                }
            }

            // The hint changes colour when releasing would cancel instead of send.
            if (uiState.isRecording) {
                Box(
                    modifier = Modifier
                        .align(Alignment.BottomCenter)
                        .padding(bottom = 100.dp)
                        .background(Color.White.copy(alpha = 0.95f), RoundedCornerShape(8.dp))
                        .padding(horizontal = 16.dp, vertical = 8.dp)
                ) {
                    Text(
                        text = "松开发送 上滑取消",
                        color = if (!willSendVoice) Color(0xFFE57373) else Color.Gray.copy(alpha = 0.8f),
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Medium
                    )
                }
            }

            Box(
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .padding(start = 16.dp, end = 16.dp, bottom = 16.dp)
                    .background(Color.Transparent)
            ) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .heightIn(min = 48.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Bottom
                ) {
                    // The mode toggle exists only outside recording. While recording, the voice
                    // button takes the whole row width.
                    if (!uiState.isRecording) {
                        Box(
                            modifier = Modifier
                                .padding(bottom = 4.dp)
                                .size(41.dp)
                                .shadow(
                                    elevation = 2.dp,
                                    shape = CircleShape,
                                    ambientColor = colorResource(R.color.primary),
                                    spotColor = colorResource(R.color.primary)
                                )
                                .clip(CircleShape)
                                .background(colorResource(R.color.primary))
                                .clickable {
                                    // Flipping this local state also reaches the caller through
                                    // the onInputModeChanged effect.
                                    isTextInputMode = !isTextInputMode
                                    LogUtils.d("EventListScreen", "Input mode toggled: isTextInputMode = $isTextInputMode")
                                },
                            contentAlignment = Alignment.Center
                        ) {
                            // The icon shows the mode the tap switches to, which is the voice icon
                            // while in text mode.
                            Image(
                                painter = painterResource(if (isTextInputMode) R.drawable.ic_voice else R.drawable.ic_keyboard),
                                contentDescription = if (isTextInputMode) "切换到语音" else "切换到键盘",
                                modifier = Modifier.size(24.dp),
                                colorFilter = ColorFilter.tint(Color.White)
                            )
                        }
                        Spacer(modifier = Modifier.width(12.dp))
                    }

                    // Used for haptic feedback on voice button presses, releases and cancels.
                    val inputView = LocalView.current
                    val primaryColor = colorResource(R.color.primary)
                    // The selection colours are rebuilt only when the primary colour changes.
                    val textSelectionColors = remember(primaryColor) {
                        TextSelectionColors(primaryColor, primaryColor.copy(alpha = 0.2f))
                    }
                    // A fixed 320 dp field that grows up to 140 dp tall. The draft lives in the
                    // view model, so switching modes does not clear it.
                    if (isTextInputMode) {
                        Box(
                            modifier = Modifier
                                .width(320.dp)
                                .heightIn(min = 48.dp, max = 140.dp)
                                .shadow(
                                    elevation = 20.dp,
                                    shape = RoundedCornerShape(16.dp),
                                    ambientColor = Color(0x0DFF5777),
                                    spotColor = Color(0x0DFF5777)
                                )
                                .shadow(
                                    elevation = 10.dp,
                                    shape = RoundedCornerShape(16.dp),
                                    ambientColor = Color(0x1AFF5777),
                                    spotColor = Color(0x1AFF5777)
                                )
                                .border(2.dp, primaryColor, RoundedCornerShape(16.dp))
                                .background(Color.White, RoundedCornerShape(16.dp))
                        ) {
                            CompositionLocalProvider(LocalTextSelectionColors provides textSelectionColors) {
                                // Edits go to ManualInputChangedHandler, and the shown value
                                // always comes back from manualInputDraft. The 51 dp end padding
                                // while a draft exists leaves room for the 39 dp send button plus
                                // its 6 dp inset and a 6 dp gap.
                                BasicTextField(
                                    value = manualInputDraft,
                                    onValueChange = ManualInputChangedHandler(viewModel),
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .defaultMinSize(minHeight = 20.dp)
                                        .padding(
                                            start = 12.dp,
                                            top = 14.dp,
                                            end = if (manualInputDraft.isNotEmpty()) 51.dp else 12.dp,
                                            bottom = 14.dp
                                        ),
                                    textStyle = LocalTextStyle.current.copy(
                                        color = Color.Black,
                                        fontSize = 16.sp,
                                        lineHeight = 22.sp
                                    ),
                                    singleLine = false,
                                    maxLines = 5,
                                    cursorBrush = SolidColor(primaryColor),
                                    decorationBox = { PlaceholderTextFieldDecorator(viewModel.manualInputDraft.collectAsState())(it) }
                                )
                            }
                            // The send button appears only for a non-empty draft and passes the
                            // current draft to parseText.
                            if (manualInputDraft.isNotEmpty()) {
                                Box(
                                    modifier = Modifier
                                        .align(Alignment.BottomEnd)
                                        .padding(end = 6.dp, bottom = 6.dp)
                                        .height(38.dp)
                                        .width(39.dp)
                                        .background(primaryColor, RoundedCornerShape(16.dp))
                                        .clickable { viewModel.parseText(manualInputDraft) },
                                    contentAlignment = Alignment.Center
                                ) {
                                    Image(
                                        painter = painterResource(R.drawable.ic_send),
                                        contentDescription = "发送",
                                        modifier = Modifier.size(28.dp),
                                        colorFilter = ColorFilter.tint(Color.White)
                                    )
                                }
                            }
                        }
                    } else {
                        // The weight lets the voice button take whatever width the toggle button
                        // leaves.
                        Box(modifier = Modifier.weight(1f)) {
                            Box(
                                modifier = Modifier
                                    .height(51.dp)
                                    .align(Alignment.Center)
                                    .then(
                                        if (uiState.isRecording) Modifier.fillMaxWidth()
                                        else Modifier.width(320.dp)
                                    )
                                    .shadow(
                                        elevation = if (uiState.isRecording) 30.dp else 20.dp,
                                        shape = RoundedCornerShape(16.dp),
                                        ambientColor = if (uiState.isRecording) Color(0x1AFF5777) else Color(0x0DFF5777),
                                        spotColor = if (uiState.isRecording) Color(0x1AFF5777) else Color(0x0DFF5777)
                                    )
                                    .shadow(
                                        elevation = 10.dp,
                                        shape = RoundedCornerShape(16.dp),
                                        ambientColor = Color(0x1AFF5777),
                                        spotColor = Color(0x1AFF5777)
                                    )
                                    .border(
                                        2.dp,
                                        if (uiState.isRecording && !willSendVoice) Color(0xFF5C5C5C) else primaryColor,
                                        RoundedCornerShape(16.dp)
                                    )
                                    .background(
                                        if (uiState.isRecording) {
                                            if (!willSendVoice) Color(0xFF5C5C5C) else primaryColor
                                        } else {
                                            Color.White
                                        },
                                        RoundedCornerShape(16.dp)
                                    )
                                    .pointerInteropFilter { event ->
                                        when (event.action) {
                                            // Returning true for DOWN claims the gesture, so MOVE,
                                            // UP and CANCEL are delivered here. Without permission
                                            // the press only requests it, and no recording starts.
                                            MotionEvent.ACTION_DOWN -> {
                                                LogUtils.d("EventListScreen", "Voice button pressed")
                                                inputView.performHapticFeedback(HapticFeedbackConstants.CONFIRM, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING)
                                                if (audioPermissionState.status.isGranted) {
                                                    // Reset before each recording, so an earlier cancel
                                                    // does not carry over.
                                                    willSendVoice = true
                                                    viewModel.startVoiceRecording()
                                                } else {
                                                    audioPermissionState.launchPermissionRequest()
                                                }
                                                true
                                            }
                                            MotionEvent.ACTION_UP -> {
                                                LogUtils.d("EventListScreen", "Voice button released")
                                                inputView.performHapticFeedback(HapticFeedbackConstants.CONFIRM, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING)
                                                // uiState is read when the event arrives. A release
                                                // before the view model reports recording sends
                                                // nothing and cancels nothing.
                                                if (uiState.isRecording) {
                                                    if (willSendVoice) {
                                                        viewModel.stopVoiceRecording()
                                                    } else {
                                                        viewModel.cancelVoiceRecordingByGesture()
                                                    }
                                                }
                                                true
                                            }
                                            MotionEvent.ACTION_MOVE -> {
                                                // 上滑超过阈值时取消发送
                                                if (uiState.isRecording) {
                                                    // event.y is measured in pixels from the button's
                                                    // top. Sending stays on until the finger goes more
                                                    // than 100 px above the button, and moving back
                                                    // below that turns it on again.
                                                    willSendVoice = event.y > -100f
                                                }
                                                true
                                            }
                                            MotionEvent.ACTION_CANCEL -> {
                                                LogUtils.d("EventListScreen", "Voice button cancelled")
                                                inputView.performHapticFeedback(HapticFeedbackConstants.CONFIRM, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING)
                                                if (uiState.isRecording) {
                                                    // A system cancel always discards the recording,
                                                    // whatever willSendVoice holds.
                                                    viewModel.cancelVoiceRecordingByGesture()
                                                }
                                                true
                                            }
                                            else -> false
                                        }
                                    },
                                contentAlignment = Alignment.Center
                            ) {
                                if (uiState.isRecording) {
                                    // The volume is clamped to 0 to 120 and scaled to 0 to 1; for
                                    // example, 60 gives 0.5.
                                    val normalizedVolume = uiState.volumeLevel.coerceAtLeast(0f).coerceAtMost(120f) / 120f
                                    val barWidth = 5.dp
                                    val barSpacing = 4.dp
                                    val barCount = 15
                                    // Fifteen bar heights as fractions of the row height, all
                                    // starting at 0.3. They persist across volume changes while
                                    // recording is shown.
                                    val barHeights = remember { mutableStateListOf(*Array(barCount) { 0.3f }) }
                                    // 按音量随机刷新声波条高度
                                    LaunchedEffect(normalizedVolume) {
                                        // The loop restarts whenever the normalised volume
                                        // changes, and stops when recording ends and this branch
                                        // leaves composition.
                                        while (true) {
                                            val amplitude = normalizedVolume * 0.8f + 0.1f
                                            val baseline = normalizedVolume * 0.3f + 0.2f
                                            for (i in 0 until barCount) {
                                                // At volume 0.5 the amplitude is 0.5, the baseline
                                                // 0.35 and the change chance 0.6. A changed bar gets
                                                // the baseline ± amplitude, clamped to 0.1 to 0.95.
                                                val changeChance = normalizedVolume * 0.6f + 0.3f
                                                if (Random.nextFloat() < changeChance) {
                                                    val height = (Random.nextFloat() - 0.5f) * 2f * amplitude + baseline
                                                    barHeights[i] = height.coerceIn(0.1f, 0.95f)
                                                } else {
                                                    // An unchanged bar eases 20% of the way toward the
                                                    // baseline.
                                                    barHeights[i] = barHeights[i] * 0.8f + baseline * 0.2f
                                                }
                                            }
                                            // The refresh period is 200 ms when nearly silent and
                                            // 80 + 100 × (1 − volume) ms otherwise: 130 ms at 0.5
                                            // and 80 ms at full volume.
                                            delay(
                                                if (normalizedVolume < 0.1f) 200L
                                                else (80 + 100 * (1f - normalizedVolume)).toLong()
                                            )
                                        }
                                    }
                                    Row(
                                        modifier = Modifier
                                            .align(Alignment.Center)
                                            .fillMaxHeight()
                                            .padding(vertical = 12.dp),
                                        horizontalArrangement = Arrangement.spacedBy(barSpacing),
                                        verticalAlignment = Alignment.CenterVertically
                                    ) {
                                        for (i in 0 until barCount) {
                                            // Each bar springs toward its new target, which
                                            // smooths the random jumps.
                                            val animatedHeight by animateFloatAsState(
                                                targetValue = barHeights[i],
                                                animationSpec = spring(dampingRatio = 0.6f, stiffness = 400f),
                                                label = "height_$i"
                                            )
                                            Box(
                                                modifier = Modifier
                                                    .width(barWidth)
                                                    .fillMaxHeight(animatedHeight)
                                                    .clip(RoundedCornerShape(50))
                                                    .background(Color.White.copy(alpha = 0.9f))
                                            )
                                        }
                                    }
                                } else {
                                    Row(
                                        horizontalArrangement = Arrangement.Center,
                                        verticalAlignment = Alignment.CenterVertically
                                    ) {
                                        // When the icon failed to load it is left out, but the 8
                                        // dp spacer still comes before the text.
                                        if (audioIcon != null) {
                                            Image(
                                                bitmap = audioIcon,
                                                contentDescription = "Audio Icon",
                                                modifier = Modifier.size(20.dp),
                                                colorFilter = ColorFilter.tint(primaryColor)
                                            )
                                        }
                                        Spacer(modifier = Modifier.width(8.dp))
                                        // The label asks for a tap to grant permission until audio
                                        // permission is granted, since a press without it only
                                        // requests permission.
                                        Text(
                                            text = if (!audioPermissionState.status.isGranted) "点击授权录音" else "按住说话",
                                            color = primaryColor,
                                            fontSize = 16.sp,
                                            fontWeight = FontWeight.Bold
                                        )
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    // The dialogs are placed after the Box, at the end of the screen's content.
    if (showSmsAnalysisDialog) {
        LogUtils.d("EventListScreen", "Showing SMS analysis dialog")
        // Dismissing clears the analysis results. Adding ignores the list it receives, clears the
        // results and reloads events.
        SmsAnalysisDialog(
            aiHelperViewModel,
            aiHelperState,
            {
                showSmsAnalysisDialog = false
                aiHelperViewModel.clearResults()
            },
            { _ ->
                showSmsAnalysisDialog = false
                aiHelperViewModel.clearResults()
                viewModel.loadEvents()
            }
        )
    }

    if (showSmsBatchDialog) {
        // Confirm enables the helper and starts batch processing at once when READ_SMS is already
        // granted. Otherwise the launcher asks, and its callback does the same on a grant.
        DefaultSmsDialog(
            {
                showSmsBatchDialog = false
                LogUtils.d("EventListScreen", "User confirmed SMS batch processing")
                if (smsPermissionState.status.isGranted) {
                    LogUtils.d("EventListScreen", "SMS permission granted, starting batch processing")
                    viewModel.setAiSmsHelperEnabled(true)
                    viewModel.processBatchSms()
                } else {
                    LogUtils.d("EventListScreen", "SMS permission not granted, requesting permission")
                    smsPermissionLauncher.launch(Manifest.permission.READ_SMS)
                }
            },
            {
                showSmsBatchDialog = false
                LogUtils.d("EventListScreen", "User dismissed default SMS dialog")
            }
        )
    }
}

/**
 * One card of the list: swipe to complete or delete, tap to open its detail in the current input
 * mode. The new event is outlined until its highlight is cleared.
 */
@Composable
private fun LazyItemScope.EventCard(
    event: Event,
    messageCache: MessageCache,
    viewModel: EventViewModel,
    onShowEventDetail: (String, Boolean) -> Unit,
    textInputMode: MutableState<Boolean>
) {
    // Compares the highlight id from the current uiState with this card's id. A match draws a 2 dp
    // primary-colour outline with 16 dp corners around the card.
    val highlighted = viewModel.uiState.collectAsState().value.newEventHighlight == event.id
    Box(if (highlighted) Modifier.border(2.dp, colorResource(R.color.primary), RoundedCornerShape(16.dp)) else Modifier) {
        // The single event is wrapped in a one-element list, and EventListItems renders its item
        // 0.
        with(EventListItems(listOf(event), messageCache, viewModel, onShowEventDetail, textInputMode)) { eventItem(0) }
    }
}

/**
 * Confirmation dialog for the SMS helper. The two buttons call onConfirm and onDismiss, and a tap
 * outside or back also calls onDismiss, the same as cancel.
 */
@Composable
private fun DefaultSmsDialog(onConfirm: () -> Unit, onDismiss: () -> Unit) {
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("开启 AI短信帮记?") },
        text = { Text("开启后会读取最近的短信，由 AI 识别其中的事务并记到列表里。") },
        confirmButton = { TextButton(onClick = onConfirm) { Text("开启") } },
        dismissButton = { TextButton(onClick = onDismiss) { Text("取消") } }
    )
}

/** Analyses the recent SMS once it opens; "添加" hands the found events on, "重新分析" forces a rerun. */
@Composable
private fun SmsAnalysisDialog(
    aiHelperViewModel: AiHelperViewModel,
    state: AiUiState,
    onDismiss: () -> Unit,
    onEventsAdded: (List<Event>) -> Unit
) {
    // Keyed on Unit, so the analysis starts once each time the dialog enters composition.
    LaunchedEffect(Unit) { aiHelperViewModel.analyzeRecentSms() }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("AI 短信分析") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // isAnalyzing is checked first, so it wins when both it and isLoading are set.
                if (state.isAnalyzing) {
                    Text("正在分析 ${state.smsCount} 条短信...")
                } else if (state.isLoading) {
                    Text("正在读取短信...")
                } else {
                    state.events.forEach { Text("✓ " + it.title) }
                }
                // An error message is shown under whichever status line or result list is active.
                state.errorMessage?.let { Text(it, color = Color.Gray, fontSize = 13.sp) }
            }
        },
        confirmButton = {
            if (state.events.isNotEmpty()) {
                TextButton(onClick = { onEventsAdded(state.events) }) { Text("添加") }
            } else {
                // Without results, the confirm slot reruns the analysis with true and is disabled
                // while loading.
                TextButton(onClick = { aiHelperViewModel.analyzeRecentSms(true) }, enabled = !state.isLoading) { Text("重新分析") }
            }
        },
        dismissButton = {
            TextButton(onClick = {
                if (state.needsPermission) aiHelperViewModel.dismissPermissionDialog()
                onDismiss()
            }) { Text("关闭") }
        }
    )
}

// Small helpers that read, write and forward the values held in Compose state objects, plus a few
// composable wrappers.
fun setFlagState2(state: MutableState<Boolean>, value: Boolean) {
    // Forwards to writeBooleanChecked, which assigns state.value.
    writeBooleanChecked(state, value)
}

fun getBooleanState2(state: MutableState<Boolean>): Boolean {
    return state.value
}

/**
 * Reads through readFloatState, which returns state.value.
 */
fun getFloatStateValue(state: MutableState<Float>): Float {
    return readFloatState(state)
}

fun assignBooleanState(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

/**
 * Writes through writeFloatState, which assigns state.value.
 */
fun assignFloatState(state: MutableState<Float>, value: Float) {
    writeFloatState(state, value)
}

fun readBooleanFlag(state: MutableState<Boolean>): Boolean {
    return state.value
}

/**
 * Writes through writeBooleanValue, which assigns state.value.
 */
fun writeBooleanFlag(state: MutableState<Boolean>, value: Boolean) {
    writeBooleanValue(state, value)
}

fun storeBooleanFlag(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

/**
 * Writes through updateBooleanValue, which assigns state.value.
 */
fun putBooleanFlag(state: MutableState<Boolean>, value: Boolean) {
    updateBooleanValue(state, value)
}

fun readIntState(state: MutableState<Int>): Int {
    return state.value
}

/**
 * Reads through floatValueOf, which returns state.value.
 */
fun getFloatReadState(state: State<Float>): Float {
    return floatValueOf(state)
}

fun setIntState(state: MutableState<Int>, value: Int) {
    state.value = value
}

/**
 * Reads through currentFloatValue, which returns state.value.
 */
fun getFloatReadValue(state: State<Float>): Float {
    return currentFloatValue(state)
}

fun readBooleanToggle(state: MutableState<Boolean>): Boolean {
    return state.value
}

/**
 * Returns the held value, true or false, through getBooleanState2.
 */
fun isStateTrue(state: MutableState<Boolean>): Boolean {
    return getBooleanState2(state)
}

fun writeBooleanToggle(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

/**
 * Writes whatever value is passed, false included.
 */
fun setStateTrue(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

fun readBooleanEnabled(state: MutableState<Boolean>): Boolean {
    return state.value
}

fun isStateEnabled(state: MutableState<Boolean>): Boolean {
    return state.value
}

fun writeBooleanEnabled(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

/**
 * Two hops: setFlagState2, then writeBooleanChecked, which assigns state.value.
 */
fun setStateEnabled(state: MutableState<Boolean>, value: Boolean) {
    setFlagState2(state, value)
}

fun readBooleanVisible(state: MutableState<Boolean>): Boolean {
    return state.value
}

fun getStringState(state: State<String>): String {
    return state.value
}

fun writeBooleanVisible(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

fun isStateVisible(state: MutableState<Boolean>): Boolean {
    return state.value
}

fun getJobState(state: MutableState<Job?>): Job? {
    return state.value
}

fun setStateVisible(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

fun setJobState(state: MutableState<Job?>, job: Job?) {
    state.value = job
}

fun readUiState(state: State<EventUiState>): EventUiState {
    return state.value
}

fun readBooleanChecked(state: MutableState<Boolean>): Boolean {
    return state.value
}

fun getIntReadState(state: State<Int>): Int {
    return state.value
}

fun writeBooleanChecked(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

fun getFloatReadAlt(state: State<Float>): Float {
    return state.value
}

fun readFloatState(state: MutableState<Float>): Float {
    return state.value
}

/**
 * Public wrapper that exposes the private overlay to callers outside this file.
 */
@Composable
fun callNotificationGuideEntryOverlay(modifier: Modifier, onClose: () -> Unit, onClick: () -> Unit) {
    NotificationGuideEntryOverlay(modifier, onClose, onClick)
}

fun writeFloatState(state: MutableState<Float>, value: Float) {
    state.value = value
}

/**
 * Public wrapper over the private TopBar. Unlike TopBar, it takes non-null avatarUrl and userId,
 * and passes every argument through by position.
 */
@Composable
fun callTopBar(
    onMenuClick: () -> Unit,
    onAvatarClick: () -> Unit,
    onTitleClick: () -> Unit,
    avatarUrl: String,
    userId: String,
    showSimpleTitle: Boolean,
    showAiHelper: Boolean
) {
    TopBar(onMenuClick, onAvatarClick, onTitleClick, avatarUrl, userId, showSimpleTitle, showAiHelper)
}

fun readBooleanValue(state: MutableState<Boolean>): Boolean {
    return state.value
}

/**
 * Public wrapper over the private TopBarTitle, with arguments in the same order.
 */
@Composable
fun callTopBarTitle(showSimpleTitle: Boolean, showAiHelper: Boolean, onAiHelperClick: () -> Unit) {
    TopBarTitle(showSimpleTitle, showAiHelper, onAiHelperClick)
}

fun writeBooleanValue(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

fun updateBooleanValue(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

fun floatValueOf(state: State<Float>): Float {
    return state.value
}

fun currentFloatValue(state: State<Float>): Float {
    return state.value
}
