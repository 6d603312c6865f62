/*
 * Wraps a lambda as a named Function0 whose invoke simply calls it.
 */
package unnamed

/**
 * 委托 action
 */
class DelegatingAction(private val action: () -> Unit) : Function0<Unit> {
    override fun invoke() = action()
}
