/*
 * Dagger factory for NotificationScheduler. get() takes a Context from the injected provider on
 * each call and passes it to newInstance, which calls the NotificationScheduler constructor
 * directly. The factory itself keeps no instance and builds a new one per call. Its metadata
 * records the Singleton scope and the ApplicationContext qualifier.
 */
package com.renteto.app.notification;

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
public final class NotificationScheduler_Factory implements Factory<NotificationScheduler> {
  private final Provider<Context> contextProvider;

  public NotificationScheduler_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public NotificationScheduler get() {
    return newInstance(contextProvider.get());
  }

  public static NotificationScheduler_Factory create(Provider<Context> contextProvider) {
    return new NotificationScheduler_Factory(contextProvider);
  }

  public static NotificationScheduler newInstance(Context context) {
    return new NotificationScheduler(context);
  }
}
