package com.renteto.app.data.sms

import android.content.Context
import android.provider.Telephony
import com.renteto.app.config.SmsConfig
import com.renteto.app.data.models.Event
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

/** One inbox message; timestamp is the received time in ms (ProcessedSmsStorage keys on it). */
data class SmsMessage(val sender: String, val body: String, val timestamp: Long)

/**
 * Reads the device's SMS inbox through the platform provider and remembers which messages were
 * processed. Reading throws SecurityException without READ_SMS.
 */
@Singleton
class SmsReader @Inject constructor(
    @ApplicationContext private val context: Context,
    private val processedSmsStorage: ProcessedSmsStorage
) {

    fun readSmsByStrategy(): List<SmsMessage> = when (SmsConfig.CURRENT_STRATEGY) {
        SmsConfig.ReadStrategy.BY_DAYS -> readSmsSince(System.currentTimeMillis() - SmsConfig.READ_DAYS * DAY_MS)
        SmsConfig.ReadStrategy.BY_COUNT -> readSmsSince(0).take(SmsConfig.READ_COUNT)
    }

    /** Inbox messages received after [sinceMs], newest first. */
    fun readSmsSince(sinceMs: Long): List<SmsMessage> {
        val messages = mutableListOf<SmsMessage>()
        context.contentResolver.query(
            Telephony.Sms.Inbox.CONTENT_URI,
            arrayOf(Telephony.Sms.ADDRESS, Telephony.Sms.BODY, Telephony.Sms.DATE),
            "${Telephony.Sms.DATE} > ?",
            arrayOf(sinceMs.toString()),
            "${Telephony.Sms.DATE} DESC"
        )?.use { cursor ->
            while (cursor.moveToNext()) {
                messages.add(SmsMessage(cursor.getString(0) ?: "", cursor.getString(1) ?: "", cursor.getLong(2)))
            }
        }
        return messages
    }

    fun isProcessed(sms: SmsMessage): Boolean = sms.timestamp in processedSmsStorage.loadTimestamps()

    /** Drops messages whose body is already the source content of a parsed event. */
    fun filterDuplicates(list: List<SmsMessage>, events: List<Event>): List<SmsMessage> {
        val parsedContents = events.mapNotNull { it.sourceContent }.toSet()
        return list.filter { it.body !in parsedContents }
    }

    fun markSmsAsProcessed(list: List<SmsMessage>) {
        // loadTimestamps may return an immutable set, so add to a copy.
        val timestamps = LinkedHashSet(processedSmsStorage.loadTimestamps())
        timestamps.addAll(list.map { it.timestamp })
        processedSmsStorage.saveTimestamps(timestamps)
    }

    fun clearProcessed() = processedSmsStorage.clearTimestamps()

    companion object {
        private const val DAY_MS = 24 * 60 * 60 * 1000L
    }
}
