/*
 * Adds Hilt field injection to an Honor push message service. onCreate calls inject before the
 * superclass's onCreate, so fields are filled before any Honor callback runs. inject casts the
 * component from a lazily built ServiceComponentManager to the NextHonorService injector and
 * injects this instance. A flag limits injection to one run.
 */
package com.renteto.app.push.hor;

import com.hihonor.push.sdk.HonorMessageService;

import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

import unnamed.NextHonorService_GeneratedInjector;

public abstract class Hilt_NextHonorService extends HonorMessageService implements GeneratedComponentManagerHolder {
  public volatile ServiceComponentManager componentManager;

  public final Object componentManagerLock = new Object();

  public boolean injected = false;

  public Hilt_NextHonorService() {
    super();
  }

  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }

  @Override
  public final ServiceComponentManager componentManager() {
    // Double-checked locking: because the field is volatile, the unlocked read sees a fully built
    // manager, and the lock allows only one manager to be created when calls race.
    if (componentManager == null) {
      synchronized (componentManagerLock) {
        if (componentManager == null) {
          componentManager = createComponentManager();
        }
      }
    }
    return componentManager;
  }

  public ServiceComponentManager createComponentManager() {
    return new ServiceComponentManager(this);
  }

  public void inject() {
    if (!injected) {
      injected = true;
      // This is a known unsafe cast, but is safe in the only use case.
      ((NextHonorService_GeneratedInjector) generatedComponent()).injectNextHonorService(UnsafeCasts.<NextHonorService>unsafeCast(this));
    }
  }

  @Override
  public void onCreate() {
    inject();
    super.onCreate();
  }
}
