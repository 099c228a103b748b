/*
 * Fills four fields of a WebFragment (user repository, jumpstart configuration, app URLs and ads
 * manager) from providers held by the injector. Each create factory builds an injector from one
 * provider flavour. injectMembers pulls one value per provider and hands it to the matching static
 * setter. The setters can also be called alone with a ready value.
 */
package com.velvotor.androidai.features.web;

import app.ads.LoyalAdsManager;

import config.AppUrls;

import data.JumpstartConfiguration;
import data.UserRepository;

import dagger.internal.Providers;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class WebFragment_MembersInjector implements MembersInjector<WebFragment> {
  /**
   * Each value is read from these on every injectMembers call, not at construction.
   */
  private final dagger.internal.Provider<UserRepository> userRepositoryProvider;

  private final dagger.internal.Provider<JumpstartConfiguration> jumpstartConfigurationProvider;

  private final dagger.internal.Provider<AppUrls> appUrlsProvider;

  private final dagger.internal.Provider<LoyalAdsManager> loyalAdsManagerProvider;

  public WebFragment_MembersInjector(
      dagger.internal.Provider<UserRepository> userRepositoryProvider,
      dagger.internal.Provider<JumpstartConfiguration> jumpstartConfigurationProvider,
      dagger.internal.Provider<AppUrls> appUrlsProvider,
      dagger.internal.Provider<LoyalAdsManager> loyalAdsManagerProvider) {
    this.userRepositoryProvider = userRepositoryProvider;
    this.jumpstartConfigurationProvider = jumpstartConfigurationProvider;
    this.appUrlsProvider = appUrlsProvider;
    this.loyalAdsManagerProvider = loyalAdsManagerProvider;
  }

  /**
   * Adapts javax.inject providers with Providers.asDaggerProvider because the constructor accepts
   * only dagger.internal.Provider; the overload below takes those directly.
   */
  public static MembersInjector<WebFragment> create(
      Provider<UserRepository> userRepositoryProvider,
      Provider<JumpstartConfiguration> jumpstartConfigurationProvider,
      Provider<AppUrls> appUrlsProvider, Provider<LoyalAdsManager> loyalAdsManagerProvider) {
    return new WebFragment_MembersInjector(Providers.asDaggerProvider(userRepositoryProvider), Providers.asDaggerProvider(jumpstartConfigurationProvider), Providers.asDaggerProvider(appUrlsProvider), Providers.asDaggerProvider(loyalAdsManagerProvider));
  }

  public static MembersInjector<WebFragment> create(
      dagger.internal.Provider<UserRepository> userRepositoryProvider,
      dagger.internal.Provider<JumpstartConfiguration> jumpstartConfigurationProvider,
      dagger.internal.Provider<AppUrls> appUrlsProvider, dagger.internal.Provider<LoyalAdsManager> loyalAdsManagerProvider) {
    return new WebFragment_MembersInjector(userRepositoryProvider, jumpstartConfigurationProvider, appUrlsProvider, loyalAdsManagerProvider);
  }

  @Override
  public void injectMembers(WebFragment instance) {
    // Fetches and writes one field at a time; if a provider throws, fields set earlier stay set
    // and the rest keep their old values.
    injectUserRepository(instance, userRepositoryProvider.get());
    injectJumpstartConfiguration(instance, jumpstartConfigurationProvider.get());
    injectAppUrls(instance, appUrlsProvider.get());
    injectLoyalAdsManager(instance, loyalAdsManagerProvider.get());
  }

  /**
   * No null check: a null argument is stored as is.
   */
  public static void injectUserRepository(WebFragment instance, UserRepository userRepository) {
    instance.userRepository = userRepository;
  }

  public static void injectJumpstartConfiguration(WebFragment instance,
      JumpstartConfiguration jumpstartConfiguration) {
    instance.jumpstartConfiguration = jumpstartConfiguration;
  }

  public static void injectAppUrls(WebFragment instance, AppUrls appUrls) {
    instance.appUrls = appUrls;
  }

  public static void injectLoyalAdsManager(WebFragment instance, LoyalAdsManager loyalAdsManager) {
    instance.loyalAdsManager = loyalAdsManager;
  }
}
