package com.renteto.app.data.models

import com.google.gson.annotations.SerializedName

/**
 * 一键登录请求
 */
data class OneKeyLoginRequest(
    @SerializedName("access_token")
    val accessToken: String  // 一键登录的 accessToken
)
