/*
 * Renders an event as a card that slides left to uncover complete and delete buttons underneath.
 * swipeableEventCard keeps a target drag offset in state, animates toward it, and derives a 0..1
 * progress from the animated value that drives the size of the buttons. When a drag ends, the
 * offset snaps fully open or fully closed. Either button action, or a tap on an open card, resets
 * the offset to zero. eventCard draws the card face from the Event fields and falls back to the
 * cache for the source text.
 */
package unnamed

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.draggable
import androidx.compose.foundation.gestures.rememberDraggableState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.renteto.app.data.models.Event
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.roundToInt

/**
 * Draws one round action button, with the label serving as the icon's content description. The
 * given scale is applied to the whole 48dp button, and the icon is always tinted white.
 */
@Composable
private fun drawCircleActionButton(
    icon: androidx.compose.ui.graphics.vector.ImageVector,
    label: String,
    color: androidx.compose.ui.graphics.Color,
    scale: Float,
    onClick: () -> Unit
) {
    IconButton(
        onClick = onClick,
        modifier = Modifier
            .scale(scale)
            .size(48.dp)
    ) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .clip(CircleShape)
                .background(color),
            contentAlignment = Alignment.Center
        ) {
            Icon(
                imageVector = icon,
                contentDescription = label,
                modifier = Modifier.size(24.dp),
                tint = androidx.compose.ui.graphics.Color.White
            )
        }
    }
}

@Composable
private fun drawSwipeBackground(
    progress: Float,
    onAction: () -> Unit,
    onDelete: () -> Unit
) {
    Row(
        modifier = Modifier
            .fillMaxHeight()
            .padding(horizontal = 20.dp),
        horizontalArrangement = Arrangement.spacedBy(16.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Both buttons share this one value. It does not follow progress smoothly: it animates
        // between 0.8 and 1 as progress crosses 0.3, so the buttons grow once about a third of the
        // reveal width is uncovered.
        val scale by animateFloatAsState(
            targetValue = if (progress > 0.3f) 1f else 0.8f,
            label = "deleteScale"
        )

        drawCircleActionButton(
            icon = Icons.Default.Check,
            label = "完成",
            color = Color(0xFF4CAF50),
            scale = scale,
            onClick = onAction
        )
        drawCircleActionButton(
            icon = Icons.Default.Delete,
            label = "删除",
            color = Color(0xFFF44336),
            scale = scale,
            onClick = onDelete
        )
    }
}

/**
 * Callers get onComplete and onDelete only through the revealed buttons and onClick only through a
 * tap on a closed card.
 */
@Composable
fun swipeableEventCard(
    event: Event,
    adviceBrief: String? = null,
    cache: com.renteto.app.data.cache.MessageCache? = null,
    onComplete: () -> Unit = {},
    onDelete: () -> Unit = {},
    onClick: () -> Unit = {},
    modifier: Modifier = Modifier,
) {
    val density = LocalDensity.current
    // Converted to pixels because drag deltas and the offset are in pixels. Two 48dp buttons, their
    // 16dp gap and the 20dp side paddings take 152dp.
    val revealWidth = with(density) { 152.dp.toPx() }

    // This is the target offset in pixels, not the drawn position. Drags keep it within
    // -revealWidth..0, and every action resets it to 0.
    var swipeOffset by remember { mutableStateOf(0f) }
    // The drawn offset trails the target by a 200ms tween, including during a drag, so each drag
    // delta is eased rather than followed instantly.
    val animatedOffset by animateFloatAsState(
        targetValue = swipeOffset,
        animationSpec = tween(200),
        label = "offset"
    )
    // Fraction of the reveal width currently uncovered, clamped to 0..1. For example, with a 152dp
    // reveal at density 2 (304px), an offset of -91.2px gives 0.3.
    val progress = (-animatedOffset / revealWidth).coerceIn(0f, 1f)

    // Deltas are added to the target, not to the animated value, and the result is clamped. A
    // rightward drag past 0 is dropped, and a leftward drag stops at the full reveal width.
    val state = rememberDraggableState { delta ->
        val newOffset = swipeOffset + delta
        // Allow dragging left to reveal buttons (from 0 to -revealWidth)
        swipeOffset = newOffset.coerceIn(-revealWidth, 0f)
    }

    // CenterEnd pins the button row to the right edge, so it lies under the part of the card that
    // slides away to the left.
    Box(
        modifier = modifier.fillMaxWidth(),
        contentAlignment = Alignment.CenterEnd
    ) {
        // Background action buttons (revealed when swiping left)
        drawSwipeBackground(
            progress = progress,
            onAction = {
                onComplete()
                swipeOffset = 0f
            },
            onDelete = {
                onDelete()
                swipeOffset = 0f
            }
        )

        // Foreground content that swipes away
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .offset { IntOffset(animatedOffset.roundToInt(), 0) }
                .draggable(
                    state = state,
                    orientation = Orientation.Horizontal,
                    onDragStopped = {
                        val targetOffset = if (swipeOffset < -revealWidth * 0.3f) {
                            -revealWidth
                        } else {
                            // A release beyond 30% of the reveal width snaps fully open; anything
                            // less snaps closed. At 304px the cutoff is -91.2px.
                            0f
                        }
                        swipeOffset = targetOffset
                    }
                ),
            contentAlignment = Alignment.TopStart
        ) {
            // The tap check reads the target offset. A tap made while the card is still animating
            // shut after snapping to 0 therefore already counts as closed and calls onClick.
            eventCard(
                event = event,
                adviceBrief = adviceBrief,
                cache = cache,
                onClick = {
                    // Only trigger the action when fully closed
                    if (swipeOffset == 0f) {
                        onClick()
                    } else {
                        // If user taps while open, close it
                        swipeOffset = 0f
                    }
                }
            )
        }
    }
}

/** The card face: time and place, the title, the advice brief ([adviceBrief]) and a line of the source. */
@Composable
private fun eventCard(
    event: Event,
    adviceBrief: String?,
    cache: com.renteto.app.data.cache.MessageCache?,
    onClick: () -> Unit
) {
    // Only the exact status string "completed" greys out the title and strikes it through. Any
    // other value draws it in black.
    val completed = event.status == "completed"
    // The event's own source content wins. The cache is consulted only when that is null, and a
    // missing cache or lookup result leaves source null, so no source line is drawn.
    val source = event.sourceContent ?: cache?.getMessageFromIds(event.sourceMessageIds)?.sourceContent
    val format = SimpleDateFormat("HH:mm", Locale.getDefault())
    // timeStart and timeEnd are taken as seconds and multiplied by 1000 for Date, then formatted
    // in the default time zone. For example, in a UTC zone, a start of 0 and an end of 5400 give
    // "00:00 - 01:30", and a null end gives just "00:00".
    val time = format.format(Date(event.timeStart * 1000)) + (event.timeEnd?.let { " - " + format.format(Date(it * 1000)) } ?: "")
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(16.dp))
            .background(Color.White)
            .clickable(onClick = onClick)
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp)
    ) {
        // listOfNotNull drops a null place, so the " · " separator appears only when a place
        // exists.
        Text(text = listOfNotNull(time, event.place).joinToString(" · "), color = Color.Gray, fontSize = 13.sp)
        Text(
            text = event.title,
            color = if (completed) Color.Gray else Color.Black,
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold,
            textDecoration = if (completed) TextDecoration.LineThrough else null
        )
        // The brief is capped at two lines and the source, below, at one line. Both are
        // ellipsized, and either is omitted entirely when null.
        adviceBrief?.let { Text(text = it, color = Color(0xFF666666), fontSize = 14.sp, maxLines = 2, overflow = TextOverflow.Ellipsis) }
        source?.let { Text(text = it, color = Color.Gray, fontSize = 12.sp, maxLines = 1, overflow = TextOverflow.Ellipsis) }
    }
}
