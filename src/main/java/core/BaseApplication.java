/*
 * Builds the app's Dagger singleton component only when it is first requested, with this
 * Application as the application context. It exposes the component through the
 * GeneratedComponentManagerHolder methods.
 */
package core;

import android.app.Application;

import com.velvotor.androidai.DaggerJumpstartApplication_HiltComponents_SingletonC;

import dagger.hilt.android.internal.managers.ApplicationComponentManager;
import dagger.hilt.android.internal.managers.ComponentSupplier;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.internal.GeneratedComponentManagerHolder;

/**
 * Holds the application's singleton component, which the activity, fragment and service component
 * managers reach through getApplication().
 */
public class BaseApplication extends Application implements GeneratedComponentManagerHolder {
  /**
   * The supplier runs when the manager first needs the component. The manager keeps the result, so
   * later calls get the same component.
   */
  private final ApplicationComponentManager componentManager = new ApplicationComponentManager(new ComponentSupplier() {
    @Override
    public Object get() {
      return DaggerJumpstartApplication_HiltComponents_SingletonC.builder()
          .applicationContextModule(new ApplicationContextModule(BaseApplication.this))
          .build();
    }
  });

  @Override
  public final ApplicationComponentManager componentManager() {
    return componentManager;
  }

  @Override
  public final Object generatedComponent() {
    return this.componentManager().generatedComponent();
  }

  @Override
  public void onCreate() {
    // Nothing extra runs at start-up, so the component is built later, on its first request.
    super.onCreate();
  }
}
