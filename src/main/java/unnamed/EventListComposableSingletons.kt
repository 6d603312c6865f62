/*
 * Defines fixed composable lambdas for an event list screen, each stored as a property of a
 * singleton object so every use gets the same lambda instance rather than a new one on each
 * recomposition. Two are LazyItemScope item bodies: a loading placeholder and an empty state. The
 * others are button-row text, an animated-visibility title with a spinning image, a menu icon and
 * a permission prompt. They share no state, and each reads only resources and its own remembered
 * animation.
 */
package unnamed

import com.renteto.app.R
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

object EventListComposableSingletons {
    /**
     * Loading item: a full-width box of fixed 400dp height centres its column, so the item keeps
     * the same height whatever the indicator and text measure.
     */
    val itemLoadingLambda: @Composable LazyItemScope.() -> Unit = {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(400.dp),
            contentAlignment = Alignment.Center,
        ) {
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // The colour is resolved from the theme_primary resource at composition time
                // through colorResource.
                CircularProgressIndicator(color = colorResource(R.color.theme_primary))
                Spacer(modifier = Modifier.height(16.dp))
                Text("正在加载事件...", color = Color.Gray)
            }
        }
    }
    /**
     * Content for a RowScope slot: white text only, with no background or click handling, so
     * whatever contains it must supply both.
     */
    val retryButtonLambda: @Composable RowScope.() -> Unit = {
        Text("重试", color = Color.White)
    }
    /**
     * Empty state: unlike the loading item it aligns TopCenter, and the column is pushed down
     * 80dp. The image therefore sits at a fixed offset from the top of the 400dp box instead of
     * being centred.
     */
    val emptyStateLambda: @Composable LazyItemScope.() -> Unit = {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(400.dp),
            contentAlignment = Alignment.TopCenter,
        ) {
            Column(
                modifier = Modifier.padding(top = 80.dp), // 精准控制微调，上提或下压
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // ContentScale.Fit keeps the drawable's aspect ratio inside the 160dp square.
                Image(
                    painter = painterResource(R.drawable.empty_events),
                    contentDescription = "无事件",
                    modifier = Modifier.size(160.dp),
                    contentScale = ContentScale.Fit
                )

                Spacer(modifier = Modifier.height(24.dp))

                Text(
                    text = "无事一身轻，窗闲见晴空。",
                    color = Color(0xFF666666),
                    fontSize = 15.sp,
                    letterSpacing = 1.sp,
                    modifier = Modifier.padding(horizontal = 32.dp)
                )
            }
        }
    }
    /**
     * The AnimatedVisibilityScope receiver lets this be passed as AnimatedVisibility content, but
     * the body never uses the scope.
     */
    val titleLambda: @Composable AnimatedVisibilityScope.() -> Unit = {
        Row(
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = "AI帮记中",
                color = colorResource(R.color.theme_primary),
                fontSize = 16.sp,
                fontWeight = FontWeight.Medium
            )
            Spacer(modifier = Modifier.width(8.dp))
            // 在 TopBar 里添加一个旋转的小图标
            val infiniteTransition = rememberInfiniteTransition(label = "topbar_star_rotation")
            // The value runs linearly from 0 to 360 over 2000ms, which is 180 degrees per second.
            // Restart jumps it back to 0, and the turn looks seamless because 0 and 360 are the
            // same angle.
            val rotation by infiniteTransition.animateFloat(
                initialValue = 0f,
                targetValue = 360f,
                animationSpec = infiniteRepeatable(
                    animation = tween(durationMillis = 2000, easing = LinearEasing),
                    repeatMode = RepeatMode.Restart
                ),
                label = "rotation"
            )
            // rotation is read inside the graphicsLayer block, so each frame's change is applied
            // in the layer phase rather than recomposing the Row.
            Image(
                painter = painterResource(R.drawable.star),
                contentDescription = null,
                modifier = Modifier
                    .size(20.dp)
                    .graphicsLayer { rotationZ = rotation }
            )
        }
    }
    /**
     * The tint is fixed to black and the size to 28dp, so the icon ignores the surrounding content
     * colour.
     */
    val menuIconLambda: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Menu,
            contentDescription = "菜单",
            modifier = Modifier.size(28.dp),
            tint = Color.Black
        )
    }
    val permissionTextLambda: @Composable () -> Unit = {
        // 构建一段带有彩色部分的富文本
        val annotatedText = buildAnnotatedString {
            val fullText = "发现有一个系统权限还没有开启，导致事务未能及时提醒，去看看?"
            val targetWord = "去看看"
            // indexOf returns -1 when the target is absent, and the check below then skips styling
            // instead of passing a negative range to addStyle.
            val startIndex = fullText.indexOf(targetWord)

            append(fullText)

            if (startIndex >= 0) {
                // The range is end-exclusive: a 3-character target found at index s is styled from
                // s up to s+3. Only a visual style is added, with no click annotation, so any tap
                // handling must come from the caller.
                addStyle(
                    style = SpanStyle(
                        color = Color(0xFFFF6B9D),
                        fontWeight = FontWeight.Medium,
                        textDecoration = TextDecoration.Underline
                    ),
                    start = startIndex,
                    end = startIndex + targetWord.length
                )
            }
        }
        Text(
            text = annotatedText, // 使用上面拼装好的富文本
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 12.dp, vertical = 12.dp),
            color = Color(0xFF1C1E26), // 深灰色文字
            fontSize = 14.sp,
            lineHeight = 20.sp,
        )
    }
}
