// Stand-in for the AppsFlyer Android SDK (com.appsflyer): not served; plain replacement that lets the project's code run.
package com.appsflyer.attribution;

public interface AppsFlyerRequestListener {
    void onSuccess();

    void onError(int code, String message);
}
