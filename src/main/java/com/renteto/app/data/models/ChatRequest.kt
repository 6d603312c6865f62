package com.renteto.app.data.models

import com.google.gson.annotations.SerializedName

/**
 * A chat message about an event; editing_mode "edit_event" asks the server to change the event.
 */
data class ChatRequest(
    val message: String,
    @SerializedName("editing_mode") val editingMode: String? = null
)
