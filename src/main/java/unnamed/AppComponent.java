/*
 * Builds and wires the app's object graph as a tree of nested containers: a singleton container
 * made from an application-context module, from which retained-activity, activity, view-model,
 * fragment, view and service containers are built on demand, each keeping references to its
 * parents. The singleton container fills one field per dependency with a memoizing wrapper around
 * a switch-based provider, so objects are created lazily on the first get() and then reused.
 * View-model providers are left unwrapped and build a new instance on every call. Workers and view
 * models are found through string-keyed maps of providers, and the application, the main activity
 * and a push service get their fields set through injector helpers. Each child builder rejects
 * null inputs at once and refuses to build until its required input has been set.
 */
package unnamed;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.view.View;

import androidx.datastore.core.DataStore;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.SavedStateHandle;
import androidx.work.WorkerParameters;

import com.renteto.app.NextaApplication;
import com.renteto.app.config.ConfigManager;
import com.renteto.app.data.api.NextaApiService;
import com.renteto.app.data.api.UserApiService;
import com.renteto.app.data.cache.EventCache;
import com.renteto.app.data.cache.EventInputDraftRepository;
import com.renteto.app.data.cache.MessageCache;
import com.renteto.app.data.cache.UserPhoneProvider;
import com.renteto.app.data.repository.EventRepository;
import com.renteto.app.data.repository.FeedbackRepository;
import com.renteto.app.data.repository.PushTokenRepository;
import com.renteto.app.data.repository.UserRepository;
import com.renteto.app.data.session.SessionManager;
import com.renteto.app.data.settings.AiHelperSettingsRepository;
import com.renteto.app.data.sms.ProcessedSmsStorage;
import com.renteto.app.data.sms.SmsBatchProcessor;
import com.renteto.app.data.sms.SmsReader;
import com.renteto.app.data.task.PendingTaskManager;
import com.renteto.app.event.EventViewModel;
import com.renteto.app.notification.NotificationScheduler;
import com.renteto.app.push.hor.NextHonorService;
import com.renteto.app.services.AsrService;
import com.renteto.app.services.OneKeyLoginService;
import com.renteto.app.ui.MainActivity;
import com.renteto.app.ui.auth.AuthViewModel;
import com.renteto.app.ui.screens.event.EventDetailViewModel;
import com.renteto.app.ui.screens.profile.FeedbackViewModel;
import com.renteto.app.ui.screens.profile.ProfileViewModel;
import com.renteto.app.ui.viewmodels.AiHelperViewModel;
import com.renteto.app.workers.SmsPeriodicCheckWorker;
import com.renteto.app.workers.SmsTaskPollingWorker;

import dagger.hilt.android.ActivityRetainedLifecycle;
import dagger.hilt.android.ViewModelLifecycle;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.builders.ViewComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories_InternalFactoryFactory_Factory;
import dagger.hilt.android.internal.managers.ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideContextFactory;
import dagger.internal.DoubleCheck;
import dagger.internal.MapBuilder;
import dagger.internal.Preconditions;
import dagger.internal.SetBuilder;
import dagger.internal.SingleCheck;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

import javax.inject.Provider;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;

/**
 * Abstract holder: the behaviour lives in its static builder() and its nested container and
 * builder classes.
 */
public abstract class AppComponent {
    /**
     * Each call returns a new, empty builder, and the module must be supplied before build() is
     * called.
     */
    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        /**
         * Required input; it stays null until the setter is called, and build() checks for that.
         */
        public ApplicationContextModule applicationContextModule;

        /**
         * Preconditions.checkNotNull throws NullPointerException here for a null module, so the
         * error shows up at the call site rather than later. Calling the setter twice keeps the
         * last module.
         */
        public Builder applicationContextModule(ApplicationContextModule module) {
            applicationContextModule = Preconditions.checkNotNull(module);
            return this;
        }

        public SingletonComponentBase build() {
            // Throws IllegalStateException if applicationContextModule was never set.
            Preconditions.checkBuilderRequirement(applicationContextModule, ApplicationContextModule.class);
            // Each build() creates an independent graph: two calls give two SingletonCImpl
            // objects, each with its own cached instance of every singleton.
            return new SingletonCImpl(applicationContextModule);
        }

        public Builder() {}
    }

    /**
     * Root container. Each Provider field below caches one application-wide object. All fields are
     * assigned in initialize(), which the constructor calls, and the nested SwitchingProvider
     * reads those fields back only when get() runs. That late read is what lets one dependency
     * refer to another whatever the order of assignment.
     */
    public static final class SingletonCImpl extends SingletonComponentBase {
        /**
         * The fields use the raw Provider type, so every read casts the result to the expected
         * class. The id each one receives in initialize() must match the case that builds that
         * type in SwitchingProvider.get().
         */
        public Provider eventCacheProvider;
        public Provider feedbackRepositoryProvider;
        public Provider processedSmsStorageProvider;
        public Provider smsReaderProvider;
        public Provider httpLoggingInterceptorProvider;
        public Provider configManagerProvider;
        public Provider okHttpClientProvider;
        public Provider retrofitProvider;
        public Provider nextaApiServiceProvider;
        public Provider sessionManagerProvider;
        public Provider eventRepositoryProvider;
        public Provider aiHelperSettingsRepositoryProvider;
        public Provider smsBatchProcessorProvider;
        public Provider pendingTaskManagerProvider;
        /**
         * These two hold worker creator objects rather than workers. A creator makes a new worker
         * per request, and its dependencies come from the singleton fields.
         */
        public Provider smsPeriodicCheckWorkerCreatorProvider;
        public Provider smsTaskPollingWorkerCreatorProvider;
        public Provider pushTokenRepositoryProvider;
        public Provider messageCacheProvider;
        public Provider userApiServiceProvider;
        public Provider userRepositoryProvider;
        public Provider oneKeyLoginServiceProvider;
        public Provider asrServiceProvider;
        public Provider draftStoreProvider;
        public Provider userPhoneProviderProvider;
        public Provider eventInputDraftRepositoryProvider;
        public Provider notificationSchedulerProvider;
        /**
         * Self reference passed to every SwitchingProvider so that its cases can reach the sibling
         * provider fields.
         */
        public final SingletonCImpl singletonCImpl = this;
        /**
         * Source of the application Context for every case that calls provideContext.
         */
        public final ApplicationContextModule applicationContextModule;

        /**
         * Builds a new AppWorkerFactory on each call from the current worker map. The map holds
         * providers, not creators, so nothing behind a worker is created until a worker is
         * actually requested.
         */
        public final AppWorkerFactory getHiltWorkerFactory() {
            return AppWorkerFactoryProvider.create(getWorkerFactoryMap());
        }

        /**
         * The order of assignments here does not affect wiring, because SwitchingProvider looks up
         * sibling fields when get() runs, not when it is constructed. For example,
         * userRepositoryProvider (id 16) is assigned before eventCacheProvider (id 24) and still
         * receives the EventCache. What matters is that every field is set before the first get(),
         * which the constructor ensures by calling this method straight away.
         */
        public final void initialize(ApplicationContextModule module) {
            // DoubleCheck memoizes with locking, so each of these ids yields one instance per
            // SingletonCImpl even if first access is concurrent. Shared dependencies therefore
            // resolve to one object: the ConfigManager (id 9) read by both OkHttpClient (id 7) and
            // Retrofit (id 6) is the same instance.
            processedSmsStorageProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 3));
            smsReaderProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 2));
            httpLoggingInterceptorProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 8));
            configManagerProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 9));
            okHttpClientProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 7));
            retrofitProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 6));
            nextaApiServiceProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 5));
            sessionManagerProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 10));
            eventRepositoryProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 4));
            aiHelperSettingsRepositoryProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 11));
            smsBatchProcessorProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 1));
            pendingTaskManagerProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 12));
            // SingleCheck caches the first creator it obtains but does not lock, so a race could
            // build more than one creator. Each creator only reads singleton providers through
            // singletonCImpl, so any of them yields equivalent workers.
            smsPeriodicCheckWorkerCreatorProvider = SingleCheck.provider(new SwitchingProvider(singletonCImpl, 0));
            smsTaskPollingWorkerCreatorProvider = SingleCheck.provider(new SwitchingProvider(singletonCImpl, 13));
            pushTokenRepositoryProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 14));
            messageCacheProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 15));
            userApiServiceProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 17));
            userRepositoryProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 16));
            oneKeyLoginServiceProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 18));
            asrServiceProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 19));
            draftStoreProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 21));
            userPhoneProviderProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 22));
            eventInputDraftRepositoryProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 20));
            notificationSchedulerProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 23));
            eventCacheProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 24));
            feedbackRepositoryProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 25));
        }

        /**
         * Sets the two injected members of the application: a new worker factory from
         * getHiltWorkerFactory(), and the singleton PushTokenRepository. If the repository is not
         * yet cached, this also creates its SessionManager and its NextaApiService, Retrofit and
         * OkHttpClient chain. The method returns the same instance it was given.
         */
        public final NextaApplication injectNextaApplication2(NextaApplication instance) {
            NextaApplicationInjector.injectWorkerFactory(instance, getHiltWorkerFactory());
            NextaApplicationInjector.injectPushTokenRepository(instance, (PushTokenRepository) pushTokenRepositoryProvider.get());
            return instance;
        }

        /**
         * Keys are plain strings equal to the workers' fully qualified class names, so they must
         * be kept in step with those classes by hand. The argument 2 is the expected number of
         * entries.
         */
        public final Map getWorkerFactoryMap() {
            return MapBuilder.newMapBuilder(2).put("com.renteto.app.workers.SmsPeriodicCheckWorker", smsPeriodicCheckWorkerCreatorProvider)
                    .put("com.renteto.app.workers.SmsTaskPollingWorker", smsTaskPollingWorkerCreatorProvider).build();
        }

        /**
         * Entry point for the application instance; it delegates to injectNextaApplication2 and
         * discards the returned reference.
         */
        @Override
        public void inject(NextaApplication application) {
            injectNextaApplication2(application);
        }

        /**
         * This accessor and the others like it hand out the cached singleton, creating it and any
         * uncached dependencies on the first call.
         */
        @Override
        public AiHelperSettingsRepository aiHelperSettingsRepository() {
            return (AiHelperSettingsRepository) aiHelperSettingsRepositoryProvider.get();
        }

        /**
         * Always returns the immutable empty set from Collections.emptySet, so no values are
         * contributed for this binding.
         */
        @Override
        public Set getDisableFragmentGetContextFix() {
            return Collections.emptySet();
        }

        /**
         * On the first call PendingTaskManager is built from the application Context alone; later
         * calls return that same object.
         */
        @Override
        public PendingTaskManager pendingTaskManager() {
            return (PendingTaskManager) pendingTaskManagerProvider.get();
        }

        /**
         * Returns a new builder on each call, so each caller gets its own ActivityRetainedCImpl
         * and retained lifecycle while sharing this singleton container.
         */
        @Override
        public ActivityRetainedComponentBuilder retainedComponentBuilder() {
            return new ActivityRetainedCBuilder(singletonCImpl);
        }

        /**
         * Returns a new ServiceCBuilder on each call; the service must be set on it before
         * build().
         */
        @Override
        public ServiceComponentBuilder serviceComponentBuilder() {
            return new ServiceCBuilder(singletonCImpl);
        }

        /**
         * The first call builds SmsBatchProcessor (id 1), which pulls in SmsReader (id 2) and its
         * ProcessedSmsStorage (id 3), then EventRepository (id 4) with its network stack, then
         * AiHelperSettingsRepository (id 11). Later calls return the cached object.
         */
        @Override
        public SmsBatchProcessor smsBatchProcessor() {
            return (SmsBatchProcessor) smsBatchProcessorProvider.get();
        }

        public SingletonCImpl(ApplicationContextModule applicationContextModule) {
            this.applicationContextModule = applicationContextModule;
            // initialize must run before the object is handed out, because every accessor
            // dereferences a provider field and would otherwise hit null.
            initialize(applicationContextModule);
        }

        /**
         * One Provider class covers every singleton binding, selected by id. Ids 0 to 25 are
         * handled, and any other id throws AssertionError.
         */
        public static final class SwitchingProvider implements Provider {
            public final SingletonCImpl singletonCImpl;
            public final int id;

            /**
             * Construction does no work; the target object is only built when get() is called.
             */
            public SwitchingProvider(SingletonCImpl singletonCImpl, int id) {
                this.singletonCImpl = singletonCImpl;
                this.id = id;
            }

            @Override
            public Object get() {
                // Each case reads its dependencies through singletonCImpl's memoized providers, so
                // they are created on demand and shared. Trace for id 4: the case first gets
                // NextaApiService (id 5). That gets Retrofit (id 6), which gets OkHttpClient (id
                // 7). OkHttpClient in turn gets HttpLoggingInterceptor (id 8) and ConfigManager
                // (id 9). Retrofit then reuses the cached ConfigManager, and SessionManager (id
                // 10) is created last, because Java evaluates the constructor arguments left to
                // right.
                switch (id) {
                    case 0: // SmsPeriodicCheckWorker
                        // Returns a creator, not a worker. Every create() call makes a new
                        // SmsPeriodicCheckWorker with the context and WorkerParameters supplied by
                        // the caller, while its three service arguments are the shared singletons.
                        return new WorkerCreator() {
                            @Override
                            public SmsPeriodicCheckWorker create(Context context, WorkerParameters parameters) {
                                return new SmsPeriodicCheckWorker(context, parameters,
                                        (SmsBatchProcessor) singletonCImpl.smsBatchProcessorProvider.get(),
                                        (PendingTaskManager) singletonCImpl.pendingTaskManagerProvider.get(),
                                        (AiHelperSettingsRepository) singletonCImpl.aiHelperSettingsRepositoryProvider.get());
                            }
                        };
                    case 1: // SmsBatchProcessor
                        // SmsBatchProcessor shares its SmsReader with AiHelperViewModel and
                        // EventViewModel, and its EventRepository with every other consumer in the
                        // graph.
                        return new SmsBatchProcessor((SmsReader) singletonCImpl.smsReaderProvider.get(),
                                (EventRepository) singletonCImpl.eventRepositoryProvider.get(),
                                (AiHelperSettingsRepository) singletonCImpl.aiHelperSettingsRepositoryProvider.get());
                    case 2: // SmsReader
                        // The Context comes from the module held by singletonCImpl, that is, the
                        // application Context, not that of any activity.
                        return new SmsReader(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule),
                                (ProcessedSmsStorage) singletonCImpl.processedSmsStorageProvider.get());
                    case 3: // ProcessedSmsStorage
                        // ProcessedSmsStorage needs only the Context. Through SmsReader it sits at
                        // the bottom of the SMS chain.
                        return new ProcessedSmsStorage(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));
                    case 4: // EventRepository
                        return new EventRepository((NextaApiService) singletonCImpl.nextaApiServiceProvider.get(),
                                (SessionManager) singletonCImpl.sessionManagerProvider.get());
                    case 5: // NextaApiService
                        // Delegates to the factory helper with the cached Retrofit, so this
                        // service and UserApiService (id 17) are both built from one Retrofit
                        // instance.
                        return NextaApiServiceFactory.provideNextaApiService((Retrofit) singletonCImpl.retrofitProvider.get());
                    case 6: // Retrofit
                        // Both arguments are cached singletons. The ConfigManager passed here is
                        // the same instance that case 7 gives to the OkHttpClient.
                        return RetrofitFactory.provideRetrofit((OkHttpClient) singletonCImpl.okHttpClientProvider.get(),
                                (ConfigManager) singletonCImpl.configManagerProvider.get());
                    case 7: // OkHttpClient
                        // The logging interceptor and the ConfigManager come from ids 8 and 9.
                        // Each is created once and then shared by every caller.
                        return OkHttpClientFactory.provideOkHttpClient((HttpLoggingInterceptor) singletonCImpl.httpLoggingInterceptorProvider.get(),
                                (ConfigManager) singletonCImpl.configManagerProvider.get());
                    case 8: // HttpLoggingInterceptor
                        // The factory takes no arguments, and DoubleCheck makes its result a
                        // single shared interceptor.
                        return LoggingInterceptorFactory.provideLoggingInterceptor();
                    case 9: // ConfigManager
                        // The ConfigManager built here is read by OkHttpClient, Retrofit and
                        // ProfileViewModel, so all of them see one instance.
                        return new ConfigManager(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));
                    case 10: // SessionManager
                        // SessionManager is shared by EventRepository, PushTokenRepository,
                        // UserRepository, FeedbackRepository and UserPhoneProvider.
                        return new SessionManager(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));
                    case 11: // AiHelperSettingsRepository
                        return new AiHelperSettingsRepository(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));
                    case 12: // PendingTaskManager
                        return new PendingTaskManager(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));
                    case 13: // SmsTaskPollingWorker
                        // Like case 0, this returns a creator whose create() builds a new
                        // SmsTaskPollingWorker each time. The EventRepository and
                        // PendingTaskManager it receives are shared with the rest of the graph.
                        return new WorkerCreator() {
                            @Override
                            public SmsTaskPollingWorker create(Context context, WorkerParameters parameters) {
                                return new SmsTaskPollingWorker(context, parameters,
                                        (EventRepository) singletonCImpl.eventRepositoryProvider.get(),
                                        (PendingTaskManager) singletonCImpl.pendingTaskManagerProvider.get());
                            }
                        };
                    case 14: // PushTokenRepository
                        // PushTokenRepository shares SessionManager and NextaApiService with
                        // EventRepository and FeedbackRepository.
                        return new PushTokenRepository(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule),
                                (SessionManager) singletonCImpl.sessionManagerProvider.get(),
                                (NextaApiService) singletonCImpl.nextaApiServiceProvider.get());
                    case 15: // MessageCache
                        return new MessageCache(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));
                    case 16: // UserRepository
                        // Reads eventCacheProvider, which initialize() assigns near its end. This
                        // still works because the field is read here, when get() runs.
                        return new UserRepository((UserApiService) singletonCImpl.userApiServiceProvider.get(),
                                (SessionManager) singletonCImpl.sessionManagerProvider.get(),
                                (EventCache) singletonCImpl.eventCacheProvider.get());
                    case 17: // UserApiService
                        // Uses the same cached Retrofit as NextaApiService in case 5.
                        return UserApiServiceFactory.provideUserApiService((Retrofit) singletonCImpl.retrofitProvider.get());
                    case 18: // OneKeyLoginService
                        // The constructor takes no arguments, but DoubleCheck still caches the
                        // result, so every AuthViewModel receives the same OneKeyLoginService.
                        return new OneKeyLoginService();
                    case 19: // AsrService
                        return new AsrService(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));
                    case 20: // EventInputDraftRepository
                        // Depends on ids 21 and 22. The DataStore is cast to the raw type, so its
                        // element type is not checked here.
                        return new EventInputDraftRepository((DataStore) singletonCImpl.draftStoreProvider.get(),
                                (UserPhoneProvider) singletonCImpl.userPhoneProviderProvider.get());
                    case 21: // DraftStore
                        // The draft store is created once per singleton container from the
                        // application Context and is then reused.
                        return DraftDataStoreFactory.provideDraftDataStore(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));
                    case 22: // UserPhoneProvider
                        // UserPhoneProvider is derived from the shared SessionManager (id 10).
                        return UserPhoneProviderFactory.provideUserPhoneProvider((SessionManager) singletonCImpl.sessionManagerProvider.get());
                    case 23: // NotificationScheduler
                        return NotificationSchedulerFactory.provideNotificationScheduler(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));
                    case 24: // EventCache
                        return new EventCache(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));
                    case 25: // FeedbackRepository
                        // FeedbackRepository takes the same NextaApiService and SessionManager as
                        // EventRepository.
                        return new FeedbackRepository((NextaApiService) singletonCImpl.nextaApiServiceProvider.get(),
                                (SessionManager) singletonCImpl.sessionManagerProvider.get());
                    default:
                        // Reached only for an id that has no case above. An id given in
                        // initialize() without a matching case fails on its first get(), not at
                        // construction.
                        throw new AssertionError(id);
                }
            }
        }
    }

    /**
     * Container built per service. Its work is filling NextHonorService from the singleton graph.
     */
    public static final class ServiceCImpl extends ServiceComponentBase {
        public final ServiceCImpl serviceCImpl = this;
        public final SingletonCImpl singletonCImpl;

        @Override
        public void injectNextHonorService(NextHonorService service) {
            injectNextHonorService2(service);
        }

        /**
         * Sets on the service the PushTokenRepository that the application also receives, and
         * returns the service it was given.
         */
        public final NextHonorService injectNextHonorService2(NextHonorService instance) {
            NextHonorServiceInjector.injectPushTokenRepository(instance, (PushTokenRepository) singletonCImpl.pushTokenRepositoryProvider.get());
            return instance;
        }

        public ServiceCImpl(SingletonCImpl singletonCImpl, Service service) {
            this.singletonCImpl = singletonCImpl;
        }
    }

    /**
     * Container for a retained activity scope. It holds one lifecycle object and hands out
     * activity builders that share this container.
     */
    public static final class ActivityRetainedCImpl extends ActivityRetainedComponentBase {
        public Provider provideActivityRetainedLifecycleProvider;
        public final ActivityRetainedCImpl activityRetainedCImpl = this;
        public final SingletonCImpl singletonCImpl;

        public final void initialize() {
            // DoubleCheck makes getActivityRetainedLifecycle() return the same object on every
            // call for this container.
            provideActivityRetainedLifecycleProvider = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, activityRetainedCImpl, 0));
        }

        @Override
        public ActivityComponentBuilder activityComponentBuilder() {
            // Each activity container built from here points at this retained container and at the
            // singleton container.
            return new ActivityCBuilder(singletonCImpl, activityRetainedCImpl);
        }

        @Override
        public ActivityRetainedLifecycle getActivityRetainedLifecycle() {
            return (ActivityRetainedLifecycle) provideActivityRetainedLifecycleProvider.get();
        }

        public ActivityRetainedCImpl(SingletonCImpl singletonCImpl) {
            this.singletonCImpl = singletonCImpl;
            // initialize() runs before the constructor returns, so the provider field is set
            // before any accessor can read it.
            initialize();
        }

        public static final class SwitchingProvider implements Provider {
            public final SingletonCImpl singletonCImpl;
            public final ActivityRetainedCImpl activityRetainedCImpl;
            public final int id;

            public SwitchingProvider(SingletonCImpl singletonCImpl, ActivityRetainedCImpl activityRetainedCImpl, int id) {
                this.singletonCImpl = singletonCImpl;
                this.activityRetainedCImpl = activityRetainedCImpl;
                this.id = id;
            }

            @Override
            public Object get() {
                // Only id 0 exists; any other id throws AssertionError at once.
                if (id != 0) {
                    throw new AssertionError(id);
                }
                return ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory.provideActivityRetainedLifecycle();
            }
        }
    }

    /**
     * One container per view-model creation request. Its six providers are plain
     * SwitchingProviders without caching, so each get() returns a new view model, while all
     * constructor arguments come from the singleton container.
     */
    public static final class ViewModelCImpl extends ViewModelComponentBase {
        public Provider aiHelperViewModelProvider;
        public Provider authViewModelProvider;
        public Provider eventDetailViewModelProvider;
        public Provider eventViewModelProvider;
        public Provider feedbackViewModelProvider;
        public Provider profileViewModelProvider;
        public final ViewModelCImpl viewModelCImpl = this;
        public final SingletonCImpl singletonCImpl;
        public final ActivityRetainedCImpl activityRetainedCImpl;

        public final void initialize(SavedStateHandle savedStateHandle, ViewModelLifecycle viewModelLifecycle) {
            // These providers are not wrapped in DoubleCheck or SingleCheck, so each call to get()
            // constructs a new instance.
            aiHelperViewModelProvider = new SwitchingProvider(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 0);
            authViewModelProvider = new SwitchingProvider(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 1);
            eventDetailViewModelProvider = new SwitchingProvider(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 2);
            eventViewModelProvider = new SwitchingProvider(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 3);
            feedbackViewModelProvider = new SwitchingProvider(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 4);
            profileViewModelProvider = new SwitchingProvider(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 5);
        }

        @Override
        public Map getHiltViewModelMap() {
            // Maps each view model's fully qualified class name, written as a string, to its
            // provider. The strings must match the classes exactly, and the map has one entry per
            // provider field above; the argument 6 is the expected size.
            return MapBuilder.newMapBuilder(6).put("com.renteto.app.ui.viewmodels.AiHelperViewModel", aiHelperViewModelProvider)
                    .put("com.renteto.app.ui.auth.AuthViewModel", authViewModelProvider)
                    .put("com.renteto.app.ui.screens.event.EventDetailViewModel", eventDetailViewModelProvider)
                    .put("com.renteto.app.event.EventViewModel", eventViewModelProvider)
                    .put("com.renteto.app.ui.screens.profile.FeedbackViewModel", feedbackViewModelProvider)
                    .put("com.renteto.app.ui.screens.profile.ProfileViewModel", profileViewModelProvider).build();
        }

        /**
         * ViewModelCBuilder.build() checks both the handle and the lifecycle for null before it
         * calls this constructor.
         */
        public ViewModelCImpl(SingletonCImpl singletonCImpl, ActivityRetainedCImpl activityRetainedCImpl,
                SavedStateHandle savedStateHandle, ViewModelLifecycle viewModelLifecycle) {
            this.singletonCImpl = singletonCImpl;
            this.activityRetainedCImpl = activityRetainedCImpl;
            initialize(savedStateHandle, viewModelLifecycle);
        }

        /**
         * Selects among ids 0 to 5. Each case pulls singletons through singletonCImpl, so two
         * EventViewModel instances, for example, share the same EventRepository and SmsReader.
         */
        public static final class SwitchingProvider implements Provider {
            public final SingletonCImpl singletonCImpl;
            public final ActivityRetainedCImpl activityRetainedCImpl;
            public final ViewModelCImpl viewModelCImpl;
            public final int id;

            public SwitchingProvider(SingletonCImpl singletonCImpl, ActivityRetainedCImpl activityRetainedCImpl,
                    ViewModelCImpl viewModelCImpl, int id) {
                this.singletonCImpl = singletonCImpl;
                this.activityRetainedCImpl = activityRetainedCImpl;
                this.viewModelCImpl = viewModelCImpl;
                this.id = id;
            }

            @Override
            public Object get() {
                switch (id) {
                    case 0: // AiHelperViewModel
                        // AiHelperViewModel shares its SmsReader with SmsBatchProcessor, so both
                        // read through the same ProcessedSmsStorage.
                        return new AiHelperViewModel((SmsReader) singletonCImpl.smsReaderProvider.get(),
                                (EventRepository) singletonCImpl.eventRepositoryProvider.get(),
                                (MessageCache) singletonCImpl.messageCacheProvider.get());
                    case 1: // AuthViewModel
                        // The first AuthViewModel triggers UserRepository (id 16), which pulls in
                        // UserApiService (id 17), SessionManager (id 10) and EventCache (id 24) if
                        // they are not yet cached.
                        return new AuthViewModel((UserRepository) singletonCImpl.userRepositoryProvider.get(),
                                (OneKeyLoginService) singletonCImpl.oneKeyLoginServiceProvider.get());
                    case 2: // EventDetailViewModel
                        // EventDetailViewModel's EventInputDraftRepository is the singleton from
                        // id 20, built on the draft store (id 21) and UserPhoneProvider (id 22).
                        return new EventDetailViewModel((EventRepository) singletonCImpl.eventRepositoryProvider.get(),
                                (AsrService) singletonCImpl.asrServiceProvider.get(),
                                (EventInputDraftRepository) singletonCImpl.eventInputDraftRepositoryProvider.get());
                    case 3: // EventViewModel
                        // The widest case: eleven singletons plus the application Context. The
                        // first EventViewModel forces creation of every one of them not yet
                        // cached, including the SMS chain and the whole network stack.
                        return new EventViewModel(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule),
                                (EventRepository) singletonCImpl.eventRepositoryProvider.get(),
                                (AsrService) singletonCImpl.asrServiceProvider.get(),
                                (MessageCache) singletonCImpl.messageCacheProvider.get(),
                                (NotificationScheduler) singletonCImpl.notificationSchedulerProvider.get(),
                                (PendingTaskManager) singletonCImpl.pendingTaskManagerProvider.get(),
                                (EventCache) singletonCImpl.eventCacheProvider.get(),
                                (SmsBatchProcessor) singletonCImpl.smsBatchProcessorProvider.get(),
                                (SmsReader) singletonCImpl.smsReaderProvider.get(),
                                (AiHelperSettingsRepository) singletonCImpl.aiHelperSettingsRepositoryProvider.get(),
                                (EventInputDraftRepository) singletonCImpl.eventInputDraftRepositoryProvider.get(),
                                (PushTokenRepository) singletonCImpl.pushTokenRepositoryProvider.get());
                    case 4: // FeedbackViewModel
                        // FeedbackViewModel needs only the FeedbackRepository singleton (id 25).
                        return new FeedbackViewModel((FeedbackRepository) singletonCImpl.feedbackRepositoryProvider.get());
                    case 5: // ProfileViewModel
                        // ProfileViewModel shares its ConfigManager with the HTTP client and the
                        // Retrofit built in cases 6 and 7.
                        return new ProfileViewModel((ConfigManager) singletonCImpl.configManagerProvider.get(),
                                (UserRepository) singletonCImpl.userRepositoryProvider.get(),
                                (AiHelperSettingsRepository) singletonCImpl.aiHelperSettingsRepositoryProvider.get());
                    default:
                        throw new AssertionError(id);
                }
            }
        }
    }

    /**
     * Per-activity container. It injects MainActivity and supplies the view-model factory wiring
     * that its fragments reuse.
     */
    public static final class ActivityCImpl extends ActivityComponentBase {
        public final ActivityCImpl activityCImpl = this;
        public final SingletonCImpl singletonCImpl;
        public final ActivityRetainedCImpl activityRetainedCImpl;

        @Override
        public void injectMainActivity(MainActivity activity) {
            injectMainActivity2(activity);
        }

        public final MainActivity injectMainActivity2(MainActivity instance) {
            // MainActivity receives the same SmsBatchProcessor and PendingTaskManager instances
            // that the periodic SMS worker gets.
            MainActivityInjector.injectSmsBatchProcessor(instance, (SmsBatchProcessor) singletonCImpl.smsBatchProcessorProvider.get());
            MainActivityInjector.injectPendingTaskManager(instance, (PendingTaskManager) singletonCImpl.pendingTaskManagerProvider.get());
            return instance;
        }

        @Override
        public FragmentComponentBuilder fragmentComponentBuilder() {
            // Each fragment container built from here carries this activity container and its two
            // ancestors.
            return new FragmentCBuilder(singletonCImpl, activityRetainedCImpl, activityCImpl);
        }

        @Override
        public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
            // Builds a new factory-factory on each call. It pairs the view-model key set with a
            // new ViewModelCBuilder bound to this activity's retained container.
            return DefaultViewModelFactories_InternalFactoryFactory_Factory.newInstance(getViewModelKeys(),
                    new ViewModelCBuilder(singletonCImpl, activityRetainedCImpl));
        }

        @Override
        public ViewModelComponentBuilder getViewModelComponentBuilder() {
            // Returns a new builder on each call; both the SavedStateHandle and the
            // ViewModelLifecycle must be set on it before build().
            return new ViewModelCBuilder(singletonCImpl, activityRetainedCImpl);
        }

        @Override
        public Set getViewModelKeys() {
            // Six keys are added, one per view model in ViewModelCImpl's map; the argument 6 is
            // the expected size.
            return SetBuilder.newSetBuilder(6).add(AiHelperViewModelKey.provide()).add(AuthViewModelKey.provide())
                    .add(EventDetailViewModelKey.provide()).add(EventViewModelKey.provide())
                    .add(FeedbackViewModelKey.provide()).add(ProfileViewModelKey.provide())
                    .build();
        }

        @Override
        public ViewComponentBuilder viewComponentBuilder() {
            // Views attached directly to the activity get a builder carrying the activity
            // container and its ancestors.
            return new ViewCBuilder(singletonCImpl, activityRetainedCImpl, activityCImpl);
        }

        public ActivityCImpl(SingletonCImpl singletonCImpl, ActivityRetainedCImpl activityRetainedCImpl, Activity activity) {
            this.singletonCImpl = singletonCImpl;
            this.activityRetainedCImpl = activityRetainedCImpl;
        }
    }

    /**
     * Holds its three ancestor containers and adds no bindings of its own.
     */
    public static final class ViewCImpl extends ViewComponentBase {
        public final ViewCImpl viewCImpl = this;
        public final SingletonCImpl singletonCImpl;
        public final ActivityRetainedCImpl activityRetainedCImpl;
        public final ActivityCImpl activityCImpl;

        public ViewCImpl(SingletonCImpl singletonCImpl, ActivityRetainedCImpl activityRetainedCImpl,
                ActivityCImpl activityCImpl, View view) {
            this.singletonCImpl = singletonCImpl;
            this.activityRetainedCImpl = activityRetainedCImpl;
            this.activityCImpl = activityCImpl;
        }
    }

    /**
     * Per-fragment container. It reuses the activity's view-model wiring and can build containers
     * for views inside the fragment.
     */
    public static final class FragmentCImpl extends FragmentComponentBase {
        public final FragmentCImpl fragmentCImpl = this;
        public final SingletonCImpl singletonCImpl;
        public final ActivityRetainedCImpl activityRetainedCImpl;
        public final ActivityCImpl activityCImpl;

        @Override
        public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
            // Delegates to the owning activity, so a fragment uses the same view-model keys and
            // the same retained container as its activity.
            return activityCImpl.getHiltInternalFactoryFactory();
        }

        @Override
        public ViewWithFragmentComponentBuilder viewWithFragmentComponentBuilder() {
            // Views inside the fragment get a builder that carries all four ancestor containers.
            return new ViewWithFragmentCBuilder(singletonCImpl, activityRetainedCImpl, activityCImpl, fragmentCImpl);
        }

        public FragmentCImpl(SingletonCImpl singletonCImpl, ActivityRetainedCImpl activityRetainedCImpl,
                ActivityCImpl activityCImpl, Fragment fragment) {
            this.singletonCImpl = singletonCImpl;
            this.activityRetainedCImpl = activityRetainedCImpl;
            this.activityCImpl = activityCImpl;
        }
    }

    /**
     * Holds its four ancestor containers, the fragment's included, and adds no bindings of its
     * own.
     */
    public static final class ViewWithFragmentCImpl extends ViewWithFragmentComponentBase {
        public final ViewWithFragmentCImpl viewWithFragmentCImpl = this;
        public final SingletonCImpl singletonCImpl;
        public final ActivityRetainedCImpl activityRetainedCImpl;
        public final ActivityCImpl activityCImpl;
        public final FragmentCImpl fragmentCImpl;

        public ViewWithFragmentCImpl(SingletonCImpl singletonCImpl, ActivityRetainedCImpl activityRetainedCImpl,
                ActivityCImpl activityCImpl, FragmentCImpl fragmentCImpl, View view) {
            this.singletonCImpl = singletonCImpl;
            this.activityRetainedCImpl = activityRetainedCImpl;
            this.activityCImpl = activityCImpl;
            this.fragmentCImpl = fragmentCImpl;
        }
    }

    /**
     * build() throws IllegalStateException until service(...) has been called, and service(null)
     * throws NullPointerException at once.
     */
    public static final class ServiceCBuilder implements ServiceComponentBuilder {
        public Service service;
        public final SingletonCImpl singletonCImpl;

        @Override
        public ServiceComponentBase build() {
            Preconditions.checkBuilderRequirement(service, Service.class);
            // Each build() returns a new ServiceCImpl linked to the shared singleton container.
            return new ServiceCImpl(singletonCImpl, service);
        }

        @Override
        public ServiceCBuilder service(Service service) {
            this.service = Preconditions.checkNotNull(service);
            return this;
        }

        public ServiceCBuilder(SingletonCImpl singletonCImpl) {
            this.singletonCImpl = singletonCImpl;
        }
    }

    /**
     * Both setters must be called with non-null values before build(). A missing value makes
     * build() throw IllegalStateException, and the handle is checked first.
     */
    public static final class ViewModelCBuilder implements ViewModelComponentBuilder {
        public SavedStateHandle savedStateHandle;
        public ViewModelLifecycle viewModelLifecycle;
        public final SingletonCImpl singletonCImpl;
        public final ActivityRetainedCImpl activityRetainedCImpl;

        @Override
        public ViewModelComponentBase build() {
            Preconditions.checkBuilderRequirement(savedStateHandle, SavedStateHandle.class);
            Preconditions.checkBuilderRequirement(viewModelLifecycle, ViewModelLifecycle.class);
            // Each build() yields a new ViewModelCImpl, so view-model providers are never shared
            // between creation requests.
            return new ViewModelCImpl(singletonCImpl, activityRetainedCImpl, savedStateHandle, viewModelLifecycle);
        }

        @Override
        public ViewModelCBuilder savedStateHandle(SavedStateHandle handle) {
            savedStateHandle = Preconditions.checkNotNull(handle);
            return this;
        }

        @Override
        public ViewModelCBuilder viewModelLifecycle(ViewModelLifecycle lifecycle) {
            viewModelLifecycle = Preconditions.checkNotNull(lifecycle);
            return this;
        }

        public ViewModelCBuilder(SingletonCImpl singletonCImpl, ActivityRetainedCImpl activityRetainedCImpl) {
            this.singletonCImpl = singletonCImpl;
            this.activityRetainedCImpl = activityRetainedCImpl;
        }
    }

    /**
     * Builds containers for views attached directly to an activity; view(...) must be called
     * before build().
     */
    public static final class ViewCBuilder implements ViewComponentBuilder {
        public View view;
        public final SingletonCImpl singletonCImpl;
        public final ActivityRetainedCImpl activityRetainedCImpl;
        public final ActivityCImpl activityCImpl;

        @Override
        public ViewComponentBase build() {
            // Throws IllegalStateException if view(...) was never called.
            Preconditions.checkBuilderRequirement(view, View.class);
            return new ViewCImpl(singletonCImpl, activityRetainedCImpl, activityCImpl, view);
        }

        @Override
        public ViewCBuilder view(View view) {
            this.view = Preconditions.checkNotNull(view);
            return this;
        }

        public ViewCBuilder(SingletonCImpl singletonCImpl, ActivityRetainedCImpl activityRetainedCImpl,
                ActivityCImpl activityCImpl) {
            this.singletonCImpl = singletonCImpl;
            this.activityRetainedCImpl = activityRetainedCImpl;
            this.activityCImpl = activityCImpl;
        }
    }

    /**
     * Like ViewCBuilder, but it also carries the fragment container, so the result can reach all
     * four ancestors.
     */
    public static final class ViewWithFragmentCBuilder implements ViewWithFragmentComponentBuilder {
        public View view;
        public final SingletonCImpl singletonCImpl;
        public final ActivityRetainedCImpl activityRetainedCImpl;
        public final ActivityCImpl activityCImpl;
        public final FragmentCImpl fragmentCImpl;

        @Override
        public ViewWithFragmentComponentBase build() {
            // Throws IllegalStateException if view(...) was never called.
            Preconditions.checkBuilderRequirement(view, View.class);
            return new ViewWithFragmentCImpl(singletonCImpl, activityRetainedCImpl, activityCImpl, fragmentCImpl, view);
        }

        @Override
        public ViewWithFragmentCBuilder view(View view) {
            this.view = Preconditions.checkNotNull(view);
            return this;
        }

        public ViewWithFragmentCBuilder(SingletonCImpl singletonCImpl, ActivityRetainedCImpl activityRetainedCImpl,
                ActivityCImpl activityCImpl, FragmentCImpl fragmentCImpl) {
            this.singletonCImpl = singletonCImpl;
            this.activityRetainedCImpl = activityRetainedCImpl;
            this.activityCImpl = activityCImpl;
            this.fragmentCImpl = fragmentCImpl;
        }
    }

    /**
     * Builds containers for fragments of one activity; the fragment must be set before build().
     */
    public static final class FragmentCBuilder implements FragmentComponentBuilder {
        public Fragment fragment;
        public final SingletonCImpl singletonCImpl;
        public final ActivityRetainedCImpl activityRetainedCImpl;
        public final ActivityCImpl activityCImpl;

        @Override
        public FragmentComponentBase build() {
            // fragment(...) must be called first; otherwise this throws IllegalStateException.
            Preconditions.checkBuilderRequirement(fragment, Fragment.class);
            return new FragmentCImpl(singletonCImpl, activityRetainedCImpl, activityCImpl, fragment);
        }

        @Override
        public FragmentCBuilder fragment(Fragment fragment) {
            // A null fragment throws NullPointerException here, so null never reaches build().
            this.fragment = Preconditions.checkNotNull(fragment);
            return this;
        }

        public FragmentCBuilder(SingletonCImpl singletonCImpl, ActivityRetainedCImpl activityRetainedCImpl,
                ActivityCImpl activityCImpl) {
            this.singletonCImpl = singletonCImpl;
            this.activityRetainedCImpl = activityRetainedCImpl;
            this.activityCImpl = activityCImpl;
        }
    }

    /**
     * activity(...) must be given a non-null Activity before build(), which otherwise throws
     * IllegalStateException.
     */
    public static final class ActivityCBuilder implements ActivityComponentBuilder {
        public Activity activity;
        public final SingletonCImpl singletonCImpl;
        public final ActivityRetainedCImpl activityRetainedCImpl;

        @Override
        public ActivityCBuilder activity(Activity activity) {
            this.activity = Preconditions.checkNotNull(activity);
            return this;
        }

        @Override
        public ActivityComponentBase build() {
            Preconditions.checkBuilderRequirement(activity, Activity.class);
            // Each build() returns a new ActivityCImpl that shares the retained and singleton
            // containers given to this builder.
            return new ActivityCImpl(singletonCImpl, activityRetainedCImpl, activity);
        }

        public ActivityCBuilder(SingletonCImpl singletonCImpl, ActivityRetainedCImpl activityRetainedCImpl) {
            this.singletonCImpl = singletonCImpl;
            this.activityRetainedCImpl = activityRetainedCImpl;
        }
    }

    /**
     * Has no required input, so build() always succeeds and returns a new retained container on
     * each call.
     */
    public static final class ActivityRetainedCBuilder implements ActivityRetainedComponentBuilder {
        public final SingletonCImpl singletonCImpl;

        @Override
        public ActivityRetainedComponentBase build() {
            return new ActivityRetainedCImpl(singletonCImpl);
        }

        public ActivityRetainedCBuilder(SingletonCImpl singletonCImpl) {
            this.singletonCImpl = singletonCImpl;
        }
    }
}
