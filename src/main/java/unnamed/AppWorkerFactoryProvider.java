package unnamed;

import java.util.Map;

import javax.inject.Provider;

public final class AppWorkerFactoryProvider {
    public static AppWorkerFactory create(Map<String, Provider<WorkerCreator>> workerFactories) {
        return new AppWorkerFactory(workerFactories);
    }
}
