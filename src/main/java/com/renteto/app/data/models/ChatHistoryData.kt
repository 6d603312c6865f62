/*
 * Pairs one page of chat messages with its pagination info.
 */
package com.renteto.app.data.models

data class ChatHistoryData(
    val messages: List<ChatHistoryMessage>,
    val pagination: ChatPagination,
)
