package unnamed

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences

internal object DataStoreEditHelper {
    // Hands an editable copy of the current snapshot to the block and stores that copy.
    @JvmStatic
    suspend fun edit(store: DataStore<Preferences>, block: suspend (MutablePreferences) -> Unit) =
        store.updateData { snapshot ->
            val editable = snapshot.toMutablePreferences()
            // Edits made by the block reach the store only after it returns.
            block(editable)
            editable
        }
}
