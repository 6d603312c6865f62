/*
 * Shows a centred circular logo above an indeterminate spinner on the design system's gradient
 * background; it takes no inputs and holds no state, so it looks the same until the caller
 * replaces it.
 */
package unnamed

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.renteto.app.R

/** 等待页: shown while one-key login brings up the operator's page. */
object WaitingScreen {
    @Composable
    fun Content() {
        AppDesignSystem.GradientBackgroundScreen {
            Column(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // ContentScale.Crop fills the 120 dp square before the circle clip, so a
                // non-square logo is cut at its edges rather than leaving empty bands.
                Image(
                    painter = painterResource(id = R.drawable.logo_login),
                    contentDescription = "Logo",
                    modifier = Modifier.size(120.dp).clip(CircleShape),
                    contentScale = ContentScale.Crop
                )
                Spacer(modifier = Modifier.height(32.dp))
                // No progress value is passed, so the indicator spins without end; its colour
                // comes from the brand_primary resource.
                CircularProgressIndicator(color = colorResource(id = R.color.brand_primary))
            }
        }
    }
}
