/*
 * Stores cached messages as a single JSON map in private SharedPreferences, keyed by message id.
 * Every read decodes the whole map and every write re-encodes and replaces it, so no copy is kept
 * in memory between calls. Saving caps the map at the 100 newest entries, and cleanOldMessages
 * drops entries older than thirty days.
 */
package com.renteto.app.data.cache

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class MessageCache @Inject constructor(
    @ApplicationContext private val context: Context
) {
    private val prefs: SharedPreferences = context.getSharedPreferences("message_cache", Context.MODE_PRIVATE)
    private val gson = Gson()

    companion object {
        private const val KEY_MESSAGE_MAP = "message_map"
        private const val MAX_CACHE_SIZE = 100
    }

    data class CachedMessage(
        val messageId: String,
        val sourceType: String,
        val sourceContent: String,
        val sourceMetadata: Map<String, Any>? = null,
        val timestamp: Long = System.currentTimeMillis()
    )

    private fun getAllMessages(): Map<String, CachedMessage> {
        val json = prefs.getString(KEY_MESSAGE_MAP, null) ?: return emptyMap()
        return try {
            val type = object : TypeToken<Map<String, CachedMessage>>() {}.type
            // A parse failure or null result gives an empty map, so a corrupt stored value reads
            // as no messages and is overwritten by the next save.
            gson.fromJson(json, type) ?: emptyMap()
        } catch (e: Exception) {
            emptyMap()
        }
    }

    fun getMessage(messageId: String): CachedMessage? {
        return getAllMessages()[messageId]
    }

    /**
     * Returns the entry for the first id in list order that is cached; for ids [a, b] with only b
     * cached, it returns b.
     */
    fun getMessageFromIds(messageIds: List<String>?): CachedMessage? {
        if (messageIds.isNullOrEmpty()) return null

        val allMessages = getAllMessages()
        for (messageId in messageIds) {
            allMessages[messageId]?.let { return it }
        }

        return null
    }

    fun saveMessage(
        messageId: String,
        sourceType: String,
        sourceContent: String,
        metadata: Map<String, Any>? = null
    ) {
        val messages = getAllMessages().toMutableMap()

        messages[messageId] = CachedMessage(
            messageId = messageId,
            sourceType = sourceType,
            sourceContent = sourceContent,
            sourceMetadata = metadata
        )

        // Keep only latest MAX_CACHE_SIZE messages
        if (messages.size > MAX_CACHE_SIZE) {
            // With 101 entries after the insert, this removes the one with the smallest timestamp.
            // Saving an existing id replaces its entry with a fresh timestamp, so that id counts
            // as newest.
            val toRemove = messages.entries.sortedBy { it.value.timestamp }.take(messages.size - MAX_CACHE_SIZE)
            for (entry in toRemove) {
                messages.remove(entry.key)
            }
        }

        val json = gson.toJson(messages)
        prefs.edit().putString(KEY_MESSAGE_MAP, json).apply()
    }

    fun clear() {
        prefs.edit().remove(KEY_MESSAGE_MAP).apply()
    }

    fun cleanOldMessages() {
        // 30L makes the arithmetic Long: 30 days is 2,592,000,000 ms.
        val oneMonthAgo = System.currentTimeMillis() - 30L * 24 * 60 * 60 * 1000
        val messages = getAllMessages()
        val filtered = messages.filter { it.value.timestamp > oneMonthAgo }
        val json = gson.toJson(filtered)
        prefs.edit().putString(KEY_MESSAGE_MAP, json).apply()
    }
}
