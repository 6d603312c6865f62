/*
 * Builds the header row of an event list from the EventDisplayInfo passed in. A bold title on the
 * left combines the day label and date text, and a gray motto appears on the right only when the
 * label is exactly "今天". SpaceBetween pushes the two texts to opposite edges. dayLabel() is called
 * several times per composition, so it should return the same value each time.
 */
package unnamed

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.renteto.app.event.EventDisplayInfo

/**
 * Event 列表标题行组件
 * 
 * 功能：
 * - 日期文本显示
 * - "今日事，今日毕"提示
 */
internal class EventTitleRow(
    private val eventInfo: EventDisplayInfo
) {

    /**
     * 标题行渲染逻辑
     * 
     * 设计：
     * - 左侧：日期文本（20sp, Bold, 黑色 80% 透明度）
     * - 右侧：提示文字（13sp, 灰色，仅"今天"显示）
     */
    @Composable
    fun LazyItemScope.TitleRow() {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 8.dp, horizontal = 0.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // When label and date text differ they are joined with one space, e.g. label "A" and
            // date "B" give "A B".
            val title = if (eventInfo.dayLabel() != eventInfo.dateText()) {
                "${eventInfo.dayLabel()} ${eventInfo.dateText()}"
            } else {
                // When both strings are equal the value is shown once, so it does not appear
                // twice.
                eventInfo.dayLabel()
            }
            Text(
                text = title,
                color = Color.Black.copy(alpha = 0.8f),
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold
            )
            // Exact string match; any other label, including one with extra whitespace, shows only
            // the title, which then sits at the start.
            if (eventInfo.dayLabel() == "今天") {
                // Smaller 13sp at 70% gray keeps the motto secondary to the title.
                Text(
                    text = "今日事，今日毕",
                    color = Color.Gray.copy(alpha = 0.7f),
                    fontSize = 13.sp
                )
            }
        }
    }
}
