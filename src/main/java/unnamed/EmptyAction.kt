package unnamed

/**
 * 空操作
 */
class EmptyAction : Function0<Unit> {
    override fun invoke() {}
    /**
     * Stateless, so one shared instance can serve every caller.
     */
    companion object { val instance = EmptyAction() }
}
