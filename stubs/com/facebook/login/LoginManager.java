// Stand-in for the Facebook Android SDK (com.facebook): not served; plain replacement that lets the project's code run.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.ArrayList;
import java.util.Collection;

/**
 * No sign-in service is reached. logIn starts an activity for result with {@link #LOGIN_ACTION};
 * the result the activity gets back is handed, through CallbackManager.onActivityResult, to the
 * registered callback: RESULT_OK with {@link #grantedToken} set is a success, a result Intent
 * carrying an "error" extra is an error, anything else is a cancel.
 */
public class LoginManager {
    public static final String LOGIN_ACTION = "com.facebook.LOGIN";
    public static final int REQUEST_CODE = 64206;
    /** The token a login is granted; null makes every login cancel. */
    public static AccessToken grantedToken;

    private static final LoginManager instance = new LoginManager();

    /** The token of the last successful login, cleared by logOut. */
    public AccessToken currentAccessToken;

    public static LoginManager getInstance() {
        return instance;
    }

    public void logOut() {
        currentAccessToken = null;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbackManager.registerHandler(REQUEST_CODE, (resultCode, data) -> {
            String error = data == null ? null : data.getStringExtra("error");
            if (error != null) {
                callback.onError(new FacebookException(error));
            } else if (resultCode == Activity.RESULT_OK && grantedToken != null) {
                currentAccessToken = grantedToken;
                callback.onSuccess(new LoginResult(grantedToken));
            } else {
                callback.onCancel();
            }
        });
    }

    public void logIn(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(LOGIN_ACTION);
        intent.putStringArrayListExtra("permissions", new ArrayList<>(permissions));
        activity.startActivityForResult(intent, REQUEST_CODE);
    }
}
