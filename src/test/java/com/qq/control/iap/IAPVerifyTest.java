package com.qq.control.iap;

import static com.qq.control.QQSDKInitTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.qq.control.QQSDKAPI;
import com.qq.control.QQSDKInit;
import com.qq.tools.ToolsUtil;
import com.qq.tools.savedata.Util_CommPrefers;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import com.qq.server.GameServerStandIn;

/**
 * Purchase verification: QQSDKAPI.purchaseVerification posts the order to iapVerifyUrl
 * (/gv/order/post on the server stand-in) and the result comes back through the SDK's
 * PurchaseVerificationListener; reports wait in a cache until the server has taken them.
 */
@RunWith(IAPVerifyTest.SharedServer.class)
@Config(instrumentedPackages = "com.qq.control.t2.iap") // a sandbox (process) of its own
public class IAPVerifyTest {
    /** Lets the tests reach the running server stand-in, to mark a purchase as paid. */
    public static class SharedServer extends RobolectricTestRunner {
        public SharedServer(Class<?> testClass) throws InitializationError {
            super(testClass);
        }

        @Override
        protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
            return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                    .doNotAcquirePackage("com.qq.server").build();
        }
    }

    private static final String VERIFY_URL = "http://127.0.0.1:18080/gv/order/post";
    /**
     * Static so the Activity survives across test instances; setUp builds it only while it is
     * still null.
     */
    private static Activity game;
    /** "productId code reason" for each result the listener got. */
    private final List<String> results = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() {
        if (game == null) {
            game = Robolectric.buildActivity(Activity.class).setup().get();
        }
        // Registered again for each test because JUnit makes a new instance, and with it a new
        // results list, per test; the copy-on-write list lets the listener append while await
        // polls it.
        QQSDKInit.instance().setPurchaseVerificationListener((productId, code, reason) ->
                results.add(productId + " " + code + " " + reason));
    }

    private static String cache() {
        // The raw JSON array string stored under the cache key; the tests compare it with "[]",
        // the state after every report has been handled.
        return Util_CommPrefers.getStringByKey(IAPVerifyInternalManager.CACHED_IAP_REPORTS_KEY);
    }

    @Test
    public void purchaseIsVerifiedAndTheResultComesBack() {
        String token = "token-" + UUID.randomUUID();
        GameServerStandIn.paidTokens.add(ToolsUtil.stringEncode(token));
        QQSDKAPI.purchaseVerification("gem_pack", token, 1, "shop", "user-1");

        await(() -> !results.isEmpty());
        String result = results.get(0);
        // The entry is "productId code reason": a paid order gives code 1, and the reason is the
        // server's JSON body, starting with code 6000 and echoing productId and userId.
        assertTrue(result, result.startsWith("gem_pack 1 {\"code\":6000,"));
        assertTrue(result, result.contains("\"productId\":\"gem_pack\""));
        assertTrue(result, result.contains("\"userId\":\"user-1\""));
        assertEquals("verified reports leave the cache", "[]", cache());
    }

    @Test
    public void unpaidPurchaseIsRefusedAtOnceAndDropped() {
        QQSDKAPI.purchaseVerification("gem_pack", "token-" + UUID.randomUUID(), 1, "shop", "user-1");

        await(() -> !results.isEmpty());
        assertEquals("gem_pack -2 Payment Required", results.get(0));
        assertEquals("[]", cache());
    }

    @Test
    public void reportCachedByAnEarlierRunIsSentAtInit() throws Exception {
        String token = "token-" + UUID.randomUUID();
        GameServerStandIn.paidTokens.add(ToolsUtil.stringEncode(token));
        JSONObject params = new JSONObject().put("productId", "gem_pack").put("orderType", "7")
                .put("packageName", game.getPackageName()).put("token", ToolsUtil.stringEncode(token));
        long now = System.currentTimeMillis() / 1000;
        JSONObject stale = new JSONObject().put("url", VERIFY_URL).put("created_at", now - 8 * 24 * 3600)
                .put("params", new JSONObject(params.toString()).put("token", "stale"));
        JSONObject pending = new JSONObject().put("url", VERIFY_URL).put("created_at", now - 3600)
                .put("params", params);
        Util_CommPrefers.setStringByKey(IAPVerifyInternalManager.CACHED_IAP_REPORTS_KEY,
                new JSONArray().put(stale).put(pending).toString());

        QQSDKInit.instance().resetInit();
        // resetInit comes first so that init runs its start-up work again, including reading this
        // cache.
        QQSDKInit.instance().init(game.getApplication()); // the SDK's init, as MainApplication starts it, flushes the cache

        // Both reports must leave the cache before this wait ends, whether they were sent or
        // dropped.
        await(() -> "[]".equals(cache()));
        // The server keeps the first report of a token: the cached one arrived first.
        QQSDKAPI.purchaseVerification("gem_pack", token, 1, "shop", "user-1");
        await(() -> !results.isEmpty());
        assertTrue(results.get(0), results.get(0).contains("\"orderType\":\"7\""));
    }
}
