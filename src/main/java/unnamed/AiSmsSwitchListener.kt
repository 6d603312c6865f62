/*
 * Handles a switch toggle. Turning it on enables the AI SMS helper only if the permission is
 * already granted; otherwise it marks a request as pending and asks for the permission.
 */
package unnamed

import androidx.compose.runtime.MutableState
import com.google.accompanist.permissions.ExperimentalPermissionsApi
import com.google.accompanist.permissions.PermissionState
import com.google.accompanist.permissions.PermissionStatus
import com.renteto.app.ui.screens.profile.ProfileViewModel

@OptIn(ExperimentalPermissionsApi::class)
class AiSmsSwitchListener(
    private val permissionState: PermissionState,
    private val model: ProfileViewModel,
    private val pendingRequestState: MutableState<Boolean>
) : Function1<Boolean, Unit> {
    override fun invoke(checked: Boolean) {
        if (checked) {
            if (permissionState.status == PermissionStatus.Granted) {
                model.setAiSmsHelperEnabled(true)
            } else {
                // The pending flag is set before the system prompt is launched, so the request is
                // recorded first.
                pendingRequestState.value = true
                permissionState.launchPermissionRequest()
            }
        } else {
            // Switching off also clears the pending flag that the not-granted branch sets.
            pendingRequestState.value = false
            model.setAiSmsHelperEnabled(false)
        }
    }
}
