package unnamed

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.renteto.app.data.cache.MessageCache
import com.renteto.app.data.models.Event
import com.renteto.app.event.EventViewModel

/**
 * Event 列表项渲染
 * 
 * 功能：
 * - 渲染单个 Event 列表项
 * - 处理完成、删除和回调操作
 */
internal class EventListItems(
    private val list: List<Event>,
    private val cache: MessageCache,
    private val model: EventViewModel,
    private val onShowEventDetail: (String, Boolean) -> Unit,
    private val textInputMode: MutableState<Boolean>
) {

    /**
     * Event 列表项渲染逻辑
     * 
     * 设计：
     * - 使用 swipeableEventCard 组件
     * - 支持完成、删除操作及回调
     * - 传递必要的依赖（cache, model, onShowEventDetail）
     * 
     * @param index 列表索引
     */
    @Composable
    fun LazyItemScope.eventItem(index: Int) {
        // 获取当前 Event 对象
        val event = list[index]
        
        // Each callback captures the event at this index. The detail callback reads textInputMode
        // when the click happens, not when the item is composed.
        swipeableEventCard(
            event = event,
            adviceBrief = event.advicesBrief,
            cache = cache,
            onComplete = { 
                // 完成操作：调用 ViewModel
                event.id?.let { 
                    // An event with a null id is skipped without any call or error.
                    model.completeEvent(it) 
                } 
            },
            onDelete = { 
                // 删除操作：调用 ViewModel
                event.id?.let { 
                    // As with completion, a null id means nothing is deleted.
                    model.deleteEvent(it) 
                } 
            },
            onClick = { 
                // 调用回调函数，传入事件 id 和当前状态
                event.id?.let { eventId ->
                    onShowEventDetail.invoke(eventId, textInputMode.value)
                }
            }
        )
    }
}
