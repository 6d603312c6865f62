package com.renteto.app.data.models

/**
 * 验证码请求数据类
 */
data class VerificationCodeRequest(
    val phone: String
)
