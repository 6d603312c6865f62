package com.renteto.app.data.models

import com.google.gson.annotations.SerializedName

/**
 * Page number of a chat history page and whether an older page follows.
 */
data class ChatPagination(
    val page: Int,
    @SerializedName("has_next") val hasNext: Boolean
)
