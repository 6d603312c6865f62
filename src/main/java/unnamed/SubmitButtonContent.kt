/*
 * Button row content that shows a 16dp progress spinner while the held FeedbackUiState reports
 * isSubmitting, and a submit label in the given color otherwise.
 */
package unnamed

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * 提交按钮内容 Composable
 *
 * 提交中显示 CircularProgressIndicator，否则显示 Text("提交")
 */
class SubmitButtonContent(
    private val state: FeedbackUiState,
    private val color: Color
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(scope: RowScope) {
        // Checked on every composition; the RowScope argument plays no part in the choice.
        if (state.isSubmitting) {
            CircularProgressIndicator(
                modifier = Modifier.size(16.dp),
                strokeWidth = 2.dp
            )
        } else {
            Text("提交", color = color)
        }
    }
}
