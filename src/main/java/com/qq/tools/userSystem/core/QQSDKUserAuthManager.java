/*
 * Runs a singleton user-authentication client for Android. It issues loginInit, token refresh,
 * logout, account cancellation, third-party bind/unbind and several read requests against the
 * configured server, and keeps the in-memory user context and token in step with persistent
 * storage. Almost every public entry point only posts work to one single-thread executor, so
 * shared fields are read and written on that thread; network replies hop back onto it, and user
 * callbacks are posted to the main looper. loginInit and refresh pass through a one-at-a-time
 * operation queue, while cancelUser raises a flag that makes most other flows refuse to start.
 * initialize must run first and load a valid config, and while the process is in the foreground a
 * delayed main-thread task refreshes the access token about 60 seconds before it expires.
 */
package com.qq.tools.userSystem.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.qq.control.QQSDKAnalytics;
import com.qq.tools.Util_Loggers;
import com.qq.tools.internal.Util_DeviceInfo;
import com.qq.tools.userSystem.api.QQSDKUserAuthManagerApi;
import com.qq.tools.userSystem.api.UserAuthCallbacks;
import com.qq.tools.userSystem.infra.Clock;
import com.qq.tools.userSystem.infra.HmacUserAuthSigner;
import com.qq.tools.userSystem.infra.MMKVUserAuthStorage;
import com.qq.tools.userSystem.infra.OkHttpUserAuthNetwork;
import com.qq.tools.userSystem.infra.QQSDKUserAuthNetwork;
import com.qq.tools.userSystem.infra.QQSDKUserAuthSigner;
import com.qq.tools.userSystem.infra.QQSDKUserAuthStorage;
import com.qq.tools.userSystem.infra.SystemClockImpl;
import com.qq.tools.userSystem.model.TokenError;
import com.qq.tools.userSystem.model.TokenInfo;
import com.qq.tools.userSystem.model.UserContext;
import com.qq.tools.userSystem.model.UserTokenConfig;
import com.qq.tools.userSystem.parser.QQSDKUserAuthDataHandler;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * User authentication manager.
 *
 * <p>This class orchestrates user loginInit/refresh/bind/unbind lifecycle and keeps
 * token, user context, local originalUserId fallback, and request signing consistent.</p>
 */
public final class QQSDKUserAuthManager implements QQSDKUserAuthManagerApi {

    /** Trigger auto refresh when remaining seconds to access token expiry <= 60. */
    private static final long PRE_REFRESH_SECONDS = 60L;

    /** Guard window to avoid risk repeated refresh trigger around expiry. */
    private static final long TOKEN_UPDATE_REFRESH_GUARD_MS = 30_000L;

    /**
     * Server paths relative to config.baseUrl; each path is given both to the network layer and to
     * the signer when the request headers are built.
     */
    private static final String PATH_LOGOUT = "/us-server/auth/logout";
    private static final String PATH_REFRESH_TOKEN = "/us-server/auth/refreshToken";
    private static final String PATH_LOGIN_INIT = "/us-server/auth/loginInit";
    private static final String PATH_CANCEL_USER = "/us-server/auth/cancelUser";

    /** Internal callback for login/refresh and reportable completion events. */
    private interface InternalTokenCallback {
        /**
         * Result of performLoginInit, and of the refresh fallback that reuses it. Most failure
         * branches pass a null originalUserId; the device-identity failure passes the current one.
         */
        void onResult(boolean success, String accessToken, String originalUserId, TokenError error);
    }

    /**
     * Result of the token-acquisition helpers used by uploadDeviceInfo and cancelUser. Every path
     * through those helpers invokes it on the serial thread, so it may touch shared state
     * directly.
     */
    private interface AccessTokenCallback {
        void onResult(boolean success, String accessToken, TokenError error);
    }

    // ===============================
    // Singleton
    // ===============================
    private static volatile QQSDKUserAuthManager instance;

    /**
     * Double-checked locking on a volatile field, so at most one instance is built even when
     * threads race here. The new instance holds no session until initialize runs.
     */
    public static QQSDKUserAuthManager getInstance() {
        if (instance == null) {
            synchronized (QQSDKUserAuthManager.class) {
                if (instance == null) {
                    instance = new QQSDKUserAuthManager();
                }
            }
        }
        return instance;
    }

    /**
     * Empty on purpose: config, storage, network, signer and clock are all assigned later by
     * initialize on the serial executor.
     */
    private QQSDKUserAuthManager() {
    }

    // ===============================
    // Infrastructure and runtime state
    // ===============================
    private final ExecutorService serial = Executors.newSingleThreadExecutor();
    /**
     * Main-looper handler that delivers every user callback and hosts the auto-refresh timer. The
     * single-thread executor declared just above owns all mutable session state, and the timer
     * hops back onto it before it touches anything.
     */
    private final Handler main = new Handler(Looper.getMainLooper());

    /**
     * Application context captured by initialize; registerLifecycleIfNeeded refuses to register
     * while it is still null.
     */
    private Context appContext;
    /**
     * Set before the observer is posted, so a second initialize call never adds a second lifecycle
     * observer.
     */
    private volatile boolean lifecycleRegistered = false;

    /**
     * Chooses what evaluateTokenStateAndSchedule does for a given token and time, and whether a
     * foreground start should re-evaluate at all.
     */
    private final UserAuthTokenLifecyclePolicy tokenLifecyclePolicy = new UserAuthTokenLifecyclePolicy();

    /**
     * True only after initialize has loaded a config whose isValid returned true; most flows
     * reject with notInitialized while it is false.
     */
    private volatile boolean configured = false;
    /**
     * Raised for the whole of cancelUser. While it is set, setOriginalUserId, loginInit, refresh,
     * getValidAccessToken, uploadDeviceInfo, logout, token evaluation and a second cancelUser all
     * refuse to start.
     */
    private volatile boolean cancelingUser;
    /**
     * True from the moment a loginInit request is sent until its reply is handled;
     * uploadDeviceInfo answers authFlowBusy while it is set.
     */
    private volatile boolean loginInitInFlight;
    /**
     * Raised just before a refresh request goes out and lowered again in every reply branch of
     * doRefresh.
     */
    private volatile boolean refreshing;

    /**
     * Session state owned by the serial thread. A null tokenInfo means no session; userContext may
     * exist without a token, holding only the local originalUserId.
     */
    private UserTokenConfig config;
    private UserContext userContext;
    private TokenInfo tokenInfo;

    /**
     * Injected collaborators, or defaults chosen by initialize. They stay null when the config is
     * invalid, which is why most paths check configured first.
     */
    private QQSDKUserAuthStorage storage;
    private QQSDKUserAuthNetwork network;
    private QQSDKUserAuthSigner signer;
    private Clock clock;

    /**
     * Together with the queue, keeps at most one loginInit or refresh running at a time. Both
     * fields are touched only on the serial thread, so they need no locking.
     */
    private boolean authOperationInFlight = false;
    private final ArrayDeque<Runnable> authOperationQueue = new ArrayDeque<>();
    /**
     * Keys of the form from->to for user id switches already reported, so each distinct switch is
     * logged once; initialize clears the set.
     */
    private final Set<String> userIdSwitchEventSet = new HashSet<>();

    /**
     * The timer currently posted to the main handler, kept so cancelAutoRefreshTask can remove it
     * before a new one is posted.
     */
    private Runnable autoRefreshRunnable;
    /**
     * Clock time at which the pending timer fires, or 0 when none is pending; read through
     * getNextAutoRefreshAtMs.
     */
    private volatile long nextAutoRefreshAtMs = 0L;
    /**
     * Clock time a token last arrived from loginInit or refresh, reset to 0 when the session is
     * cleared; it drives the refresh guard window in scheduleAutoRefreshIfNeeded.
     */
    private volatile long lastTokenUpdateAtMs = 0L;

    @Override
    public boolean isConfigured() {
        return configured;
    }

    @Override
    public String getOriginalUserId() {
        // Prefers the in-memory id and falls back to storage. It returns null before initialize
        // has created storage, and runs on the caller's thread rather than the serial one.
        if (userContext != null && notBlank(userContext.originalUserId)) {
            return userContext.originalUserId;
        }
        return storage != null ? storage.loadOriginalUserId() : null;
    }

    @Override
    public void setOriginalUserId(String originalUserId) {
        // Queued on the serial thread so it cannot interleave with login or refresh. It is dropped
        // silently while cancelUser runs or before storage exists, and unlike the server-driven
        // updates it reports the id switch with the set_original_user_id tag.
        serial.execute(() -> {
            if (cancelingUser) {
                logD("setOriginalUserId ignored: cancelUser in progress");
                return;
            }
            if (storage == null) return;
            applyOriginalUserIdLocked(originalUserId, true, "set_original_user_id");
        });
    }

    // ===============================
    // Initialization
    // ===============================
    /** Initialize with default storage/network/signer/clock implementations. */
    public void initialize(Context context) {
        // Passing nulls makes initialize pick MMKV storage, OkHttp network, HMAC signer and the
        // system clock.
        initialize(context, null, null, null, null);
    }

    /**
     * Initialize SDK state from the loaded config and optional injected dependencies.
     */
    public void initialize(
            Context context,
            QQSDKUserAuthStorage storage,
            QQSDKUserAuthNetwork network,
            QQSDKUserAuthSigner signer,
            Clock clock
    ) {
        // The whole setup runs as one task on the serial executor, so calls made after initialize
        // queue behind it and see its final state.
        serial.execute(() -> {
            this.appContext = context.getApplicationContext();
            this.config = ConfigLoader.load(context);
            this.configured = config.isValid();

            // With an invalid config the method stops here and leaves storage, network, signer and
            // clock null; later calls see configured as false and fail early.
            if (!configured) return;

            // A null argument selects the default implementation for that collaborator, so callers
            // can inject just one of them, for example a fake clock.
            this.storage = storage != null ? storage : new MMKVUserAuthStorage();
            this.network = network != null ? network : new OkHttpUserAuthNetwork();
            this.signer = signer != null ? signer : new HmacUserAuthSigner();
            this.clock = clock != null ? clock : new SystemClockImpl();

            // Restores the persisted context and token so that a restarted process resumes its
            // session without having to call loginInit first.
            this.userContext = this.storage.loadUserContext();
            this.tokenInfo = this.storage.loadTokenInfo();
            // A device id already stored in the restored context is handed to the legacy
            // device-identity migration; with no stored device id the step is skipped.
            if (this.userContext != null && notBlank(this.userContext.deviceId)) {
                Util_DeviceInfo.migrateLegacyUserSystemDeviceIdentity(
                        this.userContext.deviceId,
                        this.userContext.deviceType
                );
            }
            // Clearing the set lets a switch reported in an earlier initialize be reported again
            // in this run.
            this.userIdSwitchEventSet.clear();

            // Ensures a local originalUserId exists, and tells analytics about it, before token
            // evaluation can trigger any server call.
            prepareForSDKLaunchLocked();
            registerLifecycleIfNeeded();
            // The true flag lets the lifecycle policy treat this as the cold-start evaluation, as
            // opposed to a later return to the foreground.
            evaluateTokenStateAndSchedule("init", true);
        });
    }

    /**
     * Public re-entry to the launch preparation, run on the serial thread; it does nothing until
     * initialize has stored a valid config.
     */
    public void prepareForSDKLaunch() {
        serial.execute(this::prepareForSDKLaunchLocked);
    }

    // ===============================
    // Auth lifecycle APIs
    // ===============================
    /**
     * Call loginInit and persist userContext/token on success.
     */
    @Override
    public void loginInit(JSONObject userExt, JSONObject ext, UserAuthCallbacks.TokenCallback callback) {
        // Serial hop, then the auth queue, then performLoginInit. completeAuthOperation posts the
        // user callback to main and releases the queue only after that callback has run.
        serial.execute(() -> enqueueAuthOperation(() -> performLoginInit(
                userExt,
                ext,
                (success, accessToken, originalUserId, error) -> completeAuthOperation(
                        callback,
                        success,
                        accessToken,
                        originalUserId,
                        error
                )
        )));
    }

    /**
     * Every caller runs this inside an auth-queue slot and passes a callback that ends in
     * completeAuthOperation, so all of its early returns must still call back or the queue stalls.
     */
    private void performLoginInit(JSONObject userExt, JSONObject ext, InternalTokenCallback callback) {
        if (!configured || config == null) {
            callback.onResult(false, null, null, TokenError.notInitialized());
            return;
        }

        if (cancelingUser) {
            callback.onResult(false, null, getOriginalUserId(), TokenError.cancelUserInProgress());
            return;
        }

        // Loads or creates the local id first, so even a first launch sends an originalUserId; a
        // stored id also overwrites whatever id is in memory.
        String previousOriginalUserId = ensureLocalOriginalUserIdLocked();

        Map<String, Object> body = RequestBuilder.loginInitBody(
                config,
                userContext,
                previousOriginalUserId,
                userExt,
                ext
        );

        // The same header map is sent with the request and summarized in the report, so the
        // signature timestamp in the report is the one that was sent.
        String requestPath = PATH_LOGIN_INIT;
        String bodyJson = toJson(body);
        Map<String, String> headers = buildPostHeadersForReport(requestPath, bodyJson, null);
        JSONObject reportRequestParams = buildPostRequestParamsForReport(body, headers);

        // The returned start time is carried into every UserAuthTaskReporter.end call below, so
        // each report covers the full round trip.
        long startedAtMs = UserAuthTaskReporter.start(
                "user_token_login_init",
                getOriginalUserId(),
                reportRequestParams
        );

        logD("loginInit request body=" + bodyJson + ", headers=" + headers);
        // Cleared first thing in the reply handler, so uploadDeviceInfo is blocked only while a
        // reply is pending.
        loginInitInFlight = true;
        // The network callback arrives on an unspecified thread, so it is re-posted to the serial
        // executor before it touches any shared field.
        network.post(config.baseUrl, requestPath, body, headers, (resp, err, code) -> serial.execute(() -> {
            loginInitInFlight = false;
            logD("loginInit response httpCode=" + code
                    + ", err=" + (err == null ? "" : err.getMessage())
                    + ", body=" + resp);

            // A transport failure leaves the stored session untouched and reports a network error
            // built from the exception message.
            if (err != null) {
                TokenError networkError = TokenError.network(err.getMessage());
                UserAuthTaskReporter.end(
                        "user_token_login_init",
                        getOriginalUserId(),
                        startedAtMs,
                        networkError,
                        reportRequestParams,
                        resp,
                        null
                );
                callback.onResult(false, null, null, networkError);
                return;
            }

            QQSDKUserAuthDataHandler.ParseLoginInitResult r =
                    QQSDKUserAuthDataHandler.parseLoginInit(resp, getOriginalUserId());

            // A reply the parser rejects also leaves the session as it was; the callback gets the
            // parser's own error.
            if (!r.success) {
                UserAuthTaskReporter.end(
                        "user_token_login_init",
                        getOriginalUserId(),
                        startedAtMs,
                        r.error,
                        reportRequestParams,
                        resp,
                        null
                );
                callback.onResult(false, null, null, r.error);
                return;
            }

            // The device identity is persisted before any new state is adopted; if that fails, the
            // old context and token stay both in memory and in storage.
            if (!persistAuthoritativeDeviceIdentity(r.userContext, body)) {
                TokenError deviceError = TokenError.parse("device identity persistence failed");
                UserAuthTaskReporter.end(
                        "user_token_login_init",
                        getOriginalUserId(),
                        startedAtMs,
                        deviceError,
                        reportRequestParams,
                        resp,
                        null
                );
                callback.onResult(false, null, getOriginalUserId(), deviceError);
                return;
            }

            // The parsed context and token replace the current ones wholesale, so fields absent
            // from the reply are not carried over.
            this.userContext = r.userContext;
            this.tokenInfo = r.tokenInfo;
            // Recording the arrival time lets scheduleAutoRefreshIfNeeded defer, rather than
            // repeat, a refresh when this token is already near expiry.
            this.lastTokenUpdateAtMs = clock != null
                    ? clock.now()
                    : System.currentTimeMillis();

            // Both objects are saved before the id is applied. The false flag means a
            // server-assigned id is stored and sent to analytics without a user-id-switch event.
            storage.saveUserContextAndToken(this.userContext, this.tokenInfo);
            applyOriginalUserIdLocked(
                    this.userContext != null ? this.userContext.originalUserId : null,
                    false,
                    null
            );
            // Replaces any pending timer with one based on the new token's expiry.
            scheduleAutoRefreshIfNeeded();

            UserAuthTaskReporter.end(
                    "user_token_login_init",
                    getOriginalUserId(),
                    startedAtMs,
                    null,
                    reportRequestParams,
                    resp,
                    null
            );

            // Reached only after a successful parse. The callback reads the just-stored fields, so
            // it returns exactly what was persisted.
            callback.onResult(true, this.tokenInfo.accessToken, this.userContext.originalUserId, null);
        }));
    }

    @Override
    public void getValidAccessToken(UserAuthCallbacks.TokenCallback callback) {
        // All checks and the cache read happen on the serial thread; every outcome reaches the
        // caller on the main thread, either through postToken or through completeAuthOperation.
        serial.execute(() -> {
            if (!configured) {
                postToken(callback, false, null, null, TokenError.notInitialized());
                return;
            }

            if (cancelingUser) {
                TokenError err = TokenError.cancelUserInProgress();
                postToken(callback, false, null, getOriginalUserId(), err);
                return;
            }

            // The cached token is returned only with at least 60 seconds left. For example, with
            // 61 seconds left it is returned as is; with 45 seconds left, or once expired, a
            // refresh is queued instead.
            long now = clock != null ? clock.now() : System.currentTimeMillis();
            if (tokenInfo != null
                    && notBlank(tokenInfo.accessToken)
                    && !tokenInfo.isAccessExpired(now)
                    && tokenInfo.accessRemainSeconds(now) >= PRE_REFRESH_SECONDS) {
                postToken(callback, true, tokenInfo.accessToken, getOriginalUserId(), null);
                return;
            }

            // The refresh goes through the auth queue, so a concurrent loginInit or refresh
            // finishes first.
            refreshTokenInternal((ok, at, uid, err) -> callback.onResult(ok, at, uid, err));
        });
    }

    /**
     * Queues a refresh even when the cached token is still valid; performRefresh may still switch
     * to loginInit when no usable refresh token exists.
     */
    public void refreshAccessToken(UserAuthCallbacks.TokenCallback callback) {
        serial.execute(() -> refreshTokenInternal((ok, at, uid, err) -> callback.onResult(ok, at, uid, err)));
    }

    @Override
    public void uploadDeviceInfo(String pushToken, String pushPermissionStatus, String pushProvider, UserAuthCallbacks.BaseCallback callback) {
        serial.execute(() -> {
            // Only non-blank fields are collected, and they are gathered before any check so that
            // early rejections can still report which push fields were supplied.
            Map<String, Object> requestParams = new HashMap<>();
            if (notBlank(pushToken)) requestParams.put("pushToken", pushToken);
            if (notBlank(pushPermissionStatus)) requestParams.put("pushPermissionStatus", pushPermissionStatus);
            if (notBlank(pushProvider)) requestParams.put("pushProvider", pushProvider);

            if (!configured || config == null) {
                finishDeviceInfoUploadWithoutRequest(callback, null, requestParams, TokenError.notInitialized());
                return;
            }

            // Refused while cancelUser or a loginInit is in progress, since either may replace the
            // session this upload would be tied to.
            if (cancelingUser || loginInitInFlight) {
                finishDeviceInfoUploadWithoutRequest(callback, getOriginalUserId(), requestParams, TokenError.authFlowBusy());
                return;
            }
            if (!DeviceInfoUploadPolicy.isValid(pushToken, pushPermissionStatus, pushProvider)) {
                finishDeviceInfoUploadWithoutRequest(
                        callback,
                        getOriginalUserId(),
                        requestParams,
                        TokenError.invalidParams("Invalid push fields")
                );
                return;
            }

            // The id is captured once here and compared again after the token step, so the upload
            // is tied to this session and not to whatever session replaces it meanwhile.
            String originalUserIdSnapshot = getOriginalUserId();
            // Requires the id to match the context and the normalized device id, device id, device
            // type and access token to all be present; otherwise the call ends as notLoggedIn.
            if (!isCompleteDeviceInfoUploadSession(originalUserIdSnapshot)) {
                finishDeviceInfoUploadWithoutRequest(
                        callback,
                        originalUserIdSnapshot,
                        requestParams,
                        TokenError.notLoggedIn()
                );
                return;
            }
            Map<String, Object> body = RequestBuilder.deviceInfoUploadBody(
                    config,
                    userContext,
                    pushToken,
                    pushPermissionStatus,
                    pushProvider
            );

            // May run a refresh, and a refresh can fall back to loginInit and change the user,
            // which is why the id is compared again once a token is in hand.
            getValidAccessTokenForDeviceInfoUploadLocked(originalUserIdSnapshot, (ok, at, err) -> {
                if (!ok || !notBlank(at)) {
                    finishDeviceInfoUploadWithoutRequest(
                            callback,
                            originalUserIdSnapshot,
                            body,
                            err == null ? TokenError.notLoggedIn() : err
                    );
                    return;
                }

                // A switched session ends the call with sessionChangedForDeviceInfoUpload rather
                // than uploading this device info under the new user.
                if (!originalUserIdSnapshot.equals(getOriginalUserId())) {
                    finishDeviceInfoUploadWithoutRequest(
                            callback,
                            originalUserIdSnapshot,
                            body,
                            TokenError.sessionChangedForDeviceInfoUpload()
                    );
                    return;
                }

                sendDeviceInfoUploadLocked(originalUserIdSnapshot, body, at, callback);
            });
        });
    }

    @Override
    public void logout(UserAuthCallbacks.BaseCallback callback) {
        // Runs on the serial thread; the server request is made only when an access token is
        // present.
        serial.execute(() -> {
            if (!configured) {
                postBase(callback, false, TokenError.notInitialized());
                return;
            }

            if (cancelingUser) {
                postBase(callback, false, TokenError.cancelUserInProgress());
                return;
            }

            String at = tokenInfo != null ? tokenInfo.accessToken : null;
            Map<String, Object> body = RequestBuilder.logoutBody(config, userContext);

            // With no access token nothing is sent: the session is cleared, a fresh local id is
            // generated, success is posted, and a follow-up loginInit is queued.
            if (!notBlank(at)) {
                clearSessionOnly();
                generateAndPersistLocalUserIdLocked();
                postBase(callback, true, null);
                triggerPostLogoutLoginInitLocked();
                return;
            }

            // The current access token is sent as a bearer header and is also part of the signed
            // header set.
            String bodyJson = toJson(body);
            Map<String, String> headers = buildPostHeadersForReport(
                    PATH_LOGOUT,
                    bodyJson,
                    at
            );
            JSONObject reportRequestParams = buildPostRequestParamsForReport(body, headers);

            long startedAtMs = UserAuthTaskReporter.start(
                    "user_token_logout",
                    getOriginalUserId(),
                    reportRequestParams
            );

            // Only header names are logged here, not their values.
            logD("logout request body=" + bodyJson + ", headers=" + headers.keySet());

            network.post(config.baseUrl, PATH_LOGOUT, body, headers, (resp, err, code) -> serial.execute(() -> {
                logD("logout response httpCode=" + code
                        + ", err=" + (err == null ? "" : err.getMessage())
                        + ", body=" + resp);

                // A transport failure keeps the session and the current local id, so the user
                // stays logged in.
                if (err != null) {
                    TokenError networkError = TokenError.network(err.getMessage());
                    UserAuthTaskReporter.end(
                            "user_token_logout",
                            getOriginalUserId(),
                            startedAtMs,
                            networkError,
                            reportRequestParams,
                            resp,
                            null
                    );
                    postBase(callback, false, networkError);
                    return;
                }

                // A null parse result means the server accepted the logout; only then is the
                // session cleared and a new local id created.
                TokenError businessError = QQSDKUserAuthDataHandler.parseErrorIfAny(resp);
                if (businessError == null) {
                    clearSessionOnly();
                    generateAndPersistLocalUserIdLocked();
                }

                UserAuthTaskReporter.end(
                        "user_token_logout",
                        getOriginalUserId(),
                        startedAtMs,
                        businessError,
                        reportRequestParams,
                        resp,
                        null
                );

                // The caller is told the outcome before the follow-up loginInit is queued, and
                // that loginInit runs on a later serial task.
                postBase(callback, businessError == null, businessError);
                if (businessError == null) triggerPostLogoutLoginInitLocked();
            }));
        });
    }

    public void cancelUser(UserAuthCallbacks.BaseCallback callback) {
        // Shortcut for cancelling without extra parameters; the request body is built with a null
        // ext.
        cancelUser(null, callback);
    }

    @Override
    public void cancelUser(JSONObject ext, UserAuthCallbacks.BaseCallback callback) {
        // All checks and the cancelingUser flag are handled on the serial thread, so the flag
        // cannot be raised twice by racing calls.
        serial.execute(() -> {
            if (!configured) {
                postBase(callback, false, TokenError.notInitialized());
                return;
            }

            if (cancelingUser) {
                postBase(callback, false, TokenError.cancelUserInProgress());
                return;
            }
            // Refused while a loginInit or refresh is queued or running, because either could
            // replace the session being cancelled.
            if (hasPendingAuthOperation()) {
                postBase(callback, false, TokenError.authFlowBusy());
                return;
            }

            String originalUserIdSnapshot = getOriginalUserId();
            // A complete session needs the id, a context id, a normalized device id and an access
            // token; a local-only id is not enough.
            boolean sessionComplete = notBlank(originalUserIdSnapshot)
                    && userContext != null
                    && notBlank(userContext.originalUserId)
                    && notBlank(userContext.normalizedDeviceId)
                    && tokenInfo != null
                    && notBlank(tokenInfo.accessToken);

            if (!sessionComplete) {
                postBase(callback, false, TokenError.notLoggedIn());
                return;
            }

            // The flag blocks other auth flows, and the timer is removed so that no auto refresh
            // fires during the cancel; finishCancelUserLocked restores the timer on failure.
            cancelingUser = true;
            cancelAutoRefreshTask();

            // Uses dedicated token helpers instead of the auth queue, because performRefresh
            // rejects every request while cancelingUser is set.
            getAccessTokenForCancelUserLocked(originalUserIdSnapshot, (atOk, at, atErr) -> {
                // Each failure path goes through finishCancelUserLocked, which lowers the flag and
                // restores auto refresh; a missing error becomes notLoggedIn.
                if (!atOk || !notBlank(at)) {
                    finishCancelUserLocked(false, atErr == null ? TokenError.notLoggedIn() : atErr, callback, false);
                    return;
                }

                if (!originalUserIdSnapshot.equals(getOriginalUserId())) {
                    finishCancelUserLocked(
                            false,
                            TokenError.sessionChangedForCancelUser(),
                            callback,
                            false
                    );
                    return;
                }

            Map<String, Object> body = RequestBuilder.cancelUserBody(config, userContext, ext);

                String requestPath = PATH_CANCEL_USER;
                String bodyJson = toJson(body);
                Map<String, String> headers = buildPostHeadersForReport(requestPath, bodyJson, at);
                JSONObject reportRequestParams = buildPostRequestParamsForReport(body, headers);

                long startedAtMs = UserAuthTaskReporter.start(
                        "user_token_cancel_user",
                        getOriginalUserId(),
                        reportRequestParams
                );

                logD("cancelUser request body=" + bodyJson + ", headers=" + headers.keySet());

                network.post(config.baseUrl, requestPath, body, headers, (resp, err, code) -> serial.execute(() -> {
                    logD("cancelUser response httpCode=" + code
                            + ", err=" + (err == null ? "" : err.getMessage())
                            + ", body=" + resp);

                    // Errors are classified in order: transport failure, then a business error in
                    // the reply, then a session change detected before cleanup.
                    TokenError finalError = null;
                    if (err != null) {
                        finalError = TokenError.network(err.getMessage());
                    } else {
                        finalError = QQSDKUserAuthDataHandler.parseErrorIfAny(resp);
                        if (finalError == null) {
                            // The local session is cleared only if the id still matches the
                            // snapshot; otherwise it is left alone and
                            // sessionChangedBeforeCancelCleanup is reported.
                            if (!originalUserIdSnapshot.equals(getOriginalUserId())) {
                                finalError = TokenError.sessionChangedBeforeCancelCleanup();
                            } else {
                                clearSessionOnly();
                                generateAndPersistLocalUserIdLocked();
                            }
                        }
                    }

                    UserAuthTaskReporter.end(
                            "user_token_cancel_user",
                            getOriginalUserId(),
                            startedAtMs,
                            finalError,
                            reportRequestParams,
                            resp,
                            null
                    );

                    // Only a fully successful cancel queues the follow-up loginInit, which gives
                    // the device a new server session under the fresh local id.
                    finishCancelUserLocked(finalError == null, finalError, callback, finalError == null);
                }));
            });
        });
    }

    @Override
    public void getDeviceInitUsers(UserAuthCallbacks.DeviceInitUsersCallback callback) {
        // Read-only query signed with the current access token. It does not refresh the token and
        // does not go through the auth queue.
        serial.execute(() -> {
            String at = getAccessTokenDirect();
            if (!configured || config == null) {
                postDeviceUsers(callback, false, null, TokenError.notInitialized());
                return;
            }
            if (!notBlank(at)) {
                postDeviceUsers(callback, false, null, TokenError.notLoggedIn());
                return;
            }

            // Query parameters are passed to the signer as well as sent, so the GET signature
            // covers them.
            Map<String, String> query = RequestBuilder.deviceInitUsersQuery(config, userContext);
            String pathOnly = "/us-server/external/user/device-init-users";

            Map<String, String> headers = buildGetHeadersForReport(pathOnly, query, at);
            JSONObject reportRequestParams = buildGetRequestParamsForReport(query, headers);
            long startedAtMs = UserAuthTaskReporter.start(
                    "user_token_device_init_users",
                    getOriginalUserId(),
                    reportRequestParams
            );

            logD("getDeviceInitUsers request query=" + query + ", headers=" + headers.keySet());

            network.get(config.baseUrl, pathOnly, query, headers, (resp, err, code) -> serial.execute(() -> {
                logD("getDeviceInitUsers response httpCode=" + code
                        + ", err=" + (err == null ? "" : err.getMessage())
                        + ", body=" + resp);
                if (err != null) {
                    TokenError networkError = TokenError.network(err.getMessage());
                    UserAuthTaskReporter.end(
                            "user_token_device_init_users",
                            getOriginalUserId(),
                            startedAtMs,
                            networkError,
                            reportRequestParams,
                            resp,
                            null
                    );
                    postDeviceUsers(callback, false, null, networkError);
                    return;
                }

                // Any Throwable from stripping the envelope, such as a malformed body, is reported
                // as a parse error instead of escaping the serial task.
                try {
                    String compat = QQSDKUserAuthDataHandler.stripCodeMsgEnvelope(resp);
                    UserAuthTaskReporter.end(
                            "user_token_device_init_users",
                            getOriginalUserId(),
                            startedAtMs,
                            null,
                            reportRequestParams,
                            resp,
                            null
                    );
                    postDeviceUsers(callback, true, compat, null);
                } catch (Throwable t) {
                    TokenError parseError = TokenError.parse(t.getMessage());
                    UserAuthTaskReporter.end(
                            "user_token_device_init_users",
                            getOriginalUserId(),
                            startedAtMs,
                            parseError,
                            reportRequestParams,
                            resp,
                            null
                    );
                    postDeviceUsers(callback, false, null, parseError);
                }
            }));
        });
    }


    @Override
    public void getBoundThirdAuths(UserAuthCallbacks.ThirdAuthsCallback callback) {
        // Same flow as getDeviceInitUsers: token check, signed GET, envelope stripping, with
        // stripping failures turned into a parse error.
        serial.execute(() -> {
            String at = getAccessTokenDirect();
            if (!configured || config == null) {
                postThirdAuths(callback, false, null, TokenError.notInitialized());
                return;
            }
            if (!notBlank(at)) {
                postThirdAuths(callback, false, null, TokenError.notLoggedIn());
                return;
            }

            Map<String, String> query = RequestBuilder.thirdAuthsQuery(config, userContext);
            String pathOnly = "/us-server/external/user/third-auths";

            Map<String, String> headers = buildGetHeadersForReport(pathOnly, query, at);
            JSONObject reportRequestParams = buildGetRequestParamsForReport(query, headers);
            long startedAtMs = UserAuthTaskReporter.start(
                    "user_token_get_bound_third_auths",
                    getOriginalUserId(),
                    reportRequestParams
            );

            logD("third-auths request query=" + query + ", headers=" + headers.keySet());

            network.get(config.baseUrl, pathOnly, query, headers, (resp, err, code) -> serial.execute(() -> {
                logD("third-auths response httpCode=" + code
                        + ", err=" + (err == null ? "" : err.getMessage())
                        + ", body=" + resp);
                if (err != null) {
                    TokenError networkError = TokenError.network(err.getMessage());
                    UserAuthTaskReporter.end(
                            "user_token_get_bound_third_auths",
                            getOriginalUserId(),
                            startedAtMs,
                            networkError,
                            reportRequestParams,
                            resp,
                            null
                    );
                    postThirdAuths(callback, false, null, networkError);
                    return;
                }

                try {
                    String compat = QQSDKUserAuthDataHandler.stripCodeMsgEnvelope(resp);
                    UserAuthTaskReporter.end(
                            "user_token_get_bound_third_auths",
                            getOriginalUserId(),
                            startedAtMs,
                            null,
                            reportRequestParams,
                            resp,
                            null
                    );
                    postThirdAuths(callback, true, compat, null);
                } catch (Throwable t) {
                    TokenError parseError = TokenError.parse(t.getMessage());
                    UserAuthTaskReporter.end(
                            "user_token_get_bound_third_auths",
                            getOriginalUserId(),
                            startedAtMs,
                            parseError,
                            reportRequestParams,
                            resp,
                            null
                    );
                    postThirdAuths(callback, false, null, parseError);
                }
            }));
        });
    }

    @Override
    public void getUserTags(UserAuthCallbacks.UserTagsCallback callback) {
        serial.execute(() -> {
            // The id is read before the configured check, and the snapshot, not the context, is
            // used to start the report.
            String originalUserIdSnapshot = getOriginalUserId();
            if (!configured) {
                postUserTags(callback, false, null, TokenError.notInitialized());
                return;
            }
            String at = getAccessTokenDirect();
            if (!notBlank(at) || !notBlank(originalUserIdSnapshot)) {
                postUserTags(callback, false, null, TokenError.notLoggedIn());
                return;
            }

            // Writes the snapshot into the live context, creating one if needed, so RequestBuilder
            // puts that id into the request body.
            if (userContext == null) {
                userContext = new UserContext();
            }
            userContext.originalUserId = originalUserIdSnapshot;

            String pathOnly = RequestBuilder.userTagQueryPath();
            Map<String, Object> body = RequestBuilder.userTagQueryBody(config, userContext);

            String bodyJson = toJson(body);
            Map<String, String> headers = buildPostHeadersForReport(pathOnly, bodyJson, at);
            JSONObject reportRequestParams = buildPostRequestParamsForReport(body, headers);

            long startedAtMs = UserAuthTaskReporter.start(
                    "user_token_get_user_tags",
                    originalUserIdSnapshot,
                    reportRequestParams
            );

            logD("getUserTags request body=" + bodyJson + ", headers=" + headers.keySet());

            network.post(config.baseUrl, pathOnly, body, headers, (resp, err, code) -> serial.execute(() -> {
                logD("getUserTags response httpCode=" + code
                        + ", err=" + (err == null ? "" : err.getMessage())
                        + ", body=" + resp);

                if (err != null) {
                    TokenError netError = TokenError.network(err.getMessage());
                    UserAuthTaskReporter.end(
                            "user_token_get_user_tags",
                            getOriginalUserId(),
                            startedAtMs,
                            netError,
                            reportRequestParams,
                            resp,
                            null
                    );
                    postUserTags(callback, false, null, netError);
                    return;
                }

                // The parser supplies success, records and error; the record count is reported
                // only on success.
                QQSDKUserAuthDataHandler.ParseUserTagQueryResult r =
                        QQSDKUserAuthDataHandler.parseUserTagQueryResponse(resp);

                UserAuthTaskReporter.end(
                        "user_token_get_user_tags",
                        getOriginalUserId(),
                        startedAtMs,
                        r.error,
                        reportRequestParams,
                        resp,
                        r.success ? r.recordsCount : null
                );

                postUserTags(callback, r.success, r.records, r.error);
            }));
        });
    }

    @Override
    public void bindThirdAuth(
            String authType,
            String identifier,
            String credential,
            JSONObject authExt,
            JSONObject ext,
            String isInit,
            UserAuthCallbacks.TokenCallback callback
    ) {
        // Gated only on having an access token; no token refresh is attempted first.
        serial.execute(() -> {
            String at = getAccessTokenDirect();
            if (!notBlank(at)) {
                TokenError error = TokenError.notLoggedIn();
                postToken(callback, false, null, getOriginalUserId(), error);
                return;
            }

            Map<String, Object> body = RequestBuilder.thirdBindBody(
                    config,
                    userContext,
                    authType,
                    identifier,
                    credential,
                    authExt,
                    ext,
                    isInit
            );

            String pathOnly = "/us-server/external/user/third-bind";

            String bodyJson = toJson(body);
            Map<String, String> headers = buildPostHeadersForReport(pathOnly, bodyJson, at);
            JSONObject reportRequestParams = buildPostRequestParamsForReport(body, headers);

            long startedAtMs = UserAuthTaskReporter.start(
                    "user_token_bind_third_auth",
                    getOriginalUserId(),
                    reportRequestParams
            );

            logD("third-bind request body=" + bodyJson + ", headers=" + headers.keySet());
            network.post(config.baseUrl, pathOnly, body, headers, (resp, err, code) -> serial.execute(() -> {
                logD("third-bind response httpCode=" + code
                        + ", err=" + (err == null ? "" : err.getMessage())
                        + ", body=" + resp);

                if (err != null) {
                    TokenError netError = TokenError.network(err.getMessage());
                    UserAuthTaskReporter.end(
                            "user_token_bind_third_auth",
                            getOriginalUserId(),
                            startedAtMs,
                            netError,
                            reportRequestParams,
                            resp,
                            null
                    );
                    postToken(callback, false, null, getOriginalUserId(), netError);
                    return;
                }

                TokenError bizError = QQSDKUserAuthDataHandler.parseErrorIfAny(resp);
                // A business error with code 6000 is not treated as a failure and falls through to
                // the reply parsing below; any other business error fails the call.
                if (bizError != null && bizError.code != 6000) {
                    UserAuthTaskReporter.end(
                            "user_token_bind_third_auth",
                            getOriginalUserId(),
                            startedAtMs,
                            bizError,
                            reportRequestParams,
                            resp,
                            null
                    );
                    postToken(callback, false, null, getOriginalUserId(), bizError);
                    return;
                }

                // The bind reply is parsed as a loginInit reply, since it may carry a new session.
                QQSDKUserAuthDataHandler.ParseLoginInitResult r =
                        QQSDKUserAuthDataHandler.parseLoginInit(resp, getOriginalUserId());

                // When the reply carries a new token, it is adopted exactly as in loginInit:
                // device identity first, then context and token saved, then the id applied without
                // a switch report.
                if (r.success && r.tokenInfo != null && notBlank(r.tokenInfo.accessToken)) {
                    if (!persistAuthoritativeDeviceIdentity(r.userContext, body)) {
                        TokenError deviceError = TokenError.parse("device identity persistence failed");
                        UserAuthTaskReporter.end(
                                "user_token_bind_third_auth",
                                getOriginalUserId(),
                                startedAtMs,
                                deviceError,
                                reportRequestParams,
                                resp,
                                null
                        );
                        postToken(callback, false, null, getOriginalUserId(), deviceError);
                        return;
                    }
                    this.userContext = r.userContext;
                    this.tokenInfo = r.tokenInfo;

                    storage.saveUserContextAndToken(this.userContext, this.tokenInfo);
                    applyOriginalUserIdLocked(
                            this.userContext != null ? this.userContext.originalUserId : null,
                            false,
                            null
                    );
                    UserAuthTaskReporter.end(
                            "user_token_bind_third_auth",
                            getOriginalUserId(),
                            startedAtMs,
                            null,
                            reportRequestParams,
                            resp,
                            null
                    );
                    postToken(callback, true, tokenInfo.accessToken, getOriginalUserId(), null);
                } else {
                    UserAuthTaskReporter.end(
                            "user_token_bind_third_auth",
                            getOriginalUserId(),
                            startedAtMs,
                            null,
                            reportRequestParams,
                            resp,
                            null
                    );
                    postToken(callback, true, at, getOriginalUserId(), null);
                }
            }));
        });
    }

    @Override
    public void unbindThirdAuth(String authType, String identifier, JSONObject ext, UserAuthCallbacks.BaseCallback callback) {
        // Gated only on having an access token; success is decided solely by the absence of a
        // business error.
        serial.execute(() -> {
            String at = getAccessTokenDirect();
            if (!notBlank(at)) {
                postBase(callback, false, TokenError.notLoggedIn());
                return;
            }

            Map<String, Object> body = RequestBuilder.thirdUnbindBody(
                    config,
                    userContext,
                    authType,
                    identifier,
                    ext
            );

            String pathOnly = "/us-server/external/user/third-unbind";

            String bodyJson = toJson(body);
            Map<String, String> headers = buildPostHeadersForReport(pathOnly, bodyJson, at);
            JSONObject reportRequestParams = buildPostRequestParamsForReport(body, headers);

            long startedAtMs = UserAuthTaskReporter.start(
                    "user_token_unbind_third_auth",
                    getOriginalUserId(),
                    reportRequestParams
            );

            logD("third-unbind request body=" + bodyJson + ", headers=" + headers.keySet());

            network.post(config.baseUrl, pathOnly, body, headers, (resp, err, code) -> serial.execute(() -> {
                logD("third-unbind response httpCode=" + code
                        + ", err=" + (err == null ? "" : err.getMessage())
                        + ", body=" + resp);

                if (err != null) {
                    TokenError netError = TokenError.network(err.getMessage());
                    UserAuthTaskReporter.end(
                            "user_token_unbind_third_auth",
                            getOriginalUserId(),
                            startedAtMs,
                            netError,
                            reportRequestParams,
                            resp,
                            null
                    );
                    postBase(callback, false, netError);
                    return;
                }

                TokenError bizError = QQSDKUserAuthDataHandler.parseErrorIfAny(resp);
                UserAuthTaskReporter.end(
                        "user_token_unbind_third_auth",
                        getOriginalUserId(),
                        startedAtMs,
                        bizError,
                        reportRequestParams,
                        resp,
                        null
                );
                postBase(callback, bizError == null, bizError);
            }));
        });
    }

    @Override
    public Map<String, String> buildAuthHeaders() {
        // Reads the token on the caller's thread and returns an empty map when there is no
        // non-blank access token.
        String at = tokenInfo != null ? tokenInfo.accessToken : null;
        if (!notBlank(at)) return Collections.emptyMap();
        return RequestBuilder.bearerHeaders(at);
    }

    // ===============================
    // Token refresh core flow
    // ===============================
    private void refreshTokenInternal(UserAuthCallbacks.TokenCallback callback) {
        // A null callback, as used by auto refresh, is allowed; completeAuthOperation then just
        // releases the queue.
        enqueueAuthOperation(() -> performRefresh(callback));
    }

    private void enqueueAuthOperation(Runnable operation) {
        // Must be called on the serial thread, because the queue and its in-flight flag are not
        // synchronized.
        authOperationQueue.offer(operation);
        drainAuthOperationQueue();
    }

    /**
     * Starts the next operation inline only when none is running. The flag is lowered only by
     * finishAuthOperation, so an operation that never completes blocks every later loginInit and
     * refresh.
     */
    private void drainAuthOperationQueue() {
        if (authOperationInFlight) return;
        Runnable next = authOperationQueue.poll();
        if (next == null) return;
        authOperationInFlight = true;
        next.run();
    }

    /**
     * Central exit for queued operations: it logs a masked token, delivers the result on main,
     * then releases the queue slot.
     */
    private void completeAuthOperation(
            UserAuthCallbacks.TokenCallback callback,
            boolean success,
            String accessToken,
            String originalUserId,
            TokenError error
    ) {
        // With no callback, the slot is released right away on the current serial task.
        if (callback == null) {
            finishAuthOperation();
            return;
        }
        logD("UserAuthCallback Token => success=" + success
                + ", at=" + maskToken(accessToken)
                + ", uid=" + originalUserId
                + ", err=" + errText(error));
        // The finally block releases the slot even when the user callback throws, and the release
        // is posted back to the serial thread where queue state lives.
        main.post(() -> {
            try {
                callback.onResult(success, accessToken, originalUserId, error);
            } finally {
                // Release the queue only after the callback has run, keeping loginInit/refresh serialized.
                serial.execute(this::finishAuthOperation);
            }
        });
    }

    private void finishAuthOperation() {
        authOperationInFlight = false;
        drainAuthOperationQueue();
    }

    private boolean hasPendingAuthOperation() {
        return authOperationInFlight || !authOperationQueue.isEmpty();
    }

    /**
     * Runs inside an auth-queue slot; each branch ends in completeAuthOperation, either directly
     * or through loginInit.
     */
    private void performRefresh(UserAuthCallbacks.TokenCallback callback) {
        if (cancelingUser) {
            completeAuthOperation(
                    callback,
                    false,
                    null,
                    getOriginalUserId(),
                    TokenError.cancelUserInProgress()
            );
            return;
        }

        if (!configured || config == null) {
            completeAuthOperation(callback, false, null, getOriginalUserId(), TokenError.notInitialized());
            return;
        }

        // With no refresh token, a blank one or one expired by the clock, a full loginInit is done
        // instead, still inside the same queue slot.
        if (tokenInfo == null
                || !notBlank(tokenInfo.refreshToken)
                || tokenInfo.isRefreshExpired(clock.now())) {
            performLoginInit(
                    null,
                    null,
                    (ok, at, uid, err) -> completeAuthOperation(callback, ok, at, uid, err)
            );
            return;
        }

        refreshing = true;
        doRefresh(callback);
    }

    /**
     * The attempt number is fixed at 1 and goes into the report; the request is sent once.
     */
    private void doRefresh(UserAuthCallbacks.TokenCallback callback) {
        int attempt = 1;

        logD("refresh attempt=" + attempt);

        Map<String, Object> body = RequestBuilder.refreshBody(config, userContext);

        String pathOnly = PATH_REFRESH_TOKEN;

        String bodyJson = toJson(body);
        // The refresh token, not the access token, is used as the bearer value and signed into the
        // headers.
        Map<String, String> headers = buildPostHeadersForReport(pathOnly, bodyJson, tokenInfo.refreshToken);
        JSONObject reportRequestParams =
                buildPostRequestParamsForReport(body, headers, attempt, System.currentTimeMillis());

        long startedAtMs = UserAuthTaskReporter.start(
                "user_token_refresh",
                getOriginalUserId(),
                reportRequestParams
        );

        logD("refreshToken request body=" + bodyJson + ", headers=" + headers.keySet());

        network.post(config.baseUrl, pathOnly, body, headers, (resp, err, code) -> serial.execute(() -> {
            logD("refreshToken response httpCode=" + code
                    + ", err=" + (err == null ? "" : err.getMessage())
                    + ", body=" + resp);

            // A transport failure falls back to loginInit, and the synthesized code and message
            // stand in as the response in the refresh report.
            if (err != null) {
                refreshing = false;

                TokenError netError = TokenError.network(err.getMessage());
                fallbackRefreshToLoginInit(callback, startedAtMs, reportRequestParams, responseParamsForError(netError));
                return;
            }

            QQSDKUserAuthDataHandler.ParseRefreshResult result = QQSDKUserAuthDataHandler.parseRefresh(resp);

            // On success only the token is replaced and persisted; the context is kept. The
            // arrival time feeds the guard window used when rescheduling.
            if (result.success) {
                this.tokenInfo = result.tokenInfo;
                this.lastTokenUpdateAtMs = clock != null ? clock.now() : System.currentTimeMillis();

                storage.saveTokenInfo(result.tokenInfo);
                refreshing = false;
                scheduleAutoRefreshIfNeeded();

                UserAuthTaskReporter.end(
                        "user_token_refresh",
                        getOriginalUserId(),
                        startedAtMs,
                        null,
                        reportRequestParams,
                        resp,
                        null
                );

                completeAuthOperation(callback, true, tokenInfo.accessToken, getOriginalUserId(), null);
            } else {
                refreshing = false;

                // A rawServerCode of 4001 falls back to loginInit, and the raw reply is reported.
                if (result.error != null
                        && result.error.rawServerCode != null
                        && result.error.rawServerCode == 4001) {
                    fallbackRefreshToLoginInit(callback, startedAtMs, reportRequestParams, resp);
                    return;
                }

                // An error with no server code at all also falls back to loginInit, reporting the
                // raw reply when there is one and the synthesized error otherwise.
                if (result.error != null && result.error.rawServerCode == null) {
                    fallbackRefreshToLoginInit(
                            callback,
                            startedAtMs,
                            reportRequestParams,
                            notBlank(resp) ? resp : responseParamsForError(result.error)
                    );
                    return;
                }

                // Any other server code ends the refresh as a failure and keeps the old token.
                UserAuthTaskReporter.end(
                        "user_token_refresh",
                        getOriginalUserId(),
                        startedAtMs,
                        result.error,
                        reportRequestParams,
                        resp,
                        null
                );

                completeAuthOperation(callback, false, null, getOriginalUserId(), result.error);
            }
        }));
    }

    /**
     * The refresh report is closed with loginInit's outcome, so its error reflects the final
     * result; performLoginInit also files its own loginInit report.
     */
    private void fallbackRefreshToLoginInit(
            UserAuthCallbacks.TokenCallback callback,
            long startedAtMs,
            JSONObject reportRequestParams,
            Object reportResponseParams
    ) {
        performLoginInit(
                null,
                null,
                (ok, at, uid, err) -> {
                    UserAuthTaskReporter.end(
                            "user_token_refresh",
                            getOriginalUserId(),
                            startedAtMs,
                            err,
                            reportRequestParams,
                            reportResponseParams,
                            null
                    );
                    completeAuthOperation(callback, ok, at, uid, err);
                }
        );
    }

    // ===============================
    // Device info upload helpers
    // ===============================

    private void getValidAccessTokenForDeviceInfoUploadLocked(
            String originalUserIdSnapshot,
            AccessTokenCallback callback
    ) {
        // Every answer reaches the callback on the serial thread: directly here, or after the
        // refresh result has been re-posted to serial.
        if (!originalUserIdSnapshot.equals(getOriginalUserId())) {
            callback.onResult(false, null, TokenError.sessionChangedForDeviceInfoUpload());
            return;
        }

        if (tokenInfo == null || !notBlank(tokenInfo.accessToken)) {
            callback.onResult(false, null, TokenError.notLoggedIn());
            return;
        }

        long now = clock != null ? clock.now() : System.currentTimeMillis();
        // The same 60-second rule as getValidAccessToken: a token with at least that much time
        // left is used without refreshing.
        if (!tokenInfo.isAccessExpired(now)
                && tokenInfo.accessRemainSeconds(now) >= PRE_REFRESH_SECONDS) {
            callback.onResult(true, tokenInfo.accessToken, null);
            return;
        }

        // The refresh result is delivered on main, so it is re-posted to the serial thread and the
        // id is compared again, since a fallback loginInit may have switched users.
        refreshTokenInternal((ok, at, uid, err) -> serial.execute(() -> {
            if (!originalUserIdSnapshot.equals(getOriginalUserId())) {
                callback.onResult(false, null, TokenError.sessionChangedForDeviceInfoUpload());
                return;
            }
            callback.onResult(ok, at, err);
        }));
    }

    /**
     * Requires every field that the device-info body and the signed request rely on; any blank
     * field makes the session incomplete.
     */
    private boolean isCompleteDeviceInfoUploadSession(String originalUserIdSnapshot) {
        return notBlank(originalUserIdSnapshot)
                && userContext != null
                && originalUserIdSnapshot.equals(userContext.originalUserId)
                && notBlank(userContext.normalizedDeviceId)
                && notBlank(userContext.deviceId)
                && notBlank(userContext.deviceType)
                && tokenInfo != null
                && notBlank(tokenInfo.accessToken);
    }

    /**
     * Called only after the token and the session have been re-validated. The reply is handled on
     * the serial thread and the outcome goes to the caller on main.
     */
    private void sendDeviceInfoUploadLocked(
            String originalUserIdSnapshot,
            Map<String, Object> body,
            String at,
            UserAuthCallbacks.BaseCallback callback
    ) {
        String path = RequestBuilder.deviceInfoUploadPath();
        String bodyJson = toJson(body);
        Map<String, String> headers = buildPostHeadersForReport(path, bodyJson, at);
        JSONObject reportRequestParams =
                buildDeviceInfoRequestParamsForReport(body, headers, System.currentTimeMillis());
        long startedAtMs = UserAuthTaskReporter.start(
                "user_token_upload_device_info",
                originalUserIdSnapshot,
                reportRequestParams
        );

        // Logs only whether a push token is present, never the token itself.
        logD("uploadDeviceInfo request path=" + path
                + ", hasPushToken=" + body.containsKey("pushToken")
                + ", pushPermissionStatus=" + safe(String.valueOf(body.get("pushPermissionStatus")))
                + ", pushProvider=" + safe(String.valueOf(body.get("pushProvider"))));

        network.post(config.baseUrl, path, body, headers, (resp, err, code) -> serial.execute(() -> {
            // A transport failure or a business error parsed from the reply both count as failure;
            // null means success.
            TokenError businessError = err == null
                    ? QQSDKUserAuthDataHandler.parseDeviceInfoUploadResponse(resp)
                    : TokenError.network(err.getMessage());

            logD("uploadDeviceInfo response httpCode=" + code
                    + ", success=" + (businessError == null)
                    + ", errorCode=" + (businessError == null ? 0 : businessError.code));

            UserAuthTaskReporter.end(
                    "user_token_upload_device_info",
                    originalUserIdSnapshot,
                    startedAtMs,
                    businessError,
                    reportRequestParams,
                    resp,
                    null
            );
            postBase(callback, businessError == null, businessError);
        }));
    }

    /**
     * Starts and ends a report right away, so calls rejected before any request still produce a
     * report, with the push token reduced to a flag and no headers.
     */
    private void finishDeviceInfoUploadWithoutRequest(
            UserAuthCallbacks.BaseCallback callback,
            String originalUserIdSnapshot,
            Map<String, Object> body,
            TokenError error
    ) {
        JSONObject reportRequestParams =
                buildDeviceInfoRequestParamsForReport(body, null, System.currentTimeMillis());
        long startedAtMs = UserAuthTaskReporter.start(
                "user_token_upload_device_info",
                originalUserIdSnapshot,
                reportRequestParams
        );
        UserAuthTaskReporter.end(
                "user_token_upload_device_info",
                originalUserIdSnapshot,
                startedAtMs,
                error,
                reportRequestParams,
                null,
                null
        );
        postBase(callback, false, error);
    }

    // ===============================
    // Cancel-user helpers
    // ===============================

    private void getAccessTokenForCancelUserLocked(
            String originalUserIdSnapshot,
            AccessTokenCallback callback
    ) {
        // Mirrors the device-info helper but refreshes through a dedicated path; every answer
        // reaches the callback on the serial thread.
        if (!originalUserIdSnapshot.equals(getOriginalUserId())) {
            callback.onResult(false, null, TokenError.sessionChangedForCancelUser());
            return;
        }

        if (tokenInfo == null || !notBlank(tokenInfo.accessToken)) {
            callback.onResult(false, null, TokenError.notLoggedIn());
            return;
        }

        long now = clock != null ? clock.now() : System.currentTimeMillis();
        if (!tokenInfo.isAccessExpired(now)
                && tokenInfo.accessRemainSeconds(now) >= PRE_REFRESH_SECONDS) {
            callback.onResult(true, tokenInfo.accessToken, null);
            return;
        }

        refreshTokenForCancelUserLocked(originalUserIdSnapshot, callback);
    }

    /**
     * Sends a refresh outside the auth queue with no loginInit fallback and no task report; this
     * token step either succeeds or ends the cancel.
     */
    private void refreshTokenForCancelUserLocked(
            String originalUserIdSnapshot,
            AccessTokenCallback callback
    ) {
        // A missing, blank or clock-expired refresh token fails right away, since starting a new
        // session here would defeat the cancel.
        if (tokenInfo == null
                || !notBlank(tokenInfo.refreshToken)
                || tokenInfo.isRefreshExpired(clock.now())) {
            callback.onResult(false, null, TokenError.parse("Refresh access token failed"));
            return;
        }

        if (!originalUserIdSnapshot.equals(getOriginalUserId())) {
            callback.onResult(false, null, TokenError.sessionChangedForCancelUser());
            return;
        }

        Map<String, Object> body = RequestBuilder.refreshBody(config, userContext);
        String pathOnly = PATH_REFRESH_TOKEN;
        String bodyJson = toJson(body);
        Map<String, String> headers = buildPostHeadersForReport(pathOnly, bodyJson, tokenInfo.refreshToken);

        logD("cancelUser refreshToken request body=" + bodyJson + ", headers=" + headers.keySet());

        network.post(config.baseUrl, pathOnly, body, headers, (resp, err, code) -> serial.execute(() -> {
            logD("cancelUser refreshToken response httpCode=" + code
                    + ", err=" + (err == null ? "" : err.getMessage())
                    + ", body=" + resp);

            if (err != null) {
                callback.onResult(false, null, TokenError.network(err.getMessage()));
                return;
            }

            QQSDKUserAuthDataHandler.ParseRefreshResult result = QQSDKUserAuthDataHandler.parseRefresh(resp);
            if (!result.success) {
                callback.onResult(false, null, result.error);
                return;
            }

            // The token is adopted only if the user has not changed while the request was pending.
            if (!originalUserIdSnapshot.equals(getOriginalUserId())) {
                callback.onResult(false, null, TokenError.sessionChangedForCancelUser());
                return;
            }

            // The new token is saved, but no timer is scheduled; a failed cancel restores the
            // timer, and a successful one clears the session anyway.
            this.tokenInfo = result.tokenInfo;
            this.lastTokenUpdateAtMs = clock != null ? clock.now() : System.currentTimeMillis();
            storage.saveTokenInfo(this.tokenInfo);
            callback.onResult(true, this.tokenInfo.accessToken, null);
        }));
    }

    /**
     * Always lowers cancelingUser first. Success skips timer restoration, because the session has
     * already been cleared.
     */
    private void finishCancelUserLocked(
            boolean success,
            TokenError error,
            UserAuthCallbacks.BaseCallback callback,
            boolean triggerLoginInit
    ) {
        cancelingUser = false;
        if (success) {
            postBase(callback, true, null);
            if (triggerLoginInit) {
                triggerPostCancelUserLoginInitLocked();
            }
            return;
        }

        // The timer is restored before the caller hears of the failure.
        restoreAutoRefreshAfterCancelFailureLocked();
        postBase(callback, false, error);
    }

    /**
     * Reschedules only while more than 60 seconds remain; otherwise it leaves no timer, so a
     * failed cancel never fires an immediate refresh from here.
     */
    private void restoreAutoRefreshAfterCancelFailureLocked() {
        if (tokenInfo == null || !notBlank(tokenInfo.accessToken)) {
            cancelAutoRefreshTask();
            return;
        }

        long now = clock != null ? clock.now() : System.currentTimeMillis();
        // For example, with 60 seconds left the timer is cancelled, while with 61 seconds left
        // scheduleAutoRefreshIfNeeded posts a timer due in 1000 ms.
        if (tokenInfo.isAccessExpired(now) || tokenInfo.accessRemainSeconds(now) <= PRE_REFRESH_SECONDS) {
            cancelAutoRefreshTask();
            return;
        }

        scheduleAutoRefreshIfNeeded();
    }

    // ===============================
    // Request-signing helper
    // ===============================
    private Map<String, String> signedHeaders(String method, String path, Map<String, String> query, String body, Map<String, String> base) {
        // Copies the base headers into a new map, so the signer's additions never reach the
        // caller's map; an empty base URL is signed when no config is loaded.
        Map<String, String> headers = new HashMap<>();
        if (base != null) headers.putAll(base);
        signer.appendSignHeaders(method, config != null ? config.baseUrl : "", path, query, body, headers);
        return headers;
    }

    // ===============================
    // Session cleanup helper
    // ===============================
    private void clearSessionOnly() {
        // Clears memory, timer and storage. The id then comes only from storage, and every caller
        // in this class immediately generates a fresh local id.
        this.userContext = null;
        this.tokenInfo = null;
        this.lastTokenUpdateAtMs = 0L;
        cancelAutoRefreshTask();
        if (storage != null) {
            storage.clearSession();
            // The read-back only logs whether each item is null; a failure while reading is logged
            // and ignored.
            try {
                TokenInfo t = storage.loadTokenInfo();
                UserContext u = storage.loadUserContext();
                String oid = storage.loadOriginalUserId();

                logD("after clearSession: tokenInfo=" + (t == null ? "null" : "NOT_NULL")
                        + ", userContext=" + (u == null ? "null" : "NOT_NULL")
                        + ", originalUserId=" + (oid == null ? "null" : "NOT_NULL"));
            } catch (Throwable ignore) {
                logD("after clearSession: load verify failed");
            }
        }
    }

    // ===============================
    // Local originalUserId helpers
    // ===============================

    private void prepareForSDKLaunchLocked() {
        // Does nothing until initialize has stored a valid config and storage.
        if (!configured || storage == null) {
            return;
        }

        String originalUserId = ensureLocalOriginalUserIdLocked();
        if (notBlank(originalUserId)) {
            QQSDKAnalytics.instance().setUserId(originalUserId);
        }
    }

    private String ensureLocalOriginalUserIdLocked() {
        if (!configured || storage == null) return null;
        // A stored id wins and is copied into the in-memory context; a blank or missing one is
        // replaced by a newly generated id.
        String originalUserId = storage.loadOriginalUserId();
        if (!notBlank(originalUserId)) {
            return generateAndPersistLocalUserIdLocked();
        }
        if (userContext == null) userContext = new UserContext();
        userContext.originalUserId = originalUserId;
        return originalUserId;
    }

    private String generateAndPersistLocalUserIdLocked() {
        if (storage == null) return null;
        // Generates a random UUID string that is lowercased with a fixed locale, saves it, mirrors
        // it into the context and sets it as the analytics user id.
        String originalUserId = UUID.randomUUID().toString().toLowerCase(Locale.US);
        storage.saveOriginalUserId(originalUserId);
        if (userContext == null) userContext = new UserContext();
        userContext.originalUserId = originalUserId;
        QQSDKAnalytics.instance().setUserId(originalUserId);
        return originalUserId;
    }

    private void applyOriginalUserIdLocked(String originalUserId, boolean reportSwitch, String source) {
        // Blank ids are ignored, so a reply without an id never wipes the current one.
        if (!notBlank(originalUserId) || storage == null) return;
        // The previous id is captured before saving, so the switch report compares the old value
        // with the new one.
        String previousUserId = getOriginalUserId();
        storage.saveOriginalUserId(originalUserId);
        if (userContext == null) userContext = new UserContext();
        userContext.originalUserId = originalUserId;
        QQSDKAnalytics.instance().setUserId(originalUserId);
        if (reportSwitch) {
            reportUserIdSwitchIfNeededLocked(previousUserId, originalUserId, source);
        }
    }

    private void reportUserIdSwitchIfNeededLocked(String fromUserId, String toUserId, String source) {
        // Only a change between two non-blank ids counts as a switch.
        if (!notBlank(fromUserId) || !notBlank(toUserId) || fromUserId.equals(toUserId)) {
            return;
        }
        // For example, a switch from a to b uses the key a->b, so a second a->b in the same run is
        // skipped, while b->a is reported as a new switch.
        String switchKey = fromUserId + "->" + toUserId;
        if (userIdSwitchEventSet.contains(switchKey)) {
            return;
        }
        userIdSwitchEventSet.add(switchKey);

        // Building or logging the event may throw; such failures are swallowed so an id change
        // never fails because of analytics.
        try {
            JSONObject taskInfo = new JSONObject();
            taskInfo.put("from_user_id", fromUserId);
            taskInfo.put("to_user_id", toUserId);
            QQSDKAnalytics.instance().logTaskEvent("user_id_switch", taskInfo.toString());
        } catch (Throwable ignore) {
        }
    }

    private void triggerPostLogoutLoginInitLocked() {
        // Tags the follow-up call with an sdkTag entry in userExt; a failure to add the tag leaves
        // the object empty rather than aborting.
        JSONObject ext = new JSONObject();
        try {
            ext.put("sdkTag", "logoutAndSdkLoginit");
        } catch (Throwable ignore) {
        }

        // Goes through the public loginInit, so it runs on a later serial task and waits behind
        // any queued auth operation; its result is only logged.
        loginInit(ext, null, (ok, at, uid, err) ->
                logD("post logout loginInit => success=" + ok + ", uid=" + uid + ", err=" + errText(err)));
    }

    private void triggerPostCancelUserLoginInitLocked() {
        // Same pattern as the post-logout trigger, with a different sdkTag so the two follow-ups
        // can be told apart.
        JSONObject ext = new JSONObject();
        try {
            ext.put("sdkTag", "cancelUserAndSdkLoginInit");
        } catch (Throwable ignore) {
        }

        loginInit(ext, null, (ok, at, uid, err) ->
                logD("post cancelUser loginInit => success=" + ok + ", uid=" + uid + ", err=" + errText(err)));
    }

    // ===============================
    // Lifecycle and foreground checks
    // ===============================
    private void registerLifecycleIfNeeded() {
        // Skipped when already registered, or before initialize has captured the application
        // context.
        if (lifecycleRegistered || appContext == null) {
            return;
        }
        // The observer is added on the main thread, as ProcessLifecycleOwner requires, while each
        // lifecycle event is handed to the serial thread.
        lifecycleRegistered = true;

        // Register process observer on main thread, then evaluate foreground state on serial thread.
        main.post(() -> ProcessLifecycleOwner.get().getLifecycle().addObserver(new DefaultLifecycleObserver() {
            @Override
            public void onStart(LifecycleOwner owner) {
                serial.execute(() -> {
                    // When the policy says a foreground evaluation is not needed, the start is
                    // only logged.
                    if (!tokenLifecyclePolicy.shouldEvaluateForeground()) {
                        logD("initial onStart: token evaluation already handled by initialize");
                        return;
                    }
                    evaluateTokenStateAndSchedule("foreground", false);
                });
            }

            @Override
            public void onStop(LifecycleOwner owner) {
                // Going to the background removes the timer, so no auto refresh runs while the app
                // is not visible; the next foreground start re-evaluates instead.
                serial.execute(() -> {
                    logD("app background: cancel auto refresh task");
                    cancelAutoRefreshTask();
                });
            }
        }));
    }

    /**
     * Skips while not configured, while cancelUser runs, or while an auth operation is queued or
     * running, because that operation will schedule the timer itself.
     */
    private void evaluateTokenStateAndSchedule(String phase, boolean init) {
        if (!configured || cancelingUser) return;
        if (hasPendingAuthOperation()) {
            logD("evaluateTokenState(" + phase + "): auth request in flight, skip");
            return;
        }

        // The clock is read without a null check: configured is only true after initialize has set
        // it on this same thread.
        long now = clock.now();
        UserAuthTokenLifecyclePolicy.Action action = tokenLifecyclePolicy.decide(
                tokenInfo,
                now,
                PRE_REFRESH_SECONDS,
                init
        );

        // CHECK_ONLY only logs, SCHEDULE_REFRESH arms the timer, REFRESH queues a refresh with no
        // callback, LOGIN_INIT queues a loginInit whose result is only logged; any other action is
        // logged as no access token.
        switch (action) {
            case CHECK_ONLY:
                logColdStartTokenState(now);
                break;
            case SCHEDULE_REFRESH:
                scheduleAutoRefreshIfNeeded();
                break;
            case REFRESH:
                logD("evaluateTokenState(" + phase + "): AT nearly expired or foreground expired, refresh now");
                refreshTokenInternal(null);
                break;
            case LOGIN_INIT:
                logD("evaluateTokenState(" + phase + "): loginInit");
                loginInit(null, null, (ok, at, uid, err) ->
                        logD("evaluateTokenState loginInit result ok=" + ok
                                + ", err=" + (err == null ? "" : err.message)));
                break;
            default:
                logD("evaluateTokenState(" + phase + "): no AT, skip");
                break;
        }
    }

    /**
     * Logging only: -1 seconds stands for no access token, and the refresh expiry is reported as
     * false when there is no refresh token.
     */
    private void logColdStartTokenState(long now) {
        boolean hasAT = tokenInfo != null && notBlank(tokenInfo.accessToken);
        boolean atExpiredByClock = hasAT && tokenInfo.isAccessExpired(now);
        long atRemainSec = hasAT ? tokenInfo.accessRemainSeconds(now) : -1;
        boolean hasRT = tokenInfo != null && notBlank(tokenInfo.refreshToken);
        boolean rtExpiredByClock = hasRT ? tokenInfo.isRefreshExpired(now) : false;
        logD("evaluateTokenState(init): check only"
                + ", hasAT=" + hasAT
                + ", accessExpired=" + atExpiredByClock
                + ", accessRemainSeconds=" + atRemainSec
                + ", hasRT=" + hasRT
                + ", refreshExpired=" + rtExpiredByClock
                + ", business loginInit expected");
    }

    // ===============================
    // Auto-refresh scheduler
    // ===============================
    private void scheduleAutoRefreshIfNeeded() {
        // With no access token, any pending timer is removed and nothing is scheduled.
        if (tokenInfo == null || !notBlank(tokenInfo.accessToken)) {
            cancelAutoRefreshTask();
            return;
        }

        long now = clock.now();
        long remain = tokenInfo.accessRemainSeconds(now);
        // At 60 seconds or less, a refresh starts right away, unless a token arrived within the
        // last 30 000 ms; then it waits until that window ends, and at least 1000 ms.
        if (remain <= PRE_REFRESH_SECONDS) {
            // For example, 10 000 ms after an update the delay is 30 000 - 10 000 = 20 000 ms; 29
            // 500 ms after, it is max(1000, 500) = 1000 ms.
            long sinceLastTokenMs = lastTokenUpdateAtMs > 0 ? (now - lastTokenUpdateAtMs) : Long.MAX_VALUE;
            if (lastTokenUpdateAtMs > 0 && sinceLastTokenMs <= TOKEN_UPDATE_REFRESH_GUARD_MS) {
                long guardDelay = Math.max(1000L, TOKEN_UPDATE_REFRESH_GUARD_MS - sinceLastTokenMs);
                cancelAutoRefreshTask();
                nextAutoRefreshAtMs = now + guardDelay;
                autoRefreshRunnable = () -> serial.execute(() -> {
                    logD("guarded refresh trigger");
                    nextAutoRefreshAtMs = 0L;
                    refreshTokenInternal(null);
                });
                main.postDelayed(autoRefreshRunnable, guardDelay);
                logD("defer refresh during guard, delayMs=" + guardDelay + ", remainSec=" + remain);
                return;
            }
            cancelAutoRefreshTask();
            refreshTokenInternal(null);
            return;
        }

        // Fires 60 seconds before expiry; for example, 7200 seconds remaining gives (7200 - 60) *
        // 1000 = 7 140 000 ms.
        long delayMs = (remain - PRE_REFRESH_SECONDS) * 1000L;

        cancelAutoRefreshTask();
        nextAutoRefreshAtMs = clock.now() + delayMs;
        // The timer runs on main and only re-posts to the serial thread, where the refresh joins
        // the auth queue with no callback.
        autoRefreshRunnable = () -> serial.execute(() -> {
            logD("auto refresh trigger");
            nextAutoRefreshAtMs = 0L;
            refreshTokenInternal(null);
        });
        main.postDelayed(autoRefreshRunnable, delayMs);
        logD("auto refresh scheduled in " + delayMs + "ms");
    }

    /**
     * Idempotent: it removes the posted timer when there is one and always resets the next-fire
     * time to 0.
     */
    private void cancelAutoRefreshTask() {
        if (autoRefreshRunnable != null) {
            main.removeCallbacks(autoRefreshRunnable);
            autoRefreshRunnable = null;
        }
        nextAutoRefreshAtMs = 0L;
    }

    /**
     * Returns 0 when no timer is pending; otherwise it is a clock time in milliseconds.
     */
    public long getNextAutoRefreshAtMs() {
        return nextAutoRefreshAtMs;
    }

    // ===============================
    // Debug/inspection snapshots
    // ===============================
    public String getAccessTokenDirect() {
        // Reads the in-memory token on the caller's thread without checking expiry.
        return tokenInfo != null ? tokenInfo.accessToken : null;
    }

    /**
     * Copies the six identity fields into a new object, so callers cannot change the manager's own
     * context through it.
     */
    public UserContext getUserContextSnapshot() {
        if (userContext == null) return null;
        UserContext u = new UserContext();
        u.originalUserId = userContext.originalUserId;
        u.normalizedDeviceId = userContext.normalizedDeviceId;
        u.deviceId = userContext.deviceId;
        u.deviceType = userContext.deviceType;
        u.osType = userContext.osType;
        u.packageName = userContext.packageName;
        return u;
    }

    /**
     * Returns the live config object itself, not a copy; it is null before initialize has run.
     */
    public UserTokenConfig getConfigSnapshot() {
        return config;
    }

    /**
     * Returns the live signer, which is null until initialize has run with a valid config.
     */
    public QQSDKUserAuthSigner getSignerSnapshot() {
        return signer;
    }

    /**
     * Despite the name, these headers are the ones actually sent: a bearer header when a token is
     * given, plus signature headers.
     */
    private Map<String, String> buildPostHeadersForReport(
            String path,
            String body,
            String accessToken
    ) {
        Map<String, String> baseHeaders = notBlank(accessToken)
                ? RequestBuilder.bearerHeaders(accessToken)
                : null;
        return buildSignedHeadersForReport("POST", path, null, body, baseHeaders);
    }

    private Map<String, String> buildGetHeadersForReport(
            String path,
            Map<String, String> query,
            String accessToken
    ) {
        Map<String, String> baseHeaders = notBlank(accessToken)
                ? RequestBuilder.bearerHeaders(accessToken)
                : null;
        return buildSignedHeadersForReport("GET", path, query, null, baseHeaders);
    }

    /**
     * Falls back to an unsigned copy of the base headers when signer or config is missing, or when
     * signing throws, so a request is never blocked by a signing failure.
     */
    private Map<String, String> buildSignedHeadersForReport(
            String method,
            String path,
            Map<String, String> query,
            String body,
            Map<String, String> baseHeaders
    ) {
        try {
            if (signer != null && config != null) {
                return signedHeaders(method, path, query, body, baseHeaders);
            }
        } catch (Throwable ignore) {
        }
        Map<String, String> headers = new HashMap<>();
        if (baseHeaders != null) {
            headers.putAll(baseHeaders);
        }
        return headers;
    }

    /**
     * Builds a four-field summary of an operation body; if building it throws, null is returned.
     */
    private static JSONObject buildOperateRequestParamsForReport(Map<String, Object> body) {
        try {
            JSONObject params = new JSONObject();
            params.put("originalUserId", valueAsString(body, "originalUserId"));
            params.put("packageName", valueAsString(body, "packageName"));
            params.put("normalizedDeviceId", valueAsString(body, "normalizedDeviceId"));
            params.put("operateType", valueAsString(body, "operateType"));
            return params;
        } catch (Throwable ignore) {
            return null;
        }
    }

    /**
     * Returns an empty string for a null body or a missing key, so callers never receive null.
     */
    private static String valueAsString(Map<String, Object> body, String key) {
        if (body == null) return "";
        Object value = body.get(key);
        return value != null ? String.valueOf(value) : "";
    }

    /**
     * Values from the server context win over the request body; a blank device type becomes
     * custom. False comes back for a null context or when persistence fails, and the context is
     * then left unchanged.
     */
    static boolean persistAuthoritativeDeviceIdentity(
            UserContext context,
            Map<String, Object> request
    ) {
        if (context == null) return false;
        String deviceId = notBlank(context.deviceId)
                ? context.deviceId
                : valueAsString(request, "deviceId");
        String deviceType = notBlank(context.deviceType)
                ? context.deviceType
                : valueAsString(request, "deviceType");
        if (!notBlank(deviceType)) deviceType = "custom";
        if (!Util_DeviceInfo.persistUserSystemDeviceIdentity(deviceId, deviceType)) {
            return false;
        }

        // Both values are non-null here because valueAsString never returns null, and they are
        // stored trimmed only after persistence has succeeded.
        context.deviceId = deviceId.trim();
        context.deviceType = deviceType.trim();
        return true;
    }

    private static String safe(String value) {
        return value == null ? "" : value;
    }

    /**
     * Builds a code/message pair, with an empty message in place of null, to stand in for a reply
     * when there was none.
     */
    private static JSONObject responseParamsForError(TokenError error) {
        JSONObject object = new JSONObject();
        try {
            object.put("code", error.code);
            object.put("message", error.message == null ? "" : error.message);
        } catch (Throwable ignore) {
        }
        return object;
    }

    /**
     * Refresh report helper that delegates to the four-field operate summary.
     */
    private static JSONObject buildRefreshRequestParamsForReport(Map<String, Object> body) {
        return buildOperateRequestParamsForReport(body);
    }

    /**
     * Logout report helper that delegates to the same four-field summary.
     */
    private static JSONObject buildLogoutRequestParamsForReport(Map<String, Object> body) {
        return buildOperateRequestParamsForReport(body);
    }

    /**
     * Attempt 1 stamped with the current wall-clock time.
     */
    private static JSONObject buildPostRequestParamsForReport(Map<String, Object> body, Map<String, String> headers) {
        return buildPostRequestParamsForReport(body, headers, 1, System.currentTimeMillis());
    }

    /**
     * Copies the body, then replaces the push token with a has_push_token boolean, so the token
     * value never reaches the report.
     */
    private static JSONObject buildDeviceInfoRequestParamsForReport(Map<String, Object> body, Map<String, String> headers, long clientTimestampMs) {
        Map<String, Object> reportBody = body == null ? new HashMap<>() : new HashMap<>(body);
        Object pushToken = reportBody.remove("pushToken");
        reportBody.put("has_push_token", pushToken != null && notBlank(String.valueOf(pushToken)));
        return buildPostRequestParamsForReport(reportBody, headers, 1, clientTimestampMs);
    }

    private static JSONObject buildPostRequestParamsForReport(
            Map<String, Object> body,
            Map<String, String> headers,
            int attempt,
            long clientTimestampMs
    ) {
        try {
            // Copies every body entry into the report, then appends the signature diagnostics; any
            // failure makes the whole result null.
            JSONObject params = body == null ? new JSONObject() : new JSONObject(body);
            appendSignatureDiagnostics(params, headers, attempt, clientTimestampMs);
            return params;
        } catch (Throwable ignore) {
            return null;
        }
    }

    private static JSONObject buildGetRequestParamsForReport(Map<String, String> query, Map<String, String> headers) {
        return buildGetRequestParamsForReport(query, headers, 1, System.currentTimeMillis());
    }

    /**
     * The query map is nested under a query key, followed by the same signature diagnostics used
     * for POST requests.
     */
    private static JSONObject buildGetRequestParamsForReport(
            Map<String, String> query,
            Map<String, String> headers,
            int attempt,
            long clientTimestampMs
    ) {
        try {
            JSONObject params = new JSONObject();
            params.put("query", query == null ? new JSONObject() : new JSONObject(query));
            appendSignatureDiagnostics(params, headers, attempt, clientTimestampMs);
            return params;
        } catch (Throwable ignore) {
            return null;
        }
    }

    private static void appendSignatureDiagnostics(
            JSONObject params,
            Map<String, String> headers,
            int attempt,
            long clientTimestampMs
    ) {
        // The header name is matched case-insensitively; a missing or non-numeric X-Timestamp is
        // reported as 0, and attempt is clamped to at least 1.
        String signedTimestamp = headerValue(headers, "X-Timestamp");
        long signTimestamp = 0L;
        if (notBlank(signedTimestamp)) {
            try {
                signTimestamp = Long.parseLong(signedTimestamp);
            } catch (NumberFormatException ignore) {
                signTimestamp = 0L;
            }
        }

        try {
            params.put("sign_timestamp", signTimestamp);
            params.put("client_timestamp", clientTimestampMs);
            params.put("request_attempt", Math.max(1, attempt));
        } catch (Throwable ignore) {
        }
    }

    /**
     * Linear, case-insensitive scan; null or empty headers return null.
     */
    private static String headerValue(Map<String, String> headers, String name) {
        if (headers == null || headers.isEmpty()) return null;
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            if (name.equalsIgnoreCase(entry.getKey())) return entry.getValue();
        }
        return null;
    }

    /**
     * Fixed refresh_token operate body, with empty strings for missing context or config values.
     */
    private Map<String, Object> buildRefreshRequestBodyForReport() {
        Map<String, Object> body = new HashMap<>();
        body.put("originalUserId", userContext != null ? safe(userContext.originalUserId) : "");
        body.put("packageName", config != null ? safe(config.packageName) : "");
        body.put("normalizedDeviceId", userContext != null ? safe(userContext.normalizedDeviceId) : "");
        body.put("operateType", "refresh_token");
        return body;
    }

    /**
     * Uses the real builder when a config exists and the builder succeeds; otherwise it builds a
     * minimal body with clientIdVersion v2 and the ext objects as strings.
     */
    private Map<String, Object> buildLoginInitBodyForReport(
            JSONObject userExt,
            JSONObject ext
    ) {
        try {
            if (config != null) {
                return RequestBuilder.loginInitBody(
                        config,
                        userContext,
                        getOriginalUserId(),
                        userExt,
                        ext
                );
            }
        } catch (Throwable ignore) {
        }

        Map<String, Object> body = new HashMap<>();
        if (notBlank(getOriginalUserId())) {
            body.put("originalUserId", getOriginalUserId());
        }
        body.put("clientIdVersion", "v2");
        if (userExt != null) {
            body.put("userExt", userExt.toString());
        }
        if (ext != null) {
            body.put("ext", ext.toString());
        }
        return body;
    }

    /**
     * Uses the real logout builder when a config exists; otherwise a minimal body with an empty
     * packageName.
     */
    private Map<String, Object> buildLogoutBodyForReport() {
        if (config != null) {
            return RequestBuilder.logoutBody(config, userContext);
        }

        Map<String, Object> body = new HashMap<>();
        body.put("originalUserId", safe(userContext != null ? userContext.originalUserId : getOriginalUserId()));
        body.put("packageName", "");
        body.put("normalizedDeviceId", userContext != null ? safe(userContext.normalizedDeviceId) : "");
        body.put("operateType", "logout");
        return body;
    }

    /**
     * When the live context has a blank id, the given id is written into that same object, not
     * into a copy, before the real builder is used.
     */
    private Map<String, Object> buildUserTagBodyForReport(String originalUserId) {
        if (config != null) {
            UserContext context = userContext != null ? userContext : new UserContext();
            if (!notBlank(context.originalUserId)) {
                context.originalUserId = originalUserId;
            }
            return RequestBuilder.userTagQueryBody(config, context);
        }

        Map<String, Object> body = new HashMap<>();
        body.put("packageName", "");
        body.put("originalUserId", safe(originalUserId));
        return body;
    }

    /**
     * Uses the real bind builder when a config exists; otherwise it builds the body by hand,
     * adding credential, authExt, ext and isInit only when present.
     */
    private Map<String, Object> buildThirdBindBodyForReport(
            String authType,
            String identifier,
            String credential,
            JSONObject authExt,
            JSONObject ext,
            String isInit
    ) {
        if (config != null) {
            return RequestBuilder.thirdBindBody(
                    config,
                    userContext,
                    authType,
                    identifier,
                    credential,
                    authExt,
                    ext,
                    isInit
            );
        }

        Map<String, Object> body = new HashMap<>();
        body.put("authType", authType);
        body.put("identifier", identifier);
        if (notBlank(credential)) {
            body.put("credential", credential);
        }
        if (authExt != null) {
            body.put("authExt", authExt.toString());
        }
        if (ext != null) {
            body.put("ext", ext.toString());
        }
        if (notBlank(isInit)) {
            body.put("isInit", isInit);
        }
        body.put("originalUserId", safe(userContext != null ? userContext.originalUserId : getOriginalUserId()));
        body.put("normalizedDeviceId", userContext != null ? safe(userContext.normalizedDeviceId) : "");
        body.put("packageName", "");
        body.put("operateType", "bind");
        return body;
    }

    /**
     * Same fallback shape as the bind body, with operateType set to unbind.
     */
    private Map<String, Object> buildThirdUnbindBodyForReport(String authType, String identifier, JSONObject ext) {
        if (config != null) {
            return RequestBuilder.thirdUnbindBody(config, userContext, authType, identifier, ext);
        }

        Map<String, Object> body = new HashMap<>();
        body.put("authType", authType);
        body.put("identifier", identifier);
        if (ext != null) {
            body.put("ext", ext.toString());
        }
        body.put("originalUserId", safe(userContext != null ? userContext.originalUserId : getOriginalUserId()));
        body.put("normalizedDeviceId", userContext != null ? safe(userContext.normalizedDeviceId) : "");
        body.put("packageName", "");
        body.put("operateType", "unbind");
        return body;
    }

    /**
     * Returns null rather than an empty object when neither userExt nor ext is given.
     */
    private static JSONObject buildLoginInitRequestParams(JSONObject userExt, JSONObject ext) {
        try {
            JSONObject params = new JSONObject();
            if (userExt != null) {
                params.put("userExt", userExt);
            }
            if (ext != null) {
                params.put("extParameters", ext);
            }
            return params.length() == 0 ? null : params;
        } catch (Throwable ignore) {
            return null;
        }
    }

    /**
     * authExt, ext and isInit are added only when present; a failure to build the object yields
     * null.
     */
    private static JSONObject buildThirdBindRequestParams(String authType, String identifier, JSONObject authExt, JSONObject ext, String isInit) {
        try {
            JSONObject params = new JSONObject();
            params.put("authType", authType);
            params.put("identifier", identifier);
            if (authExt != null) params.put("authExt", authExt);
            if (ext != null) params.put("ext", ext);
            if (notBlank(isInit)) params.put("isInit", isInit);
            return params;
        } catch (Throwable ignore) {
            return null;
        }
    }

    /**
     * ext is added only when present; a failure to build the object yields null.
     */
    private static JSONObject buildThirdUnbindRequestParams(String authType, String identifier, JSONObject ext) {
        try {
            JSONObject params = new JSONObject();
            params.put("authType", authType);
            params.put("identifier", identifier);
            if (ext != null) params.put("ext", ext);
            return params;
        } catch (Throwable ignore) {
            return null;
        }
    }

    /**
     * Serializes the map to JSON; if that throws, {} is used, and the same string is then signed
     * and logged.
     */
    private static String toJson(Map<String, Object> map) {
        try {
            return new JSONObject(map).toString();
        } catch (Throwable t) {
            return "{}";
        }
    }

    // ===============================
    // Main-thread callback adapters
    // ===============================
    private void postToken(UserAuthCallbacks.TokenCallback cb, boolean ok, String at, String uid, TokenError err) {
        // Callback adapters: each one logs on the serial thread, then delivers the result on the
        // main thread; this one masks the token in the log.
        logD("UserAuthCallback Token => success=" + ok
                + ", at=" + maskToken(at)
                + ", uid=" + uid
                + ", err=" + errText(err));
        main.post(() -> cb.onResult(ok, at, uid, err));
    }

    private void postBase(UserAuthCallbacks.BaseCallback cb, boolean ok, TokenError err) {
        logD("UserAuthCallback Base => success=" + ok
                + ", err=" + errText(err));
        main.post(() -> cb.onResult(ok, err));
    }

    private void postThirdAuths(UserAuthCallbacks.ThirdAuthsCallback cb, boolean ok, String body, TokenError err) {
        logD("UserAuthCallback ThirdAuths => success=" + ok
                + ", body=" + body
                + ", err=" + errText(err));
        main.post(() -> cb.onResult(ok, body, err));
    }

    private void postDeviceUsers(UserAuthCallbacks.DeviceInitUsersCallback cb, boolean ok, String body, TokenError err) {
        logD("UserAuthCallback DeviceUsers => success=" + ok
                + ", body=" + body
                + ", err=" + errText(err));
        main.post(() -> cb.onResult(ok, body, err));
    }

    private void postUserTags(UserAuthCallbacks.UserTagsCallback cb, boolean ok, Object records, TokenError err) {
        logD("UserAuthCallback UserTags => success=" + ok
                + ", records=" + records
                + ", err=" + errText(err));
        main.post(() -> cb.onResult(ok, records, err));
    }

    /**
     * Whitespace-only strings count as blank, so an all-space token or id is treated as missing.
     */
    private static boolean notBlank(String s) { return s != null && !s.trim().isEmpty(); }

    /**
     * All messages share the UserAuth tag.
     */
    private static void logD(String msg) {
        Util_Loggers.LogD("UserAuth", msg);
    }

    /**
     * Tokens of 20 characters or fewer are logged whole; a 25-character token shows its first 10
     * and last 10 characters around an ellipsis.
     */
    private static String maskToken(String token) {
        if (token == null) return "null";
        if (token.length() <= 20) return token;
        return token.substring(0, 10) + "..." + token.substring(token.length() - 10);
    }

    /**
     * Formats an error as {code,message} for logs, or null when there is no error.
     */
    private static String errText(TokenError e) {
        if (e == null) return "null";
        return "{" + e.code + "," + e.message + "}";
    }
}
