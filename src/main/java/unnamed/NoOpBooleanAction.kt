/*
 * Singleton callback that takes a Boolean, ignores it and does nothing.
 */
package unnamed

object NoOpBooleanAction : (Boolean) -> Unit {
    override fun invoke(p1: Boolean) {
        // No-op
    }
}
