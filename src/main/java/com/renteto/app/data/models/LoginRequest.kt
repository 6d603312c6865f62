package com.renteto.app.data.models

/**
 * 登录请求
 */
data class LoginRequest(
    val phone: String,
    val password: String = "0000"  // 默认固定密码
)
