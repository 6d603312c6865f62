package com.renteto.app.data.models

import com.google.gson.annotations.SerializedName

/**
 * 反馈
 */
data class Feedback(
    val id: String,
    @SerializedName("user_id")
    val userId: String? = null,
    val phone: String,
    val content: String,
    @SerializedName("contact_phone")
    val contactPhone: String? = null,
    val status: String,
    @SerializedName("created_at")
    val createdAt: Long,
    @SerializedName("updated_at")
    val updatedAt: Long
)
