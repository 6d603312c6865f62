/*
 * After a three-second delay, finishes recognition using the text given at construction, but only
 * if ASR is still active by then.
 */
package com.renteto.app.event

import com.renteto.app.utils.LogUtils

internal class AsrTimeoutCoroutine(private val viewModel: EventViewModel, private val text: String) {
    suspend fun run() {
        kotlinx.coroutines.delay(3000)
        // If ASR already ended during the delay, nothing happens and the stored text is not passed
        // on.
        if (viewModel._uiState.value.isAsrActive()) {
            LogUtils.d("EventViewModel", "ASR timeout, using stored text")
            viewModel.handleFinalText(text)
        }
    }
}
