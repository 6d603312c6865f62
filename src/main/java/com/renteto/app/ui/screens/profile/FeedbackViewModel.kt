/*
 * Holds the feedback form's UI state as a read-only StateFlow backed by a private mutable one.
 * submitFeedback checks the input, sets a loading flag, calls the repository and turns the outcome
 * into either success or an error message. resetState restores the defaults.
 */
package com.renteto.app.ui.screens.profile

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.renteto.app.data.repository.FeedbackRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import unnamed.FeedbackUiState

/**
 * 反馈 ViewModel
 */
@HiltViewModel
class FeedbackViewModel @Inject constructor(
    private val feedbackRepository: FeedbackRepository
) : ViewModel() {
    
    private val _uiState = MutableStateFlow(FeedbackUiState())
    val uiState: StateFlow<FeedbackUiState> = _uiState.asStateFlow()
    
    /**
     * 提交反馈
     */
    fun submitFeedback(content: String) {
        // 验证输入
        if (content.isBlank()) {
            // Blank input, whether empty or only whitespace, is rejected right away, without a
            // loading flag or a request.
            _uiState.value = _uiState.value.copy(error = "反馈内容不能为空")
            return
        }
        
        viewModelScope.launch {
            // This clears any stale error before the request begins.
            _uiState.value = _uiState.value.copy(isLoading = true, error = null)
            
            // A failed Result and a response with success false are separate cases, and each gets
            // its own fallback message.
            feedbackRepository.submitFeedback(content)
                .onSuccess { response ->
                    if (response.success) {
                        _uiState.value = _uiState.value.copy(
                            isLoading = false,
                            isSuccess = true,
                            error = null
                        )
                    } else {
                        _uiState.value = _uiState.value.copy(
                            isLoading = false,
                            error = response.error ?: "提交失败"
                        )
                    }
                }
                .onFailure { error ->
                    _uiState.value = _uiState.value.copy(
                        isLoading = false,
                        error = error.message ?: "网络错误，请稍后重试"
                    )
                }
        }
    }
    
    /**
     * 重置状态
     */
    fun resetState() {
        // This replaces the whole state, so isSuccess is cleared along with any error.
        _uiState.value = FeedbackUiState()
    }
}
