// Stand-in for the Facebook Android SDK (com.facebook): not served; plain replacement that lets the project's code run.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * No Graph API is reached: a "me" request answers, on the main looper, with the id of the token's
 * user, or with null when there is no token.
 */
public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public Bundle getParameters() {
        return parameters;
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(() -> {
            JSONObject me = null;
            if (accessToken != null) {
                try {
                    me = new JSONObject().put("id", accessToken.getUserId());
                } catch (JSONException ignored) {
                }
            }
            System.out.println("GraphRequest me fields=" + parameters.getString("fields") + " -> " + me);
            callback.onCompleted(me, new GraphResponse(me));
        });
    }
}
