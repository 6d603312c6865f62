/*
 * Returns one fixed string: a fully qualified class name ending in EventViewModel.
 */
package unnamed;

public final class EventViewModelKey {
    public static String provide() {
        return "com.renteto.app.event.EventViewModel";
    }
}
