/*
 * Gives ResetAppFragment its dependencies. onAttach calls inject(), which asks the
 * FragmentComponentManager for this fragment's component, casts it to
 * ResetAppFragment_GeneratedInjector and passes it the fragment.
 */
package com.velvotor.androidai.routing;

import android.content.Context;

import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

import dev.fenlario.navigation.fragments.FenlarioFragment;

/**
 * Injects ResetAppFragment once, when it attaches. It inflates no views of its own, so it needs no
 * component context wrapper.
 */
public abstract class Hilt_ResetAppFragment extends FenlarioFragment implements GeneratedComponentManagerHolder {
  private final FragmentComponentManager componentManager = new FragmentComponentManager(this);

  /**
   * Makes a second attach, for example after the fragment is detached and attached again, skip
   * injection.
   */
  private boolean injected = false;

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    inject();
  }

  @Override
  public final FragmentComponentManager componentManager() {
    return componentManager;
  }

  @Override
  public final Object generatedComponent() {
    // The manager builds the component on the first request and hands back the same one after
    // that.
    return componentManager.generatedComponent();
  }

  protected void inject() {
    if (!injected) {
      injected = true;
      ((ResetAppFragment_GeneratedInjector) generatedComponent()).injectResetAppFragment(UnsafeCasts.<ResetAppFragment>unsafeCast(this));
    }
  }
}
