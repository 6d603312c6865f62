package unnamed

data class ChatMessage(
    val role: MessageRole,
    val content: String,
    val suggestions: List<String>? = null,
    val timestamp: Long
)

enum class MessageRole { USER, ASSISTANT }
