package unnamed

/** Reusable empty action. */
internal object EmptyAction : () -> Unit {
    /**
     * Has no body, so repeated calls leave all state unchanged.
     */
    override fun invoke() { }
}
