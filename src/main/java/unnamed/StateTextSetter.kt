/*
 * A (String) -> Unit that stores each string it receives into the held MutableState.
 */
package unnamed

import androidx.compose.runtime.MutableState

/**
 * 设置输入状态: state.value = it
 */
class StateTextSetter(private val state: MutableState<String>) : (String) -> Unit {
    override fun invoke(text: String) { state.value = text }
}
