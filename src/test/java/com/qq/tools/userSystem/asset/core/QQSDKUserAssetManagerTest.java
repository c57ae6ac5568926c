/*
 * Drives the asset calls of QQSDKUserAuth and reads each answer as JSON from the Unity callback
 * named after the call, through the shared await of QQSDKUserAuthTest. Each test starts logged
 * out, and login runs loginInit and waits for a successful callback before asset calls, since
 * without that session a query is refused locally. Balances are kept by the server answering these
 * calls, so an increase made earlier in a test sets what a later query or operation reports.
 */
package com.qq.tools.userSystem.asset.core;

import static com.qq.control.QQSDKUserAuthTest.await;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import com.qq.control.QQSDKUserAuth;
import com.qq.control.QQSDKUserAuthTest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Asset query and operate as the Unity game calls them through QQSDKUserAuth, with the token
 * loginInit issued, answered by the game's server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class QQSDKUserAssetManagerTest {
    private final QQSDKUserAuth auth = QQSDKUserAuth.instance();

    @Before
    public void setUp() throws Exception {
        QQSDKUserAuthTest.startLoggedOut();
    }

    private void login() throws Exception {
        auth.loginInit(null, null);
        assertTrue(await("onLoginInitCallback").getBoolean("success"));
    }

    /**
     * Sends one operation with a fixed JSON extra and the reason reward, then blocks until
     * onOperateUserAssetCallback arrives and returns its payload.
     */
    private JSONObject operate(String operationId, String assetId, String opType, long value) throws Exception {
        auth.operateUserAsset(operationId, assetId, opType, value, "{\"src\":\"test\"}", "reward");
        return await("onOperateUserAssetCallback");
    }

    @Test
    public void queryReturnsBalancesOfTheRequestedAssets() throws Exception {
        login();
        // Asset 11 is raised to 4 first; asset 12 is never touched, so its record must still be
        // present and report 0.
        assertTrue(operate("q-1", "11", "increase", 4).getBoolean("success"));
        // The ids go as a JSON array string; repeatedOperationIdIsAppliedOnce shows a single bare
        // id is accepted too.
        auth.getUserAssets("[11,12]");
        JSONObject r = await("onGetUserAssetsCallback");
        assertTrue(r.toString(), r.getBoolean("success"));
        JSONArray records = r.getJSONArray("data");
        assertEquals(2, records.length());
        assertEquals(11, records.getJSONObject(0).getLong("assetId"));
        assertEquals(4, records.getJSONObject(0).getLong("value"));
        assertEquals(0, records.getJSONObject(1).getLong("value"));
    }

    @Test
    public void operateChangesTheBalance() throws Exception {
        login();
        JSONObject up = operate("op-up", "7", "increase", 5);
        assertTrue(up.toString(), up.getBoolean("success"));
        assertEquals(5, up.getJSONObject("data").getLong("balance"));
        // Trace on asset 7: 0 + 5 = 5 after the increase, then 5 - 2 = 3 after the decrease.
        JSONObject down = operate("op-down", "7", "decrease", 2);
        assertTrue(down.toString(), down.getBoolean("success"));
        assertEquals(3, down.getJSONObject("data").getLong("balance"));
    }

    @Test
    public void repeatedOperationIdIsAppliedOnce() throws Exception {
        login();
        assertEquals(5, operate("grant-1", "9", "increase", 5).getJSONObject("data").getLong("balance"));
        // Same operation id and arguments: the call still succeeds but reports the balance at 5,
        // not 10, and the query below confirms nothing more was added.
        JSONObject again = operate("grant-1", "9", "increase", 5);
        assertTrue(again.getBoolean("success"));
        assertEquals(5, again.getJSONObject("data").getLong("balance"));
        auth.getUserAssets("9");
        assertEquals(5, await("onGetUserAssetsCallback").getJSONArray("data").getJSONObject(0).getLong("value"));
    }

    @Test
    public void serverRefusalReachesTheErrorCallback() throws Exception {
        login();
        // Asset 8 holds nothing in this test, so the server refuses a decrease of 1 with code
        // 4005, passed through with its message.
        JSONObject r = operate("spend-1", "8", "decrease", 1);
        assertFalse(r.getBoolean("success"));
        assertEquals(4005, r.getInt("errorCode"));
        assertEquals("insufficient asset balance", r.getString("errorMessage"));
    }

    @Test
    public void localChecksRefuseBeforeTheServer() throws Exception {
        // Before login there is no token, so the query is refused locally with -2.
        auth.getUserAssets("1");
        assertEquals(-2, await("onGetUserAssetsCallback").getInt("errorCode"));
        login();
        // Each of these is rejected with -4 before sending: an operation id containing a space, a
        // non-numeric asset id, and an unknown op type such as double.
        assertEquals(-4, operate("has space", "7", "increase", 1).getInt("errorCode"));
        assertEquals(-4, operate("op-x", "not-a-number", "increase", 1).getInt("errorCode"));
        assertEquals(-4, operate("op-y", "7", "double", 1).getInt("errorCode"));
    }
}
