/*
 * Named Function0 wrapper whose invoke runs the given lambda and returns its result.
 */
package unnamed

/**
 * 委托 action
 */
class ForwardingAction(private val action: () -> Unit) : Function0<Unit> {
    override fun invoke() = action()
}
