package unnamed;

import android.content.Context;

import androidx.work.ListenableWorker;
import androidx.work.WorkerFactory;
import androidx.work.WorkerParameters;

import java.util.Map;

import javax.inject.Provider;

public final class AppWorkerFactory extends WorkerFactory {
    public final Map<String, Provider<WorkerCreator>> workerFactories;

    public AppWorkerFactory(Map<String, Provider<WorkerCreator>> workerFactories) {
        this.workerFactories = workerFactories;
    }

    /**
     * Null for a class name without a creator, so WorkManager falls back to its default factory.
     */
    @Override
    public ListenableWorker createWorker(Context appContext, String workerClassName, WorkerParameters workerParameters) {
        Provider<WorkerCreator> provider = workerFactories.get(workerClassName);
        return provider == null ? null : provider.get().create(appContext, workerParameters);
    }
}
