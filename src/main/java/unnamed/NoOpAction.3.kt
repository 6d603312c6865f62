package unnamed

/**
 * Stateless default for callbacks with no work; one shared instance, never allocating.
 */
object NoOpAction : () -> Unit {
    override fun invoke() {
        // 空实现
    }
}
