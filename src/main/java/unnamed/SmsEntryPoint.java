package unnamed;

import com.renteto.app.data.settings.AiHelperSettingsRepository;
import com.renteto.app.data.sms.SmsBatchProcessor;
import com.renteto.app.data.task.PendingTaskManager;

/**
 * Entry point offered by the singleton component; nothing in the tree calls it yet.
 */
public interface SmsEntryPoint {
    /**
     * These accessors hand out the singleton component's bindings to code that cannot be injected.
     */
    SmsBatchProcessor smsBatchProcessor();

    PendingTaskManager pendingTaskManager();

    AiHelperSettingsRepository aiHelperSettingsRepository();
}
