/*
 * Supplies Compose pieces shared by the guide screens: a fixed accent colour, a 56 dp header with
 * a back arrow and a bold centred title, and a full-width rounded button. GuideButton takes its
 * fill from accentColor, so changing that one function recolours the button as well. Both
 * composables leave the actual back and click behaviour to the lambdas the caller passes in.
 */
package unnamed

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** Pieces shared by the notification guide screens. */
object GuideComponents {
    /** Highlight colour of the quoted settings names (the app's pink). */
    fun accentColor() = Color(0xFFFF5777)

    @Composable
    fun GuideHeader(title: String, onBack: () -> Unit) {
        // The icon and the title are aligned separately within a 56 dp Box, so the title centres
        // on the full width rather than on the space left beside the back button.
        Box(modifier = Modifier.fillMaxWidth().height(56.dp)) {
            IconButton(onClick = onBack, modifier = Modifier.align(Alignment.CenterStart)) {
                Icon(Icons.Default.ArrowBack, contentDescription = "返回")
            }
            Text(
                text = title,
                modifier = Modifier.align(Alignment.Center),
                color = Color(0xFF111111),
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold
            )
        }
    }

    /** The button that opens the system settings page. */
    @Composable
    fun GuideButton(onClick: () -> Unit) {
        // A 24 dp corner on a 48 dp tall button is half its height, which makes both ends fully
        // round.
        Button(
            onClick = onClick,
            modifier = Modifier.fillMaxWidth().height(48.dp),
            shape = RoundedCornerShape(24.dp),
            colors = ButtonDefaults.buttonColors(containerColor = accentColor())
        ) {
            Text("去设置", color = Color.White, fontSize = 16.sp)
        }
    }
}
