/*
 * Supplies EventRepository objects to Dagger's graph by pairing a provider of NextaApiService with
 * a provider of SessionManager. Each get() pulls one value from each provider and hands both to
 * newInstance, which calls the repository constructor; create only wraps the two providers in a
 * new factory.
 */
package com.renteto.app.data.repository;

import com.renteto.app.data.api.NextaApiService;
import com.renteto.app.data.session.SessionManager;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
public final class EventRepository_Factory implements Factory<EventRepository> {
  private final Provider<NextaApiService> apiServiceProvider;

  private final Provider<SessionManager> sessionManagerProvider;

  public EventRepository_Factory(Provider<NextaApiService> apiServiceProvider,
      Provider<SessionManager> sessionManagerProvider) {
    this.apiServiceProvider = apiServiceProvider;
    this.sessionManagerProvider = sessionManagerProvider;
  }

  @Override
  public EventRepository get() {
    // A new repository is built on every call; the Singleton scope named in the metadata is not
    // applied inside this factory.
    return newInstance(apiServiceProvider.get(), sessionManagerProvider.get());
  }

  public static EventRepository_Factory create(Provider<NextaApiService> apiServiceProvider,
      Provider<SessionManager> sessionManagerProvider) {
    return new EventRepository_Factory(apiServiceProvider, sessionManagerProvider);
  }

  public static EventRepository newInstance(NextaApiService apiService,
      SessionManager sessionManager) {
    return new EventRepository(apiService, sessionManager);
  }
}
