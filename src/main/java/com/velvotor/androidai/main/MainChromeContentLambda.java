package com.velvotor.androidai.main;

import kotlin.Unit;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;

import ui.MainChromeKt;

import kotlin.jvm.functions.Function2;

final class MainChromeContentLambda implements Function2 {
   public static final MainChromeContentLambda INSTANCE = new MainChromeContentLambda();

   public final void Content(Composer composer, int changed) {
      // Skips only when the low two bits equal 2 and the composer allows skipping. For example,
      // changed 2 skips, while 3 recomposes.
      if ((changed & 3) == 2 && composer.getSkipping()) {
         composer.skipToGroupEnd();
      } else {
         if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(-1272498892, changed, -1, "com.velvotor.androidai.main.ComposableSingletons$MainActivityKt.lambda-2.<anonymous> (MainActivity.kt:473)");
         }

         // Reads mainScreenContent at call time, which is after the static block of the singletons class
         // has set it.
         MainChromeKt.MainChrome(false, MainActivityComposableSingletons.INSTANCE.getMainScreenContent(), composer, 48, 1);
         if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
         }
      }

   }

   @Override
   public Object invoke(Object composer, Object changed) {
      this.Content((Composer)composer, ((Number)changed).intValue());
      return Unit.INSTANCE;
   }
}
