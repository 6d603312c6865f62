/*
 * Shows a login-gated navigation graph for the app. While the auth state is logged out, it renders
 * only the auth screen and builds no graph. Once logged in, it builds a NavHost that starts at the
 * event list and links to the profile, event-detail and notification-guide screens, with each back
 * action popping the stack. The list and detail screens share a "list_input_mode" flag held in the
 * events entry's saved state. An optional incoming event id triggers one navigation to that event,
 * after which the caller is notified.
 */
package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import com.renteto.app.ui.auth.AuthViewModel
import com.renteto.app.utils.LogUtils

@Composable
fun NextaNavigation(
    authViewModel: AuthViewModel = viewModel(),
    initialEventId: String? = null,
    onEventIdConsumed: () -> Unit = {}
) {
    val authState by authViewModel.uiState.collectAsState()

    // The early return means no nav controller or graph exists until the auth state reports a
    // login, and recomposition then builds them.
    if (!authState.isLoggedIn) {
        AuthNavScreen(authViewModel, {})
        return
    }

    val navController = rememberNavController()

    // If an event id was passed in, navigate straight to its detail screen
    LaunchedEffect(initialEventId) {
        // The effect is keyed on the id, so each new non-null id runs this block once, and a
        // repeated id does not run it again.
        if (initialEventId != null) {
            val route = navController.currentDestination?.route
            // Navigation is skipped when the current destination's route string already contains
            // this event's path. A null route also leads to navigation.
            if (route == null || !route.contains("event_detail/$initialEventId")) {
                LogUtils.d("NextaNavigation", "Navigating to event detail: $initialEventId")
                try {
                    // For id "42" this builds "event_detail/42?isTextMode=false". The
                    // popUpTo("events") call clears anything above the list and saves its state,
                    // so the detail screen sits directly on the list.
                    navController.navigate("event_detail/$initialEventId?isTextMode=false") {
                        popUpTo("events") { saveState = true }
                        launchSingleTop = true
                        restoreState = true
                    }
                    // The caller hears about consumption only after navigate returns normally. If
                    // navigate throws, the callback is skipped.
                    onEventIdConsumed()
                } catch (e: Exception) {
                    LogUtils.e("NextaNavigation", "Failed to navigate to event detail", e)
                }
            }
        }
    }

    Box(modifier = Modifier.fillMaxSize().background(Color.White)) {
        NavHost(
            navController = navController,
            startDestination = "events",
            modifier = Modifier.fillMaxSize()
        ) {
            // The events entry's saved state holds the input-mode flag as a StateFlow with a
            // default of false. Writes from this screen or from the detail screen recompose the
            // list.
            composable("events") { backStackEntry ->
                val savedStateHandle = backStackEntry.savedStateHandle
                val isListInputMode by savedStateHandle.getStateFlow("list_input_mode", false).collectAsState()

                EventListScreen(
                    textInputMode = isListInputMode,
                    onInputModeChanged = { savedStateHandle["list_input_mode"] = it },
                    onShowEventDetail = { eventId, isTextMode ->
                        navController.navigate("event_detail/$eventId?isTextMode=$isTextMode")
                    },
                    onAvatarClick = { navController.navigate("profile") },
                    onNotificationGuideClick = { navController.navigate("notification_guide") }
                )
            }
            composable("profile") {
                ProfileScreen(
                    authViewModel = authViewModel,
                    onBack = { navController.popBackStack() },
                    onEditProfile = { navController.navigate("edit_profile") },
                    onNavigateNotification = { navController.navigate("notification_guide") }
                )
            }
            composable("edit_profile") {
                EditProfileScreen(
                    onBack = { navController.popBackStack() },
                    onDone = { navController.popBackStack() }
                )
            }
            // The eventId argument is a required path segment, and isTextMode is an optional
            // query. For example, "event_detail/7" yields isTextMode false.
            composable(
                "event_detail/{eventId}?isTextMode={isTextMode}",
                arguments = listOf(
                    navArgument("eventId") { type = NavType.StringType },
                    navArgument("isTextMode") { type = NavType.BoolType; defaultValue = false }
                )
            ) { backStackEntry ->
                val eventId = backStackEntry.arguments?.getString("eventId") ?: ""
                // If arguments are missing, the mode falls back to false and the id falls back to
                // an empty string.
                val isTextModeArg = backStackEntry.arguments?.getBoolean("isTextMode") ?: false
                
                // The lookup is remembered per detail entry, so it resolves the events entry once
                // rather than on every recomposition.
                val eventsEntry = remember(backStackEntry) {
                    navController.getBackStackEntry("events")
                }
                val eventsStateHandle = eventsEntry.savedStateHandle

                // The back handler stores the mode it receives in the events entry before popping.
                // This means the list already holds the updated flag when it becomes visible
                // again.
                EventDetailScreen(
                    eventId = eventId,
                    isTextMode = isTextModeArg,
                    onListInputModeChange = { eventsStateHandle["list_input_mode"] = it },
                    onBack = {
                        eventsStateHandle["list_input_mode"] = it
                        navController.popBackStack()
                    }
                )
            }
            // The guide hub pushes one of three guide screens, and each of those only pops back to
            // the hub.
            composable("notification_guide") {
                NotificationGuideScreen(
                    onBack = { navController.popBackStack() },
                    onPermissionGuide = { navController.navigate("notification_permission_guide") },
                    onBatteryGuide = { navController.navigate("battery_optimization_guide") },
                    onSelfLaunchGuide = { navController.navigate("self_launch_guide") }
                )
            }
            composable("battery_optimization_guide") {
                BatteryOptimizationGuideScreen(
                    onBack = { navController.popBackStack() }
                )
            }
            composable("self_launch_guide") {
                SelfLaunchGuideScreen(
                    onBack = { navController.popBackStack() }
                )
            }
            composable("notification_permission_guide") {
                NotificationPermissionGuideScreen(
                    onBack = { navController.popBackStack() }
                )
            }


        }
    }
}
