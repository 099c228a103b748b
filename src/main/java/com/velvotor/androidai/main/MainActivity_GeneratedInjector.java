/*
 * Component contract that BaseMainActivity.inject casts to when injecting a MainActivity.
 */
package com.velvotor.androidai.main;

public interface MainActivity_GeneratedInjector {
  void injectMainActivity(MainActivity mainActivity);
}
