package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material.icons.outlined.Notifications
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp

/**
 * A row of menu button, title and avatar button, each forwarding its own click callback.
 */
@Composable
private fun TopBar(
    onMenuClick: () -> Unit,
    onAvatarClick: () -> Unit,
    onTitleClick: () -> Unit,
    title: String? = null,
    subtitle: String? = null,
    showTitle: Boolean = false,
    showSubtitle: Boolean = false
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(Color(0xFFFFFBF1))
            .padding(top = 5.dp, bottom = 5.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Height 56dp with centred 40dp buttons leaves 8dp above and below each. With the column's
        // 5dp padding, the bar is 66dp tall. SpaceBetween pins the menu button left, the avatar
        // right, and the title between them.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(56.dp)
                .padding(horizontal = 16.dp, vertical = 0.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            IconButton(
                onClick = onMenuClick,
                modifier = Modifier.size(40.dp)
            ) {
                Icon(
                    imageVector = Icons.Default.Menu,
                    contentDescription = "Menu",
                    tint = Color(0xFF6C757D),
                    modifier = Modifier.size(24.dp)
                )
            }
            TopBarTitle(showTitle, showSubtitle, onTitleClick)
            IconButton(
                onClick = onAvatarClick,
                modifier = Modifier.size(40.dp)
            ) {
                // The 36dp avatar sits inside the 40dp button, leaving 2dp on each side. It gets
                // title and subtitle, which may both be null.
                UserAvatar(
                    name = title,
                    username = subtitle,
                    size = 36.dp,
                    backgroundColor = Color(0xFFE91E63),
                    textColor = Color.White,
                    textSize = 20.dp
                )
            }
        }
    }
}

// ===== NOTIFICATION GUIDE ENTRY OVERLAY =====
// onPrimary is accepted but not used by this overlay.
@Composable
private fun NotificationGuideEntryOverlay(
    modifier: Modifier = Modifier,
    onPrimary: () -> Unit,
    onClick: () -> Unit
) {
    // Remembered so the same interaction source survives recomposition.
    val interactionSource = remember { MutableInteractionSource() }
    val density = LocalDensity.current
    // Per-corner radii in pixels, computed once with the density at first composition
    val cornerRadius = remember {
        with(density) {
            CornerRadii(
                topLeft = 12.dp.toPx(),
                topRight = 16.dp.toPx(),
                bottomLeft = 8.dp.toPx(),
                bottomRight = 24.dp.toPx()
            )
        }
    }

    // Width is set before clickable, so the whole 260dp surface is the tap target. With indication
    // null, a press shows no ripple.
    Surface(
        modifier = modifier
            .width(260.dp)
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                onClick = onClick
            ),
        shape = cornerRadius,
        color = Color(0xFFF5F5F5),
        shadowElevation = 2.dp,
        tonalElevation = 0.dp,
    ) {
        Row(

            modifier = Modifier
                .clipToBounds()
                .fillMaxWidth()
                .padding(start = 0.dp, end = 12.dp, top = 0.dp, bottom = 0.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The icon's own 11dp side padding stands in for the row's zero start padding. The
            // 24dp icon plus 22dp of padding takes 46dp, leaving at most 260 - 46 - 12 = 202dp for
            // the text. Its description is null because the text beside it already labels the
            // entry.
            Icon(
                imageVector = Icons.Outlined.Notifications,
                contentDescription = null,
                tint = Color(0xFF6C757D),
                modifier = Modifier.padding(
                    top = 8.dp,
                    bottom = 8.dp,
                    start = 11.dp,
                    end = 11.dp
                )
            )
            Text(
                text = "Notifications",
                style = MaterialTheme.typography.bodyMedium,
                fontWeight = FontWeight.Medium,
                textDecoration = TextDecoration.Underline
            )
        }

    }
}
