package com.renteto.app.data.models

import com.google.gson.annotations.SerializedName

/**
 * User data class
 */
data class User(
    val id: String,
    val phone: String,
    val nickname: String? = null,
    val avatar: String? = null,
    @SerializedName("created_at") val createdAt: Long,
    @SerializedName("last_login") val lastLogin: Long? = null
)
