/*
 * Maps a height to its negation, so 120 becomes -120.
 */
package unnamed

object NegateIntFunction : (Int) -> Int {
    override fun invoke(fullHeight: Int): Int = -fullHeight
}
