/*
 * Renders an event row in a lazy list through showEventItem, passing the event, its id and the
 * current showSource flag.
 */
package unnamed

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.renteto.app.data.models.Event

internal class EventItemContent(
    private val event: Event,
    private val eventId: String,
    private val showSource: MutableState<Boolean>,
) {
    class EventItemInvoker(private val event: Event, private val eventId: String, private val showSource: MutableState<Boolean>) {
        @Composable
        operator fun invoke(scope: androidx.compose.foundation.lazy.LazyItemScope) {
            // Reading showSource.value inside the composable makes the item recompose when that
            // flag changes.
            showEventItem(event, showSource.value, eventId)
        }
    }
}
