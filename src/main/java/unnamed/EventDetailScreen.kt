/*
 * Renders the detail screen of one event: a scrolling list with the event header, its advice card
 * and the chat history, above a bottom bar that sends chat messages either typed or held-to-talk
 * by voice. All data comes from the ViewModel's uiState, which the composable reads and never
 * changes itself; user actions such as load, page, send, record, cancel and edit toggle are
 * forwarded to the ViewModel. Local Compose state holds only UI choices: text versus voice input,
 * the open menu, whether the source is shown, and whether releasing the voice box will send.
 * Effects keyed on state fields load the event and call initializeAsr once the microphone
 * permission is granted. They also show error toasts, scroll to the latest message, page older
 * history and dim the status bar while recording.
 */
package unnamed

import android.Manifest
import android.app.Activity
import android.view.MotionEvent
import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.MoreHoriz
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.compositeOver
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.input.pointer.pointerInteropFilter
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.zIndex
import androidx.core.view.WindowInsetsControllerCompat
import androidx.hilt.navigation.compose.hiltViewModel
import com.google.accompanist.permissions.ExperimentalPermissionsApi
import com.google.accompanist.permissions.isGranted
import com.google.accompanist.permissions.rememberPermissionState
import com.renteto.app.R
import com.renteto.app.data.cache.MessageCache
import com.renteto.app.data.models.Event
import com.renteto.app.ui.screens.event.EventDetailViewModel
import kotlinx.coroutines.launch
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@OptIn(ExperimentalComposeUiApi::class, ExperimentalPermissionsApi::class)
@Composable
fun EventDetailScreen(
    eventId: String,
    isTextMode: Boolean,
    onListInputModeChange: (Boolean) -> Unit,
    onBack: (Boolean) -> Unit,
    viewModel: EventDetailViewModel = hiltViewModel()
) {
    // activity is null when the context is not an Activity; the status-bar dimming below is then
    // skipped.
    val context = LocalContext.current
    val activity = context as? Activity
    // The State holder is kept alongside the delegated value so that ScrollToLatestEffect can be
    // given the holder and read the state as it is when it runs, not a value captured at this
    // composition.
    val uiStateHolder = viewModel.uiState.collectAsState()
    val uiState by uiStateHolder
    val listState = rememberLazyListState()
    val coroutineScope = rememberCoroutineScope()
    val focusManager = LocalFocusManager.current
    val keyboardController = LocalSoftwareKeyboardController.current
    val primaryColor = colorResource(R.color.primary)
    // rememberSaveable keeps the chosen input mode across configuration changes; isTextMode only
    // seeds it, so a later change of that parameter does not reset what the user picked.
    val isTextInputMode = rememberSaveable { mutableStateOf(isTextMode) }
    // menuExpanded and showSource use plain remember, so unlike the input mode they reset on
    // configuration change.
    val menuExpanded = remember { mutableStateOf(false) }
    val showSource = remember { mutableStateOf(false) }
    val willSend = remember { TrueStateFactory() }
    val audioPermissionState = rememberPermissionState(Manifest.permission.RECORD_AUDIO)

    // Reloads only when eventId changes, not on every recomposition.
    LaunchedEffect(eventId) { viewModel.loadEventDetail(eventId) }
    // Keyed on the permission flag: initializeAsr runs at first composition if permission is
    // already granted, and again when a denied permission turns granted; a change to denied runs
    // the effect but calls nothing.
    LaunchedEffect(audioPermissionState.status.isGranted) {
        if (audioPermissionState.status.isGranted) {
            viewModel.initializeAsr()
        }
    }
    // Keyed on the error text, so the toast fires once per change of that value; the same text set
    // twice with no change in between shows only one toast.
    LaunchedEffect(uiState.error) {
        uiState.error?.let { message ->
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
            viewModel.clearError()
        }
    }
    // Keyed on the last message, so older pages put in front do not scroll to the bottom.
    LaunchedEffect(uiState.chatHistory.lastOrNull(), uiState.isChatLoading) {
        // Skipped while event is null because the LazyColumn that listState drives is only
        // composed once the event has loaded.
        if (uiState.event != null) ScrollToLatestEffect(listState, uiStateHolder)(this)
    }
    // Index 0 is the event header, not a chat message, so atTop means the header is in view. It is
    // also true before any scrolling, so as soon as a page reports hasNext the next one is
    // requested unless the list has already moved past the header.
    val atTop by remember { derivedStateOf { listState.firstVisibleItemIndex == 0 } }
    // Also keyed on pagination and the history-loading flag, so after each page arrives the check
    // repeats while the header is still visible, paging back until hasNext is false or the user
    // scrolls down; the isLoadingHistory test stops this effect from asking again while a page is
    // in flight.
    LaunchedEffect(atTop, uiState.chatPagination, uiState.isLoadingHistory) {
        if (atTop && uiState.chatPagination?.hasNext == true && !uiState.isLoadingHistory) {
            viewModel.loadMoreChatHistory(eventId)
        }
    }
    // System back passes the current input mode to onBack, just as the top-bar arrow does.
    BackHandler { onBack(isTextInputMode.value) }

    // 录音时给状态栏叠加遮罩颜色，结束后由 StatusBarColorRestoreEffect 恢复
    val originalStatusBarColor = remember(activity) { mutableStateOf<Int?>(null) }
    DisposableEffect(activity, uiState.isRecording) {
        val window = activity?.window
        if (window != null && uiState.isRecording) {
            // Saved only while empty, so a second recording, or a re-run of this effect while the
            // bar is already dimmed, does not store the dimmed colour as the original.
            if (originalStatusBarColor.value == null) {
                originalStatusBarColor.value = window.statusBarColor
            }
            // Half-transparent black laid over the background colour gives an opaque colour
            // matching the 50% black overlay drawn over the list below, so bar and list darken
            // together.
            window.statusBarColor = Color.Black.copy(alpha = 0.5f).compositeOver(AppDesignSystem.backgroundColor).toArgb()
            // false asks for light status-bar icons, which stay readable on the darkened bar.
            WindowInsetsControllerCompat(window, window.decorView).isAppearanceLightStatusBars = false
        }
        StatusBarColorRestoreEffect(activity, originalStatusBarColor)
    }

    AppDesignSystem.GradientBackgroundScreen {
        Column(modifier = Modifier.fillMaxSize().imePadding()) {
            AppDesignSystem.AppTopBar {
                Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                    IconButton(onClick = { onBack(isTextInputMode.value) }) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "返回")
                    }
                    Text(
                        text = "事务详情",
                        modifier = Modifier.weight(1f),
                        fontSize = 17.sp,
                        fontWeight = FontWeight.Medium,
                        textAlign = TextAlign.Center
                    )
                    Box {
                        // The more button and the menu's dismiss request both act on menuExpanded,
                        // which drives the menu's expanded flag; the menu content is handed a
                        // ToggleStateAction over showSource, the flag passed on to the advice
                        // item.
                        IconButton(onClick = ShowMenuAction(menuExpanded)::invoke) {
                            Icon(Icons.Filled.MoreHoriz, contentDescription = "更多")
                        }
                        DropdownMenu(expanded = menuExpanded.value, onDismissRequest = HideMenuAction(menuExpanded)::invoke) {
                            ToggleSourceMenuContent(menuExpanded, ToggleStateAction(showSource)::invoke, 0, showSource.value)(this)
                        }
                    }
                }
            }

            // weight(1f) gives the list all height left between the top bar and the input area;
            // with imePadding on the parent column, an open keyboard shrinks this box instead of
            // covering the input.
            Box(modifier = Modifier.weight(1f).fillMaxWidth()) {
                val event = uiState.event
                if (event != null) {
                    LazyColumn(
                        state = listState,
                        modifier = Modifier
                            .fillMaxSize()
                            .pointerInput(Unit) { AwaitTapGestures(focusManager, keyboardController, isTextInputMode)(this) },
                        verticalArrangement = Arrangement.spacedBy(12.dp)
                    ) {
                        item { EventHeaderContent.EventHeaderInvoker(event)(this) }
                        // The chat items after this one are keyed by distance from the end: with 3
                        // messages, indices 0..2 get keys 3, 2, 1; after 2 older ones are put in
                        // front, indices 0..4 get keys 5 down to 1, and the newest message keeps
                        // key 1.
                        item { EventItemContent.EventItemInvoker(event, eventId, showSource)(this) }
                        // Keyed by distance from the end, so older pages put in front keep the view in place.
                        items(uiState.chatHistory.size, key = { uiState.chatHistory.size - it }) { index ->
                            ChatBubble(uiState.chatHistory[index]) { viewModel.sendChatMessage(eventId, it) }
                        }
                        // The thinking row sits after the last message; the scroll effect above
                        // also runs when isChatLoading changes, so it reacts when this row appears
                        // or goes.
                        if (uiState.isChatLoading) {
                            item {
                                Row(modifier = Modifier.padding(horizontal = 16.dp), verticalAlignment = Alignment.CenterVertically) {
                                    CircularProgressIndicator(modifier = Modifier.size(14.dp), color = primaryColor, strokeWidth = 2.dp)
                                    Spacer(modifier = Modifier.width(8.dp))
                                    Text(text = "Orin 正在思考…", color = Color.Gray, fontSize = 14.sp)
                                }
                            }
                        }
                    }
                } else if (uiState.isLoading) {
                    CircularProgressIndicator(modifier = Modifier.align(Alignment.Center), color = primaryColor)
                }
                // Same 50% black as the status-bar colour; zIndex 1 draws it above the list inside
                // this Box.
                if (uiState.isRecording) {
                    Box(modifier = Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.5f)).zIndex(1f))
                }
            }

            Column(
                modifier = Modifier.fillMaxWidth().padding(start = 16.dp, end = 16.dp, bottom = 16.dp, top = 8.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // While recording, the edit chip is replaced by the live transcript (only if
                // non-empty) and the release or slide-up hint.
                if (uiState.isRecording) {
                    if (uiState.voiceTranscribedText.isNotEmpty()) {
                        Text(text = uiState.voiceTranscribedText, color = Color.Black, fontSize = 15.sp, modifier = Modifier.padding(bottom = 8.dp))
                    }
                    // The hint turns red once an upward slide has cleared willSend, meaning a
                    // release will cancel.
                    Text(
                        text = "松开发送 上滑取消",
                        color = if (!willSend.value) Color(0xFFE57373) else Color.Gray,
                        fontSize = 14.sp,
                        modifier = Modifier.padding(bottom = 8.dp)
                    )
                } else {
                    // Colours invert while editing, and a click calls toggleEditingEvent. The
                    // padding after clickable lies inside the tappable, bordered chip, while the
                    // bottom padding before background stays outside it.
                    Text(
                        text = if (uiState.isEditingEvent) "完成修改" else "修改事务",
                        color = if (uiState.isEditingEvent) Color.White else primaryColor,
                        fontSize = 13.sp,
                        modifier = Modifier
                            .align(Alignment.Start)
                            .padding(bottom = 8.dp)
                            .background(if (uiState.isEditingEvent) primaryColor else Color.White, RoundedCornerShape(12.dp))
                            .border(1.dp, primaryColor, RoundedCornerShape(12.dp))
                            .clickable { viewModel.toggleEditingEvent() }
                            .padding(horizontal = 12.dp, vertical = 4.dp)
                    )
                }
                Row(modifier = Modifier.fillMaxWidth().heightIn(min = 48.dp), verticalAlignment = Alignment.CenterVertically) {
                    // Hidden while recording; the voice box, which has weight(1f), then takes the
                    // freed 41 + 12 dp of width.
                    if (!uiState.isRecording) {
                        Box(
                            modifier = Modifier
                                .size(41.dp)
                                .clip(CircleShape)
                                .background(primaryColor)
                                .clickable {
                                    // The local mode flips first, so onListInputModeChange
                                    // receives the new value.
                                    isTextInputMode.value = !isTextInputMode.value
                                    onListInputModeChange(isTextInputMode.value)
                                },
                            contentAlignment = Alignment.Center
                        ) {
                            // The icon names the mode to switch to: in text mode it is the voice
                            // icon, in voice mode the keyboard.
                            Image(
                                painter = painterResource(if (isTextInputMode.value) R.drawable.ic_voice else R.drawable.ic_keyboard),
                                contentDescription = if (isTextInputMode.value) "切换到语音" else "切换到键盘",
                                modifier = Modifier.size(24.dp),
                                colorFilter = ColorFilter.tint(Color.White)
                            )
                        }
                        Spacer(modifier = Modifier.width(12.dp))
                    }
                    if (isTextInputMode.value) {
                        Row(
                            modifier = Modifier
                                .weight(1f)
                                .border(2.dp, primaryColor, RoundedCornerShape(16.dp))
                                .background(Color.White, RoundedCornerShape(16.dp))
                                .padding(start = 12.dp, end = 6.dp, top = 6.dp, bottom = 6.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            BasicTextField(
                                value = uiState.inputText,
                                onValueChange = ChatInputChangeHandler(viewModel, eventId)::onInputChanged,
                                modifier = Modifier
                                    .weight(1f)
                                    .padding(vertical = 8.dp)
                                    .onFocusChanged(FocusChangeListener { focused ->
                                        if (focused && uiState.event != null) {
                                            // On gaining focus with an event loaded, the list is
                                            // scrolled through ScrollToLatestEffect in a coroutine
                                            // from the screen's scope, since this callback cannot
                                            // suspend.
                                            coroutineScope.launch { ScrollToLatestEffect(listState, uiStateHolder)(this) }
                                        }
                                    }::invoke),
                                textStyle = TextStyle(color = Color.Black, fontSize = 16.sp),
                                maxLines = 5,
                                cursorBrush = SolidColor(primaryColor),
                                decorationBox = { innerTextField -> ChatInputDecorationBox(uiState)(innerTextField) }
                            )
                            // isNotBlank hides the send button for empty or whitespace-only input,
                            // so such text cannot be sent from here.
                            if (uiState.inputText.isNotBlank()) {
                                Box(
                                    modifier = Modifier
                                        .size(38.dp)
                                        .background(primaryColor, RoundedCornerShape(16.dp))
                                        .clickable { viewModel.sendChatMessage(eventId, uiState.inputText) },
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
                        // White when idle, primary while recording with send armed, dark grey
                        // while recording with cancel armed; the grey border also marks only the
                        // cancel case.
                        Box(
                            modifier = Modifier
                                .weight(1f)
                                .height(51.dp)
                                .background(
                                    if (!uiState.isRecording) Color.White else if (willSend.value) primaryColor else Color(0xFF5C5C5C),
                                    RoundedCornerShape(16.dp)
                                )
                                .border(2.dp, if (uiState.isRecording && !willSend.value) Color(0xFF5C5C5C) else primaryColor, RoundedCornerShape(16.dp))
                                .pointerInteropFilter { motionEvent ->
                                    // The ViewModel's state is read directly: a quick release may come before
                                    // the recording state has recomposed.
                                    val recording = viewModel.uiState.value.isRecording
                                    // Returning true for DOWN makes Android deliver the following
                                    // MOVE, UP and CANCEL of that gesture to this filter; any
                                    // other action returns false and is passed on.
                                    when (motionEvent.action) {
                                        MotionEvent.ACTION_DOWN -> {
                                            if (audioPermissionState.status.isGranted) {
                                                // willSend is set before recording starts, so each
                                                // press begins as send whatever the previous gesture
                                                // left behind.
                                                willSend.value = true
                                                viewModel.startVoiceRecording()
                                            } else {
                                                // Without permission a press only asks for it;
                                                // recording stays false, so the MOVE and UP of that
                                                // same gesture do nothing.
                                                audioPermissionState.launchPermissionRequest()
                                            }
                                        }
                                        // 上滑超过 100 px 时松开取消发送
                                        MotionEvent.ACTION_MOVE -> if (recording) willSend.value = motionEvent.y > -100f
                                        // On release, the last willSend value decides between
                                        // stopping with eventId and cancelling.
                                        MotionEvent.ACTION_UP -> if (recording) {
                                            if (willSend.value) viewModel.stopVoiceRecording(eventId) else viewModel.cancelVoiceRecordingByGesture()
                                        }
                                        // A gesture the system cancels is dropped, never sent.
                                        MotionEvent.ACTION_CANCEL -> if (recording) viewModel.cancelVoiceRecordingByGesture()
                                        else -> return@pointerInteropFilter false
                                    }
                                    true
                                },
                            contentAlignment = Alignment.Center
                        ) {
                            // Recording takes precedence; the waiting spinner shows only when not
                            // recording, and otherwise the label depends on the permission.
                            when {
                                uiState.isRecording -> {
                                    // Volume 0..120 scaled to bar heights, tallest in the middle.
                                    val level = (uiState.recordingVolume / 120f).coerceIn(0f, 1f)
                                    Row(
                                        modifier = Modifier.fillMaxHeight().padding(vertical = 12.dp),
                                        horizontalArrangement = Arrangement.spacedBy(4.dp),
                                        verticalAlignment = Alignment.CenterVertically
                                    ) {
                                        for (i in 0 until 15) {
                                            // centerWeight runs from 1 at i = 7 down to 0.125 at i
                                            // = 0 and 14. At volume 60 (level 0.5) the centre bar
                                            // fills 0.15 + 0.8 × 0.5 = 0.55 of the height and the
                                            // edge bars 0.2; at 120 or more the centre reaches
                                            // 0.95, and silence leaves every bar at 0.15.
                                            val centerWeight = 1f - kotlin.math.abs(i - 7) / 8f
                                            Box(
                                                modifier = Modifier
                                                    .width(5.dp)
                                                    .fillMaxHeight(0.15f + 0.8f * level * centerWeight)
                                                    .background(Color.White.copy(alpha = 0.9f), RoundedCornerShape(50))
                                            )
                                        }
                                    }
                                }
                                uiState.isWaitingForFinalResult ->
                                    CircularProgressIndicator(modifier = Modifier.size(20.dp), color = primaryColor, strokeWidth = 2.dp)
                                else -> Text(
                                    text = if (audioPermissionState.status.isGranted) "按住说话" else "点击授权麦克风",
                                    color = Color.Black,
                                    fontSize = 16.sp,
                                    fontWeight = FontWeight.Medium
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}

@Composable
private fun ChatBubble(message: ChatMessage, onSuggestion: (String) -> Unit) {
    // Role alone decides side and colours: user messages sit right on the primary colour, every
    // other role left on white.
    val isUser = message.role == MessageRole.USER
    val primaryColor = colorResource(R.color.primary)
    Column(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
        horizontalAlignment = if (isUser) Alignment.End else Alignment.Start
    ) {
        Text(
            text = message.content,
            color = if (isUser) Color.White else Color(0xFF333333),
            fontSize = 15.sp,
            modifier = Modifier
                .widthIn(max = 280.dp)
                .background(if (isUser) primaryColor else Color.White, RoundedCornerShape(12.dp))
                .padding(horizontal = 12.dp, vertical = 8.dp)
        )
        // Null or empty suggestions add nothing; each suggestion is a chip whose tap calls
        // onSuggestion, which the screen wires to sendChatMessage, so the suggestion text goes out
        // as a new message.
        message.suggestions?.forEach { suggestion ->
            Text(
                text = suggestion,
                color = primaryColor,
                fontSize = 14.sp,
                modifier = Modifier
                    .padding(top = 6.dp)
                    .border(1.dp, primaryColor, RoundedCornerShape(12.dp))
                    .clickable { onSuggestion(suggestion) }
                    .padding(horizontal = 12.dp, vertical = 4.dp)
            )
        }
    }
}

/**
 * Takes seconds since the epoch and multiplies by 1000 for Date's milliseconds; output uses the
 * device's default time zone and locale. A new formatter per call means no SimpleDateFormat
 * instance is shared between calls.
 */
private fun formatEventTime(seconds: Long): String =
    SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(Date(seconds * 1000))

/** Item 0 of the detail list: type, title, time range and place; the place opens map navigation. */
@Composable
internal fun showEvent(event: Event) {
    val context = LocalContext.current
    Column(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp)) {
        // The type's name is shown lower-cased; a null type gives empty text, though the line is
        // still laid out.
        Text(text = event.type?.name?.lowercase().orEmpty(), color = colorResource(R.color.primary), fontSize = 13.sp)
        Text(text = event.title, color = Color.Black, fontSize = 20.sp, fontWeight = FontWeight.Bold)
        // An end time is appended as " - " plus its formatted value; without one, only the start
        // is shown.
        Text(
            text = formatEventTime(event.timeStart) + (event.timeEnd?.let { " - " + formatEventTime(it) } ?: ""),
            color = Color(0xFF666666),
            fontSize = 14.sp
        )
        val place = event.place
        // A null or blank place leaves out both the line and its map action.
        if (!place.isNullOrBlank()) {
            Text(
                text = "📍 $place",
                color = Color(0xFF666666),
                fontSize = 14.sp,
                modifier = Modifier.clickable(onClick = OpenMapAction(context, place)::invoke)
            )
        }
    }
}

/** Item 1 of the detail list: the advices (polled until they arrive) and, when shown, the source. */
@Composable
internal fun showEventItem(event: Event, showSource: Boolean, eventId: String) {
    val context = LocalContext.current
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp)
            .background(Color.White, RoundedCornerShape(12.dp))
            .padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp)
    ) {
        val advices = event.advices
        // Null and empty advices both show the generating spinner, so the card never shows an
        // empty advice list.
        if (advices.isNullOrEmpty()) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                CircularProgressIndicator(modifier = Modifier.size(14.dp), color = colorResource(R.color.primary), strokeWidth = 2.dp)
                Spacer(modifier = Modifier.width(8.dp))
                Text(text = "正在生成建议…", color = Color.Gray, fontSize = 14.sp)
            }
        } else {
            // The brief is optional; each advice then lists its actions' labels as plain bullet
            // lines with no click handling.
            event.advicesBrief?.let { Text(text = it, color = Color(0xFF333333), fontSize = 15.sp, fontWeight = FontWeight.Medium) }
            advices.forEach { advice ->
                Text(text = advice.title, color = Color.Black, fontSize = 15.sp, fontWeight = FontWeight.Bold)
                Text(text = advice.content, color = Color(0xFF333333), fontSize = 14.sp)
                advice.actions.forEach { action -> Text(text = "· ${action.label}", color = Color(0xFF666666), fontSize = 13.sp) }
            }
        }
        if (showSource) {
            // remember sits inside the showSource branch, so the MessageCache lookup runs when the
            // source is first shown, when eventId or sourceMessageIds change, and again after
            // hiding and re-showing, since leaving the branch drops the remembered value. It runs
            // even when event.sourceContent is set, because that preference is applied only
            // afterwards.
            val cachedSource = remember(eventId, event.sourceMessageIds) {
                MessageCache(context).getMessageFromIds(event.sourceMessageIds)?.sourceContent
            }
            Text(text = "源信息", color = Color.Black, fontSize = 14.sp, fontWeight = FontWeight.Bold)
            // Prefers the event's own sourceContent, then the cached message's, then a
            // placeholder.
            Text(text = event.sourceContent ?: cachedSource ?: "暂无源信息", color = Color(0xFF666666), fontSize = 13.sp)
        }
    }
}
