/*
 * Contract for any object that can report its AndroidX Lifecycle.
 */
package unnamed;

public interface LifecycleOwner {

    androidx.lifecycle.Lifecycle getLifecycle();

}
