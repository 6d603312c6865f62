/*
 * Returns one fixed string: the fully qualified class name of FeedbackViewModel.
 */
package unnamed;

public final class FeedbackViewModelKey {
    public static String provide() {
        return "com.renteto.app.ui.screens.profile.FeedbackViewModel";
    }
}
