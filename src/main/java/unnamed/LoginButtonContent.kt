/*
 * Fills a button's row with either a loading spinner or the label text, chosen from the login UI
 * state it reads on each composition.
 */
package unnamed

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.renteto.app.ui.auth.LoginUiState

/**
 * Button content helper for RowScope.
 */
internal class LoginButtonContent(private val state: State<LoginUiState>) {
    @Composable
    operator fun RowScope.invoke() {
        // Because state.value is read inside composition, this content recomposes when isLoading
        // changes and swaps spinner and label.
        if (state.value.isLoading) {
            // A fixed 20dp spinner with a 2dp stroke replaces the label while loading.
            CircularProgressIndicator(
                modifier = Modifier.size(20.dp),
                color = Color.White,
                strokeWidth = 2.dp,
            )
        } else {
            Text(
                text = "登录/注册",
                fontSize = 16.sp,
                fontWeight = FontWeight.Medium,
            )
        }
    }
}
