/*
 * Logs a debug message under the EventListScreen tag, then runs the wrapped click action.
 */
package unnamed

import com.renteto.app.utils.LogUtils

class LogAndInvokeClick(private val action: () -> Unit) : () -> Unit {
    override fun invoke() {
        LogUtils.d("EventListScreen", "AI帮记按钮被点击")
        action()
    }
}
