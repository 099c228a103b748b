/*
 * Carries the same class name as LoaderTargets in an independent mutable field.
 */
package com.velvotor.androidai.main;

public abstract class LoaderTargetsAlt {
   public static String targetClassName = "com.velvotor.androidai.main.w";
}
