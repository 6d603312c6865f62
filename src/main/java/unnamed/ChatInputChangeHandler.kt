package unnamed

import com.renteto.app.ui.screens.event.EventDetailViewModel

internal class ChatInputChangeHandler(private val viewModel: EventDetailViewModel, private val eventId: String) {
    fun onInputChanged(text: String) {
        // Every edit is forwarded with the eventId fixed at construction.
        viewModel.onChatInputChanged(eventId, text)
    }
}
