/*
 * Base class that gives JumpstartMessagingService its field injection. inject() asks
 * componentManager for the service component, casts it to the service's injector and injects this
 * object a single time. The component manager itself is created lazily, under a lock, on first
 * use.
 */
package com.velvotor.androidai.features.notifications;

import com.google.firebase.messaging.FirebaseMessagingService;

import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

/**
 * Injects JumpstartMessagingService in onCreate, before the service's own onCreate code runs.
 */
public abstract class Hilt_JumpstartMessagingService extends FirebaseMessagingService implements GeneratedComponentManagerHolder {
  private volatile ServiceComponentManager componentManager;

  private final Object componentManagerLock = new Object();

  /**
   * Guards against injecting twice if inject() is called again.
   */
  private boolean injected = false;

  @Override
  public void onCreate() {
    inject();
    super.onCreate();
  }

  @Override
  public final ServiceComponentManager componentManager() {
    // Double-checked locking: the volatile field is read without the lock, and the manager is
    // created once under it.
    if (componentManager == null) {
      synchronized (componentManagerLock) {
        if (componentManager == null) {
          componentManager = new ServiceComponentManager(this);
        }
      }
    }
    return componentManager;
  }

  @Override
  public final Object generatedComponent() {
    return this.componentManager().generatedComponent();
  }

  protected void inject() {
    if (!injected) {
      injected = true;
      ((JumpstartMessagingService_GeneratedInjector) this.generatedComponent()).injectJumpstartMessagingService(UnsafeCasts.<JumpstartMessagingService>unsafeCast(this));
    }
  }
}
