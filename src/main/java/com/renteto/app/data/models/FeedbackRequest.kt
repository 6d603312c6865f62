package com.renteto.app.data.models

import com.google.gson.annotations.SerializedName

/**
 * 反馈请求
 */
data class FeedbackRequest(
    @SerializedName("user_id")
    val userId: String? = null,  // 用户 ID，可省略
    val content: String  // 反馈内容
)
