/*
 * Gives an activity a lazily built injection component and injects it once, from a
 * context-available listener registered in the constructor. The component manager, made on first
 * request under double-checked locking, backs generatedComponent, inject and the saved-state
 * holder. onCreate, after the superclass runs, links that holder to the activity's default
 * creation extras, and onDestroy clears it. The view-model factory is wrapped so the component can
 * supply view models.
 */
package com.velvotor.androidai.main;

import android.content.Context;
import android.os.Bundle;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.lifecycle.ViewModelProvider;

import dev.fenlario.navigation.activities.FenlarioActivity;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;

import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.SavedStateHandleHolder;

import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

public abstract class BaseMainActivity extends FenlarioActivity implements GeneratedComponentManagerHolder {
   /**
    * Volatile so the unlocked check in componentManager sees a fully built manager.
    */
   private volatile ActivityComponentManager componentManager;
   private final Object componentManagerLock = new Object();
   private SavedStateHandleHolder savedStateHandleHolder;
   /**
    * Set before the injector call so a repeated context callback does not inject twice.
    */
   private boolean injected = false;

   /**
    * Registering here puts the listener in place before any lifecycle callback runs.
    */
   BaseMainActivity() {
      this.registerContextListener();
   }

   private void registerContextListener() {
      this.addOnContextAvailableListener(new OnContextAvailableListener() {
         @Override
         public void onContextAvailable(Context context) {
            BaseMainActivity.this.inject();
         }
      });
   }

   // Passes the default creation extras to a holder that still lacks them.
   private void initSavedStateHandleHolder() {
      // savedStateHandleHolder is assigned only when the application is a GeneratedComponentManager.
      // Otherwise it stays null and onDestroy skips clearing.
      if (this.getApplication() instanceof GeneratedComponentManager
            && (this.savedStateHandleHolder = this.componentManager().getSavedStateHandleHolder()).isInvalid()) {
         this.savedStateHandleHolder.setExtras(this.getDefaultViewModelCreationExtras());
      }
   }

   public final ActivityComponentManager componentManager() {
      if (this.componentManager == null) {
         synchronized(this.componentManagerLock) {
            if (this.componentManager == null) {
               this.componentManager = this.createComponentManager();
            }
         }
      }

      return this.componentManager;
   }

   protected ActivityComponentManager createComponentManager() {
      return new ActivityComponentManager(this);
   }

   protected void inject() {
      if (!this.injected) {
         // The cast of this to MainActivity is unchecked and holds only when the running activity
         // is a MainActivity.
         this.injected = true;
         ((MainActivity_GeneratedInjector)this.generatedComponent()).injectMainActivity(UnsafeCasts.<MainActivity>unsafeCast(this));
      }

   }

   @Override
   public final Object generatedComponent() {
      return this.componentManager().generatedComponent();
   }

   @Override
   public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
      return DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.initSavedStateHandleHolder();
   }

   @Override
   protected void onDestroy() {
      // Clears only after the superclass has finished its own destroy work.
      super.onDestroy();
      SavedStateHandleHolder handle = this.savedStateHandleHolder;
      if (handle != null) {
         handle.clear();
      }

   }
}
