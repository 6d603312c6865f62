package unnamed

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.renteto.app.utils.AvatarUtils

/**
 * 用户头像
 *
 * url 为合法 http(s) 时优先显示；否则（如 "null" / 空 / 本地路径）使用 avatarPath，
 * avatarPath 为空时按 userId 取本地头像路径。
 * 都没有时兜底显示默认头像。
 *
 * @param url 上层传入的头像 URL（可为 null / "null" / 空 / 非法）
 * @param userId 用户 id（用于本地头像路径）
 * @param avatarPath 本地头像路径
 * @param size 头像尺寸
 */
@Composable
fun UserAvatar(
    url: String? = null,
    userId: String? = null,
    avatarPath: String? = null,
    size: Dp = 36.dp,
    backgroundColor: Color = Color(0xFFE91E63),
    contentColor: Color = Color.White,
    strokeWidth: Dp = size*0.55f, // 默认为直径的 55%
    modifier: Modifier = Modifier
) {
    val context = LocalContext.current

    // avatarPath 为空时按 userId 取本地路径；userId 或 avatarPath 变化时重新获取
    var localPath by remember { mutableStateOf<String?>(null) }
    // A null or empty avatarPath triggers the lookup. Until it finishes, localPath is null, so the
    // default avatar shows first.
    LaunchedEffect(userId, avatarPath) {
        // An empty string counts as missing, the same rule finalLocalPath applies below.
        if (avatarPath.isNullOrEmpty()) {
            // userId may be null here. The result replaces any earlier localPath, even when it is
            // null.
            localPath = AvatarUtils.getLocalAvatarPath(context, userId)
        }
    }
    // A non-empty avatarPath always wins. Any localPath left from an earlier lookup is then
    // ignored.
    val finalLocalPath = avatarPath?.ifEmpty { null } ?: localPath

    // 只认合法 http(s)；非法 URL（"string" / "null" 字面、空、本地路径）一律不当网络图使用
    val validUrl = url?.takeIf {
        it.isNotBlank() && it != "string" && it != "null" &&
                (it.startsWith("http://") || it.startsWith("https://"))
    }

    // Clipping comes before the background, so the colour fills only the circle, 36 dp across by
    // default.
    Box(
        modifier = modifier
            .size(size)
            .clip(CircleShape)
            .background(backgroundColor),
        contentAlignment = Alignment.Center
    ) {
        // A valid URL beats any local path. For example, url "null" with avatarPath "/a.png" loads
        // "/a.png".
        val data = validUrl ?: finalLocalPath
        // Every non-null source, a local path included, goes to AsyncImage. A failed load shows
        // the gallery icon, not the default avatar.
        if (data != null) {
            // Crop fills the square and trims the longer side, so a 200x100 photo loses its left
            // and right edges.
            AsyncImage(
                model = data,
                contentDescription = "用户头像",
                modifier = Modifier
                    .size(size)
                    .clip(CircleShape),
                error = painterResource(id = android.R.drawable.ic_menu_gallery), // 加载失败时显示
                contentScale = ContentScale.Crop,
            )
        } else {
            // Shown when there is neither a valid URL nor a local path.
            Image(
                painter = painterResource(id = AppDrawables.defaultAvatar), // 默认头像资源
                contentDescription = "用户头像",
                modifier = Modifier
                    .size(size)
                    .clip(CircleShape),
                contentScale = ContentScale.Crop
            )
        }
    }
}
