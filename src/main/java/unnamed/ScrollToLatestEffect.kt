/*
 * Animates the chat list to its last item.
 */
package unnamed

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.State
import kotlinx.coroutines.CoroutineScope

internal class ScrollToLatestEffect(
    private val listState: LazyListState,
    private val uiState: State<EventDetailUiState>,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        // The count is 2, plus one per chat message, plus 1 while loading. For example, 3 messages
        // while loading gives 6, so index 5 is targeted.
        val totalItems =
            2 + uiState.value.chatHistory.size + if (uiState.value.isChatLoading) 1 else 0
        listState.animateScrollToItem(totalItems - 1)
    }
}
