package unnamed

import kotlin.jvm.internal.Lambda

/**
 * 列表项映射器
 * 
 * 功能：将索引对应的列表元素交给映射函数处理
 * 
 * 设计：
 * - 持有列表和映射函数
 */
internal class ListItemMapper(
    private val mapper: (Any?) -> Any?,
    private val list: List<*>
) : Lambda<Any?>(1), (Any?) -> Any? {

    /**
     * 将索引映射为列表元素的映射结果
     * 
     * @param index 列表索引
     * @return 映射函数的结果
     * @throws IndexOutOfBoundsException 如果索引越界
     */
    override fun invoke(index: Any?): Any? {
        // A null or non-number index throws here. Fractions are truncated, so 2.7 becomes 2.
        val idx = (index as Number).toInt()
        // This calls the Int overload below, not itself.
        return invoke(idx)
    }

    /**
     * 直接调用入口（Int 参数版本）
     * 
     * @param index 列表索引
     * @return 映射函数的结果
     */
    fun invoke(index: Int): Any? {
        return mapper.invoke(list[index])
    }
}
