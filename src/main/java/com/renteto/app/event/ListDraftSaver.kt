/*
 * Saves the list input text as a draft through the view model's input draft repository.
 */
package com.renteto.app.event

internal class ListDraftSaver(private val viewModel: EventViewModel) {
    suspend fun saveDraftText(input: String) {
        viewModel.inputDraftRepository.saveListDraft(input)
    }
}
