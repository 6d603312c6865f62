/*
 * Launches a coroutine that animates the list to the item after the one in indexState, and falls
 * back when that target is outside the list.
 */
package unnamed

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class LaunchScrollToNextItem(
    private val scope: CoroutineScope,
    private val listState: LazyListState,
    private val indexState: MutableState<Int>
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            val total = listState.layoutInfo.totalItemsCount
            // An empty list has no item to scroll to.
            if (total == 0) return@launch
            var next = indexState.value + 1
            if (next < 0 || next >= total) {
                // For an out-of-range target, stay on the current index if it is valid, else go to
                // 0; e.g. total 5 and index 4 give next 5, so it stays at 4.
                next = if (indexState.value < 0 || indexState.value >= total) 0 else indexState.value
            }
            listState.animateScrollToItem(next)
        }
    }
}
