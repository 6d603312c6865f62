/*
 * Returns one fixed string, the fully qualified name of ProfileViewModel.
 */
package unnamed;

public final class ProfileViewModelKey {
    public static String provide() {
        return "com.renteto.app.ui.screens.profile.ProfileViewModel";
    }
}
