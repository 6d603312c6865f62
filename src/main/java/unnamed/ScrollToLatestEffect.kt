package unnamed

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.State
import kotlinx.coroutines.CoroutineScope

internal class ScrollToLatestEffect(
    private val listState: LazyListState,
    private val state: State<EventDetailUiState>,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        val totalItems =
            2 + state.value.chatHistory.size + if (state.value.isChatLoading) 1 else 0
        listState.animateScrollToItem(totalItems - 1)
    }
}
