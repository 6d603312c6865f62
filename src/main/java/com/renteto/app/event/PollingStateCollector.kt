/*
 * Applies emitted polling flags to the view model: switching off stops task polling and clears the
 * SMS flags in the UI state, and switching on records it, then checks for new SMS.
 */
package com.renteto.app.event

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

internal class PollingStateCollector(private val viewModel: EventViewModel) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        updatePollingState(value)
    }

    suspend fun updatePollingState(polling: Boolean) {
        if (!polling) {
            viewModel.stopTaskPolling()
        }
        // When polling is off, SMS mode and pending SMS are forced to false; when on, both keep
        // their current values.
        viewModel._uiState.update { state ->
            state.copy(
                isPollingMode = polling,
                isSmsModeEnabled = if (!polling) false else state.isSmsModeEnabled,
                hasPendingSms = if (polling) state.hasPendingSms else false
            )
        }
        // The SMS check runs only after the state already records polling as on.
        if (polling) {
            viewModel.checkForNewSms()
        }
    }
}
