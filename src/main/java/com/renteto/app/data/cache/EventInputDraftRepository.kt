/*
 * Keeps each user's unsent text drafts, keyed by the phone from UserPhoneProvider: one list draft
 * and a capped set of per-event detail drafts. Every user's bundle goes into a single Gson JSON
 * string in DataStore preferences, next to a schema version. Observers map each DataStore emission
 * through parseAllDrafts and pick out the current phone's text. Writers parse inside
 * dataStore.edit, change that user's bundle and hand the whole map to persistBundle, which writes
 * it back or deletes both keys.
 */
package com.renteto.app.data.cache

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

@Singleton
class EventInputDraftRepository @Inject constructor(
    private val dataStore: DataStore<Preferences>,
    private val userPhoneProvider: UserPhoneProvider
) {
    data class DraftEntry(
        val text: String,
        val updatedAt: Long
    )

    data class UserDraftBundle(
        val listDraft: DraftEntry? = null,
        val detailDrafts: Map<String, DraftEntry> = emptyMap()
    ) {
        fun isEmpty(): Boolean = listDraft == null && detailDrafts.isEmpty()
    }

    private val gson = Gson()
    /**
     * The TypeToken keeps the generic map type, so Gson rebuilds nested UserDraftBundle and
     * DraftEntry objects.
     */
    private val mapType: Type = object : TypeToken<Map<String, UserDraftBundle>>() {}.type

    private fun currentPhone(): String? = userPhoneProvider.currentUserPhone()

    private fun now(): Long = System.currentTimeMillis()

    // Stored drafts with a different schema version are ignored.
    private fun parseAllDrafts(prefs: Preferences): MutableMap<String, UserDraftBundle> {
        val schemaVersion = prefs[KEY_SCHEMA_VERSION] ?: 0
        // A missing entry, a version mismatch, a null parse result or any parse exception all give
        // an empty map. The next save then replaces the stored JSON.
        val raw = prefs[KEY_ALL_DRAFTS] ?: return mutableMapOf()
        if (schemaVersion != SCHEMA_VERSION) return mutableMapOf()
        return try {
            gson.fromJson<Map<String, UserDraftBundle>>(raw, mapType)?.toMutableMap() ?: mutableMapOf()
        } catch (_: Throwable) {
            mutableMapOf()
        }
    }

    fun observeListDraft(): Flow<String> {
        return dataStore.data.map { prefs ->
            val phone = currentPhone()
            // The phone is read again on every emission, so the lookup uses whichever user is
            // current when the data changes. A null or blank phone reads as "".
            if (phone.isNullOrBlank()) {
                ""
            } else {
                parseAllDrafts(prefs)[phone]?.listDraft?.text ?: ""
            }
        }
    }

    fun observeDetailDraft(eventId: String): Flow<String> {
        return dataStore.data.map { prefs ->
            val phone = currentPhone()
            if (phone.isNullOrBlank()) {
                ""
            } else {
                parseAllDrafts(prefs)[phone]?.detailDrafts?.get(eventId)?.text ?: ""
            }
        }
    }

    suspend fun saveListDraft(text: String) {
        val phone = currentPhone() ?: return
        val normalized = text.trim()
        dataStore.edit { prefs ->
            val drafts = parseAllDrafts(prefs)
            val bundle = drafts[phone] ?: UserDraftBundle()
            // The trimmed text only decides whether to clear the draft; the original text is what
            // gets stored. For example, "  hi " is saved unchanged, while "   " removes the list
            // draft.
            val updated = if (normalized.isBlank()) {
                bundle.copy(listDraft = null)
            } else {
                bundle.copy(listDraft = DraftEntry(text = text, updatedAt = now()))
            }
            persistBundle(phone, updated, drafts, prefs)
        }
    }

    suspend fun saveDetailDraft(
        eventId: String,
        text: String
    ) {
        val phone = currentPhone() ?: return
        val normalized = text.trim()
        dataStore.edit { prefs ->
            val drafts = parseAllDrafts(prefs)
            val bundle = drafts[phone] ?: UserDraftBundle()
            val details = bundle.detailDrafts.toMutableMap()
            // A blank text deletes this event's draft rather than storing it.
            if (normalized.isBlank()) {
                details.remove(eventId)
            } else {
                details[eventId] = DraftEntry(text = text, updatedAt = now())
                // Over the limit: drop the least recently updated draft.
                if (details.size > MAX_DETAIL_DRAFTS_PER_USER) {
                    val oldestEventId = details.minByOrNull { it.value.updatedAt }?.key
                    if (oldestEventId != null) {
                        details.remove(oldestEventId)
                    }
                }
            }
            val updated = bundle.copy(detailDrafts = details.toMap())
            persistBundle(phone, updated, drafts, prefs)
        }
    }

    suspend fun clearListDraft() {
        val phone = currentPhone() ?: return
        dataStore.edit { prefs ->
            val drafts = parseAllDrafts(prefs)
            // With no bundle for this user there is nothing to clear, and returning from edit
            // leaves the preferences unchanged.
            val bundle = drafts[phone] ?: return@edit
            val updated = bundle.copy(listDraft = null)
            persistBundle(phone, updated, drafts, prefs)
        }
    }

    suspend fun clearDetailDraft(eventId: String) {
        val phone = currentPhone() ?: return
        dataStore.edit { prefs ->
            val drafts = parseAllDrafts(prefs)
            val bundle = drafts[phone] ?: return@edit
            // If no draft exists for this event, the method returns without rewriting the stored
            // JSON.
            if (!bundle.detailDrafts.containsKey(eventId)) return@edit
            val details = bundle.detailDrafts.toMutableMap()
            details.remove(eventId)
            val updated = bundle.copy(detailDrafts = details.toMap())
            persistBundle(phone, updated, drafts, prefs)
        }
    }

    private fun persistBundle(
        phone: String,
        bundle: UserDraftBundle,
        all: MutableMap<String, UserDraftBundle>,
        prefs: MutablePreferences
    ) {
        // Users left with no drafts are dropped from the map. Once the map is empty, both keys are
        // removed, and parseAllDrafts then returns an empty map.
        if (bundle.isEmpty()) {
            all.remove(phone)
        } else {
            all[phone] = bundle
        }
        if (all.isEmpty()) {
            prefs.remove(KEY_SCHEMA_VERSION)
            prefs.remove(KEY_ALL_DRAFTS)
            return
        }
        // The version is written with every save so the next read accepts this JSON.
        prefs[KEY_SCHEMA_VERSION] = SCHEMA_VERSION
        prefs[KEY_ALL_DRAFTS] = gson.toJson(all)
    }

    private companion object {
        val KEY_ALL_DRAFTS = stringPreferencesKey("event_input_drafts")
        val KEY_SCHEMA_VERSION = intPreferencesKey("event_input_drafts_schema")
        const val SCHEMA_VERSION = 1
        /**
         * The cap applies to each phone's detail drafts separately; the single list draft is not
         * counted.
         */
        const val MAX_DETAIL_DRAFTS_PER_USER = 20
    }
}
