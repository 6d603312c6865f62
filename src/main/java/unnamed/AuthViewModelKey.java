package unnamed;

public final class AuthViewModelKey {
    public static String provide() {
        return "com.renteto.app.ui.auth.AuthViewModel";
    }
}
