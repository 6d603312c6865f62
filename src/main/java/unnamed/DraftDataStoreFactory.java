/*
 * Exposes a static provider for a preferences DataStore, obtained from a module singleton for a
 * given Context.
 */
package unnamed;

import android.content.Context;

import androidx.datastore.core.DataStore;
import androidx.datastore.preferences.core.Preferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public abstract class DraftDataStoreFactory implements Factory {

    public static DataStore<Preferences> provideDraftDataStore(Context context) {
        // Dagger's check throws NullPointerException if the module returns null, so callers never
        // receive null.
        return Preconditions.checkNotNullFromProvides(DraftDataStoreModule.INSTANCE.provide(context));
    }
}
