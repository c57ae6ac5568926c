package com.qq.tools.request.network;

import okhttp3.ResponseBody;

/**
 * The answer handed to Request.OnRequestCallback. The body can be read once, and only inside
 * the callback: the connection is released when the callback returns.
 */
public class Response {
    private final okhttp3.Response response;

    Response(okhttp3.Response response) {
        this.response = response;
    }

    public ResponseBody body() {
        return response.body();
    }
}
