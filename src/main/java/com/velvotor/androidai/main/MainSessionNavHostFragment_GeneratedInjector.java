/*
 * Component contract that Hilt_MainSessionNavHostFragment.inject casts to when injecting the
 * fragment.
 */
package com.velvotor.androidai.main;

public interface MainSessionNavHostFragment_GeneratedInjector {
  void injectMainSessionNavHostFragment(MainSessionNavHostFragment mainSessionNavHostFragment);
}
