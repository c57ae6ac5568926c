/*
 * Builds an OkHttp call that POSTs a JSON object to the configured price-estimate endpoint, for
 * EcpmTracker to enqueue. Each call gets a new client with 30-second timeouts. Debug builds log
 * full bodies, and other builds bypass any system proxy. The base URL is read from configuration
 * again on each call.
 */
package com.qq.ads.admob;

import android.text.TextUtils;

import com.qq.tools.ToolsUtil;
import com.qq.tools.Util_Loggers;
import com.qq.tools.obtainconfig.configBean.ConfigurationList;

import java.net.Proxy;
import java.util.concurrent.TimeUnit;

import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONObject;

public class HttpAdMobPriceEstimatorManager {
    private static final String TEST_URL = " http://203.0.113.10/gateway";
    /**
     * ECPM estimation endpoint path.
     */
    private static final String PATH = "/admob/priceEstimateWithoutAdSource";
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static HttpAdMobPriceEstimatorManager instance = null;
    /**
     * Keeps the last non-empty configured URL; if none was ever set, the URL is the bare path,
     * which Request.Builder rejects, so the catch returns a null call.
     */
    private String BASE_URL = "";

    private HttpAdMobPriceEstimatorManager() {
    }

    public static HttpAdMobPriceEstimatorManager getSingleInstance() {
        if (instance == null) {
            instance = new HttpAdMobPriceEstimatorManager();
        }
        return instance;
    }

    /**
     * Always delegates to the singleton, whichever instance it is called on.
     */
    public Call getApi(JSONObject data) {
        return HttpAdMobPriceEstimatorManager.getSingleInstance().createHttpApi(data);
    }

    private Call createHttpApi(JSONObject data) {
        Call call = null;
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .retryOnConnectionFailure(true)
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS);

        if (!ToolsUtil.debug) {
            builder.proxy(Proxy.NO_PROXY);
        } else {
            HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
            loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
            builder.addInterceptor(loggingInterceptor);
        }
        // noStore keeps responses out of any cache.
        CacheControl cacheControl = new CacheControl.Builder().noStore().maxStale(5, TimeUnit.SECONDS).build();
        Request request = null;
        try {
            if (!TextUtils.isEmpty(ConfigurationList.getJsonRootBean().getPriceEstimateUrl())) {
                BASE_URL = ConfigurationList.getJsonRootBean().getPriceEstimateUrl();
            } else {
                Util_Loggers.LogE("Configuration is empty, please check!!");
            }
            String url = BASE_URL + PATH;
            RequestBody requestBody = RequestBody.create(JSON, data.toString());
            Util_Loggers.LogE("AdMobPriceEstimator url===" + url);
            request = new Request.Builder()
                    .url(url)
                    .post(requestBody)
                    .cacheControl(cacheControl)
                    .build();
            OkHttpClient mOkHttpClient = builder.build();
            call = mOkHttpClient.newCall(request);
        } catch (Exception e) {
            e.printStackTrace();
            if (request != null) {
                OkHttpClient mOkHttpClient = builder.build();
                call = mOkHttpClient.newCall(request);
            }
        }
        return call;
    }
}
