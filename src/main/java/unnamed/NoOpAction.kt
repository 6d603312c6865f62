package unnamed

/**
 * 空操作（空 lambda 对应的 Function0 实现）
 * Shared do-nothing action for places that require a callback.
 * Stateless default for callbacks with no work; one shared instance, never allocating.
 */
class NoOpAction : Function0<Unit> {
    /**
     * Does nothing, so calling it repeatedly has no effect.
     */
    override fun invoke() {
        // 空实现
    }
    /**
     * Stateless, so this single shared instance can be reused everywhere.
     */
    companion object { val instance = NoOpAction() }
}
