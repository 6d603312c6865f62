package com.renteto.app.ui.screens.profile

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.renteto.app.config.ConfigManager
import com.renteto.app.data.models.User
import com.renteto.app.data.repository.UserRepository
import com.renteto.app.data.settings.AiHelperSettingsRepository
import com.renteto.app.utils.LogUtils
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

data class ProfileUiState(val user: User? = null, val aiSmsHelperEnabled: Boolean = false)

/**
 * 个人设置 ViewModel
 */
@HiltViewModel
class ProfileViewModel @Inject constructor(
    val configManager: ConfigManager,
    private val userRepository: UserRepository,
    private val aiHelperSettingsRepository: AiHelperSettingsRepository
) : ViewModel() {

    // Starts from the signed-in user, so the screens have a phone before the details arrive.
    private val _uiState = MutableStateFlow(ProfileUiState(user = userRepository.getCurrentUser()))
    val uiState: StateFlow<ProfileUiState> = _uiState.asStateFlow()

    init {
        // The switch follows the shared setting, also when the list changes it.
        viewModelScope.launch {
            aiHelperSettingsRepository.smsEnabledFlow.collect { enabled ->
                _uiState.value = _uiState.value.copy(aiSmsHelperEnabled = enabled)
            }
        }
    }

    /**
     * 获取用户详细信息; on failure the user already held stays.
     */
    fun fetchUserDetailInfo() {
        viewModelScope.launch {
            userRepository.getUserDetailInfo()
                .onSuccess { user -> _uiState.value = _uiState.value.copy(user = user) }
                .onFailure { LogUtils.e("ProfileViewModel", "fetchUserDetailInfo failed", it) }
        }
    }

    fun setAiSmsHelperEnabled(enabled: Boolean) {
        aiHelperSettingsRepository.setSmsEnabled(enabled)
    }

    /**
     * 更新昵称
     */
    fun updateUserInfo(nickname: String, onResult: (Result<String>) -> Unit) {
        viewModelScope.launch {
            onResult(userRepository.updateUserInfo(nickname = nickname).onSuccess {
                _uiState.value = _uiState.value.copy(user = _uiState.value.user?.copy(nickname = nickname))
            })
        }
    }
}
