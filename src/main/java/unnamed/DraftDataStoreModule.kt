package unnamed

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

private val Context.draftDataStore: DataStore<Preferences> by preferencesDataStore(name = "event_input_drafts")

/** Provides the drafts DataStore that EventInputDraftRepository takes. */
object DraftDataStoreModule {
    fun provide(context: Context): DataStore<Preferences> = context.applicationContext.draftDataStore
}
