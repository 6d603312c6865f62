/*
 * Writes the given AppWorkerFactory and PushTokenRepository into the matching fields of a
 * NextaApplication instance, one field per method, with no checks on the values.
 */
package unnamed;

import com.renteto.app.NextaApplication;
import com.renteto.app.data.repository.PushTokenRepository;

public final class NextaApplicationInjector {
    public static void injectWorkerFactory(NextaApplication instance, AppWorkerFactory workerFactory) {
        instance.workerFactory = workerFactory;
    }

    public static void injectPushTokenRepository(NextaApplication instance, PushTokenRepository pushTokenRepository) {
        instance.pushTokenRepository = pushTokenRepository;
    }
}
