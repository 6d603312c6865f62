package com.renteto.app.data.models

import com.google.gson.annotations.SerializedName

/**
 * 验证码登录请求数据类
 */
data class VerificationCodeLoginRequest(
    val phone: String,
    @SerializedName("verification_code") val verificationCode: String,
    val oaid: String,
    @SerializedName("phone_model") val phoneModel: String,
    val location: String
)
