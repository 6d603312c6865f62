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
            2 + collectViewState(state).chatHistory.size + if (collectViewState(state).isChatLoading) 1 else 0
        listState.animateScrollToItem(totalItems)
    }
}
