/*
 * Reports whether an object implements the platform's OnBackInvokedCallback.
 */
package app.zenlarel;

import android.window.OnBackInvokedCallback;

public abstract class BackCallbacks {

    public static boolean isBackInvokedCallback(Object obj) {
        return obj instanceof OnBackInvokedCallback;
    }

}
