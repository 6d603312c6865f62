/*
 * Runs the sign-in flow: it starts one-key login setup once, opens on the "waiting" route, and
 * moves to "sms_login" when the view model's state asks for SMS login. Both effects read
 * authViewModel.uiState, and a true isLoggedIn hands control back through onAuthSuccess.
 */
package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.renteto.app.ui.auth.AuthViewModel

/**
 * 鉴权流程导航容器
 *
 * 管理 等待页 -> 全屏登录页（一键登录） 的跳转逻辑
 */
@Composable
fun AuthNavScreen(
    authViewModel: AuthViewModel,
    onAuthSuccess: () -> Unit
) {
    val context = LocalContext.current
    val navController = rememberNavController()
    val uiState by authViewModel.uiState.collectAsState()

    // 初始化一键登录SDK
    LaunchedEffect(Unit) {
        // Keyed on Unit, so setup runs once when this screen enters composition, not on each
        // recomposition.
        authViewModel.initOneKeyLogin(context)
    }

    // 登录成功
    LaunchedEffect(uiState.isLoggedIn) {
        if (uiState.isLoggedIn) {
            // The effect restarts only when isLoggedIn changes, so onAuthSuccess fires once for
            // each change from false to true.
            onAuthSuccess()
        }
    }

    // 切换到短信登录
    LaunchedEffect(uiState.showSmsLogin) {
        if (uiState.showSmsLogin) {
            authViewModel.confirmSwitchToSmsLogin()
            // This route string must match the composable route declared in the NavHost below.
            navController.navigate("sms_login")
        }
    }

    Box(modifier = Modifier.fillMaxSize().background(Color.White)) {
        NavHost(
            navController = navController,
            startDestination = "waiting"
        ) {
            // 等待页：拉起一键登录
            composable("waiting") {
                WaitingScreen.Content()
            }

            // 全屏登录页：一键登录 / 短信登录
            composable("sms_login") {
                // The empty lambda fills LoginScreen's second callback, so that callback does
                // nothing here.
                LoginScreen(
                    authViewModel,
                    {},
                    onAuthSuccess
                )
            }
        }
    }
}
