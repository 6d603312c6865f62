package com.renteto.app.data.models

/**
 * 反馈响应
 */
data class FeedbackResponse(
    val success: Boolean,
    val feedback: Feedback? = null,
    val error: String? = null
)
