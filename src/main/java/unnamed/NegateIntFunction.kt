package unnamed

object NegateIntFunction : (Int) -> Int {
    /**
     * Int.MIN_VALUE has no positive counterpart, so negating it wraps back to Int.MIN_VALUE.
     */
    override fun invoke(p1: Int): Int = -p1
}
