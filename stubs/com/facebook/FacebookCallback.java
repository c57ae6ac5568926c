// Stand-in for the Facebook Android SDK (com.facebook): not served; plain replacement that lets the project's code run.
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
