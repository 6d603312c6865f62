/*
 * Acts as a flow collector for draft text, writing each emitted string into the view model's
 * manual input draft state, so the latest emission replaces earlier ones.
 */
package com.renteto.app.event

import kotlinx.coroutines.flow.FlowCollector

internal class ManualInputDraftCollector(private val viewModel: EventViewModel) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        updateManualInputDraft(value)
    }

    suspend fun updateManualInputDraft(text: String) {
        viewModel._manualInputDraft.value = text
    }
}
