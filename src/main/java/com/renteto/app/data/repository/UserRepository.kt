/*
 * Runs the account calls of UserApiService as suspend functions on Dispatchers.IO and returns a
 * Result instead of throwing. Each successful auth call saves its AuthResponse in SessionManager.
 * SessionManager also supplies the bearer token that refresh, logout and the profile calls read,
 * so those calls reach the server only after some login or registration has succeeded. The server
 * profile is held in memory with a fetch time for ten minutes, patched after an update and dropped
 * with the session and EventCache on logout. For several calls, failed HTTP responses are turned
 * into text by extractErrorMessage, which tries two JSON error shapes.
 */
package com.renteto.app.data.repository

import android.content.Context
import com.google.gson.Gson
import com.renteto.app.data.api.UserApiService
import com.renteto.app.data.cache.EventCache
import com.renteto.app.data.models.ApiErrorDetail
import com.renteto.app.data.models.ApiErrorResponse
import com.renteto.app.data.models.ApiResponse
import com.renteto.app.data.models.AuthResponse
import com.renteto.app.data.models.LoginRequest
import com.renteto.app.data.models.OneKeyLoginRequest
import com.renteto.app.data.models.RegisterRequest
import com.renteto.app.data.models.UpdateUserInfoRequest
import com.renteto.app.data.models.User
import com.renteto.app.data.models.VerificationCodeLoginRequest
import com.renteto.app.data.models.VerificationCodeRequest
import com.renteto.app.data.session.SessionManager
import com.renteto.app.utils.DeviceInfoUtils
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.Response

/**
 * There is one instance per injection scope, so the in-memory profile and its timestamp below are
 * shared by every caller in that scope.
 */
@Singleton
class UserRepository @Inject constructor(
    private val userApiService: UserApiService,
    private val sessionManager: SessionManager,
    private val eventCache: EventCache
) {
    
    // 内存缓存用户详细信息
    private var cachedUserDetailInfo: User? = null
    /**
     * Epoch milliseconds taken when the last successful profile request started. It stays 0 until
     * the first fetch.
     */
    private var lastUserInfoFetchTime: Long = 0

    companion object {
        /**
         * 10 * 60 * 1000 = 600000 ms. The cache check uses <=, so a profile stamped at t is still
         * served at exactly t + 600000.
         */
        private const val USER_INFO_CACHE_DURATION = 10 * 60 * 1000L // 10分钟
    }

    /**
     * 获取当前登录用户信息
     */
    fun getCurrentUser(): User? {
        return sessionManager.getCurrentUser()
    }

    /**
     * 检查是否已登录
     */
    fun isLoggedIn(): Boolean {
        return sessionManager.isLoggedIn()
    }

    /**
     * 用户登录
     */
    suspend fun login(phone: String, password: String): Result<AuthResponse> {
        // Any exception thrown inside is caught below and returned as a failure whose message is
        // prefixed with the login-failed text.
        return withContext(Dispatchers.IO) {
            try {
                val request = LoginRequest(phone, password)
                val response = userApiService.login(request)
                // The outcome passes three gates: a 2xx status, a non-null body, and success with
                // non-null data.
                if (response.isSuccessful) {
                    val apiResponse = response.body()
                        ?: return@withContext Result.failure(Exception("Empty response"))
                    // Only a failed body whose error text contains the server's user-not-found
                    // phrase triggers the auto-register branch. Any other failure returns the
                    // server error or the default text. The password is not sent to register, only
                    // the phone and a constant code.
                    if (apiResponse.success && apiResponse.data != null) {
                        sessionManager.saveAuthResponse(apiResponse.data)
                        Result.success(apiResponse.data)
                    } else {
                        // 检查是否是用户不存在的错误
                        if (!apiResponse.success && apiResponse.error?.contains("用户不存在") == true) {
                            // 尝试自动注册
                            val registerResult = register(phone, "0000") // 使用固定验证码
                            // register has already saved its own AuthResponse to the session. The
                            // second login's AuthResponse then overwrites it and is the one
                            // returned.
                            if (registerResult.isSuccess) {
                                // 注册成功后重新尝试登录
                                val retryResponse = userApiService.login(request)
                                if (retryResponse.isSuccessful) {
                                    val retryApiResponse = retryResponse.body()
                                        ?: return@withContext Result.failure(Exception("Empty response"))
                                    if (retryApiResponse.success && retryApiResponse.data != null) {
                                        sessionManager.saveAuthResponse(retryApiResponse.data)
                                        Result.success(retryApiResponse.data)
                                    } else {
                                        Result.failure(Exception("登录失败: ${retryApiResponse.error}"))
                                    }
                                } else {
                                    Result.failure(Exception("自动注册后登录失败"))
                                }
                            } else {
                                Result.failure(Exception("自动注册失败: ${registerResult.exceptionOrNull()?.message}"))
                            }
                        } else {
                            Result.failure(Exception(apiResponse.error ?: "登录失败"))
                        }
                    }
                } else {
                    // This path reports only the status code and reason. Unlike the
                    // verification-code login, it does not read the error body.
                    Result.failure(Exception("API Error: ${response.code()} ${response.message()}"))
                }
            } catch (e: Exception) {
                Result.failure(Exception("登录失败：${e.message}"))
            }
        }
    }

    /**
     * 用户登录（使用验证码）
     */
    suspend fun loginWithVerificationCode(phone: String, verificationCode: String, context: Context): Result<AuthResponse> {
        return withContext(Dispatchers.IO) {
            try {
                // Besides phone and code, the request carries the device id and phone model from
                // DeviceInfoUtils. Location is always the literal "Unknown".
                val request = VerificationCodeLoginRequest(
                    phone = phone,
                    verificationCode = verificationCode,
                    oaid = DeviceInfoUtils.getDeviceId(context),
                    phoneModel = DeviceInfoUtils.getPhoneModel(),
                    location = "Unknown"
                )

                val response = userApiService.loginWithVerificationCode(request)

                if (response.isSuccessful) {
                    val apiResponse = response.body()
                        ?: return@withContext Result.failure(Exception("Empty response"))
                    if (apiResponse.success && apiResponse.data != null) {
                        sessionManager.saveAuthResponse(apiResponse.data)
                        Result.success(apiResponse.data)
                    } else {
                        // For a failed body, message is preferred over error, then the default
                        // text.
                        Result.failure(Exception(apiResponse.message ?: apiResponse.error ?: "验证码登录失败"))
                    }
                } else {
                    // extractErrorMessage parses the error body, so the server's own reason is
                    // shown when it can be read.
                    val message = extractErrorMessage(response, "登录失败")
                    Result.failure(Exception(message))
                }
            } catch (e: Exception) {
                Result.failure(Exception("登录失败：${e.message}"))
            }
        }
    }

    /**
     * 用户登出
     */
    suspend fun logout(): Result<String> {
        // Every path (2xx, non-2xx, no token, exception) calls endSession. Local state is
        // therefore cleared even when the returned Result is a failure.
        return withContext(Dispatchers.IO) {
            try {
                val token = sessionManager.getBearerToken()
                // With no token there is nothing to revoke remotely. No request is made, and
                // logout is reported as successful.
                if (token != null) {
                    val response = userApiService.logout(token)
                    if (response.isSuccessful) {
                        endSession()
                        Result.success("退出登录成功")
                    } else {
                        // The server could not end the token, yet the user still leaves this device.
                        endSession()
                        Result.failure(Exception("退出登录失败: ${response.code()} ${response.message()}"))
                    }
                } else {
                    endSession()
                    Result.success("退出登录成功")
                }
            } catch (e: Exception) {
                endSession()
                Result.failure(Exception("退出登录失败：${e.message}"))
            }
        }
    }

    /** The user fetched for the session and the events cached for it end with the session. */
    private fun endSession() {
        // lastUserInfoFetchTime is left unchanged. The next getUserDetailInfo still goes to the
        // server, because the cache check also needs a non-null profile.
        sessionManager.clearSession()
        eventCache.clear()
        cachedUserDetailInfo = null
    }

    /**
     * 一键登录
     */
    suspend fun oneKeyLogin(accessToken: String): Result<AuthResponse> {
        return withContext(Dispatchers.IO) {
            try {
                val request = OneKeyLoginRequest(accessToken)
                // The access token is the only input. On success the session is replaced, as with
                // the other logins.
                val response = userApiService.oneKeyLogin(request)
                if (response.isSuccessful) {
                    val apiResponse = response.body()
                        ?: return@withContext Result.failure(Exception("Empty response"))
                    if (apiResponse.success && apiResponse.data != null) {
                        sessionManager.saveAuthResponse(apiResponse.data)
                        Result.success(apiResponse.data)
                    } else {
                        Result.failure(Exception(apiResponse.error ?: "一键登录失败"))
                    }
                } else {
                    Result.failure(Exception("API Error: ${response.code()} ${response.message()}"))
                }
            } catch (e: Exception) {
                // Unlike login and register, the caught exception is returned unwrapped, so the
                // caller sees its original type and message.
                Result.failure(e)
            }
        }
    }

    /**
     * 刷新Token
     */
    suspend fun refreshToken(): Result<AuthResponse> {
        return withContext(Dispatchers.IO) {
            try {
                // The current bearer token is exchanged for a new AuthResponse that replaces the
                // stored one. Without a token, no request is made.
                val token = sessionManager.getBearerToken()
                if (token != null) {
                    val response = userApiService.refreshToken(token)
                    if (response.isSuccessful) {
                        val apiResponse = response.body()
                            ?: return@withContext Result.failure(Exception("Empty response"))
                        if (apiResponse.success && apiResponse.data != null) {
                            sessionManager.saveAuthResponse(apiResponse.data)
                            Result.success(apiResponse.data)
                        } else {
                            Result.failure(Exception(apiResponse.error ?: "Token刷新失败"))
                        }
                    } else {
                        Result.failure(Exception("API Error: ${response.code()} ${response.message()}"))
                    }
                } else {
                    Result.failure(Exception("No token available"))
                }
            } catch (e: Exception) {
                // Exceptions pass through unwrapped here as well.
                Result.failure(e)
            }
        }
    }

    /**
     * 用户注册
     */
    suspend fun register(phone: String, verificationCode: String): Result<AuthResponse> {
        return withContext(Dispatchers.IO) {
            try {
                val request = RegisterRequest(phone, verificationCode)
                val response = userApiService.register(request)
                if (response.isSuccessful) {
                    val apiResponse = response.body()
                        ?: return@withContext Result.failure(Exception("Empty response"))
                    // A successful registration also signs the user in by saving the returned
                    // AuthResponse. login's auto-register branch therefore leaves a session even
                    // before its retry.
                    if (apiResponse.success && apiResponse.data != null) {
                        sessionManager.saveAuthResponse(apiResponse.data)
                        Result.success(apiResponse.data)
                    } else {
                        Result.failure(Exception(apiResponse.error ?: "注册失败"))
                    }
                } else {
                    Result.failure(Exception("API Error: ${response.code()} ${response.message()}"))
                }
            } catch (e: Exception) {
                Result.failure(Exception("注册失败：${e.message}"))
            }
        }
    }

    /**
     * 发送验证码
     */
    suspend fun sendVerificationCode(phone: String): Result<String> {
        return withContext(Dispatchers.IO) {
            try {
                val request = VerificationCodeRequest(phone)
                val response = userApiService.sendVerificationCode(request)
                if (response.isSuccessful) {
                    val apiResponse = response.body()
                        ?: return@withContext Result.failure(Exception("Empty response"))
                    // Only the success flag is checked. If data is null, the constant
                    // sent-confirmation text becomes the result.
                    if (apiResponse.success) {
                        Result.success(apiResponse.data ?: "验证码已发送")
                    } else {
                        Result.failure(Exception(apiResponse.message ?: apiResponse.error ?: "发送验证码失败"))
                    }
                } else {
                    // Non-2xx responses use the server's parsed reason when available, or else the
                    // default plus the status.
                    val message = extractErrorMessage(response, "发送验证码失败")
                    Result.failure(Exception(message))
                }
            } catch (e: Exception) {
                Result.failure(Exception("发送验证码失败：${e.message}"))
            }
        }
    }

    /**
     * 获取用户详细信息
     */
    suspend fun getUserDetailInfo(forceRefresh: Boolean = false): Result<User> {
        return withContext(Dispatchers.IO) {
            try {
                // The time is read once, before the request, and stored as the fetch time. The
                // ten-minute window therefore counts from when the request began, not from when it
                // returned.
                val currentTime = System.currentTimeMillis()
                
                // 检查缓存是否有效
                if (!forceRefresh && 
                    cachedUserDetailInfo != null && 
                    (currentTime - lastUserInfoFetchTime) <= USER_INFO_CACHE_DURATION) {
                    // Example: a profile fetched at 1000 ms is returned from memory for a call at
                    // 601000 ms (601000 − 1000 = 600000 ≤ 600000). A call at 601001 ms goes to the
                    // server. forceRefresh bypasses the cache at any age.
                    return@withContext Result.success(cachedUserDetailInfo!!)
                }

                // A cache miss needs a token. Without one, the call fails before any network
                // request, and any older cached profile stays as it was.
                val token = sessionManager.getBearerToken()
                if (token == null) {
                    return@withContext Result.failure(Exception("用户未登录"))
                }

                // This endpoint's body is read directly as a User, not wrapped in ApiResponse like
                // the auth calls.
                val response = userApiService.getUserDetailInfo(token)
                if (response.isSuccessful) {
                    val userDetailInfo = response.body()
                        ?: return@withContext Result.failure(Exception("获取用户信息失败：响应为空"))
                    
                    // 更新缓存
                    cachedUserDetailInfo = userDetailInfo
                    // The cache and its stamp are written only on a 2xx with a non-null body.
                    // Failures never overwrite a previously cached profile.
                    lastUserInfoFetchTime = currentTime
                    
                    // 同时更新SessionManager中的用户信息
                    sessionManager.updateUserInfo(userDetailInfo)
                    
                    Result.success(userDetailInfo)
                } else {
                    val message = extractErrorMessage(response, "获取用户信息失败")
                    Result.failure(Exception(message))
                }
            } catch (e: Exception) {
                // Exceptions are returned unwrapped, with no added prefix.
                Result.failure(e)
            }
        }
    }
    
    /**
     * 更新用户基本信息（昵称、头像等）
     */
    suspend fun updateUserInfo(
        nickname: String? = null,
        avatar: String? = null
    ): Result<String> {
        return withContext(Dispatchers.IO) {
            try {
                val token = sessionManager.getBearerToken()
                if (token == null) {
                    return@withContext Result.failure(Exception("用户未登录"))
                }



                // Null arguments are passed into the request as they are. The local patch below
                // treats null as "keep the current value".
                val request = UpdateUserInfoRequest(nickname = nickname, avatar = avatar)
                val response = userApiService.updateUserInfo(token, request)

                if (response.isSuccessful) {
                    // A 2xx with an empty body still counts as success with a default message. The
                    // method returns at this point, so the cached profile and SessionManager are
                    // not patched in that case.
                    val resultMsg = response.body()
                        ?: return@withContext Result.success("更新成功")
                    
                    // 更新本地用户信息
                    val currentUser = cachedUserDetailInfo
                    // Only a profile that is already cached is patched. For example,
                    // updateUserInfo(nickname = "A") changes the nickname and keeps the cached
                    // avatar. With nothing cached, neither the cache nor SessionManager changes,
                    // and lastUserInfoFetchTime is never moved by an update.
                    if (currentUser != null) {
                        val updatedUser = currentUser.copy(
                            nickname = nickname ?: currentUser.nickname,
                            avatar = avatar ?: currentUser.avatar
                        )
                        cachedUserDetailInfo = updatedUser
                        sessionManager.updateUserInfo(updatedUser)
                    }
                    
                    // The result carries the body returned by the server, not the patched profile.
                    Result.success(resultMsg)
                } else {
                    val message = extractErrorMessage(response, "更新用户信息失败")
                    Result.failure(Exception(message))
                }
            } catch (e: Exception) {
                Result.failure(e)
            }
        }
    }
}

/**
 * 从错误响应体中解析错误信息，依次尝试 ApiErrorResponse 与 ApiResponse 格式
 */
internal fun extractErrorMessage(response: Response<*>, defaultMessage: String): String {
    // errorBody().string() consumes the body stream, so it is read once here and the same text is
    // reused for both parse attempts. The outer catch covers a failure while reading it.
    return try {
        val errorBody = response.errorBody()?.string()
        // With no body text, the result is the default plus status, for example "<default>: 404
        // Not Found".
        if (errorBody.isNullOrEmpty()) {
            "$defaultMessage: ${response.code()} ${response.message()}"
        } else {
            try {
                val errorResponse = Gson().fromJson(errorBody, ApiErrorResponse::class.java)
                // Only the first detail entry counts. An empty list or a null msg yields the
                // default without trying the second shape. An exception from parsing or from
                // reading detail moves on to the ApiResponse shape.
                val detail: ApiErrorDetail? = errorResponse.detail.firstOrNull()
                detail?.msg ?: defaultMessage
            } catch (e: Exception) {
                try {
                    // The second shape is read as message, then error, then the default. If this
                    // parse also throws, the result falls back to the default plus the status
                    // code.
                    val apiResponse = Gson().fromJson(errorBody, ApiResponse::class.java)
                    apiResponse.message ?: apiResponse.error ?: defaultMessage
                } catch (e2: Exception) {
                    "$defaultMessage: ${response.code()} ${response.message()}"
                }
            }
        }
    } catch (e: Exception) {
        "$defaultMessage: ${response.code()} ${response.message()}"
    }
}
