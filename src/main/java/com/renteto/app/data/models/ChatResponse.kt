package com.renteto.app.data.models

import com.google.gson.annotations.SerializedName

/**
 * Reply to a chat message; updated_event is set when edit mode changed the event.
 */
data class ChatResponse(
    val reply: String,
    val suggestions: List<String>,
    @SerializedName("updated_event") val updatedEvent: Event?
)
