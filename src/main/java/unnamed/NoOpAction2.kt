/*
 * Shared zero-argument callback that does nothing when invoked.
 */
package unnamed

object NoOpAction2 : () -> Unit {
    override fun invoke() {}
}
