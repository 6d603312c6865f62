/*
 * Holds one event as read from or written to JSON through Gson. SerializedName maps snake_case
 * keys such as time_start onto the camelCase properties. Nested AiParseResult and Advice values
 * sit alongside source fields that tie the event back to messages or a task.
 */
package com.renteto.app.data.models

import com.google.gson.annotations.SerializedName

/**
 * The unit of the Long times is not fixed here. When built in Kotlin without those arguments,
 * status is pending, importance is 5 and confidence is 0.8.
 */
data class Event(
    val id: String?,
    @SerializedName("user_id") val userId: String? = null,
    val type: EventType,
    val title: String,
    @SerializedName("time_start") val timeStart: Long,
    @SerializedName("time_end") val timeEnd: Long?,
    val place: String?,
    val vendor: String?,
    val payload: Map<String, Any>? = emptyMap(),
    val importance: Int = 5,
    val confidence: Float = 0.8f,
    @SerializedName("reminder_minutes") val reminderMinutes: Int? = null,
    @SerializedName("source_message_ids") val sourceMessageIds: List<String> = emptyList(),
    val reasons: List<String> = emptyList(),
    @SerializedName("ai_parse_result") val aiParseResult: AiParseResult? = null,
    @SerializedName("advices_brief") val advicesBrief: String? = null,
    val advices: List<Advice>? = null,
    @SerializedName("source_type") val sourceType: String? = null,
    @SerializedName("source_content") val sourceContent: String? = null,
    @SerializedName("source_metadata") val sourceMetadata: Map<String, Any>? = null,
    @SerializedName("source_task_id") val sourceTaskId: String? = null,
    @SerializedName("source_task_status") val sourceTaskStatus: String? = null,
    val status: String = "pending",
    @SerializedName("completed_at") val completedAt: Long? = null,
    @SerializedName("created_at") val createdAt: Long?,
    @SerializedName("updated_at") val updatedAt: Long?
)
