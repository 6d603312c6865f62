/*
 * Assigns the given PushTokenRepository to the pushTokenRepository field of a NextHonorService
 * instance.
 */
package unnamed;

import com.renteto.app.data.repository.PushTokenRepository;
import com.renteto.app.push.hor.NextHonorService;

public final class NextHonorServiceInjector {
    public static void injectPushTokenRepository(NextHonorService instance, PushTokenRepository pushTokenRepository) {
        instance.pushTokenRepository = pushTokenRepository;
    }
}
