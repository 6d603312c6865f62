/*
 * Sets MainActivity's smsBatchProcessor and pendingTaskManager fields by direct assignment; each
 * method writes one field of the given instance and performs no checks.
 */
package unnamed;

import com.renteto.app.data.sms.SmsBatchProcessor;
import com.renteto.app.data.task.PendingTaskManager;
import com.renteto.app.ui.MainActivity;

public final class MainActivityInjector {
    public static void injectSmsBatchProcessor(MainActivity instance, SmsBatchProcessor smsBatchProcessor) {
        instance.smsBatchProcessor = smsBatchProcessor;
    }

    public static void injectPendingTaskManager(MainActivity instance, PendingTaskManager pendingTaskManager) {
        instance.pendingTaskManager = pendingTaskManager;
    }
}
