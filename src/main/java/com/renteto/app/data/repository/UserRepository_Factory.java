/*
 * Creates UserRepository objects for the injection graph from providers of UserApiService,
 * SessionManager and EventCache. Unlike the event and feedback factories, it takes the
 * user-specific API service and adds the event cache as a third dependency. get() resolves each
 * provider once per call and hands the results to newInstance, which invokes the repository
 * constructor; create wraps the three providers in a fresh factory.
 */
package com.renteto.app.data.repository;

import com.renteto.app.data.api.UserApiService;
import com.renteto.app.data.cache.EventCache;
import com.renteto.app.data.session.SessionManager;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
public final class UserRepository_Factory implements Factory<UserRepository> {
  private final Provider<UserApiService> userApiServiceProvider;

  private final Provider<SessionManager> sessionManagerProvider;

  private final Provider<EventCache> eventCacheProvider;

  public UserRepository_Factory(Provider<UserApiService> userApiServiceProvider,
      Provider<SessionManager> sessionManagerProvider, Provider<EventCache> eventCacheProvider) {
    this.userApiServiceProvider = userApiServiceProvider;
    this.sessionManagerProvider = sessionManagerProvider;
    this.eventCacheProvider = eventCacheProvider;
  }

  @Override
  public UserRepository get() {
    // Every call constructs a fresh repository, so no instance is shared through this factory
    // itself.
    return newInstance(userApiServiceProvider.get(), sessionManagerProvider.get(), eventCacheProvider.get());
  }

  public static UserRepository_Factory create(Provider<UserApiService> userApiServiceProvider,
      Provider<SessionManager> sessionManagerProvider, Provider<EventCache> eventCacheProvider) {
    return new UserRepository_Factory(userApiServiceProvider, sessionManagerProvider, eventCacheProvider);
  }

  public static UserRepository newInstance(UserApiService userApiService,
      SessionManager sessionManager, EventCache eventCache) {
    return new UserRepository(userApiService, sessionManager, eventCache);
  }
}
