package unnamed

import com.renteto.app.ui.screens.event.EventDetailViewModel

internal class ChatInputChangeHandler(private val model: EventDetailViewModel, private val chatId: String) {
    fun onInputChanged(it: String) {
        // Every edit is forwarded with the chatId fixed at construction.
        model.onChatInputChanged(chatId, it)
    }
}
