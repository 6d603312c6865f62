/*
 * Returns, as one fixed string, the fully qualified name of EventDetailViewModel.
 */
package unnamed;

public final class EventDetailViewModelKey {
    public static String provide() {
        return "com.renteto.app.ui.screens.event.EventDetailViewModel";
    }
}
