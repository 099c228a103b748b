/*
 * Component contract that Hilt_WebHomeFragment.inject casts to when injecting a WebHomeFragment.
 */
package com.velvotor.androidai.features.web;

public interface WebHomeFragment_GeneratedInjector {
  void injectWebHomeFragment(WebHomeFragment webHomeFragment);
}
