/*
 * Dagger factory that builds PendingTaskManager from a provider of the application Context. get()
 * takes a Context from the provider on each call and passes it to newInstance, which calls the
 * constructor directly. So this factory creates a new instance every time. Its metadata records
 * the Singleton scope and the ApplicationContext qualifier.
 */
package com.renteto.app.data.task;

import android.content.Context;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata("dagger.hilt.android.qualifiers.ApplicationContext")
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast"
})
public final class PendingTaskManager_Factory implements Factory<PendingTaskManager> {
  private final Provider<Context> contextProvider;

  public PendingTaskManager_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public PendingTaskManager get() {
    return newInstance(contextProvider.get());
  }

  public static PendingTaskManager_Factory create(Provider<Context> contextProvider) {
    return new PendingTaskManager_Factory(contextProvider);
  }

  // Creates the instance directly when a Context is already at hand, without going through a
  // provider.
  public static PendingTaskManager newInstance(Context context) {
    return new PendingTaskManager(context);
  }
}
