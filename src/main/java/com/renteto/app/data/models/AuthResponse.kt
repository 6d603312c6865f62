/*
 * Holds a login result with the user, the token and the token's expiry time.
 */
package com.renteto.app.data.models

import com.google.gson.annotations.SerializedName

data class AuthResponse(
    val user: User,
    val token: String,
    @SerializedName("expires_at")
    val expiresAt: Long,
)
