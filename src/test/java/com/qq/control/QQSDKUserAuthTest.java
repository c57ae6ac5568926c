/*
 * Calls QQSDKUserAuth against the game server and reads every result back from the CommCallback
 * messages Unity got. Each test begins logged out through startLoggedOut. await polls the main
 * looper and consumes the first matching callback, so a repeated await for the same name waits for
 * a newer message. login and validToken pair a call with its await. Some tests swap the signer or
 * network through initialize overloads and go back to the plain initialize afterwards.
 */
package com.qq.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.qq.tools.userSystem.core.QQSDKUserAuthManager;
import com.qq.tools.userSystem.infra.HmacUserAuthSigner;
import com.qq.tools.userSystem.infra.MMKVUserAuthStorage;
import com.qq.tools.userSystem.infra.QQSDKUserAuthNetwork;
import com.qq.tools.userSystem.model.TokenInfo;
import com.qq.tools.userSystem.model.UserContext;
import com.unity3d.player.UnityPlayer;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The user-auth calls the Unity game makes through QQSDKUserAuth, answered by the game's server
 * stand-in and reported back to Unity as SDKManager.CommCallback messages.
 */
@RunWith(RobolectricTestRunner.class)
public class QQSDKUserAuthTest {
    /**
     * A singleton shared by every test; session state is reset by setUp, not by a new instance.
     */
    private final QQSDKUserAuth auth = QQSDKUserAuth.instance();

    @Before
    public void setUp() throws Exception {
        startLoggedOut();
    }

    /** The sandbox keeps the SDK's stored session between tests: each test starts logged out. */
    public static void startLoggedOut() throws Exception {
        // The stored session is cleared before initialize, so the manager loads no user from
        // storage.
        new MMKVUserAuthStorage().clearSession();
        QQSDKUserAuthManager.getInstance().initialize(RuntimeEnvironment.getApplication());
        // Cleared so await sees only messages from this test and its setup.
        UnityPlayer.sentMessages.clear();
        // Answered from the SDK's serial queue after the initialize, so the reset is in place.
        QQSDKUserAuth.instance().getUserTags();
        await("onGetUserTagsCallback");
    }

    /** Waits up to 10 s for the named callback to reach Unity and returns its decoded result. */
    public static JSONObject await(String callback) throws Exception {
        for (int i = 0; i < 200; i++) {
            // Drains the main looper before each scan so posted callbacks have reached
            // UnityPlayer.
            shadowOf(Looper.getMainLooper()).idle();
            for (String line : UnityPlayer.sentMessages) {
                if (!line.startsWith("SDKManager.CommCallback(")) continue;
                // 24 is the length of "SDKManager.CommCallback(". The outer JSON's "d" is a JSON
                // string holding "callback" and "data", and "data" is a JSON string again, so the
                // result takes three parses.
                JSONObject outer = new JSONObject(new JSONObject(line.substring(24, line.length() - 1)).getString("d"));
                if (callback.equals(outer.optString("callback"))) {
                    // Removes the consumed message so a second await for the same callback waits
                    // for a new one. The return right after the removal ends the iteration, so the
                    // changed list is never iterated again.
                    UnityPlayer.sentMessages.remove(line);
                    return new JSONObject(outer.getString("data"));
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no " + callback + " in " + UnityPlayer.sentMessages);
    }

    private JSONObject login() throws Exception {
        auth.loginInit("{\"level\":3}", null);
        JSONObject r = await("onLoginInitCallback");
        // The whole answer is the failure message, so a refused login shows its error code and
        // text.
        assertTrue(r.toString(), r.getBoolean("success"));
        return r;
    }

    private JSONObject validToken() throws Exception {
        auth.getValidAccessToken();
        return await("onGetValidAccessTokenCallback");
    }

    // ---- one test per job ----

    @Test
    public void loginInitIssuesTokenForTheLocalUser() throws Exception {
        // Read before login; the server must keep this locally minted id.
        String localId = auth.getOriginalUserId();
        JSONObject r = login();
        assertFalse(r.getString("token").isEmpty());
        // The server keeps the id the SDK minted locally.
        assertEquals(localId, r.getString("originalUserId"));
        assertEquals(r.getString("token"), validToken().getString("token"));
    }

    @Test
    public void refreshAccessTokenReplacesTheToken() throws Exception {
        JSONObject login = login();
        auth.refreshAccessToken();
        JSONObject r = await("onRefreshAccessTokenCallback");
        assertTrue(r.toString(), r.getBoolean("success"));
        // A refresh issues a new token for the same user, and getValidAccessToken then returns
        // that new token.
        assertNotEquals(login.getString("token"), r.getString("token"));
        assertEquals(login.getString("originalUserId"), r.getString("originalUserId"));
        assertEquals(r.getString("token"), validToken().getString("token"));
    }

    @Test
    public void logoutStartsANewSession() throws Exception {
        JSONObject login = login();
        auth.logout();
        JSONObject r = await("onLogoutCallback");
        assertTrue(r.toString(), r.getBoolean("success"));
        // The SDK logs in again under a new local id after the logout.
        JSONObject next = validToken();
        assertTrue(next.toString(), next.getBoolean("success"));
        // The new session belongs to a different user id, not to the one that logged out.
        assertNotEquals(login.getString("originalUserId"), next.getString("originalUserId"));
        assertNotEquals(login.getString("token"), next.getString("token"));
    }

    @Test
    public void cancelUserDeletesTheUser() throws Exception {
        JSONObject login = login();
        auth.cancelUser("{\"reason\":\"test\"}");
        JSONObject r = await("onCancelUserCallback");
        assertTrue(r.toString(), r.getBoolean("success"));
        JSONObject next = validToken();
        assertTrue(next.toString(), next.getBoolean("success"));
        // After the user is deleted, getValidAccessToken succeeds under a new local user.
        assertNotEquals(login.getString("originalUserId"), next.getString("originalUserId"));
    }

    @Test
    public void uploadDeviceInfoShowsInUserTags() throws Exception {
        login();
        auth.uploadDeviceInfo("push-token-1", "granted", "firebase");
        JSONObject r = await("onUploadDeviceInfoCallback");
        assertTrue(r.toString(), r.getBoolean("success"));
        auth.getUserTags();
        JSONObject tags = await("onGetUserTagsCallback");
        assertTrue(tags.toString(), tags.getBoolean("success"));
        JSONObject data = tags.getJSONObject("data");
        assertEquals("push-token-1", data.getString("pushToken"));
        assertEquals("granted", data.getString("pushPermissionStatus"));
        assertEquals("firebase", data.getString("pushProvider"));
        // setUp cleared the session, so this user has exactly one login.
        assertEquals(1, data.getInt("loginCount"));
    }

    @Test
    public void deviceInitUsersListsTheLoggedInUser() throws Exception {
        String id = login().getString("originalUserId");
        auth.getDeviceInitUsers();
        JSONObject r = await("onGetDeviceInitUsersCallback");
        assertTrue(r.toString(), r.getBoolean("success"));
        // Checks only that the id appears somewhere in the serialised records array.
        assertTrue(r.toString(), r.getJSONObject("data").getJSONArray("records").toString().contains(id));
    }

    @Test
    public void bindThirdAuthIsListedInThirdAuths() throws Exception {
        JSONObject login = login();
        auth.bindThirdAuth("google", "gid-bind", "cred", null, null, null);
        JSONObject r = await("onBindThirdAuthCallback");
        assertTrue(r.toString(), r.getBoolean("success"));
        // No session change: the bind reports the token it was made with.
        assertEquals(login.getString("token"), r.getString("token"));
        auth.getBoundThirdAuths();
        JSONObject list = await("onGetBoundThirdAuthsCallback");
        assertTrue(list.toString(), list.getBoolean("success"));
        // The user is fresh from setUp, so this binding is the first record.
        JSONObject first = list.getJSONObject("data").getJSONArray("records").getJSONObject(0);
        assertEquals("google", first.getString("authType"));
        assertEquals("gid-bind", first.getString("identifier"));
    }

    @Test
    public void unbindThirdAuthRemovesTheBinding() throws Exception {
        login();
        auth.bindThirdAuth("google", "gid-unbind", null, null, null, null);
        assertTrue(await("onBindThirdAuthCallback").getBoolean("success"));
        auth.unbindThirdAuth("google", "gid-unbind", null);
        JSONObject r = await("onUnbindThirdAuthCallback");
        assertTrue(r.toString(), r.getBoolean("success"));
        // A second unbind finds nothing: the server's code reaches the error callback.
        auth.unbindThirdAuth("google", "gid-unbind", null);
        JSONObject again = await("onUnbindThirdAuthCallback");
        // The server's error code reaches the callback unchanged as errorCode, and success is
        // false.
        assertFalse(again.getBoolean("success"));
        assertEquals(4004, again.getInt("errorCode"));
    }

    // ---- rules, branches and error paths ----

    @Test
    public void bindingAnotherUsersAccountSwitchesToThatUser() throws Exception {
        String owner = login().getString("originalUserId");
        auth.bindThirdAuth("facebook", "fb-shared", null, null, null, null);
        // The first user now owns the Facebook identifier "fb-shared".
        assertTrue(await("onBindThirdAuthCallback").getBoolean("success"));
        auth.logout();
        assertTrue(await("onLogoutCallback").getBoolean("success"));
        JSONObject other = validToken();
        assertNotEquals(owner, other.getString("originalUserId"));
        // The account belongs to the first user: the server hands back that user's session.
        auth.bindThirdAuth("facebook", "fb-shared", null, null, null, null);
        JSONObject r = await("onBindThirdAuthCallback");
        assertTrue(r.toString(), r.getBoolean("success"));
        assertEquals(owner, r.getString("originalUserId"));
        assertNotEquals(other.getString("token"), r.getString("token"));
        // The SDK's own local user id has moved to the owner as well, not only the reported one.
        assertEquals(owner, auth.getOriginalUserId());
        assertEquals(r.getString("token"), validToken().getString("token"));
    }

    @Test
    public void nearlyExpiredTokenIsRefreshedAndRejectedRefreshFallsBackToLoginInit() throws Exception {
        // A stored session whose access token has 30 s left and whose refresh token the server
        // does not know, loaded as at a cold start.
        String localId = auth.getOriginalUserId();
        UserContext ctx = new UserContext();
        ctx.originalUserId = localId;
        ctx.normalizedDeviceId = "custom:stale";
        TokenInfo stale = new TokenInfo();
        stale.accessToken = "stale-access";
        // Example: the access token expires now + 30000 ms and the refresh token now + 3600000 ms
        // (1 h), so only the access token is near its end.
        stale.accessTokenExpiredAt = System.currentTimeMillis() + 30_000L;
        stale.refreshToken = "stale-refresh";
        stale.refreshTokenExpiredAt = System.currentTimeMillis() + 3_600_000L;
        // Saved and then loaded by initialize, as a stored session is at a cold start.
        new MMKVUserAuthStorage().saveUserContextAndToken(ctx, stale);
        QQSDKUserAuthManager.getInstance().initialize(RuntimeEnvironment.getApplication());

        // Getting a valid token must refresh; the server does not know the refresh token, so the
        // SDK falls back to loginInit, which gives a new token under the same local id.
        JSONObject r = validToken();
        assertTrue(r.toString(), r.getBoolean("success"));
        assertNotEquals("stale-access", r.getString("token"));
        assertEquals(localId, r.getString("originalUserId"));
    }

    @Test
    public void refreshRefusedByServerFailsWithoutLoginInit() throws Exception {
        JSONObject login = login();
        // The refresh now names another user than the token's: the server answers 4004.
        auth.setOriginalUserId("someone-else");
        auth.refreshAccessToken();
        JSONObject r = await("onRefreshAccessTokenCallback");
        assertFalse(r.getBoolean("success"));
        assertEquals(4004, r.getInt("errorCode"));
        assertEquals("originalUserId does not match the token", r.getString("errorMessage"));
        // No fallback loginInit replaced the session.
        assertEquals(login.getString("token"), validToken().getString("token"));
    }

    @Test
    public void deviceInfoUploadPolicyRejectsBadPushFields() throws Exception {
        // Without a session, an empty push token with "granted" gives -2. After login, a token
        // without a provider gives -4, "Granted" also gives -4 because the status match is
        // case-sensitive, and an empty token with "denied" passes.
        auth.uploadDeviceInfo("", "granted", "");
        assertEquals(-2, await("onUploadDeviceInfoCallback").getInt("errorCode"));
        login();
        auth.uploadDeviceInfo("tok", "granted", "");
        JSONObject noProvider = await("onUploadDeviceInfoCallback");
        assertFalse(noProvider.getBoolean("success"));
        assertEquals(-4, noProvider.getInt("errorCode"));
        auth.uploadDeviceInfo("", "Granted", "");
        assertEquals(-4, await("onUploadDeviceInfoCallback").getInt("errorCode"));
        auth.uploadDeviceInfo("", "denied", "");
        JSONObject ok = await("onUploadDeviceInfoCallback");
        assertTrue(ok.toString(), ok.getBoolean("success"));
    }

    @Test
    public void signerBuildsTheCanonicalTarget() throws Exception {
        Map<String, String> query = new HashMap<>();
        query.put("b", "x y");
        // A null-valued key must be left out of the signed query.
        query.put("a", null);
        Map<String, String> headers = new HashMap<>();
        new HmacUserAuthSigner("k").appendSignHeaders("get", "http://h", "/p", query, null, headers);
        // Example of the target: the method upper-cased ("get" becomes "GET"), the path "/p", the
        // query with "a" dropped and the space encoded as %20, the nonce, the timestamp, and an
        // empty last line for the null body. The base URL is not part of the target.
        String target = "GET\n/p\nb=x%20y\n" + headers.get("X-Nonce") + "\n" + headers.get("X-Timestamp") + "\n";
        // Recomputes HMAC-SHA256 over the UTF-8 target with key "k"; its Base64 form must equal
        // the X-Signature header.
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec("k".getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        assertEquals(Base64.getEncoder().encodeToString(mac.doFinal(target.getBytes(StandardCharsets.UTF_8))),
                headers.get("X-Signature"));
    }

    @Test
    public void wrongSigningSecretIsRefusedByTheServer() throws Exception {
        // Only the signer is replaced; the null arguments leave the other collaborators to the
        // manager.
        QQSDKUserAuthManager.getInstance().initialize(RuntimeEnvironment.getApplication(),
                null, null, new HmacUserAuthSigner("not-the-server-secret"), null);
        auth.loginInit(null, null);
        JSONObject r = await("onLoginInitCallback");
        assertFalse(r.getBoolean("success"));
        assertEquals(4003, r.getInt("errorCode"));
        // A failed login reports an empty token, not a missing field.
        assertEquals("", r.getString("token"));
    }

    @Test
    public void unparsableLoginAnswerFailsAndReleasesTheAuthQueue() throws Exception {
        QQSDKUserAuthManager.getInstance().initialize(RuntimeEnvironment.getApplication(), null,
                new QQSDKUserAuthNetwork() {
                    @Override
                    public void get(String baseUrl, String path, Map<String, String> query,
                                    Map<String, String> headers, NetCallback callback) {
                        // Every GET answers code 6000 with no records.
                        callback.onComplete("{\"code\":6000}", null, 200);
                    }

                    @Override
                    public void post(String baseUrl, String path, Map<String, Object> body,
                                     Map<String, String> headers, NetCallback callback) {
                        // The login POST answers code 6000 whose records hold an access token but
                        // no other token fields, so parsing fails with -4 "token field missing".
                        callback.onComplete("{\"code\":6000,\"records\":{\"accessToken\":\"only-access\"}}", null, 200);
                    }
                }, null, null);
        auth.loginInit(null, null);
        JSONObject r = await("onLoginInitCallback");
        assertFalse(r.getBoolean("success"));
        assertEquals(-4, r.getInt("errorCode"));
        assertEquals("token field missing", r.getString("errorMessage"));
        // Back on the real server, the next loginInit is not held behind the failed one.
        QQSDKUserAuthManager.getInstance().initialize(RuntimeEnvironment.getApplication());
        login();
    }
}
