/*
 * Creates the NotificationScheduler for a Context through
 * NotificationScheduler_Factory.newInstance; checkNotNullFromProvides throws if that returns null,
 * so callers never receive null.
 */
package unnamed;

import android.content.Context;

import com.renteto.app.notification.NotificationScheduler;
import com.renteto.app.notification.NotificationScheduler_Factory;

import dagger.internal.Preconditions;

public final class NotificationSchedulerFactory {
    public static NotificationScheduler provideNotificationScheduler(Context context) {
        return Preconditions.checkNotNullFromProvides(NotificationScheduler_Factory.newInstance(context));
    }
}
