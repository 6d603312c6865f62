package com.renteto.app.data.api

import com.renteto.app.data.models.ApiResponse
import com.renteto.app.data.models.AuthResponse
import com.renteto.app.data.models.LoginRequest
import com.renteto.app.data.models.OneKeyLoginRequest
import com.renteto.app.data.models.RegisterRequest
import com.renteto.app.data.models.UpdateUserInfoRequest
import com.renteto.app.data.models.User
import com.renteto.app.data.models.VerificationCodeLoginRequest
import com.renteto.app.data.models.VerificationCodeRequest
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.PUT

/**
 * 用户与登录接口。auth 参数是完整的 "Bearer <token>"。
 */
interface UserApiService {
    @POST("auth/login")
    suspend fun login(@Body request: LoginRequest): Response<ApiResponse<AuthResponse>>

    @POST("auth/login/code")
    suspend fun loginWithVerificationCode(@Body request: VerificationCodeLoginRequest): Response<ApiResponse<AuthResponse>>

    @POST("auth/login/onekey")
    suspend fun oneKeyLogin(@Body request: OneKeyLoginRequest): Response<ApiResponse<AuthResponse>>

    @POST("auth/register")
    suspend fun register(@Body request: RegisterRequest): Response<ApiResponse<AuthResponse>>

    @POST("auth/refresh")
    suspend fun refreshToken(@Header("Authorization") auth: String): Response<ApiResponse<AuthResponse>>

    @POST("auth/send-code")
    suspend fun sendVerificationCode(@Body request: VerificationCodeRequest): Response<ApiResponse<String>>

    @POST("auth/logout")
    suspend fun logout(@Header("Authorization") auth: String): Response<ResponseBody>

    // 返回裸 User，不带 ApiResponse 外壳
    @GET("users/me")
    suspend fun getUserDetailInfo(@Header("Authorization") auth: String): Response<User>

    // 返回裸 JSON 字符串
    @PUT("users/me")
    suspend fun updateUserInfo(
        @Header("Authorization") auth: String,
        @Body request: UpdateUserInfoRequest
    ): Response<String>
}
