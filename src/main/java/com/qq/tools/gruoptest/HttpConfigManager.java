/*
 * Fetches a remote A/B test configuration over HTTP, parses it into the shared TestConfigBean and
 * reports the outcome to listeners. startApiRequest resets both retry budgets, stores a one-shot
 * callback and reaches createHttpApi through getApi; getImage enqueues the call asynchronously and
 * then either schedules a delayed retry through getApi or settles the result. Every settled
 * attempt and every rejected status is appended to mABReportList by saveDuration, timed from
 * requestTime, which the retry tasks refresh before each retried call. Outcomes reach listeners on
 * the main looper: first the permanent listener set through setInitAbTestResult, then the
 * per-request callback, which is cleared after one use.
 */
package com.qq.tools.gruoptest;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.qq.tools.ToolsUtil;
import com.qq.tools.Util_Loggers;
import com.qq.tools.Util_WorkExecutor;
import com.qq.tools.encrypt.Util_Hash;
import com.qq.tools.gruoptest.abBean.TestConfigBean;
import com.qq.tools.obtainconfig.configBean.ConfigurationList;
import com.qq.tools.obtainconfig.configBean.JsonRootBean;
import com.qq.tools.savedata.Util_CommPrefers;

import java.io.IOException;
import java.net.Proxy;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONArray;
import org.json.JSONObject;

public class HttpConfigManager {
    private static HttpConfigManager instance = null;
    /**
     * Start time in milliseconds that saveDuration subtracts from the current time; the retry
     * tasks reset it just before each retried request.
     */
    private long requestTime = 0L;
    /**
     * Holds a default empty bean until a successful response replaces it wholesale through
     * setTestConfigBean.
     */
    public static TestConfigBean testConfigBean = new TestConfigBean();
    /**
     * Status of the latest response; it is reset to 0 when a call is enqueued and set to 9999 once
     * connection failures use up their retries.
     */
    public int responseCode = 0;
    /**
     * Retries taken after a status above 500, capped at 3 per startApiRequest.
     */
    public int retryAbHttpCount = 0;
    /**
     * Retries taken after connection-level failures (onFailure), capped at 5 per startApiRequest.
     */
    public int retryonFailureHttpCount = 0;
    /**
     * Listener kept across requests and notified of every outcome.
     */
    private InitAbTestResult initAbTestResult;
    /**
     * Callback for the current request only; it is consumed by the first outcome delivered.
     */
    private InitAbTestResult currentRequestInitAbTestResult;
    /**
     * Each entry is a single-key map from the success flag to a JSON array string describing one
     * attempt.
     */
    private List<Map<Boolean, String>> mABReportList = new LinkedList<>();

    private HttpConfigManager() {
    }

    public long getRequestTime() {
        return requestTime;
    }

    public void setRequestTime(long requestTime) {
        this.requestTime = requestTime;
    }

    public static HttpConfigManager getSingleInstance() {
        if (instance == null) {
            instance = new HttpConfigManager();
        }
        return instance;
    }

    public void setInitAbTestResult(InitAbTestResult initAbTestResult) {
        this.initAbTestResult = initAbTestResult;
    }


    public static TestConfigBean getTestConfigBean() {
        return testConfigBean;
    }

    public static void setTestConfigBean(TestConfigBean testConfigBean) {
        HttpConfigManager.testConfigBean = testConfigBean;
    }

    /**
     * The retry tasks also call this; unlike startApiRequest it leaves the retry counters alone,
     * which is what lets retries add up toward their caps.
     */
    public void getApi() {
        HttpConfigManager.getSingleInstance().createHttpApi();
    }

    public interface InitAbTestResult {
        void initAbTestSuccess();
        void initAbTestFailed();
    }

    public synchronized void startApiRequest() {
        startApiRequest(null);
    }

    /**
     * Resetting both counters gives each new request a fresh retry budget; a callback passed here
     * replaces one still pending from an earlier request.
     */
    public synchronized void startApiRequest(InitAbTestResult currentRequestInitAbTestResult) {
        retryAbHttpCount = 0;
        retryonFailureHttpCount = 0;
        this.currentRequestInitAbTestResult = currentRequestInitAbTestResult;
        getApi();
    }

    /**
     * Builds a new client and request on every attempt; debug builds add full body logging, other
     * builds bypass the system proxy.
     */
    private void createHttpApi() {
        OkHttpClient.Builder builder = new  OkHttpClient.Builder()
                .retryOnConnectionFailure(true)
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS);

        if (!ToolsUtil.debug) {
            builder.proxy(Proxy.NO_PROXY);
        }else{
            HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
            loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
            builder.addInterceptor(loggingInterceptor);
        }
        // noStore keeps the response out of any cache, so each attempt reaches the server.
        CacheControl cacheControl = new CacheControl.Builder().noStore().maxStale(5, TimeUnit.SECONDS).build();
        try {
            boolean isDebugModel =  ToolsUtil.readValueFromManifestForDebugModel("DEBUG_MODEL");
            JsonRootBean jsonRootBean = ConfigurationList.getJsonRootBean();
            String url;
            // The URL joins the domain, an id derived from the package name, the uri and a file
            // name, which is cg_test.json when the manifest DEBUG_MODEL flag is set and cg.json
            // otherwise.
            if (isDebugModel){
                url = jsonRootBean.getDomain() +
                        Util_Hash.generateUniqueId(jsonRootBean.getPackageName(),6) +
                        jsonRootBean.getUri() +
                        "cg_test.json";
            }else{
                url = jsonRootBean.getDomain() +
                        Util_Hash.generateUniqueId(jsonRootBean.getPackageName(),6) +
                        jsonRootBean.getUri() +
                        "cg.json";
            }

            Util_Loggers.LogE("HttpAbTestManager" + " data " + "url===" + url); //输出config地址
            Request request = new Request.Builder()
                    .get()
                    .cacheControl(cacheControl)
                    .url(url)
                    .build();
            OkHttpClient okHttpClient = builder.build();
            Call call = okHttpClient.newCall(request);
            getImage(call);
        }catch (Exception e){
            Util_Loggers.LogE("Request URL error=="+e);
            saveDuration(false, -100, "Request URL error: "+e.getMessage());
            notifyInitAbTestFailed();
        }
    }

    public void getImage(Call call) {
        responseCode = 0;
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Connection failures retry every 5 seconds up to 5 times, so a request makes at
                // most 6 attempts; the sixth failure records 9999 and fires the failure callback.
                if (retryonFailureHttpCount < 5) {
                    retryonFailureHttpCount = retryonFailureHttpCount + 1;
                    Util_WorkExecutor.execute(new Runnable() {
                        public void run() {
                            setRequestTime(ToolsUtil.getCurrentTimeMillis());
                            getApi();
                        }
                    }, 5, TimeUnit.SECONDS);
                } else {
                    responseCode = 9999;
                    saveDuration(false, responseCode, e.getMessage()); //请求失败的map
                    Util_Loggers.LogE("json download error==" + e);
                    notifyInitAbTestFailed();
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                responseCode = response.code();
                // Every non-200 status is recorded in the report list, including ones that are
                // then retried.
                if (responseCode != 200) {
                    response.close();
                    saveDuration(false, response.code(), response.message()); //请求失败的map
                    Util_Loggers.LogE("json download error==" + responseCode);
                    // Only codes above 500 retry, so 500 itself fails at once; a persistent 503
                    // makes 4 attempts and leaves 4 report entries. The early return keeps the
                    // failure callback from firing while a retry is pending.
                    if (responseCode > 500) {
                        if (retryAbHttpCount < 3) {
                            retryAbHttpCount = retryAbHttpCount + 1;

                            Util_WorkExecutor.execute(new Runnable() {
                                public void run() {
                                    setRequestTime(ToolsUtil.getCurrentTimeMillis());
                                    getApi();
                                }
                            }, 5, TimeUnit.SECONDS);
                            return;
                        }
                    }
                    notifyInitAbTestFailed();
                } else {
                    String msg;
                    if (response.body() != null) {
                        try {
                            msg = response.body().string();
                        } catch (IOException e) {
                            saveDuration(false, response.code(), "HttpConfig response read error: " + e.getMessage()); //请求失败的map
                            notifyInitAbTestFailed(); //请求失败的回调
                            return;
                        }
                    } else {
                        msg = "";
                    }

                    if (msg != null) {
                        msg = msg.trim();
                    } else {
                        msg = "";
                    }

                    // An empty or whitespace-only body fails with code -200 and is not retried.
                    if (TextUtils.isEmpty(msg)) {
                        saveDuration(false, -200, "msg is null"); //请求失败的map
                        Util_Loggers.LogE("msg===" + msg + "callback to initAbTestFailed");
                        notifyInitAbTestFailed(); //请求失败的回调
                    } else {
                        // Setting 4 puts the counter past the cap of 3, so no 5xx retry can start
                        // until startApiRequest resets it.
                        retryAbHttpCount = 4;
                        Util_Loggers.LogE("Request config result successful, onResponse===" + msg);
                        try {
                            // Parsing first checks that the top level is a JSON object; arrays and
                            // primitives are rejected before Gson mapping, and the raw text is
                            // saved only after the bean has been built.
                            JsonElement jsonElement = JsonParser.parseString(msg);
                            if (jsonElement.isJsonObject()) {
                                HttpConfigManager.setTestConfigBean(new Gson().fromJson(msg, TestConfigBean.class));
                                Util_CommPrefers.saveAbNetworkData(msg);
                                Util_Loggers.LogE(HttpConfigManager.testConfigBean.toString());
                                saveDuration(true, response.code(), ""); //请求成功的map
                                notifyInitAbTestSuccess(); //请求成功的回调
                            } else {
                                saveDuration(false, response.code(), "HttpConfig response is not object: "+msg); //请求失败的map
                                notifyInitAbTestFailed(); //请求失败的回调
                            }
                        }catch (Throwable throwable){
                            saveDuration(false, response.code(), "HttpConfig response is Throwable: " + throwable.toString()+msg); //请求失败的map
                            notifyInitAbTestFailed(); //请求失败的回调
                        }
                    }
                }
            }
        });
    }

    /**
     * Reading and clearing under the instance lock means a per-request callback is handed out for
     * only one outcome; later outcomes see null.
     */
    private synchronized InitAbTestResult consumeCurrentRequestInitAbTestResult() {
        InitAbTestResult result = currentRequestInitAbTestResult;
        currentRequestInitAbTestResult = null;
        return result;
    }

    private void notifyInitAbTestSuccess() {
        notifyInitAbTestResult(true);
    }

    private void notifyInitAbTestFailed() {
        notifyInitAbTestResult(false);
    }

    /**
     * Both listeners are read on the calling thread and then posted to the main looper, and
     * nothing is posted when neither is set.
     */
    private void notifyInitAbTestResult(final boolean success) {
        final InitAbTestResult permanentCallback = initAbTestResult;
        final InitAbTestResult requestCallback = consumeCurrentRequestInitAbTestResult();
        if (permanentCallback == null && requestCallback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (permanentCallback != null) {
                if (success) {
                    permanentCallback.initAbTestSuccess();
                } else {
                    permanentCallback.initAbTestFailed();
                }
            }
            // The identity check keeps a callback that is both permanent and per-request from
            // being notified twice.
            if (requestCallback != null && requestCallback != permanentCallback) {
                if (success) {
                    requestCallback.initAbTestSuccess();
                } else {
                    requestCallback.initAbTestFailed();
                }
            }
        });
    }

    public List<Map<Boolean, String>> getmABReportList() {
        return mABReportList;
    }

    /**
     * Builds a one-element JSON array holding the code, the message, the duration in seconds (2500
     * ms becomes 2.5) and fixed platform and type tags, keyed by the result flag.
     */
    private void saveDuration(boolean resultStates, int code, String msg) {
        long endTime = ToolsUtil.getCurrentTimeMillis();
        long duration = endTime - getRequestTime();
        Util_Loggers.LogE("resultStates"+resultStates+"code"+code+"msg"+msg+"duration"+duration);
        JSONArray jsonArray = new JSONArray();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("code", code);
            jsonObject.put("msg", msg);
            jsonObject.put("duration", duration / 1000f);
            jsonObject.put("ab_platform", "abtest");
            jsonObject.put("api_types", "init");
            jsonArray.put(jsonObject);
        } catch (Exception e) {

        }
        Map<Boolean, String> map = new HashMap<>();
        map.put(resultStates, jsonArray.toString());
        mABReportList.add(map);
    }
}
