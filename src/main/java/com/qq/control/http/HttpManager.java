/*
 * Builds OkHttp POST calls that send a JSON body to a verification endpoint, but does not run
 * them. getApi(json) gets its endpoint from getIapVerifyEndpointUrl, which joins the configured
 * verify base URL with PATH. getApi(endPoint, json) takes an endpoint the caller has already
 * built. Both hand off to createHttpApi on the shared instance, which builds a fresh client for
 * each call. The caller must execute or enqueue the returned Call and must handle a null result.
 */
package com.qq.control.http;

import android.text.TextUtils;
import android.util.Log;

import com.qq.tools.ToolsUtil;
import com.qq.tools.Util_Loggers;
import com.qq.tools.obtainconfig.configBean.ConfigurationList;

import java.net.Proxy;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONObject;

public class HttpManager {

    private static HttpManager instance = null;
    private static final String TEST_URL = " http://192.168.254.203/gateway";
    private static final String PATH = "/gv/order/post";
    private String BASE_URL = "";
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private HttpManager() {
    }


    /**
     * Creates the shared instance on first use, and every later call returns that same object.
     */
    public static HttpManager getSingleInstance() {
        if (instance == null) {
            instance = new HttpManager();
        }
        return instance;
    }

    public Call getApi(JSONObject json) {
        String endPoint = getIapVerifyEndpointUrl();
        return getSingleInstance().createHttpApi(endPoint, json);
    }

    public Call getApi(String endPoint, JSONObject json) {
        return getSingleInstance().createHttpApi(endPoint, json);
    }

    /**
     * Returns an empty string when the configured verify URL is empty or reading it throws, and
     * createHttpApi treats that as a failure. Otherwise the base is also stored in BASE_URL, so a
     * base of B yields B + "/gv/order/post".
     */
    public String getIapVerifyEndpointUrl() {
        String endpoint = "";
        try {
            if (!TextUtils.isEmpty(ConfigurationList.getJsonRootBean().getIapVerifyUrl())) {
                BASE_URL = ConfigurationList.getJsonRootBean().getIapVerifyUrl();
                endpoint =  BASE_URL + PATH;
            } else {
                Util_Loggers.LogE("Configuration is empty, please check!!");
            }
        } catch (Exception e) {
            Util_Loggers.LogE("getIapVerifyEndpointUrl exception: " + e.getMessage());
        }
        return endpoint;
    }

    private Call createHttpApi(String endpoint, JSONObject json) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .retryOnConnectionFailure(true)
                .connectTimeout(30, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS);
        // Release builds bypass any system proxy, while debug builds instead log full request and
        // response bodies.
        if (!ToolsUtil.debug) {
            builder.proxy(Proxy.NO_PROXY);
        } else {
            HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
            httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
            builder.addInterceptor(httpLoggingInterceptor);

        }

        OkHttpClient okHttpClient;
        Call call = null;
        try {
            if (!TextUtils.isEmpty(endpoint) && json != null) {
                // Each request carries a newly generated uuid query parameter, so the final URL
                // has the form endpoint?uuid=<generated id>.
                String getUrl = endpoint + "?uuid=" + ToolsUtil.generateUid();
                RequestBody requestBody = RequestBody.create(JSON, json.toString());
                Log.e("IAP Verification", "Subscription IAP Verification url===" + getUrl);
                Request request = new Request.Builder().url(getUrl).post(requestBody).build();
                okHttpClient = builder.build();
                call = okHttpClient.newCall(request);
            } else {
                Util_Loggers.LogE("createHttpApi failed: endpoint or json is empty");
            }
        } catch (Exception e) {
            Util_Loggers.LogE("createHttpApi exception: " + e.getMessage());
        }
        return call;
    }

}
