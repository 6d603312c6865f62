/*
 * Shared zero-argument callback whose invoke has an empty body.
 */
package unnamed

object NoOpActionThree : () -> Unit {
    override fun invoke() {
        // 空实现
    }
}
