package com.renteto.app.data.models

import com.google.gson.annotations.SerializedName

/**
 * Parse response data class
 */
data class ParseResponse(
    val events: List<Event>,
    val summaries: List<String>,
    @SerializedName("message_id") val messageId: String?
)
