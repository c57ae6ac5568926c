// Stand-in for the Eris adapter interceptor (lego.eris): not served; plain replacement that lets the project's code run.
package lego.eris;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Keeps the interceptor given at initialization; the AppLovin stand-in asks it about each
 * network adapter before serving an ad, and an intercepted adapter serves nothing.
 */
public final class Eris {
    private static volatile Interceptor interceptor;

    private Eris() {
    }

    public static void initialize(Context context, InitializationCallback callback, Interceptor interceptor) {
        Eris.interceptor = interceptor;
        new Handler(Looper.getMainLooper()).post(callback::onSuccess);
    }

    /** True when an interceptor is installed and blocks the adapter class. */
    public static boolean intercepts(String adapterClassName) {
        Interceptor current = interceptor;
        return current != null && current.intercept(adapterClassName);
    }
}
