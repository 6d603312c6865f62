package unnamed

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowRight
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
private fun TopBarTitle(
    showSimpleTitle: Boolean,
    showAiHelper: Boolean,
    onAiHelperClick: () -> Unit
) {
    // Both AnimatedVisibility children share this centered box and have opposite visibility, so
    // toggling showAiHelper crossfades one over the other in place over 300 ms.
    Box(
        contentAlignment = Alignment.Center
    ) {
        AnimatedVisibility(
            visible = !showAiHelper,
            enter = fadeIn(animationSpec = tween(300)),
            exit = fadeOut(animationSpec = tween(300))
        ) {
            if (showSimpleTitle) {
                Text(
                    text = "Brightlog",
                    color = Color.Black,
                    fontSize = 20.sp,
                    fontWeight = FontWeight.Bold
                )
            } else {
                // The AI helper button is offered only in the full title; the simple title drops
                // it.
                Column(
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Text(
                        text = "Brightlog",
                        color = Color.Black,
                        fontSize = 20.sp,
                        fontWeight = FontWeight.Bold
                    )

                    Spacer(modifier = Modifier.height(2.dp))

                    // AI帮记按钮
                    Row(
                        modifier = Modifier
                            .shadow(
                                elevation = 10.dp,
                                shape = RoundedCornerShape(36.dp),
                                ambientColor = Color(0x0A000000),
                                spotColor = Color(0x0A000000)
                            )
                            .border(
                                width = 1.5.dp,
                                color = colorResource(ColorRes.aiHelperBorder),
                                shape = RoundedCornerShape(36.dp)
                            )
                            .padding(1.5.dp)
                            .width(110.dp)
                            .height(24.dp)
                            .background(
                                color = Color(0x14FF7BCE),
                                shape = RoundedCornerShape(36.dp)
                            )
                            .clickable(onClick = onAiHelperClick),
                        horizontalArrangement = Arrangement.Center,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // Decorative only; the text beside it carries the meaning, so no content
                        // description is set.
                        Image(
                            painter = painterResource(AppDrawables.aiHelperIcon),
                            contentDescription = null,
                            modifier = Modifier.size(16.dp)
                        )
                        Spacer(modifier = Modifier.width(4.dp))
                        Text(
                            text = "AI帮记",
                            color = Color.Black,
                            fontSize = 12.sp,
                            fontWeight = FontWeight.Medium
                        )
                        Spacer(modifier = Modifier.width(6.dp))
                        Text(
                            text = "开启",
                            color = Color.Black,
                            fontSize = 12.sp,
                            fontWeight = FontWeight.Normal
                        )
                        // Decorative chevron; the label already says what a tap does.
                        Icon(
                            imageVector = Icons.Default.KeyboardArrowRight,
                            contentDescription = null,
                            modifier = Modifier.size(13.dp),
                            tint = Color.Black
                        )
                    }
                }
            }
        }
        
        // AI帮记标题
        AnimatedVisibility(
            visible = showAiHelper,
            enter = fadeIn(animationSpec = tween(300)),
            exit = fadeOut(animationSpec = tween(300)),
            content = EventListComposableSingletons.smartRecordingTitle
        )
    }
}

/**
 * Draws a "|" that fades in and out forever while it stays in composition.
 */
@Composable
private fun BlinkingCursor() {
    val infiniteTransition = rememberInfiniteTransition(label = "cursor")
    // Alpha goes from 1 to 0 in 500 ms and then back, so one full blink takes 1 s.
    val alpha by infiniteTransition.animateFloat(
        initialValue = 1f,
        targetValue = 0f,
        animationSpec = infiniteRepeatable(
            animation = tween(500),
            repeatMode = RepeatMode.Reverse
        ),
        label = "cursor_alpha"
    )
    
    // Opacity is scaled by 0.8, so it peaks at 0.8 and falls to 0.
    Text(
        text = "|",
        color = Color(0xFFFF5777).copy(alpha = alpha * 0.8f),
        fontSize = 18.sp,
        fontWeight = FontWeight.Bold
    )
}
