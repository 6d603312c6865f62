/*
 * Reacts to emitted sets of new SMS tasks; an empty set does nothing, otherwise polling starts
 * with the "sms" source, or the UI input source switches to "sms" if polling already runs.
 */
package com.renteto.app.event

import com.renteto.app.utils.LogUtils
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

internal class SmsTaskSourceCollector(private val viewModel: EventViewModel) : FlowCollector<Set<*>> {
    override suspend fun emit(value: Set<*>) {
        handleNewSmsTasks(value)
    }

    suspend fun handleNewSmsTasks(newTasks: Set<*>) {
        if (newTasks.isNotEmpty()) {
            // A null job counts as not polling, as does a completed or cancelled one.
            val isPolling = viewModel.taskPollingJob?.isActive == true
            if (!isPolling) {
                LogUtils.d("EventViewModel", "New tasks detected: ${newTasks.size}, starting polling")
                viewModel.startTaskPolling("sms")
            } else if (viewModel._uiState.value.inputSource != "sms") {
                LogUtils.d("EventViewModel", "Switching to SMS task source due to new SMS tasks")
                viewModel._uiState.update { it.copy(inputSource = "sms") }
            }
        }
    }
}
