package com.renteto.app.data.models

/**
 * Update user info request data class
 */
data class UpdateUserInfoRequest(
    val nickname: String?,
    val avatar: String?
)
