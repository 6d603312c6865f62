package unnamed

/**
 * 反馈状态. FeedbackViewModel writes isLoading/isSuccess/error; the dialog reads them under the
 * names below.
 */
data class FeedbackUiState(
    val isLoading: Boolean = false,
    val isSuccess: Boolean = false,
    val error: String? = null
) {
    val isSubmitting: Boolean get() = isLoading
    val message: String? get() = error
    fun isBusy() = isLoading
    fun errorMessage() = error
    fun showThanks() = isSuccess
}
