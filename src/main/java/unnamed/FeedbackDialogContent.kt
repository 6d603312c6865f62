/*
 * Renders the body of a feedback dialog as a white rounded card: a title, a subtitle, a multi-line
 * text field, optional error and thank-you lines, and a dismiss/submit row. The FeedbackUiState is
 * read on each composition to decide what is enabled and which status lines appear. The typed text
 * lives in the caller's MutableState, which is shared with the submit action. The submit label is
 * delegated to SubmitButtonContent.
 */
package unnamed

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.selection.TextSelectionColors
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * The text field writes inputState, and user actions leave the dialog only through onDismiss and
 * onSubmit.
 */
class FeedbackDialogContent(
    private val feedback: FeedbackUiState,
    private val color: Color,
    private val selectionColors: TextSelectionColors,
    private val inputState: MutableState<String>,
    private val hint: String,
    private val onDismiss: () -> Unit,
    private val extra: Int,
    private val onSubmit: (String) -> Unit
) {
    /**
     * Declared as an extension on AnimatedVisibilityScope, so it must be called from inside an
     * AnimatedVisibility content block.
     */
    @Composable
    fun AnimatedVisibilityScope.Content() {
        // The 16 dp horizontal padding comes before clip and background, so it leaves a
        // transparent margin around the white card instead of padding its inside.
        Box(
            modifier = Modifier
                .padding(horizontal = 16.dp)
                .clip(RoundedCornerShape(16.dp))
                .background(Color.White)
                // Taps on the card itself are consumed without any action
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null,
                    onClick = {}
                )
        ) {
            // The padding is applied before widthIn, so the content width stays between 280 and
            // 360 dp and the card is 40 dp wider: 320 to 400 dp.
            Column(
                modifier = Modifier
                    .padding(horizontal = 20.dp, vertical = 20.dp)
                    .widthIn(min = 280.dp, max = 360.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = "听听你的心声",
                    color = Color(0xFF111111),
                    fontSize = 20.sp,
                    fontWeight = FontWeight.Bold
                )
                Spacer(modifier = Modifier.height(8.dp))
                Text(
                    text = "表扬吐槽随便来，我们皮厚不怕骂",
                    color = Color(0xFF8E8E93),
                    fontSize = 14.sp
                )
                Spacer(modifier = Modifier.height(16.dp))
                // Each keystroke goes straight into the shared state, which the submit button's
                // enabled check reads. The field is disabled while isBusy() is true. Its height is
                // fixed at 150 dp with at most 6 lines, so longer text scrolls inside the field
                // rather than growing the dialog.
                OutlinedTextField(
                    value = inputState.value,
                    onValueChange = { inputState.value = it },
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(150.dp),
                    enabled = !feedback.isBusy(),
                    textStyle = TextStyle(color = Color.Black, fontSize = 14.sp),
                    placeholder = { PlaceholderText(hint)() },
                    maxLines = 6,
                    shape = RoundedCornerShape(16.dp),
                    colors = OutlinedTextFieldDefaults.colors(
                        focusedTextColor = Color.Black,
                        unfocusedTextColor = Color.Black,
                        focusedContainerColor = Color.White,
                        unfocusedContainerColor = Color.White,
                        disabledContainerColor = Color.White,
                        cursorColor = color,
                        selectionColors = selectionColors,
                        focusedBorderColor = color,
                        unfocusedBorderColor = Color(0xFFE5E5EA),
                        focusedPlaceholderColor = Color(0xFFB0B0B0),
                        unfocusedPlaceholderColor = Color(0xFFB0B0B0)
                    )
                )
                // The error line and its spacer appear only when errorMessage() is non-null. They
                // are checked separately from the thank-you line, so both can show at once.
                val errorMessage = feedback.errorMessage()
                if (errorMessage != null) {
                    Spacer(modifier = Modifier.height(12.dp))
                    Text(
                        text = errorMessage,
                        color = Color.Red,
                        fontSize = 12.sp
                    )
                }
                // The thank-you line uses the accent color, the same one as the cursor and focused
                // border, rather than red.
                if (feedback.showThanks()) {
                    Spacer(modifier = Modifier.height(12.dp))
                    Text(
                        text = "谢谢吐槽~~~~~&**&*%",
                        color = color,
                        fontSize = 12.sp
                    )
                }
                Spacer(modifier = Modifier.height(20.dp))
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.End,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // A text without ripple that is disabled while busy. The padding comes after
                    // clickable, so those 8 dp on every side are also part of the touch target.
                    Text(
                        text = "算了算了",
                        modifier = Modifier
                            .clickable(
                                interactionSource = remember { MutableInteractionSource() },
                                indication = null,
                                enabled = !feedback.isBusy(),
                                onClick = onDismiss
                            )
                            .padding(8.dp),
                        color = Color(0xFF8E8E93),
                        fontSize = 14.sp
                    )
                    Spacer(modifier = Modifier.width(4.dp))
                    // Enabled only when not busy and the text has non-whitespace content; for
                    // example, three spaces keep it disabled.
                    TextButton(
                        onClick = SubmitIfFilled(onSubmit, inputState),
                        enabled = !feedback.isBusy() && inputState.value.isNotBlank()
                    ) {
                        // Built from the current feedback state and invoked with the button's
                        // RowScope as receiver.
                        SubmitButtonContent(feedback, color)(this)
                    }
                }
            }
        }
    }
}
