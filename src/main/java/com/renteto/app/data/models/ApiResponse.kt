/*
 * Generic response envelope: a success flag, plus message, payload and error, each null unless
 * set.
 */
package com.renteto.app.data.models

data class ApiResponse<T>(
    val success: Boolean,
    val message: String? = null,
    val data: T? = null,
    val error: String? = null,
)
