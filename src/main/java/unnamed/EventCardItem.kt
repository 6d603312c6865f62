/*
 * Renders one full-width, light-gray rounded card meant to sit inside a lazy list, since its
 * composable is an extension on LazyItemScope and can only be called from an item block. The card
 * holds a single centered row: a date icon, a gray prompt, an accent-colored label and an arrow.
 * Tapping anywhere on the row shows a short toast through the Context given to the constructor.
 * The class holds that Context for as long as it lives.
 */
package unnamed

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material.icons.filled.KeyboardArrowRight
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Event 列表磁贴卡片组件
 * 
 * 功能：
 * - 日历入口卡片
 * - 圆角背景设计
 * - 图标和文本排版
 */
internal class EventCardItem(
    private val context: Context
) {

    /**
     * 磁贴卡片渲染逻辑
     * 
     * 设计：
     * - 全宽卡片，圆角 12dp
     * - 浅灰色背景 #F5F5F5
     * - 16dp 内边距
     * - 居中对齐
     * - 图标 + 文本 + 箭头
     */
    @Composable
    fun LazyItemScope.EventCardItem() {
        // Vertical padding of 8dp spaces the card from neighbouring list items, and horizontal 0dp
        // keeps its width equal to the list's content width.
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 8.dp, horizontal = 0.dp),
            shape = RoundedCornerShape(12.dp),
            colors = CardDefaults.cardColors(
                containerColor = Color(0xFFF5F5F5)
            )
        ) {
            // clickable comes before padding(16.dp), so the tap area covers the whole row
            // including its inner padding; putting padding first would shrink the touch target to
            // the content alone.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable {
                        // The constructor's context is used here, so the card must not outlive
                        // that context.
                        Toast.makeText(context, "日历功能开发中", Toast.LENGTH_SHORT).show()
                    }
                    .padding(16.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Center
            ) {
                // A null contentDescription makes accessibility services skip this icon; the text
                // beside it carries the meaning.
                Icon(
                    imageVector = Icons.Default.DateRange,
                    contentDescription = null,
                    modifier = Modifier.size(20.dp),
                    tint = Color(0xFF666666)
                )
                // This 8dp gap only separates the icon from the first text; the label uses its own
                // 4dp start padding instead.
                Spacer(modifier = Modifier.width(8.dp))
                // Gray 14sp prompt, in the same gray as the icon so that the two read as one unit.
                Text(
                    text = "更多历史事件请查看",
                    color = Color(0xFF666666),
                    fontSize = 14.sp
                )
                // colorResource resolves ColorRes.accent during composition, and Medium weight
                // sets the label apart from the prompt.
                Text(
                    text = "日历",
                    modifier = Modifier.padding(start = 4.dp),
                    color = colorResource(ColorRes.accent),
                    fontWeight = FontWeight.Medium,
                    fontSize = 14.sp
                )
                // The arrow reuses the accent tint so it pairs visually with the label before it.
                Icon(
                    imageVector = Icons.Default.KeyboardArrowRight,
                    contentDescription = null,
                    modifier = Modifier.size(20.dp),
                    tint = colorResource(ColorRes.accent)
                )
            }
        }
    }
}
