package unnamed

import android.content.Context
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import com.renteto.app.ui.screens.profile.ProfileViewModel
import com.renteto.app.utils.AvatarUtils

/**
 * 编辑资料: the avatar (kept on the device) and the nickname (prefs "user_profile" and the server).
 */
@Composable
fun EditProfileScreen(
    onBack: () -> Unit,
    onDone: () -> Unit,
    viewModel: ProfileViewModel = hiltViewModel()
) {
    val context = LocalContext.current
    val uiState by viewModel.uiState.collectAsState()
    val user = uiState.user
    var avatarPath by remember { mutableStateOf<String?>(null) }
    var nickname by remember { mutableStateOf("") }
    var saving by remember { mutableStateOf(false) }

    LaunchedEffect(user?.phone) {
        avatarPath = AvatarUtils.getLocalAvatarPath(context, user?.phone)
        nickname = readCachedNickname(context, user?.phone) ?: user?.nickname ?: ""
    }

    val picker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        val phone = user?.phone
        if (uri != null && phone != null) {
            AvatarUtils.handleImageSelected(context, uri, phone, viewModel)?.let { avatarPath = it }
        }
    }

    AppDesignSystem.GradientBackgroundScreen {
        Column(
            modifier = Modifier.statusBarsPadding().padding(16.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            GuideComponents.GuideHeader("编辑资料", onBack)
            Spacer(Modifier.height(24.dp))
            UserAvatar(
                url = user?.avatar,
                userId = user?.phone,
                avatarPath = avatarPath,
                size = 80.dp,
                modifier = Modifier.clickable { picker.launch("image/*") }
            )
            Text("点击更换头像", color = Color(0xFF8E8E93), fontSize = 12.sp, modifier = Modifier.padding(top = 8.dp))
            Spacer(Modifier.height(24.dp))
            OutlinedTextField(
                value = nickname,
                onValueChange = { nickname = it },
                label = { Text("昵称") },
                singleLine = true,
                modifier = Modifier.fillMaxWidth()
            )
            Spacer(Modifier.height(12.dp))
            Text("手机号  " + (user?.phone?.let { maskPhone(it) } ?: ""), color = Color(0xFF8E8E93), fontSize = 14.sp)
            Spacer(Modifier.height(32.dp))
            Button(
                onClick = {
                    val name = nickname.trim()
                    saving = true
                    viewModel.updateUserInfo(name) { result ->
                        saving = false
                        result.onSuccess {
                            context.getSharedPreferences("user_profile", Context.MODE_PRIVATE).edit()
                                .putString("nickname_${user?.phone}", name).apply()
                            onDone()
                        }.onFailure { Toast.makeText(context, it.message, Toast.LENGTH_SHORT).show() }
                    }
                },
                enabled = !saving && user != null && nickname.isNotBlank(),
                modifier = Modifier.fillMaxWidth().height(48.dp),
                colors = ButtonDefaults.buttonColors(containerColor = GuideComponents.accentColor())
            ) {
                Text("保存", color = Color.White, fontSize = 16.sp)
            }
        }
    }
}
