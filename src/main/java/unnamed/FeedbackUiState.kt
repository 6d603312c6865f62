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
    /**
     * These aliases read the same fields, so they can never disagree with what the ViewModel
     * wrote.
     */
    val isSubmitting: Boolean get() = isLoading
    // The result toast: the error, or a confirmation once sent.
    val message: String? get() = error ?: if (isSuccess) "提交成功" else null
    fun isBusy() = isLoading
    fun errorMessage() = error
    fun showThanks() = isSuccess
}
