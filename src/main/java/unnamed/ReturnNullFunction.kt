package unnamed

import kotlin.jvm.internal.Lambda

/**
 * 返回 null 的函数对象
 * 
 * 实现：单例
 */
internal object ReturnNullFunction : Lambda<Any?>(1), (Any?) -> Any? {

    /**
     * 返回 null
     * 
     * @param o 输入参数（未使用）
     * @return null
     */
    override fun invoke(o: Any?): Any? {
        // The argument is ignored, so every input gives null.
        return null
    }
}
