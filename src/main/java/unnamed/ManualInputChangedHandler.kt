/*
 * Text-change callback that passes each new value of the manual input field to the view model as a
 * draft.
 */
package unnamed

import com.renteto.app.event.EventViewModel

class ManualInputChangedHandler(
    private val viewModel: EventViewModel
) : (String) -> Unit {
    override fun invoke(text: String) = onTextChanged(text)

    fun onTextChanged(text: String) {
        viewModel.updateManualInputDraft(text)
    }
}
