/*
 * Component contract that Hilt_WebFragment.inject casts to when injecting a WebFragment.
 */
package com.velvotor.androidai.features.web;

public interface WebFragment_GeneratedInjector {
  void injectWebFragment(WebFragment webFragment);
}
