package unnamed

/** No-op lambda. */
internal object NoOpAction : () -> Unit {
    /**
     * Does nothing, so calling it repeatedly has no effect.
     */
    override fun invoke() { }
}
