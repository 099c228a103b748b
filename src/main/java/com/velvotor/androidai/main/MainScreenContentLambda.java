/*
 * Composable body for the main screen. invoke unboxes the composer and change flags, calls Content
 * and returns Unit. Content either skips its group or calls MainScreen, wrapped in trace events
 * while tracing runs.
 */
package com.velvotor.androidai.main;

import kotlin.Unit;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;

import screen.MainScreenKt;

import kotlin.jvm.functions.Function2;

final class MainScreenContentLambda implements Function2 {
   public static final MainScreenContentLambda INSTANCE = new MainScreenContentLambda();

   public final void Content(Composer composer, int changed) {
      // Skips only when the low two bits equal 2 and the composer allows skipping. For example,
      // changed 6 gives 6 & 3 = 2 and skips, while 7 gives 3 and recomposes.
      if ((changed & 3) == 2 && composer.getSkipping()) {
         composer.skipToGroupEnd();
      } else {
         // The key here matches the one MainActivityComposableSingletons uses for this lambda.
         if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(1849519358, changed, -1, "com.velvotor.androidai.main.ComposableSingletons$MainActivityKt.lambda-1.<anonymous> (MainActivity.kt:474)");
         }

         MainScreenKt.MainScreen(composer, 0);
         if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
         }
      }

   }

   @Override
   public Object invoke(Object composer, Object changed) {
      // The Number cast throws ClassCastException when changed is not a boxed number.
      this.Content((Composer)composer, ((Number)changed).intValue());
      return Unit.INSTANCE;
   }
}
