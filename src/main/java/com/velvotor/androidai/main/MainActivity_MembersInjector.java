/*
 * Three static setters write ready values straight into MainActivity fields, with no null check.
 * The class holds no providers, so the caller obtains each value.
 */
package com.velvotor.androidai.main;

import app.fenlario.AppInitializer;

import config.AppUrls;

import com.velvotor.androidai.purchases.PaywallManager;

import dagger.MembersInjector;

public abstract class MainActivity_MembersInjector implements MembersInjector<MainActivity> {
  public static void injectAppUrls(MainActivity instance, AppUrls appUrls) {
    instance.appUrls = appUrls;
  }

  public static void injectFenlarioInitializer(MainActivity instance,
      AppInitializer fenlarioInitializer) {
    instance.fenlarioInitializer = fenlarioInitializer;
  }

  public static void injectPaywallManager(MainActivity instance,
      PaywallManager paywallManager) {
    instance.paywallManager = paywallManager;
  }
}
