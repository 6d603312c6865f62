/*
 * Builds the dropdown item that toggles the source info display. The row shows a 16 dp icon and a
 * label chosen from isSourceShown. Taps go through DismissMenuAndRun, which writes the caller's
 * menuExpanded flag. The caller owns both the flag and the shown state.
 */
package unnamed

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.Image
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * A dropdown entry that collapses the menu and then runs onClick when it is tapped.
 */
internal class ToggleSourceMenuContent(
    private val menuExpanded: MutableState<Boolean>,
    private val onClick: () -> Unit,
    private val index: Int,
    private val isSourceShown: Boolean,
) {
    /**
     * Takes the shown flag as a plain Boolean, so the text changes only when the caller recomposes
     * with a new value.
     */
    class SourceInfoToggleContent(private val isSourceShown: Boolean) {
        @Composable
        operator fun invoke() {
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Image(
                    painter = painterResource(AppDrawables.sourceInfoIcon),
                    contentDescription = null,
                    modifier = Modifier.size(16.dp)
                )
                // When the source is shown, the label offers to hide it; otherwise it offers to
                // show it.
                Text(
                    text = if (isSourceShown) "隐藏源信息" else "显示源信息",
                    color = Color(0xFF333333),
                    fontSize = 14.sp
                )
            }
        }
    }

    /**
     * Mutates the same menuExpanded state that the enclosing dropdown reads, then hands control to
     * the caller's callback.
     */
    class DismissMenuAndRun(
        private val menuExpanded: MutableState<Boolean>,
        private val onClick: () -> Unit,
    ) {
        operator fun invoke() {
            // The menu is collapsed before onClick runs, so the callback already sees the flag
            // as false.
            menuExpanded.value = false
            onClick()
        }
    }

    @Composable
    operator fun invoke(dropdownMenu: androidx.compose.foundation.layout.ColumnScope) {
        // A new DismissMenuAndRun is created on each composition, and its bound invoke becomes the
        // click lambda. The item height is fixed at 36 dp.
        DropdownMenuItem(
            text = { SourceInfoToggleContent(isSourceShown).invoke() },
            onClick = DismissMenuAndRun(menuExpanded, onClick)::invoke,
            modifier = Modifier.height(36.dp)
        )
    }
}
