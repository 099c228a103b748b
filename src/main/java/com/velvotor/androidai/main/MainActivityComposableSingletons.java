package com.velvotor.androidai.main;

import androidx.compose.runtime.internal.ComposableLambdaKt;

import kotlin.jvm.functions.Function2;

public final class MainActivityComposableSingletons {
   public static final MainActivityComposableSingletons INSTANCE = new MainActivityComposableSingletons();
   /**
    * Assigned in the static block, firstLambda before secondLambda.
    */
   private static Function2 firstLambda;
   private static Function2 secondLambda;

   public final Function2 getFirstLambda() {
      return firstLambda;
   }

   public final Function2 getSecondLambda() {
      return secondLambda;
   }

   static {
      // Each key here must match the traceEventStart key in the matching lambda class.
      firstLambda = ComposableLambdaKt.composableLambdaInstance(1849519358, false, MainActivityLambda1.INSTANCE);
      secondLambda = ComposableLambdaKt.composableLambdaInstance(-1272498892, false, MainActivityLambda2.INSTANCE);
   }
}
