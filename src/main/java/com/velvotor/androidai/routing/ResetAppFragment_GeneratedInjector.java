package com.velvotor.androidai.routing;

/**
 * The fragment component implements this type; Hilt_ResetAppFragment casts to it in inject().
 */
public interface ResetAppFragment_GeneratedInjector {
  void injectResetAppFragment(ResetAppFragment resetAppFragment);
}
