package com.renteto.app.data.models

import com.google.gson.annotations.SerializedName

/**
 * 注册请求数据类
 */
data class RegisterRequest(
    val phone: String,
    @SerializedName("verification_code") val verificationCode: String,
    val password: String = "0000"
)
