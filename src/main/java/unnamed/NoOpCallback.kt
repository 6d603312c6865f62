/*
 * A stateless () -> Unit callback whose invoke does nothing.
 */
package unnamed

object NoOpCallback : Function0<Unit> {
    override fun invoke() {}
}
