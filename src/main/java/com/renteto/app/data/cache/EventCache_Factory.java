/*
 * Dagger factory that builds EventCache from a Context provider. get resolves the context on each
 * call and passes it to newInstance, which calls the constructor directly. The factory does not
 * keep the result, so reuse of a single instance is left to the component, as the Singleton scope
 * metadata indicates.
 */
package com.renteto.app.data.cache;

import android.content.Context;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata("dagger.hilt.android.qualifiers.ApplicationContext")
@DaggerGenerated
public final class EventCache_Factory implements Factory<EventCache> {
  private final Provider<Context> contextProvider;

  public EventCache_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public EventCache get() {
    return newInstance(contextProvider.get());
  }

  public static EventCache_Factory create(Provider<Context> contextProvider) {
    return new EventCache_Factory(contextProvider);
  }

  public static EventCache newInstance(Context context) {
    return new EventCache(context);
  }
}
