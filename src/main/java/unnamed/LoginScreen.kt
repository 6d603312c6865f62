/*
 * Builds a phone-and-SMS-code login screen in Compose. It reads authViewModel.uiState and keeps
 * the form's inputs, the resend countdown and the agreement flag in remembered local state. The
 * user enters a phone number, asks the view model to send a code, then types a six-character code
 * and presses the login button. If the agreement is not ticked, the button opens
 * AgreementConfirmDialog instead, whose confirm callback is the same submitLogin action.
 * LaunchedEffect blocks turn the view-model flags codeSent, error and isLoggedIn into toasts, the
 * countdown and navigation. While shown, the screen changes the window's keyboard adjust mode, and
 * while the sheet is open it dims the status bar, restoring both on dispose.
 */
package unnamed

import com.renteto.app.R
import android.app.Activity
import android.view.WindowManager
import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.core.tween
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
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
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.text.selection.TextSelectionColors
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.compositeOver
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.view.WindowInsetsControllerCompat
import com.renteto.app.ui.auth.AuthViewModel
import kotlinx.coroutines.delay

/**
 * Draws the agreement sheet over the whole screen. A half-transparent black scrim fades in over
 * 100 ms while the sheet, pinned to the bottom edge, slides in vertically. Both animations follow
 * the same show flag, so hiding fades the scrim and slides the sheet away together.
 */
@Composable
private fun AgreementConfirmDialog(
    show: Boolean,
    onDismiss: () -> Unit,
    onConfirm: () -> Unit
) {
    AnimatedVisibility(
        visible = show,
        enter = fadeIn(animationSpec = tween(100)),
        exit = fadeOut(animationSpec = tween(100))
    ) {
        // The scrim's click handler does nothing and draws no ripple. It only consumes taps so
        // they cannot reach the login form underneath, which also means tapping outside the sheet
        // does not dismiss it.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Black.copy(alpha = 0.5f))
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null,
                    onClick = { }
                )
        ) {
            Box(
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .fillMaxWidth()
                    .wrapContentHeight()
            ) {
                // initialOffsetY and targetOffsetY receive the content's measured height, so the
                // sheet starts and ends fully below its resting place. For example, a
                // 260-pixel-tall sheet enters from +260 px and leaves to +260 px.
                AnimatedVisibility(
                    visible = show,
                    enter = slideInVertically(
                        animationSpec = tween(100),
                        initialOffsetY = { it }
                    ),
                    exit = slideOutVertically(
                        animationSpec = tween(100),
                        targetOffsetY = { it }
                    )
                ) {
                    AgreementDialogBody(
                        onDismiss = onDismiss,
                        onConfirm = onConfirm
                    )
                }
            }
        }
    }
}

// The bottom sheet asking to accept 用户协议 and 隐私政策 before logging in.
@Composable
private fun AgreementDialogBody(onDismiss: () -> Unit, onConfirm: () -> Unit) {
    // The background is applied before navigationBarsPadding, so the white fills the area behind
    // the navigation bar while the buttons are pushed above it. The 24 dp padding then applies
    // inside that on all sides.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(Color.White, RoundedCornerShape(topStart = 20.dp, topEnd = 20.dp))
            .navigationBarsPadding()
            .padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(text = "用户协议及隐私政策", color = Color.Black, fontSize = 18.sp, fontWeight = FontWeight.Medium)
        Spacer(modifier = Modifier.height(16.dp))
        Text(text = "请阅读并同意《用户协议》和《隐私政策》后登录", color = Color.Gray, fontSize = 14.sp)
        Spacer(modifier = Modifier.height(24.dp))
        // onConfirm is passed straight through. The sheet changes no state itself, so closing it
        // and logging in both depend on what the caller supplies.
        Button(
            onClick = onConfirm,
            modifier = Modifier.fillMaxWidth().height(48.dp),
            shape = RoundedCornerShape(24.dp),
            colors = ButtonDefaults.buttonColors(containerColor = colorResource(id = R.color.brand_primary), contentColor = Color.White)
        ) {
            Text(text = "同意并登录", fontSize = 16.sp)
        }
        // 不同意 is plain clickable text rather than a button, and it calls onDismiss and nothing
        // else.
        Text(
            text = "不同意",
            color = Color.Gray,
            fontSize = 14.sp,
            modifier = Modifier.clickable(onClick = onDismiss).padding(12.dp)
        )
    }
}

/**
 * Reaches the back end only through authViewModel: sendVerificationCode from the send link, and
 * submitLogin from the login button or the sheet. onLoginSuccess fires once uiState.isLoggedIn
 * turns true.
 */
@Composable
fun LoginScreen(authViewModel: AuthViewModel, onNavigateToRegister: () -> Unit, onLoginSuccess: () -> Unit) {
    val context = LocalContext.current
    val focusManager = LocalFocusManager.current
    // A context that is not an Activity, such as a wrapped context, leaves activity null, and both
    // window effects below then skip their work.
    val activity = context as? Activity
    // The State object itself is kept beside the delegated uiState, so it can be passed to
    // LoginButtonContent rather than a snapshot of its value.
    val authState = authViewModel.uiState.collectAsState()
    val uiState by authState

    // Phone, code, agreement and sheet flags are held as MutableState objects and also read
    // through delegated vars. Both paths share one state, so a write through an object handed to
    // an action is seen by the vars here, and the reverse also holds.
    val phoneState = remember { mutableStateOf("") }
    var phoneNumber by phoneState
    val codeState = remember { mutableStateOf("") }
    var verificationCode by codeState
    // Seconds left before another code may be requested. Only 0 enables the send link.
    var countdown by remember { mutableStateOf(0) }
    val agreedState = remember { mutableStateOf(false) }
    var agreed by agreedState
    // Set true after the first reported send and never cleared on this screen. Once the countdown
    // ends, the link therefore reads 再次发送 instead of 发送验证码.
    var hasSentCode by remember { mutableStateOf(false) }
    val dialogState = remember { mutableStateOf(false) }
    var showAgreementDialog by dialogState
    // Confirming the agreement ticks the checkbox, closes the sheet and logs in.
    val submitLogin = SubmitLoginAction(focusManager, authViewModel, context, agreedState, dialogState, phoneState, codeState)

    val dimColor = Color.Black.copy(alpha = 0.5f)
    // Holds the status bar color saved before dimming, with null meaning nothing is saved. It is
    // keyed on activity, so a new activity starts with no saved color.
    var originalStatusBarColor by remember(activity) { mutableStateOf<Int?>(null) }

    // Runs once per activity. Android packs the soft-input mode as state bits in the low nibble
    // (mask 0x0F) and adjust bits in the next nibble. The code keeps the state bits and swaps the
    // adjust bits for ADJUST_NOTHING, so the window neither resizes nor pans for the keyboard. For
    // example, STATE_HIDDEN|ADJUST_RESIZE (0x02|0x10 = 0x12) becomes 0x02|0x30 = 0x32.
    DisposableEffect(activity) {
        val window = activity?.window
        val previousSoftInputMode = window?.attributes?.softInputMode
        val targetMode = previousSoftInputMode?.let { (it and 0x0F) or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING }
            ?: WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING
        window?.setSoftInputMode(targetMode)

        // When the screen leaves composition, the mode read on entry is put back, so the rest of
        // the app keeps its own keyboard behavior.
        onDispose {
            window?.setSoftInputMode(previousSoftInputMode ?: WindowManager.LayoutParams.SOFT_INPUT_ADJUST_UNSPECIFIED)
        }
    }

    // Keyed on showAgreementDialog, so each open or close disposes the previous run and then runs
    // this body again.
    DisposableEffect(activity, showAgreementDialog) {
        val window = activity?.window
        val controller = window?.let { WindowInsetsControllerCompat(it, it.decorView) }
        if (window != null && controller != null) {
            if (showAgreementDialog) {
                // Saved only when nothing is held yet, and the preceding dispose has just cleared
                // it. The color taken is therefore the one the bar had before dimming.
                if (originalStatusBarColor == null) {
                    originalStatusBarColor = window.statusBarColor
                }
                // The bar color is the scrim's 50% black blended over the screen background, so
                // the bar matches the dimmed area below it. Light-bar appearance (dark icons) is
                // chosen only when that blend is bright. Over a white background, the blend is mid
                // gray at sRGB 0.5, with relative luminance about 0.21, so light icons are used.
                val dimmed = dimColor.compositeOver(AppDesignSystem.backgroundColor)
                window.statusBarColor = dimmed.toArgb()
                controller.isAppearanceLightStatusBars = dimmed.luminance() > 0.5f
            } else {
                // On closing, the saved color is restored, or the design system background if none
                // is saved, and icon style returns to AppDesignSystem.useDarkIcons.
                window.statusBarColor = originalStatusBarColor ?: AppDesignSystem.backgroundColor.toArgb()
                controller.isAppearanceLightStatusBars = AppDesignSystem.useDarkIcons
                originalStatusBarColor = null
            }
        }
        // This runs on every change of showAgreementDialog, before the next effect body. It
        // restores the saved color and clears it, so the else branch that follows sees null and
        // sets AppDesignSystem.backgroundColor.
        onDispose {
            // This dispose also runs if the screen leaves composition with the sheet open, so the
            // dimmed bar and icon style are not carried onto the next screen.
            if (window != null && controller != null) {
                originalStatusBarColor?.let { color -> window.statusBarColor = color }
                controller.isAppearanceLightStatusBars = AppDesignSystem.useDarkIcons
                originalStatusBarColor = null
            }
        }
    }

    BackHandler(enabled = false) {
        activity?.finish()
    }

    // Keyed on isLoggedIn, so onLoginSuccess is called once when the value changes to true, not on
    // every recomposition.
    LaunchedEffect(uiState.isLoggedIn) {
        if (uiState.isLoggedIn) {
            onLoginSuccess()
        }
    }

    // Shows the toast and starts a 60-second countdown. The effect reruns only when codeSent
    // changes value. resetCodeSentStatus is called after handling, because a later send that left
    // the flag true throughout would not rerun this block.
    LaunchedEffect(uiState.codeSent) {
        if (uiState.codeSent) {
            Toast.makeText(context, "验证码已发送", Toast.LENGTH_SHORT).show()
            countdown = 60

            hasSentCode = true
            authViewModel.resetCodeSentStatus()
        }
    }

    // Each error is shown as a long toast, then clearError is called. The effect reruns only when
    // the error value changes, so an identical message arriving while the old one still stood
    // would not show again.
    LaunchedEffect(uiState.error) {
        uiState.error?.let { msg ->
            Toast.makeText(context, msg, Toast.LENGTH_LONG).show()
            authViewModel.clearError()
        }
    }

    // Each decrement changes the key, which ends this run and launches a new one. The value
    // therefore steps 60, 59, … 0 about one second apart and stops at 0. Leaving the screen
    // cancels a pending delay.
    LaunchedEffect(countdown) {
        if (countdown > 0) {
            delay(1000)
            countdown--
        }
    }


    // The sheet is placed after the Column inside the same content block, so it is drawn on top of
    // the form.
    AppDesignSystem.GradientBackgroundScreen {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .statusBarsPadding()
                .padding(horizontal = 24.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Spacer(modifier = Modifier.height(100.dp))

            Image(
                painter = painterResource(id = R.drawable.logo_login),
                contentDescription = "Avatar",
                modifier = Modifier
                    .size(120.dp)
                    .clip(CircleShape),
                contentScale = ContentScale.Crop
            )

            Spacer(modifier = Modifier.height(40.dp))

            // brand_primary is read once here and reused for cursors, selection handles and both
            // field outlines.
            val primary = colorResource(id = R.color.brand_primary)

            val phoneTextSelectionColors = TextSelectionColors(
                handleColor = primary,
                backgroundColor = primary.copy(alpha = 0.4f)
            )
            // Every field border is transparent. The only visible outline is the Box border around
            // each field, which is 60 dp tall with a 30 dp corner radius, so both ends are full
            // semicircles.
            val phoneTextFieldColors = OutlinedTextFieldDefaults.colors(
                focusedTextColor = Color.Black,
                unfocusedTextColor = Color.Black,
                focusedContainerColor = Color.Transparent,
                unfocusedContainerColor = Color.Transparent,
                focusedBorderColor = Color.Transparent,
                unfocusedBorderColor = Color.Transparent,
                cursorColor = primary,
                selectionColors = phoneTextSelectionColors
            )

            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(60.dp)
                    .background(Color.White, RoundedCornerShape(30.dp))
                    .border(1.5.dp, primary.copy(alpha = 0.3f), RoundedCornerShape(30.dp)),
                contentAlignment = Alignment.CenterStart
            ) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start
                ) {
                    Row(
                        modifier = Modifier
                            .weight(1f),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.Start
                    ) {
                        Text(
                            text = "+86",
                            color = Color.Black,
                            fontSize = 16.sp,
                            modifier = Modifier.padding(start = 16.dp, end = 8.dp)
                        )

                        // Edits longer than 11 characters are dropped whole, not trimmed, so
                        // pasting a 12-character number keeps the old value. No filter removes
                        // non-digits; the Phone keyboard only suggests them.
                        OutlinedTextField(
                            value = phoneNumber,
                            onValueChange = { if (it.length <= 11) phoneNumber = it },
                            modifier = Modifier.fillMaxWidth(),
                            placeholder = { Text(text = "请输入手机号", color = Color.Gray) },
                            keyboardOptions = KeyboardOptions(
                                keyboardType = KeyboardType.Phone
                            ),

                            singleLine = true,

                            colors = phoneTextFieldColors
                        )
                    }
                }
            }

            Spacer(modifier = Modifier.height(24.dp))

            val codeTextSelectionColors = TextSelectionColors(
                handleColor = primary,
                backgroundColor = primary.copy(alpha = 0.4f)
            )
            val codeTextFieldColors = OutlinedTextFieldDefaults.colors(
                focusedTextColor = Color.Black,
                unfocusedTextColor = Color.Black,
                focusedContainerColor = Color.Transparent,
                unfocusedContainerColor = Color.Transparent,
                focusedBorderColor = Color.Transparent,
                unfocusedBorderColor = Color.Transparent,
                cursorColor = primary,
                selectionColors = codeTextSelectionColors
            )

            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(60.dp)
                    .background(Color.White, RoundedCornerShape(30.dp))
                    .border(1.5.dp, primary.copy(alpha = 0.3f), RoundedCornerShape(30.dp)),
                contentAlignment = Alignment.CenterStart
            ) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(start = 16.dp, end = 16.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start
                ) {
                    // Uses the same rule with a limit of 6, and the login button below is enabled
                    // only at exactly 6.
                    OutlinedTextField(
                        value = verificationCode,
                        onValueChange = { if (it.length <= 6) verificationCode = it },
                        modifier = Modifier.weight(1f),
                        placeholder = { Text(text = "请输入验证码", color = Color.Gray) },
                        keyboardOptions = KeyboardOptions(
                            keyboardType = KeyboardType.Number
                        ),

                        singleLine = true,

                        colors = codeTextFieldColors
                    )

                    // A running countdown wins, so at 45 the link shows 45s in gray. At 0 it reads
                    // 再次发送 after any send, and 发送验证码 before the first.
                    val sendText = when {
                        countdown > 0 -> "${countdown}s"
                        hasSentCode -> "再次发送"
                        else -> "发送验证码"
                    }
                    val sendColor = if (countdown > 0) Color.Gray else colorResource(id = R.color.brand_primary)
                    // The link is disabled while counting down or while the view model is loading.
                    // Input is capped at 11, so the length check passes only at exactly 11
                    // characters, and shorter numbers are ignored without a message.
                    Text(
                        text = sendText,
                        color = sendColor,
                        fontSize = 14.sp,
                        modifier = Modifier
                            .clickable(
                                interactionSource = remember { MutableInteractionSource() },
                                indication = null,
                                enabled = countdown == 0 && !uiState.isLoading,
                                onClick = {
                                    if (phoneNumber.length >= 11) {
                                        // Only the request is made here. The countdown starts when
                                        // the view model reports codeSent, so a send that never
                                        // sets it leaves the link usable.
                                        authViewModel.sendVerificationCode(phoneNumber)
                                    }
                                }
                            )
                            .padding(8.dp)
                    )
                }
            }

            Spacer(modifier = Modifier.height(60.dp))

            // Clearing focus first hides the keyboard before the sheet or a toast appears.
            Button(
                onClick = {
                    focusManager.clearFocus()
                    if (verificationCode.length == 6) {
                        // Without the agreement ticked, the press opens the sheet instead of
                        // logging in. submitLogin then runs from the sheet's confirm.
                        if (agreed) {
                            submitLogin()
                        } else {
                            showAgreementDialog = true
                        }
                    } else {
                        Toast.makeText(context, "请完整输入验证码", Toast.LENGTH_SHORT).show()
                    }
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .height(52.dp),
                enabled = verificationCode.length == 6 && !uiState.isLoading,
                shape = RoundedCornerShape(26.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = colorResource(id = R.color.brand_primary),
                    contentColor = Color.White,
                    disabledContainerColor = Color.Gray.copy(alpha = 0.3f)
                )
            ) {
                // LoginButtonContent receives the State object, not the current uiState value.
                with(LoginButtonContent(authState)) { invoke() }
            }

            Spacer(modifier = Modifier.height(32.dp))

            Row(
                modifier = Modifier
                    .fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Center
            ) {
                // The icon follows agreed, and the tap handler is given agreedState, the same
                // state the login button checks.
                Image(
                    painter = painterResource(id = if (agreed) R.drawable.ic_checked else R.drawable.ic_unchecked),
                    contentDescription = "协议复选框",
                    modifier = Modifier
                        .size(18.dp)
                        .clickable(
                            interactionSource = remember { MutableInteractionSource() },
                            indication = null,
                            onClick = ToggleCheckedAction(agreedState)
                        )
                )
                Spacer(modifier = Modifier.width(8.dp))
                Text(
                    text = "我已阅读并同意 ",
                    color = Color.Gray,
                    fontSize = 12.sp
                )
                Text(
                    text = "用户协议",
                    color = colorResource(id = R.color.brand_primary),
                    fontSize = 12.sp,
                    modifier = Modifier.clickable { }
                )
                Text(
                    text = "、",
                    color = Color.Gray,
                    fontSize = 12.sp
                )
                Text(
                    text = "隐私政策",
                    color = colorResource(id = R.color.brand_primary),
                    fontSize = 12.sp,
                    modifier = Modifier.clickable { }
                )
            }

            // Takes the leftover height, so the form stays packed at the top.
            Spacer(modifier = Modifier.weight(1f))
        }

        // The sheet is composed only while showAgreementDialog is true. DismissDialogAction
        // receives dialogState, the same state this check reads.
        if (showAgreementDialog) {
            AgreementConfirmDialog(
                show = showAgreementDialog,
                onDismiss = DismissDialogAction(dialogState),
                // The sheet opens only with a 6-digit code (see the button), so no length check here.
                onConfirm = submitLogin
            )
        }
    }
}
