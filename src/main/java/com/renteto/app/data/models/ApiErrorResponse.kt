/*
 * Wraps the list of error details returned in an error response.
 */
package com.renteto.app.data.models

data class ApiErrorResponse(
    val detail: List<ApiErrorDetail>,
)
