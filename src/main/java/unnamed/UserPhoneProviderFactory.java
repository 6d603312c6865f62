package unnamed;

import com.renteto.app.data.cache.UserPhoneProvider;
import com.renteto.app.data.session.SessionManager;

import dagger.internal.Preconditions;

public final class UserPhoneProviderFactory {
    /**
     * Reads the phone on every call, so a later sign-in or sign-out is seen.
     */
    public static UserPhoneProvider provideUserPhoneProvider(SessionManager sessionManager) {
        // A method reference is never null, so this check always passes; the phone itself may
        // still be null.
        return Preconditions.checkNotNullFromProvides(sessionManager::getUserPhone);
    }
}
