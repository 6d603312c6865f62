package unnamed

/**
 * 空操作
 * Reusable empty action.
 */
class EmptyAction : Function0<Unit> {
    /**
     * Has no body, so repeated calls leave all state unchanged.
     */
    override fun invoke() {}
    /**
     * Stateless, so one shared instance can serve every caller.
     */
    companion object { val instance = EmptyAction() }
}
