package unnamed

/**
 * 空操作（空 lambda 对应的 Function0 实现）
 */
class NoOpAction : Function0<Unit> {
    override fun invoke() {}
    /**
     * Stateless, so this single shared instance can be reused everywhere.
     */
    companion object { val instance = NoOpAction() }
}
