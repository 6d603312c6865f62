package unnamed;

public final class AiHelperViewModelKey {
    public static String provide() {
        return "com.renteto.app.ui.viewmodels.AiHelperViewModel";
    }
}
