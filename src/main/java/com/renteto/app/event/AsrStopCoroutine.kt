/*
 * Stops speech recognition through the view model's ASR service; any exception is logged and
 * swallowed, so run never throws to its caller.
 */
package com.renteto.app.event

import com.renteto.app.utils.LogUtils

internal class AsrStopCoroutine(private val viewModel: EventViewModel) {
    suspend fun run() {
        try {
            viewModel.asrService.stopRecognition()
        } catch (e: Exception) {
            LogUtils.e("EventViewModel", "Failed to stop ASR after error", e)
        }
    }
}
