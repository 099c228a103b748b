/*
 * Attaches the navigator host fragment to an injection component. Either onAttach overload wraps
 * the base context once and then injects once, casting the component to
 * MainSessionNavHostFragment_GeneratedInjector. The FragmentComponentManager behind that component
 * is made on first request and also serves generatedComponent. The single wrapper is what
 * getContext returns and what the layout inflater is cloned over, and the view-model factory is
 * wrapped so the component can supply view models.
 */
package com.velvotor.androidai.main;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.lifecycle.ViewModelProvider;

import dev.fenlario.navigation.navigator.NavigatorHost;

import dagger.hilt.android.flags.FragmentGetContextFix;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;

import dagger.hilt.android.internal.managers.FragmentComponentManager;

import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.Preconditions;
import dagger.hilt.internal.UnsafeCasts;

public abstract class Hilt_MainSessionNavHostFragment extends NavigatorHost implements GeneratedComponentManagerHolder {
   /**
    * Set once by initializeComponentContext and never replaced, so later attaches reuse it.
    */
   private ContextWrapper componentContext;
   /**
    * Read alongside the wrapper; it only matters in getContext once the base context is null.
    */
   private boolean disableGetContextFix;
   /**
    * Volatile so the first, unlocked null check sees a fully built manager.
    */
   private volatile FragmentComponentManager componentManager;
   private final Object componentManagerLock = new Object();
   /**
    * Set before the injector runs, so the two onAttach overloads together inject at most once.
    */
   private boolean injected = false;

   public GeneratedComponentManager componentManager() {
      return this.getComponentManager();
   }

   @Override
   public void onAttach(Context context) {
      super.onAttach(context);
      this.initializeComponentContext();
      this.inject();
   }

   public final FragmentComponentManager getComponentManager() {
      if (this.componentManager == null) {
         synchronized(this.componentManagerLock) {
            if (this.componentManager == null) {
               this.componentManager = this.createComponentManager();
            }
         }
      }

      return this.componentManager;
   }

   @Override
   public void onAttach(Activity activity) {
      super.onAttach(activity);
      ContextWrapper componentContext = this.componentContext;
      // Compares the activity behind an existing wrapper with the new one; a different activity
      // makes checkState throw IllegalStateException.
      Preconditions.checkState(componentContext == null || FragmentComponentManager.findActivity(componentContext) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
      this.initializeComponentContext();
      this.inject();
   }

   private void initializeComponentContext() {
      if (this.componentContext == null) {
         this.componentContext = FragmentComponentManager.createContextWrapper(super.getContext(), this);
         this.disableGetContextFix = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
      }

   }

   protected FragmentComponentManager createComponentManager() {
      return new FragmentComponentManager(this);
   }

   @Override
   public final Object generatedComponent() {
      return this.getComponentManager().generatedComponent();
   }

   @Override
   public Context getContext() {
      // Without a base context, report none unless the fix is disabled.
      if (super.getContext() == null && !this.disableGetContextFix) {
         // Also returned if no wrapper was ever built, because the flag stays false until
         // initializeComponentContext sets it.
         return null;
      }
      this.initializeComponentContext();
      return this.componentContext;
   }

   @Override
   public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
      return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
   }

   @Override
   public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
      LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
      // Views inflated through the clone get a context tied to this fragment's component.
      return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this));
   }

   protected void inject() {
      if (!this.injected) {
         this.injected = true;
         ((MainSessionNavHostFragment_GeneratedInjector)this.generatedComponent()).injectMainSessionNavHostFragment(UnsafeCasts.<MainSessionNavHostFragment>unsafeCast(this));
      }

   }
}
