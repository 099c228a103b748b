/*
 * Exposes one public, non-final static class name that any code may reassign.
 */
package com.velvotor.androidai.main;

public abstract class LoaderTargets {
   public static String targetClassName = "com.velvotor.androidai.main.w";
}
