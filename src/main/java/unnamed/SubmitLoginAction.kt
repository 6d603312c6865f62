package unnamed

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusManager
import com.renteto.app.ui.auth.AuthViewModel

internal class SubmitLoginAction(
    private val focusManager: FocusManager,
    private val model: AuthViewModel,
    private val context: Context,
    private val agreedState: MutableState<Boolean>,
    private val dialogState: MutableState<Boolean>,
    private val phoneState: MutableState<String>,
    private val codeState: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        // Focus, agreement and dialog state are all updated before the login call starts, so they
        // already hold when the request begins.
        focusManager.clearFocus()
        agreedState.value = true
        dialogState.value = false
        model.loginWithVerificationCode(phoneState.value, codeState.value, context)
    }
}
