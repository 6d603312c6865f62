/*
 * Singleton no-argument callback that ignores calls and returns Unit.
 */
package unnamed

object NoOpActionTwo : () -> Unit {
    override fun invoke() {
        // 空实现
    }
}
