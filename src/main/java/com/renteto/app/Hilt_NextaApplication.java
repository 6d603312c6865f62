package com.renteto.app;

import android.app.Application;

import dagger.hilt.android.internal.managers.ApplicationComponentManager;
import dagger.hilt.android.internal.managers.ComponentSupplier;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

import unnamed.AppComponent;
import unnamed.SingletonComponentBase;

public abstract class Hilt_NextaApplication extends Application implements GeneratedComponentManagerHolder {
  public boolean injected = false;

  /**
   * The singleton component is built on the first generatedComponent() call, which onCreate()
   * makes through inject().
   */
  public final ApplicationComponentManager componentManager = new ApplicationComponentManager(new ComponentSupplier() {
    @Override
    public Object get() {
      return AppComponent.builder()
          .applicationContextModule(new ApplicationContextModule(Hilt_NextaApplication.this))
          .build();
    }
  });

  @Override
  public final ApplicationComponentManager componentManager() {
    return componentManager;
  }

  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }

  public void inject() {
    if (!injected) {
      injected = true;
      // This is a known unsafe cast, but is safe in the only use case.
      ((SingletonComponentBase) generatedComponent()).inject(UnsafeCasts.<NextaApplication>unsafeCast(this));
    }
  }

  @Override
  public void onCreate() {
    // Injection precedes super.onCreate(), so the fields are set before anything else runs.
    inject();
    super.onCreate();
  }
}
