/*
 * Produces PushTokenRepository objects for Dagger from three providers: an application Context, a
 * SessionManager and a NextaApiService. get() resolves all three at call time and passes them to
 * newInstance, which forwards them to the repository constructor; create simply wraps the
 * providers in a new factory.
 */
package com.renteto.app.data.repository;

import android.content.Context;

import com.renteto.app.data.api.NextaApiService;
import com.renteto.app.data.session.SessionManager;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata("dagger.hilt.android.qualifiers.ApplicationContext")
@DaggerGenerated
public final class PushTokenRepository_Factory implements Factory<PushTokenRepository> {
  /**
   * Per the qualifier metadata, this provider is the one bound under the ApplicationContext
   * qualifier.
   */
  private final Provider<Context> contextProvider;

  private final Provider<SessionManager> sessionManagerProvider;

  private final Provider<NextaApiService> apiServiceProvider;

  public PushTokenRepository_Factory(Provider<Context> contextProvider,
      Provider<SessionManager> sessionManagerProvider,
      Provider<NextaApiService> apiServiceProvider) {
    this.contextProvider = contextProvider;
    this.sessionManagerProvider = sessionManagerProvider;
    this.apiServiceProvider = apiServiceProvider;
  }

  @Override
  public PushTokenRepository get() {
    // Argument order here is context, session, API, unlike the two-provider repository factories;
    // it must stay matched to newInstance and the constructor.
    return newInstance(contextProvider.get(), sessionManagerProvider.get(), apiServiceProvider.get());
  }

  public static PushTokenRepository_Factory create(Provider<Context> contextProvider,
      Provider<SessionManager> sessionManagerProvider,
      Provider<NextaApiService> apiServiceProvider) {
    return new PushTokenRepository_Factory(contextProvider, sessionManagerProvider, apiServiceProvider);
  }

  public static PushTokenRepository newInstance(Context context, SessionManager sessionManager,
      NextaApiService apiService) {
    return new PushTokenRepository(context, sessionManager, apiService);
  }
}
