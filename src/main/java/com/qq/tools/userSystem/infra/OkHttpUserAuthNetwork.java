/*
 * Sends the auth GET and POST calls through one shared OkHttpClient and reports each result
 * asynchronously through a NetCallback. GET adds the non-null query entries as encoded URL
 * parameters. POST serializes the body map to a JSON request body. Both copy every header entry
 * onto the request. forward turns OkHttp's failure and response callbacks into a single onComplete
 * call carrying the body, the error and the status code.
 */
package com.qq.tools.userSystem.infra;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public final class OkHttpUserAuthNetwork implements QQSDKUserAuthNetwork {

    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    private final OkHttpClient client = new OkHttpClient();

    @Override
    public void get(String baseUrl, String path, Map<String, String> query, Map<String, String> headers, NetCallback callback) {
        // HttpUrl.parse returns null for a URL it cannot parse; newBuilder then throws on the
        // caller's thread. The query map must be non-null.
        HttpUrl.Builder builder = HttpUrl.parse(baseUrl + path).newBuilder();
        for (Map.Entry<String, String> entry : query.entrySet()) {
            // Null values are skipped, the same rule HmacUserAuthSigner's canonical query follows,
            // so the signed query matches the sent one.
            if (entry.getValue() != null) {
                builder.addQueryParameter(entry.getKey(), entry.getValue());
            }
        }
        Request.Builder requestBuilder = new Request.Builder().url(builder.build()).get();

        for (Map.Entry<String, String> entry : headers.entrySet()) {
            requestBuilder.addHeader(entry.getKey(), entry.getValue());
        }

        client.newCall(requestBuilder.build()).enqueue(forward(callback));
    }

    @Override
    public void post(String baseUrl, String path, Map<String, Object> body, Map<String, String> headers, NetCallback callback) {
        JSONObject root = new JSONObject(body);
        RequestBody requestBody = RequestBody.create(root.toString(), JSON);
        Request.Builder requestBuilder = new Request.Builder()
                .url(baseUrl + path)
                .post(requestBody);

        for (Map.Entry<String, String> entry : headers.entrySet()) {
            requestBuilder.addHeader(entry.getKey(), entry.getValue());
        }

        client.newCall(requestBuilder.build()).enqueue(forward(callback));
    }

    private static Callback forward(NetCallback callback) {
        return new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Code 0 marks a failure with no HTTP status.
                callback.onComplete(null, e, 0);
            }

            @Override
            public void onResponse(Call call, Response response) {
                String body;
                try {
                    // The body is read for any status code, so a 4xx or 5xx response still arrives
                    // as a body with a null throwable. string() also closes the body.
                    body = response.body() != null ? response.body().string() : null;
                } catch (IOException e) {
                    // A body read error is reported like a transport failure, with a null body and
                    // code 0.
                    onFailure(call, e);
                    return;
                }
                callback.onComplete(body, null, response.code());
            }
        };
    }
}
