/*
 * Holds two composable lambdas built once during class initialization, so each getter returns the
 * same object on every call. Each wraps a stateless Function2 singleton under a fixed key with
 * tracking turned off.
 */
package com.velvotor.androidai.main;

import androidx.compose.runtime.internal.ComposableLambdaKt;

import kotlin.jvm.functions.Function2;

public final class MainActivityComposableSingletons {
   public static final MainActivityComposableSingletons INSTANCE = new MainActivityComposableSingletons();
   /**
    * Assigned in the static block, mainScreenContent before mainChromeContent.
    */
   private static Function2 mainScreenContent;
   private static Function2 mainChromeContent;

   public final Function2 getMainScreenContent() {
      return mainScreenContent;
   }

   public final Function2 getMainChromeContent() {
      return mainChromeContent;
   }

   static {
      // MainScreenContentLambda reuses this key in its trace event.
      mainScreenContent = ComposableLambdaKt.composableLambdaInstance(1849519358, false, MainScreenContentLambda.INSTANCE);
      mainChromeContent = ComposableLambdaKt.composableLambdaInstance(-1272498892, false, MainChromeContentLambda.INSTANCE);
   }
}
