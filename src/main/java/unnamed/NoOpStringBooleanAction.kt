/*
 * Singleton callback that takes a String and a Boolean, ignores both and does nothing.
 */
package unnamed

object NoOpStringBooleanAction : (String, Boolean) -> Unit {
    override fun invoke(p1: String, p2: Boolean) {
        // 空实现
    }
}
