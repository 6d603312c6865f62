/*
 * One stored chat message: who sent it, the text, and its creation time.
 */
package com.renteto.app.data.models

data class ChatHistoryMessage(
    val role: String,
    val content: String,
    val created_at: Long,
)
