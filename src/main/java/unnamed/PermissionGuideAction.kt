/*
 * Serves as the do-nothing default onBack callback for the guide screen.
 */
package unnamed

object PermissionGuideAction : () -> Unit {
    override fun invoke() {}
}
