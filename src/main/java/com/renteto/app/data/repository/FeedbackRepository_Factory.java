/*
 * Builds FeedbackRepository instances for dependency injection from two providers, one for
 * NextaApiService and one for SessionManager. get() resolves both providers at call time and
 * forwards them, in constructor order, to newInstance. create is a static shortcut to this
 * factory's constructor, and newInstance lets callers that already hold the dependencies skip the
 * providers.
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
public final class FeedbackRepository_Factory implements Factory<FeedbackRepository> {
  private final Provider<NextaApiService> apiServiceProvider;

  private final Provider<SessionManager> sessionManagerProvider;

  public FeedbackRepository_Factory(Provider<NextaApiService> apiServiceProvider,
      Provider<SessionManager> sessionManagerProvider) {
    this.apiServiceProvider = apiServiceProvider;
    this.sessionManagerProvider = sessionManagerProvider;
  }

  @Override
  public FeedbackRepository get() {
    // Nothing is cached here, so two get() calls produce two distinct repositories.
    return newInstance(apiServiceProvider.get(), sessionManagerProvider.get());
  }

  public static FeedbackRepository_Factory create(Provider<NextaApiService> apiServiceProvider,
      Provider<SessionManager> sessionManagerProvider) {
    return new FeedbackRepository_Factory(apiServiceProvider, sessionManagerProvider);
  }

  public static FeedbackRepository newInstance(NextaApiService apiService,
      SessionManager sessionManager) {
    return new FeedbackRepository(apiService, sessionManager);
  }
}
