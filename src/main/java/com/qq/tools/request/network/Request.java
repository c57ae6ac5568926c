package com.qq.tools.request.network;

import android.content.Context;

/**
 * A small HTTP request description, filled through chained setters and sent by performRequest.
 * Timeouts are in milliseconds.
 */
public abstract class Request {

    /**
     * Both methods run on the HTTP worker thread, not the main thread. Exactly one of them is
     * called per request.
     */
    public interface OnRequestCallback {
        void onRequestSuccess(Response response);

        void onRequestFailed(String errorMessage);
    }

    protected String url = "";
    protected int connectTimeout = 10000;
    protected int readTimeout = 10000;
    protected OnRequestCallback callback;

    public Request url(String url) {
        this.url = url;
        return this;
    }

    public Request connectTimeout(int millis) {
        this.connectTimeout = millis;
        return this;
    }

    public Request readTimeout(int millis) {
        this.readTimeout = millis;
        return this;
    }

    public Request callback(OnRequestCallback callback) {
        this.callback = callback;
        return this;
    }

    public abstract void performRequest(Context context);
}
