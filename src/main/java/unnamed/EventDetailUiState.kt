package unnamed

import com.renteto.app.data.cache.MessageCache
import com.renteto.app.data.models.ChatPagination
import com.renteto.app.data.models.Event

/**
 * Immutable screen state of the event detail screen.
 */
data class EventDetailUiState(
    val isLoading: Boolean = true,
    val event: Event? = null,
    val sourceMessages: List<MessageCache.CachedMessage> = emptyList(),
    val chatHistory: List<ChatMessage> = emptyList(),
    val chatPagination: ChatPagination? = null,
    val inputText: String = "",
    val isChatLoading: Boolean = false,
    val isLoadingHistory: Boolean = false,
    val error: String? = null,
    val isRecording: Boolean = false,
    val recordingVolume: Float = 0f,
    val voiceTranscribedText: String = "",
    val isWaitingForFinalResult: Boolean = false,
    val isEditingEvent: Boolean = false
)
