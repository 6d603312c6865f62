/*
 * Four-argument function type over Objects, usable as a Kotlin Function.
 */
package unnamed;

public interface QuaternaryFunction extends kotlin.Function<Object> {
    Object invoke(Object p1, Object p2, Object p3, Object p4);
}
