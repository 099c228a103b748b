/*
 * isEnabled always returns true; no state or input affects it.
 */
package com.velvotor.androidai.main;

public abstract class FeatureToggles {
   public static boolean isEnabled() {
      return true;
   }
}
