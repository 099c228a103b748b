/*
 * One static setter writes a JumpstartConfiguration into MainSessionNavHostFragment's field. It
 * holds no provider, so the caller supplies the value.
 */
package com.velvotor.androidai.main;

import data.JumpstartConfiguration;

import dagger.MembersInjector;

public abstract class MainSessionNavHostFragment_MembersInjector implements MembersInjector<MainSessionNavHostFragment> {
  public static void injectJumpstartConfiguration(MainSessionNavHostFragment instance,
      JumpstartConfiguration jumpstartConfiguration) {
    instance.jumpstartConfiguration = jumpstartConfiguration;
  }
}
