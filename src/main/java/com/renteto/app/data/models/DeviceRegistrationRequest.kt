package com.renteto.app.data.models

import com.google.gson.annotations.SerializedName

/**
 * 设备与推送 token 注册请求
 */
data class DeviceRegistrationRequest(
    val model: String,
    val firm: String,
    @SerializedName("push_token") val pushToken: String,
    @SerializedName("device_id") val deviceId: String
)
