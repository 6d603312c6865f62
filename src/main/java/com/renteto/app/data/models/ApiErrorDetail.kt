/*
 * Describes one error entry: a location list of mixed values, a message and a type.
 */
package com.renteto.app.data.models

data class ApiErrorDetail(
    val loc: List<Any>,
    val msg: String,
    val type: String,
)
