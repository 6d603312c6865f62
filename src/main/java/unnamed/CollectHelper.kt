package unnamed

internal object CollectHelper {
    // Hands an editable copy of the current snapshot to the block and stores that copy.
    @JvmStatic
    suspend fun collectWith(store: SnapshotStore, block: suspend (MutableSnapshot) -> Unit) =
        store.update { snapshot ->
            val editable = snapshot.toMutableSnapshot()
            // Edits made by the block reach the store only after it returns.
            block(editable)
            editable
        }
}
