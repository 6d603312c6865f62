package unnamed

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences

internal object CollectHelper {
    // Hands an editable copy of the current snapshot to the block and stores that copy.
    @JvmStatic
    suspend fun collectWith(store: DataStore<Preferences>, block: suspend (MutablePreferences) -> Unit) =
        store.updateData { snapshot ->
            val editable = snapshot.toMutablePreferences()
            // Edits made by the block reach the store only after it returns.
            block(editable)
            editable
        }
}
