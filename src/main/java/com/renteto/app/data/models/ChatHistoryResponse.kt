/*
 * Chat history reply: a success flag, with data and error both null unless set.
 */
package com.renteto.app.data.models

data class ChatHistoryResponse(
    val success: Boolean,
    val data: ChatHistoryData? = null,
    val error: String? = null,
)
