/*
 * Sends one GET built from the inherited Request fields (url, timeouts, callback) through OkHttp
 * and reports it to the callback. Checks run in order: empty url, no connectivity, then a url the
 * builder rejects, and each of them ends in fail, which logs and reports. Each call gets its own
 * client derived from one shared base client, so every request can have its own timeouts.
 */
package com.qq.tools.request.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.qq.tools.Util_Loggers;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;

/**
 * OkHttp implementation of Request. Only HTTP 2xx answers reach onRequestSuccess; other codes,
 * transport errors and a missing network reach onRequestFailed.
 */
public class AdRequest extends Request {
    private static final OkHttpClient BASE_CLIENT = new OkHttpClient();

    /**
     * Instances come only from get().
     */
    private AdRequest() {
    }

    public static AdRequest get() {
        // Returns a new instance on every call, because the chained setters change its fields and
        // a shared instance would mix requests.
        return new AdRequest();
    }

    /**
     * Sends the GET asynchronously. The context is used only to check connectivity first; a null
     * context skips the check.
     */
    @Override
    public void performRequest(Context context) {
        if (TextUtils.isEmpty(url)) {
            fail("url is empty");
            return;
        }
        if (context != null && !isNetworkAvailable(context)) {
            fail("network unavailable");
            return;
        }
        okhttp3.Request request;
        try {
            // OkHttp's Builder.url throws IllegalArgumentException for text it cannot parse as an
            // http or https URL.
            request = new okhttp3.Request.Builder().url(url).get().build();
        } catch (IllegalArgumentException e) {
            fail("invalid url: " + url);
            return;
        }
        // newBuilder keeps the base client's connection pool and dispatcher and changes only the
        // timeouts, which are in milliseconds (10000 unless set).
        OkHttpClient client = BASE_CLIENT.newBuilder()
                .connectTimeout(connectTimeout, TimeUnit.MILLISECONDS)
                .readTimeout(readTimeout, TimeUnit.MILLISECONDS)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Covers connection errors and timeouts; getMessage may be null, in which case the
                // log and the callback get null.
                fail(e.getMessage());
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) {
                // The try-with-resources closes the response when the callback returns, which is
                // why Response's body is readable only inside onRequestSuccess.
                try (okhttp3.Response closing = response) {
                    // isSuccessful means a code from 200 to 299.
                    if (!closing.isSuccessful()) {
                        fail("http code " + closing.code());
                    } else if (callback != null) {
                        callback.onRequestSuccess(new Response(closing));
                    }
                }
            }
        });
    }

    private void fail(String message) {
        Util_Loggers.LogE("AdRequest " + url + " failed: " + message);
        if (callback != null) {
            callback.onRequestFailed(message);
        }
    }

    private static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            // With no ConnectivityManager, the network counts as available and the request is
            // still tried.
            return true;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no default network.
        return info != null && info.isConnected();
    }
}
