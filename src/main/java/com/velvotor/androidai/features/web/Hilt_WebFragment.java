/*
 * Connects a fragment to its injection component. Each onAttach overload first wraps the base
 * context in a component-aware wrapper, then runs the injector once, casting the component to
 * WebFragment_GeneratedInjector. The FragmentComponentManager behind that component is made on
 * first request. The same wrapper is returned by getContext and is the context the layout inflater
 * is cloned over.
 */
package com.velvotor.androidai.features.web;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.android.flags.FragmentGetContextFix;

import dev.fenlario.navigation.fragments.FenlarioWebFragment;

import dagger.hilt.android.internal.managers.FragmentComponentManager;

import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.Preconditions;
import dagger.hilt.internal.UnsafeCasts;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;

/**
 * Holds the injection component for WebFragment on top of FenlarioWebFragment. The component is
 * built lazily, and members are injected at most once per instance.
 */
public abstract class Hilt_WebFragment extends FenlarioWebFragment implements GeneratedComponentManagerHolder {
  /**
   * Built once by initializeComponentContext and kept; onAttach(Activity) checks later attaches
   * against the activity it wraps.
   */
  private ContextWrapper componentContext;

  /**
   * Fixed together with componentContext; when true, getContext returns the old wrapper after the
   * base context is gone.
   */
  private boolean disableGetContextFix;

  /**
   * Volatile so the unlocked null check in getComponentManager sees a fully built manager.
   */
  private volatile FragmentComponentManager componentManager;

  private final Object componentManagerLock = new Object();

  /**
   * Set before the injector call, so every later onAttach skips injection.
   */
  private boolean injected = false;

  public GeneratedComponentManager componentManager() {
    return getComponentManager();
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    initializeComponentContext();
    inject();
  }

  public final FragmentComponentManager getComponentManager() {
    // The second check, under the lock, keeps two threads that both saw null from building two
    // managers.
    if (componentManager == null) {
      synchronized (componentManagerLock) {
        if (componentManager == null) {
          componentManager = createComponentManager();
        }
      }
    }
    return componentManager;
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    ContextWrapper componentContext = this.componentContext;
    // Throws IllegalStateException if a wrapper exists for another activity, so a reattached
    // fragment fails instead of using a stale context.
    Preconditions.checkState(
        componentContext == null
            || FragmentComponentManager.findActivity(componentContext) == activity,
        "onAttach called multiple times with different Context! Hilt Fragments should not be"
          + " retained.");
    initializeComponentContext();
    inject();
  }

  private void initializeComponentContext() {
    if (componentContext == null) {
      componentContext = FragmentComponentManager.createContextWrapper(super.getContext(), this);
      disableGetContextFix = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
    }
  }

  protected FragmentComponentManager createComponentManager() {
    return new FragmentComponentManager(this);
  }

  @Override
  public final Object generatedComponent() {
    return getComponentManager().generatedComponent();
  }

  @Override
  public Context getContext() {
    // Without a base context, report none unless the fix is disabled.
    if (super.getContext() == null && !disableGetContextFix) {
      return null;
    }
    // With no base context this line is reached only when the flag is true, which
    // initializeComponentContext sets after building the wrapper, so the old wrapper is returned.
    initializeComponentContext();
    return componentContext;
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
  }

  protected void inject() {
    if (!injected) {
      injected = true;
      ((WebFragment_GeneratedInjector) generatedComponent()).injectWebFragment(
          UnsafeCasts.<WebFragment>unsafeCast(this));
    }
  }

  @Override
  public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
    LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
    return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this));
  }
}
