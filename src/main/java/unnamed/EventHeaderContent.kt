/*
 * Adapts showEvent for a lazy list item: the invoker passes its own event and leaves the item
 * scope unused.
 */
package unnamed

import androidx.compose.runtime.Composable
import com.renteto.app.data.models.Event

internal class EventHeaderContent(private val event: Event) {
    class EventHeaderInvoker(private val event: Event) {
        @Composable
        operator fun invoke(scope: androidx.compose.foundation.lazy.LazyItemScope) {
            showEvent(event)
        }
    }
}
