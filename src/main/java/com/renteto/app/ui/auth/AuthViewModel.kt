/*
 * Holds the login screen's state in one StateFlow and drives three sign-in routes against
 * UserRepository: a one-key flow through OneKeyLoginService, phone-and-password login or
 * registration checked locally before the repository call, and SMS code login. The one-key path
 * runs in this order: initOneKeyLogin initialises the service and checks the environment,
 * startOneKeyLogin opens the authorisation page, and oneKeyLogin signs in with the returned token.
 * Any unavailable, failed, cancelled or thrown step in that path ends in switchToSmsLogin. Every
 * action replaces the state with a copy of the current value, so fields it does not name are kept,
 * and repository results arrive as Result values unpacked with onSuccess and onFailure.
 */
package com.renteto.app.ui.auth

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.renteto.app.data.models.User
import com.renteto.app.data.repository.UserRepository
import com.renteto.app.services.OneKeyLoginService
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * A single immutable snapshot that the UI renders. isLoading covers the password, register, code
 * and logout calls, while oneKeyLoading covers only the one-key flow. showSmsLogin and codeSent
 * stay true until confirmSwitchToSmsLogin and resetCodeSentStatus clear them.
 */
data class LoginUiState(
    val isLoggedIn: Boolean = false,
    val currentUser: User? = null,
    val oneKeyAvailable: Boolean = false,
    val oneKeyLoading: Boolean = false,
    val error: String? = null,
    val showSmsLogin: Boolean = false,
    val isLoading: Boolean = false,
    val codeSent: Boolean = false
)

/**
 * Hilt supplies the repository and the one-key service, and the same service instance handles
 * initialisation, the authorisation page and release for this ViewModel's lifetime.
 */
@HiltViewModel
class AuthViewModel @Inject constructor(
    private val userRepository: UserRepository,
    private val oneKeyLoginService: OneKeyLoginService
) : ViewModel() {
    
    /**
     * Only this class writes this private source, always with a copy of the current value, and the
     * UI reads it through the read-only uiState view.
     */
    private val _uiState = MutableStateFlow(LoginUiState())
    val uiState: StateFlow<LoginUiState> = _uiState.asStateFlow()
    
    init {
        // Runs at construction, so a user the repository already reports as signed in appears in
        // the first state the UI collects.
        checkLoginStatus()
    }
    
    /**
     * 检查登录状态
     */
    private fun checkLoginStatus() {
        val isLoggedIn = userRepository.isLoggedIn()
        // The user is only fetched when the repository reports a session, so currentUser is null
        // whenever isLoggedIn is false here.
        val currentUser = if (isLoggedIn) userRepository.getCurrentUser() else null
        
        _uiState.value = _uiState.value.copy(
            isLoggedIn = isLoggedIn,
            currentUser = currentUser
        )
    }
    
    /**
     * 验证手机号
     */
    private fun isValidPhoneNumber(phone: String): Boolean {
        // Accepts exactly eleven digits that start with 1 and have a second digit from 3 to 9.
        // Because matches needs the whole string, "13812345678" passes, while "12812345678", a
        // ten-digit number and anything with a +86 prefix or spaces fail.
        val phoneRegex = "^1[3-9]\\d{9}$".toRegex()
        return phoneRegex.matches(phone)
    }
    
    /**
     * 初始化一键登录
     */
    fun initOneKeyLogin(context: Context) {
        // initSDK and checkEnvironment run in this order inside the coroutine, and an exception
        // from either one skips the rest of the try and goes to the catch.
        viewModelScope.launch {
            try {
                // 初始化SDK
                oneKeyLoginService.initSDK(context)
                
                // 检查环境
                val available = oneKeyLoginService.checkEnvironment()
                // Stored before startOneKeyLogin is called, because that method reads
                // oneKeyAvailable first and would otherwise divert straight to SMS login.
                _uiState.value = _uiState.value.copy(oneKeyAvailable = available)
                
                if (available) {
                    // 如果可用，启动授权页
                    startOneKeyLogin(context)
                } else {
                    // 如果不可用，切换到验证码登录
                    switchToSmsLogin()
                }
            } catch (e: Exception) {
                // 如果失败，切换到验证码登录
                switchToSmsLogin()
                // Set after the switch, which clears the error, so the failure is shown.
                _uiState.value = _uiState.value.copy(
                    error = "初始化一键登录失败: ${e.message}",
                    oneKeyAvailable = false
                )
            }
        }
    }
    
    /**
     * 启动一键登录授权页
     */
    fun startOneKeyLogin(context: Context) {
        // Guards against a direct call before initOneKeyLogin has found the environment usable.
        if (!_uiState.value.oneKeyAvailable) {
            switchToSmsLogin()
            return
        }
        
        viewModelScope.launch {
            // error is cleared so that a message from an earlier attempt does not remain while the
            // authorisation page loads.
            _uiState.value = _uiState.value.copy(oneKeyLoading = true, error = null)
            
            try {
                // On Success, oneKeyLogin starts its own coroutine and this one ends with
                // oneKeyLoading still true; that flag is cleared only when the token login
                // resolves. AuthPageStarted changes nothing, so loading also stays true in that
                // case.
                when (val result = oneKeyLoginService.startOneKeyLogin(context)) {
                    is OneKeyLoginService.OneKeyLoginResult.Success -> {
                        // 使用返回的token进行登录
                        oneKeyLogin(result.token)
                    }
                    
                    is OneKeyLoginService.OneKeyLoginResult.Failed -> {
                        _uiState.value = _uiState.value.copy(
                            oneKeyLoading = false,
                            error = null
                        )
                        // 一键登录失败，提示切换到验证码登录
                        switchToSmsLogin()
                    }
                    
                    is OneKeyLoginService.OneKeyLoginResult.Cancelled -> {
                        _uiState.value = _uiState.value.copy(
                            oneKeyLoading = false,
                            error = null
                        )
                        // 用户取消，切换到验证码登录
                        switchToSmsLogin()
                    }
                    
                    is OneKeyLoginService.OneKeyLoginResult.AuthPageStarted -> {
                        // 授权页已启动，等待结果
                    }
                }
            } catch (e: Exception) {
                _uiState.value = _uiState.value.copy(
                    oneKeyLoading = false,
                    error = null
                )
                // 异常情况，切换到验证码登录
                switchToSmsLogin()
            }
        }
    }
    
    /**
     * 切换到验证码登录
     */
    fun switchToSmsLogin() {
        // Closes the one-key authorisation page first so it does not stay over the SMS form. Every
        // failed, cancelled or unavailable one-key path ends here.
        oneKeyLoginService.quitAuthPage()
        _uiState.value = _uiState.value.copy(
            error = null,
            oneKeyLoading = false,
            showSmsLogin = true
        )
    }
    
    /**
     * 确认切换到短信登录
     */
    fun confirmSwitchToSmsLogin() {
        // Clears the flag so that the next switchToSmsLogin produces a changed value. StateFlow
        // does not emit a state equal to the current one, so a second true without this reset
        // would go unnoticed if nothing else changed.
        _uiState.value = _uiState.value.copy(showSmsLogin = false)
    }
    
    /**
     * 一键登录
     */
    private fun oneKeyLogin(token: String) {
        viewModelScope.launch {
            try {
                // Failures returned inside the Result go to onFailure, while the catch below
                // handles exceptions thrown by the call itself. Both paths close the page and fall
                // back to SMS login.
                userRepository.oneKeyLogin(token)
                    .onSuccess { response ->
                        _uiState.value = _uiState.value.copy(
                            isLoggedIn = true,
                            currentUser = response.user,
                            error = null,
                            oneKeyLoading = false
                        )
                        
                        // 退出授权页
                        oneKeyLoginService.quitAuthPage()
                    }
                    .onFailure {
                        _uiState.value = _uiState.value.copy(
                            oneKeyLoading = false,
                            error = null
                        )
                        oneKeyLoginService.quitAuthPage()
                        switchToSmsLogin()
                    }
            } catch (e: Exception) {
                _uiState.value = _uiState.value.copy(
                    oneKeyLoading = false,
                    error = null
                )
                oneKeyLoginService.quitAuthPage()
                switchToSmsLogin()
            }
        }
    }
    
    /**
     * 登录
     */
    fun login(phone: String, password: String) {
        // 验证手机号格式
        if (!isValidPhoneNumber(phone)) {
            // The input checks run before any coroutine starts, so rejected input only sets error
            // and never touches isLoading.
            _uiState.value = _uiState.value.copy(error = "请输入正确的手机号")
            return
        }
        
        // 验证密码
        if (password != "0000") {
            _uiState.value = _uiState.value.copy(error = "密码错误")
            return
        }
        
        viewModelScope.launch {
            // isLoading is set inside the coroutine and cleared in both result branches, and the
            // returned user replaces currentUser only on success.
            _uiState.value = _uiState.value.copy(isLoading = true, error = null)
            
            userRepository.login(phone, password)
                .onSuccess { response ->
                    _uiState.value = _uiState.value.copy(
                        isLoading = false,
                        isLoggedIn = true,
                        currentUser = response.user,
                        error = null
                    )
                }
                .onFailure { e ->
                    _uiState.value = _uiState.value.copy(
                        isLoading = false,
                        error = e.message ?: "登录失败"
                    )
                }
        }
    }
    
    /**
     * 注册
     */
    fun register(phone: String, verificationCode: String) {
        // 验证手机号格式
        if (!isValidPhoneNumber(phone)) {
            _uiState.value = _uiState.value.copy(error = "请输入正确的手机号")
            return
        }
        
        // 验证验证码
        if (verificationCode != "0000") {
            _uiState.value = _uiState.value.copy(error = "验证码错误")
            return
        }
        
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isLoading = true, error = null)
            
            // On success, registration counts as a login: isLoggedIn becomes true with the
            // returned user, the same fields that login sets.
            userRepository.register(phone, verificationCode)
                .onSuccess { response ->
                    _uiState.value = _uiState.value.copy(
                        isLoading = false,
                        isLoggedIn = true,
                        currentUser = response.user,
                        error = null
                    )
                }
                .onFailure { e ->
                    _uiState.value = _uiState.value.copy(
                        isLoading = false,
                        error = e.message ?: "注册失败"
                    )
                }
        }
    }
    
    /**
     * 退出登录
     */
    fun logout() {
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isLoading = true, error = null)
            
            // On success the state is rebuilt from the LoginUiState defaults rather than copied,
            // so oneKeyAvailable, showSmsLogin and codeSent also reset. On failure, isLoggedIn is
            // read again from the repository rather than kept, so the state follows whatever
            // session the repository still reports.
            userRepository.logout()
                .onSuccess {
                    // 重置状态
                    _uiState.value = LoginUiState(
                        isLoading = false,
                        isLoggedIn = false,
                        currentUser = null,
                        error = null
                    )
                }
                .onFailure { e ->
                    _uiState.value = _uiState.value.copy(
                        isLoading = false,
                        isLoggedIn = userRepository.isLoggedIn(),
                        error = e.message ?: "退出登录失败"
                    )
                }
        }
    }
    
    /**
     * 发送验证码
     */
    fun sendVerificationCode(phone: String) {
        // 验证手机号格式
        if (!isValidPhoneNumber(phone)) {
            _uiState.value = _uiState.value.copy(error = "请输入正确的手机号")
            return
        }
        
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isLoading = true, error = null)
            
            userRepository.sendVerificationCode(phone)
                .onSuccess {
                    // codeSent stays true until resetCodeSentStatus is called, so a screen
                    // reacting to it should reset it after handling it.
                    _uiState.value = _uiState.value.copy(
                        isLoading = false,
                        error = null,
                        codeSent = true
                    )
                }
                .onFailure { e ->
                    _uiState.value = _uiState.value.copy(
                        isLoading = false,
                        error = e.message ?: "发送验证码失败"
                    )
                }
        }
    }
    
    /**
     * 通过验证码登录
     */
    fun loginWithVerificationCode(phone: String, verificationCode: String, context: Context) {
        // 验证手机号格式
        if (!isValidPhoneNumber(phone)) {
            _uiState.value = _uiState.value.copy(error = "请输入正确的手机号")
            return
        }
        
        // 验证验证码
        if (verificationCode.isEmpty()) {
            _uiState.value = _uiState.value.copy(error = "请输入验证码")
            return
        }
        
        // Unlike register, this method only checks that the code is non-empty. Whether the code is
        // correct is left to the repository's loginWithVerificationCode, which also receives the
        // context.
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isLoading = true, error = null)
            
            userRepository.loginWithVerificationCode(phone, verificationCode, context)
                .onSuccess { response ->
                    _uiState.value = _uiState.value.copy(
                        isLoading = false,
                        isLoggedIn = true,
                        currentUser = response.user,
                        error = null
                    )
                }
                .onFailure { e ->
                    _uiState.value = _uiState.value.copy(
                        isLoading = false,
                        error = e.message ?: "登录失败"
                    )
                }
        }
    }
    
    /**
     * 重置验证码发送状态
     */
    fun resetCodeSentStatus() {
        // Needed before a second successful send can show up as a change, for the same equal-value
        // reason as in confirmSwitchToSmsLogin.
        _uiState.value = _uiState.value.copy(codeSent = false)
    }
    
    /**
     * 清除错误信息
     */
    fun clearError() {
        // Only error is cleared; the loading and login fields are kept.
        _uiState.value = _uiState.value.copy(error = null)
    }
    
    /**
     * 清理资源
     */
    override fun onCleared() {
        super.onCleared()
        // Releases the one-key service when the ViewModel is cleared; coroutines launched in
        // viewModelScope are also cancelled when the ViewModel is cleared.
        oneKeyLoginService.release()
    }
}
