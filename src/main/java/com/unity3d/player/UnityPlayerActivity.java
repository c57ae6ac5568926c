/*
 * Hosts the Unity player in an Android activity and forwards lifecycle, focus, key, touch, memory
 * and configuration events to it. It also exposes public methods for sign-in, sharing, saving
 * media to the gallery, opening store, review, settings and Facebook pages, deep links and
 * analytics. onCreate must set the launch source, the first-launch flag and SDK setup before it
 * builds the UnityPlayer and sets it as the content view. Every later callback dereferences
 * mUnityPlayer without a null check. Deep-link data is captured in onCreate and onNewIntent and
 * handed out once through getWebLinkData. Ad revenue arrives through onAdLtvData, which logs it to
 * Firebase and accumulates it in preferences.
 */
package com.unity3d.player;

import android.Manifest;
import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import com.dream.house.design.makeover.match.signIn.SignInConstant;
import com.dream.house.design.makeover.match.signIn.SignInType;
import com.dream.house.design.makeover.match.signIn.SignInUtil;
import com.dream.house.design.makeover.match.utility.AdChannelUtil;
import com.facebook.FacebookSdk;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.qq.control.Interface.AdImpressionListener;
import com.qq.control.Interface.InitAdsResult;
import com.qq.control.QQSDKAds;
import com.qq.control.QQSDKInit;
import com.qq.control.QQSDKUserAuth;
import com.qq.control.adsmanager.AdsManager;
import com.qq.tools.ToolsUtil;
import com.qq.tools.documentfile.SingleMediaScanner;
import com.qq.tools.documentfile.Util_File;
import com.qq.tools.savedata.Util_CommPrefers;
import com.tapque.PlayerPrefsMgr;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements AdImpressionListener so the AdsManager registration in onCreate routes ad revenue
 * reports into onAdLtvData.
 */
public class UnityPlayerActivity extends Activity implements IUnityPlayerLifecycleEvents, AdImpressionListener {
    /**
     * Created in onCreate; every lifecycle and input override below uses it unguarded, so none of
     * them may run before onCreate has set it.
     */
    protected UnityPlayer mUnityPlayer;

    private ViewGroup mUnityRoot;


    /**
     * Centered spinner over the player; startPay shows it, and onResume is the only place that
     * hides it again.
     */
    private ProgressBar mPurchasePb;

    /**
     * URI of the last deep link whose host is "home"; getWebLinkData returns it once and then
     * clears it.
     */
    private String mWebLinkData;


    /**
     * Bound to the main looper, so visibility changes posted here run on the UI thread whatever
     * thread the caller is on; onDestroy drops any that are still pending.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Static, so it is shared by every instance for the life of the process; maps a source path to
     * insert2Album's result so saveToAlbum inserts each path into the media store at most once.
     */
    public static java.util.HashMap<String, String> mSharePath = new java.util.HashMap<>();

    /**
     * Stored state "UNITY_isFirstLaunch" walks 1 → -1 → 0, and this field is 1 only on the run
     * that still sees 1 while the "IS_ABTEST_NEWUEER" flag is true.
     */
    private int isFirstLaunch = 0;
    /**
     * Launch source code passed to QQSDKInit.setReasonFlag: 1 by default, 6 for a widget launch, 5
     * for a launcher-icon launch.
     */
    private int source = 1;
    /**
     * Request code for commLogin; onActivityResult ignores results carrying any other code.
     */
    private int RC_SIGN_IN = 999;
    private long exitTime = 0L;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before any content is added, because Android rejects window features requested
        // after setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // 处理启动来源和command line arguments
        handleLaunchSource(getIntent());
        // The default hook returns the extra unchanged; the result is written back before the
        // UnityPlayer is constructed so it carries any subclass adjustment.
        String cmdLine = this.updateUnityCommandLineArguments(getIntent().getStringExtra("unity"));
        getIntent().putExtra("unity", cmdLine);
        // Registered before any ads are set up, so impression revenue reaches onAdLtvData from the
        // start.
        AdsManager.instance().setAdImpressionListener(this);

        QQSDKInit.instance().initAnalytics();

        // Example with a fresh install and the A/B flag still true: the first run gets
        // isFirstLaunch=1 and stores -1, the second run gets 0 and stores 0, and later runs stay
        // 0. If the flag is already false on the first run, the state goes straight to 0.
        int isFirst = Util_CommPrefers.getInt("UNITY_isFirstLaunch",1);
        isFirstLaunch = isFirst;
        if(isFirst == 1){
            //abtest 未返回 1;已返回 0
            if (!Util_CommPrefers.getBoolean("IS_ABTEST_NEWUEER", true)) {
                isFirstLaunch = 0;
                Util_CommPrefers.putInt("UNITY_isFirstLaunch",0);
            } else {
                Util_CommPrefers.putInt("UNITY_isFirstLaunch",-1);
            }
        }else if (isFirst == -1){
            isFirstLaunch = 0;
            Util_CommPrefers.putInt("UNITY_isFirstLaunch",0);
        }

        // This channel string is only logged; nothing else reads it.
        String preinstallChannel = "GooglePlay";
        Log.e("==preinstallChannel", preinstallChannel);
        // Sends the source computed by handleLaunchSource; a source changed later in onNewIntent
        // is stored in the field but not sent again.
        QQSDKInit.instance().setReasonFlag(source);

        QQSDKInit.instance().initAttribution(this);
        // All three ad formats are registered with the load flag false here; only rewarded is set
        // again with true below, and only when pref_isInitAds is set.
        QQSDKAds.instance().initRewardWithLoad(false);
        QQSDKAds.instance().initInterWithLoad(false);
        QQSDKAds.instance().initSplashWithLoad(false);
        // The activity is passed as the lifecycle listener, so onUnityPlayerUnloaded and
        // onUnityPlayerQuitted are invoked on this class.
        mUnityPlayer = new UnityPlayer(this, this);
        setContentView(mUnityPlayer);
        mUnityPlayer.requestFocus();
        mPurchasePb = new ProgressBar(this);
        mPurchasePb.setVisibility(View.GONE);
        // Added with addContentView so the spinner sits over the player instead of replacing it.
        addContentView(mPurchasePb, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        QQSDKInit.instance().startAttribution(this);

		// Reads the launching intent; later intents are handled by onNewIntent.
		disposeDeepLink();

        //初始化广告sdk
        if (PlayerPrefsMgr.GetBool(this, "pref_isInitAds")) {
            QQSDKAds.instance().initRewardWithLoad(true);
            Log.d("ndw", "初始化广告sdk 原生层初始化广告sdk ");
            QQSDKInit.instance().initAds(UnityPlayerActivity.this, new InitAdsResult() {
                @Override
                public void initAdResult(boolean isSuccess) {
                    // Logs the same text whether isSuccess is true or false.
                    Log.d("ndw", "初始化广告sdk 广告初始化成功....");
                }
            });
        } else {
            Log.d("ndw", "初始化广告sdk 首次不需要原生初始化");
        }
        // UnityLogOutLevel is Log.DEBUG (3) unless changed elsewhere in this class.
        QQSDKInit.instance().setUnityLogLevel(UnityLogOutLevel);
    }

    /**
     * Returns the boolean meta-data for key, or false when that key is absent; it returns true
     * when the metaData bundle is null or the lookup throws.
     */
    private boolean readValueFromManifestForBool(Context context, String key) {

        final PackageManager packageManager = context.getPackageManager();
        ApplicationInfo applicationInfo;
        try {
            applicationInfo = packageManager.getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle value = applicationInfo.metaData;
            if (value != null)
                return value.getBoolean(key, false);
        } catch (Exception e) {
            return true;
        }
        return true;
    }
    /**
     * Turns on Facebook SDK auto-init and then initializes it fully at once.
     */
    public void initFacebook(){
        FacebookSdk.setAutoInitEnabled(true);
        FacebookSdk.fullyInitialize();
    }
    /**
     * Only persists the flag; ads are not initialized now but by onCreate on the next launch.
     */
    public void SetIsInitAds() {
        Log.d("ndw", "初始化广告sdk SetIsInitAds: 原生收到unity 通知");
        PlayerPrefsMgr.SetBool(this, "pref_isInitAds", true);
    }

    /**
     * Returns 0 when the package lookup fails.
     */
    public int getVersionCode(Context ctx) {
        int versionCode = 0;
        try {
            PackageManager pm = ctx.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(ctx.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        Log.e("==versioncode", String.valueOf(versionCode));
        return versionCode;
    }


    private boolean currentType = false;
    public void SetCurrentType(boolean cType) {
        this.currentType = cType;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // 处理新Intent的启动来源
        handleLaunchSource(intent);
        setIntent(intent);

        logE("CJY==deepLink", "onNewIntent");
        disposeDeepLink();
    }

    @Override
    protected void onDestroy() {
        // Pending posts are removed so a spinner visibility change cannot run after the activity
        // is gone.
        mUnityPlayer.destroy();
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    // Notify Unity of the focus change.
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        mUnityPlayer.windowFocusChanged(hasFocus);
    }

    // For some reason the multiple keyevent type is not supported by the ndk.
    // Force event injection by overriding dispatchKeyEvent().
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_MULTIPLE) {
            return mUnityPlayer.injectEvent(event);
        }
        return super.dispatchKeyEvent(event);
    }

    // Pass any events not handled by (unfocused) views straight to UnityPlayer
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return mUnityPlayer.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return mUnityPlayer.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mUnityPlayer.onTouchEvent(event);
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        return mUnityPlayer.onGenericMotionEvent(event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // onPause and onStop both pause the player, and onStart and onResume both resume it, so
        // each side of the lifecycle pairs up however far the activity moves.
        mUnityPlayer.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Hides a spinner left visible by startPay whenever the activity comes back to the
        // foreground.
        if (mPurchasePb != null && mPurchasePb.getVisibility() == View.VISIBLE) {
            mHandler.post(() -> mPurchasePb.setVisibility(View.GONE));
        }
        mUnityPlayer.resume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        mUnityPlayer.resume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mUnityPlayer.pause();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mUnityPlayer.lowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Only the running-critical trim level is forwarded; every other level is ignored here.
        if (level == TRIM_MEMORY_RUNNING_CRITICAL) {
            mUnityPlayer.lowMemory();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mUnityPlayer.configurationChanged(newConfig);
    }

    /**
     * Override hook; onCreate stores its return value back into the intent's "unity" extra.
     */
    protected String updateUnityCommandLineArguments(String unityCommandLineArguments) {
        return unityCommandLineArguments;
    }

    @Override
    public void onUnityPlayerUnloaded() {
        // Moves the whole task to the back instead of finishing, so the activity itself stays
        // alive.
        moveTaskToBack(true);
    }

    @Override
    public void onUnityPlayerQuitted() {
    }

    public void qqLogin() {

    }

    public void WechatLogin() {
    }

    /**
     * Static level passed to the SDK in onCreate and returned by DebugOrRelease outside debug
     * mode.
     */
    private static int UnityLogOutLevel = Log.DEBUG;
    /**
     * Empty body, so every logE call in this class produces no output; the direct Log.e and Log.d
     * calls still log.
     */
    public void logE(String str1, Object str2) {
    }

    /**
     * Starts ActivitySignIn for the platform in the game's JSON ({"pt":"google"} or
     * {"pt":"facebook"}); its result comes back in onActivityResult.
     */
    public void commLogin(String jsonStr) {
        // Malformed JSON leaves pt as "", and optString also yields "" for a missing key.
        String pt = "";
        try {
            pt = new JSONObject(jsonStr).optString("pt");
        } catch (JSONException e) {
        }
        SignInType type = SignInType.NULL;
        // A later matching constant overwrites an earlier one; with no match, SignInType.NULL is
        // still passed to SignInUtil.logIn.
        for (SignInType signInType : SignInType.values()) {
            if (signInType.getSingInType().equals(pt)) {
                type = signInType;
            }
        }
        SignInUtil.logIn(RC_SIGN_IN, type, this);
    }

    /**
     * ActivitySignIn answers with the request code as result code; its extras go to Unity as
     * onSignInCallback, in the form of QQSDKUserAuth's callbacks.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode itself is not checked; the result code sent to Unity comes from the extra and
        // defaults to SignInConstant.ERROR when absent.
        if (requestCode != RC_SIGN_IN || data == null) {
            return;
        }
        try {
            JSONObject result = new JSONObject();
            result.put(SignInConstant.KEY_RESULT_CODE, data.getIntExtra(SignInConstant.KEY_RESULT_CODE, SignInConstant.ERROR));
            result.put(SignInConstant.KEY_RESULT_MSG, data.getStringExtra(SignInConstant.KEY_RESULT_MSG));
            result.put(SignInConstant.KEY_RESULT_JSON, data.getStringExtra(SignInConstant.KEY_RESULT_JSON));
            // If building the JSON throws, no callback reaches Unity.
            QQSDKUserAuth.sendCallback("onSignInCallback", result.toString());
        } catch (JSONException e) {
        }
    }

    public int checkQQInstall() {
        return 0;
    }

    public int checkWXInstall() {
        return 0;
    }

    public int CheckPayInstall(String type, String appId) {
        return 0;
    }


	public void startWeb(String url, String title){

    }

    public void SendEmail(String emailAddress, String emailSubject, String emailBody){
        try {
            // Subject and body are Uri.encode'd so spaces, "&" and "?" cannot break the query,
            // e.g. "Hi & bye" becomes "Hi%20%26%20bye"; the address is inserted as given.
            String uri = "mailto:" + emailAddress +
                    "?subject=" + Uri.encode(emailSubject) +
                    "&body=" + Uri.encode(emailBody);

            // ACTION_SENDTO with a mailto URI limits the chooser to apps that handle email.
            Intent intent = new Intent(Intent.ACTION_SENDTO);
            intent.setData(Uri.parse(uri));
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{emailAddress});

            startActivity(Intent.createChooser(intent, "Select email application"));
        }catch (ActivityNotFoundException ex){

        }

    }

    public void startShop(String url) {
        AdChannelUtil.openShop(this, url);

    }

    public String checkStore(String url){
        return AdChannelUtil.checkStore(this, url);
    }
    public void startStoreReview(){
        //评分跳转
        AdChannelUtil.checkStoreReview(this);
    }
    /**
     * Any missing JSON key throws JSONException, which the catch below swallows, so nothing is
     * shared.
     */
    public void startShare(String params) {
        logE("CJY==share", params);

        try {
            JSONObject jo = new JSONObject(params);
            // app, desc and content are read only so that a missing field aborts the share
            jo.getString("app");
            String type = jo.getString("type");
            String path = jo.getString("path").replace("file://", "");
            String title = jo.getString("title");
            jo.getString("desc");
            jo.getString("content");
            Intent intent = new Intent(Intent.ACTION_SEND);
            if (type.equals("image")) {
                intent.setType("image/*");
            } else {
                intent.setType("video/*");
            }
            intent.putExtra(Intent.EXTRA_SUBJECT, title);
            File shareFile = new File(path);
            // The authority is the package name plus ".fileProvider"; a file outside the
            // provider's configured paths makes getUriForFile throw, which the catch below also
            // swallows.
            Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileProvider", shareFile);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            Intent chooserIntent = Intent.createChooser(intent, title);
            chooserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(chooserIntent);
        } catch (Exception e) {

        }
    }

    public void joinQQGroup(String params) {
        logE("CJY==joinQQ", params);
    }

    /**
     * Acts only on ACTION_VIEW intents with data, and stores only URIs whose host is "home" in any
     * case; other links leave any earlier stored value in place.
     */
    public void disposeDeepLink() {
        Intent intent = getIntent();
        String action = intent.getAction();
        Uri uri = intent.getData();
        if (Intent.ACTION_VIEW.equalsIgnoreCase(action) && uri != null) {

			logE("CJY==deepLink==uri", uri.toString());

			if("home".equalsIgnoreCase(uri.getHost())) {
				mWebLinkData = uri.toString();
			}
        }

    }

    /**
     * Read-once: a second call returns "" until another "home" deep link arrives; a null value
     * also yields "".
     */
    public String getWebLinkData() {
		if(TextUtils.isEmpty(mWebLinkData)) {
			return "";
		}
		String tmpData = mWebLinkData;
		mWebLinkData = "";
		return tmpData;
    }
    public void startAppShop() {
        String packageName = getPackageName();
        // Builds a market URI for this app and restricts the intent to the package
        // com.android.vending; when no such app is present, startActivity throws and the catch
        // only calls logE.
        Uri uri = Uri.parse("market://details?id=" + packageName);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setPackage("com.android.vending");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(intent);
        } catch (Exception e) {
            logE("startAppShop", "Failed to open Play Store: " + e.getMessage());
        }
    }
    public void startAppReview(){
        // The review flow is two-step: requestReviewFlow must succeed and supply its ReviewInfo
        // before launchReviewFlow can be called.
        ReviewManager manager = ReviewManagerFactory.create(this);
        Task<ReviewInfo> request = manager.requestReviewFlow();
        request.addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                // We can get the ReviewInfo object
                ReviewInfo reviewInfo = task.getResult();
                Task<Void> flow = manager.launchReviewFlow(this, reviewInfo);
                flow.addOnCompleteListener(fCall -> {
                    // The flow has finished. The API does not indicate whether the user
                    // reviewed or not, or even whether the review dialog was shown. Thus, no
                    // matter the result, we continue our app flow.
                    logE("CJY==ltt startAppReview", "OK");
                });
            } else {
                // There was some problem, continue regardless of the result.
                logE("CJY==ltt startAppReview", "Error");
            }
        });

    }
    /**
     * The parameters only reach logE; the one visible effect is the spinner, posted to the main
     * thread and hidden again by onResume.
     */
    public void startPay(String params1, String params2) {
        try {
            logE("Unity", "startPay==" + params1 + " " + params2);
            mHandler.post(() -> mPurchasePb.setVisibility(View.VISIBLE));
        } catch (Exception e) {
        }
    }
    //兼容10.0版本  刷新媒体库
    public void saveToAlbum(String gameObject, String methodName, Context context, String path, int type) {
        // On Android 10 (API 29) and above, insert2Album chooses image or video from the file
        // extension, so type is ignored there; Unity gets "0" whether the insert yielded a content
        // URI or fell back to the path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (!mSharePath.containsKey(path)) {
                String insertPath = insert2Album(context, path);
                mSharePath.put(path, insertPath);
            }
            UnityPlayer.UnitySendMessage(gameObject, methodName, "0");
        } else {
            // Below API 29 it delegates to saveToAlbumV2, which uses type and may report "2" on a
            // failed copy.
            saveToAlbumV2(gameObject, methodName, context, path, type);
        }    }


    /**
     * Only a name ending in "mp4" (case-sensitive) is stored as video; everything else goes in as
     * a PNG image. Returns the new content URI, or filePath when the insert yields null or throws.
     * A failed copy removes the entry and returns filePath.
     */
    public static String insert2Album(Context context, String filePath) {
        Uri uri = null;
        try {
            boolean isVideo = filePath.endsWith("mp4");
            String mimeType = isVideo ? "video/mp4" : "image/png";
            String dir = isVideo ? Environment.DIRECTORY_MOVIES : Environment.DIRECTORY_PICTURES;
            Uri external = isVideo ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            ContentValues values = new ContentValues();
            // The display name is the full filePath exactly as passed.
            values.put(MediaStore.Images.Media.DISPLAY_NAME, filePath);
            values.put(MediaStore.Images.Media.MIME_TYPE, mimeType);
            // From API 29 the entry goes under Movies or Pictures through RELATIVE_PATH; before
            // that the absolute path is set through DATA. The Images.Media column names are the
            // shared MediaColumns names, so they also fit the video table.
            if (Build.VERSION.SDK_INT >= 29) {
                 values.put(MediaStore.Images.Media.RELATIVE_PATH, dir);
            } else {
                values.put(MediaStore.Images.Media.DATA, filePath);
            }
            ContentResolver resolver = context.getContentResolver();
            uri = resolver.insert(external, values);
            if (uri == null) {
                return filePath;
            }
            // Copies the source into the new entry in 2048-byte chunks until read returns -1.
            try (InputStream is = new FileInputStream(new File(filePath)); FileOutputStream os = (FileOutputStream) resolver.openOutputStream(uri)) {
                byte[] buffer = new byte[2048];
                int size = 0;
                while ((size = is.read(buffer)) != -1) {
                    os.write(buffer, 0, size);
                }
            } catch (Exception e) {
                // the inserted entry is removed when copying fails
                resolver.delete(uri, null, null);
                return filePath;
            }
        } catch (Exception e) {
            return filePath;
        }
        // Reached only after a successful copy, so uri is non-null here.
        return uri.toString();
    }
    private static void sendUnityMessage(String gameObject, String methodName, String params) {
        // An empty object or method name sends nothing; a null name throws NullPointerException
        // here, before the try.
        if (gameObject.length() == 0 || methodName.length() == 0) return;
        try {
            // Looks up UnitySendMessage by reflection, so a missing class or method, or an
            // invocation failure, is swallowed and no message is sent.
            final Class<?> playerClass = Class.forName("com.unity3d.player.UnityPlayer");
            Method methodSend = playerClass.getMethod("UnitySendMessage", String.class, String.class, String.class);
            methodSend.invoke(null, gameObject, methodName, params);
        } catch (Exception e) {

        }
    }

    /**
     * Returns 0 on success and -1 on any exception; dst is created or overwritten, and a failed
     * copy can leave it partly written.
     */
    private static int copyFile(File src, File dst) {
        try (InputStream in = new FileInputStream(src);
             OutputStream out = new FileOutputStream(dst)) {

            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
        } catch (Exception e) {
            return -1;
        }
        return 0;
    }
    public static void saveToAlbumV2(String gameObject, String methodName, Context context, String path, int type) {
        // Greater than P means API 29 and up, the same threshold as saveToAlbum's Q check, so when
        // called from there only the else branch runs.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            if (ToolsUtil.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // On this branch only type 0 (image) and type 1 (video) save and report "0"; any
                // other type sends nothing.
                if (type == 0) {
                    Util_File.saveImage(context, new File(path));
                    sendUnityMessage(gameObject, methodName, "0");
                } else if (type == 1) {
                    Util_File.saveVideo(context, new File(path));
                    sendUnityMessage(gameObject, methodName, "0");
                }
            } else {
                ToolsUtil.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        } else {
            if (ToolsUtil.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // The copy goes to the root of external storage under the path's last segment,
                // e.g. "/data/x/shot.png" becomes "<external>/shot.png".
                File saveFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + Uri.parse(path).getLastPathSegment());
                File originFile = new File(path);
                ArrayList<String> paths = new ArrayList<>();
                ArrayList<String> mimeTypes = new ArrayList<>();
                //判断是否复制到指定文件夹
                if (copyFile(originFile, saveFile) == 0) {
                    paths.add(saveFile.getAbsolutePath());
                    // Type 0 is scanned as image/png and every other type as video/mp4.
                    if (type == 0) {
                        mimeTypes.add("image/png");
                    } else {
                        mimeTypes.add("video/mp4");
                    }
                    SingleMediaScanner mediaScanner = new SingleMediaScanner(context, paths, mimeTypes);
                    mediaScanner.scanFile();
                    sendUnityMessage(gameObject, methodName, "0");
                } else {
                    sendUnityMessage(gameObject, methodName, "2");
                }
            } else {
                ToolsUtil.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        }
    }
    public void jump2FaceBookAppUrl(String url) {
        String uri;
        // This one fixed page URL is always opened as given.
        if("https://www.facebook.com/ExamplePage".equals(url)) {
            uri = url;
        } else {
            try {
                ApplicationInfo ai = getPackageManager().getApplicationInfo("com.facebook.katana", 0);
                if (ai.enabled) {
                    uri = "fb://facewebmodal/f?href=" + url;
                } else {
                    uri = url;
                }
            } catch (Exception e) {
                logE("CJY==", e.getMessage());
                uri = url;
            }
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(uri));
        // Not wrapped in a try, so an intent that no app can handle raises
        // ActivityNotFoundException to the caller.
        startActivity(intent);

    }
    public void startSettingPage() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        // Finishing after opening the app-details settings page tears down the player through
        // onDestroy.
        this.finish();
    }

    public String getCountry(){
        Log.e("===", "getCountry: " + Locale.getDefault().getCountry());
        // Returns "" for a default locale that has a language but no country.
        return Locale.getDefault().getCountry();
    }

    /**
     * Logs the event with no parameters; any exception is caught and written to the log with the
     * event name.
     */
    public void logFirebaseEvent(String name){

        try{
            FirebaseAnalytics firebaseAnalytics = getFirebaseAnalytics();
            firebaseAnalytics.logEvent(name, null);
            Log.e("ads", "logFirebaseEvent name = " + name);
        }catch (Exception e){
            Log.e("ads", "logFirebaseEvent name = " + name + e.getMessage());
        }

    }

    private FirebaseAnalytics mFirebaseAnalytics; // Declare FirebaseAnalytics instance
    /**
     * Created lazily on first use and cached for all later calls.
     */
    private FirebaseAnalytics getFirebaseAnalytics() {
        if (mFirebaseAnalytics == null) {
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        }
        return mFirebaseAnalytics;
    }
    //调试模式返回0，否则返回Unity日志等级
    public int DebugOrRelease() {
        // The DEBUG_MODEL value comes from the manifest through ToolsUtil; outside debug mode this
        // returns Log.DEBUG (3).
        return ToolsUtil.readValueFromManifestForDebugModel("DEBUG_MODEL") ? 0 : UnityLogOutLevel;
    }

    /**
     * The prefix tells which source was used: "IM_" plus the IMEI, else "AI_" plus the Android ID,
     * else an empty string.
     */
    public String getIMEIorDeviceID(){
        String did = ToolsUtil.getIMEI();
        if(!TextUtils.isEmpty(did)){
            return "IM_" + did;
        }else{
            did = ToolsUtil.getAndroidId();
            if(!TextUtils.isEmpty(did)){
                return "AI_" + did;
            }else{
                did = "";
            }
        }
        return did;
    }
    @Override
    public void onAdLtvData(@NonNull String ltvJsonData) {

        try {
            JSONObject revenueJO = new JSONObject(ltvJsonData);

            String adPlatform = "topon";
            String networkName = revenueJO.getString("networkName");
            String adtype = revenueJO.getString("adtype");
            String instanceID = revenueJO.getString("instanceID");
            String ecpm = revenueJO.getString("ecpm");
            Bundle params = new Bundle();
            // eCPM is revenue per thousand impressions, so this impression's value is ecpm/1000,
            // e.g. "2.5" gives 0.0025 USD; a non-numeric value throws NumberFormatException out of
            // this method.
            float revenue = (float) (Double.parseDouble(ecpm) / 1000);

            params.putString("ad_platform", adPlatform);
            params.putString("ad_source",networkName);
            params.putString("ad_format",adtype);
            params.putString("ad_unit_name",instanceID);
            params.putDouble("value",revenue);
            params.putString("currency","USD");

            FirebaseAnalytics firebaseAnalytics = getFirebaseAnalytics();
            firebaseAnalytics.logEvent("Ad_Impression_Revenue",params);

            // revenue is accumulated until it reaches 0.01 USD, then reported and reset
            String TROASCACHESTR = "TaichiTroasCache";
            // Example: a stored 0.008 plus 0.0025 gives 0.0105 ≥ 0.01, so Total_Ads_Revenue_001 is
            // logged with 0.0105 and the cache resets to 0; a stored 0.005 instead gives 0.0075,
            // which is stored and not yet reported.
            float tempCache = revenue + (float) Util_CommPrefers.getParam(this,TROASCACHESTR,0f);
            if (tempCache>=0.01d){

                params = new Bundle();

                params.putDouble("value",tempCache);
                params.putString("currency","USD");

                firebaseAnalytics.logEvent("Total_Ads_Revenue_001",params);
                Util_CommPrefers.setParam(this,TROASCACHESTR,0f);
            }else{
                Util_CommPrefers.setParam(this,TROASCACHESTR,tempCache);
            }

        } catch (JSONException e) {
            // A missing field is rethrown unchecked, so it propagates to whoever delivered the
            // impression.
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns -1 when the key is absent or the read throws.
     */
    public int GetOcInt(String str){
        int result = -1;
        try{
            result = Util_CommPrefers.getInt(str,-1);
        }catch (Exception e){
        }
        return result;
    }

    // 启动来源：6 小部件，5 应用图标
    private void handleLaunchSource(Intent intent) {
        // The widget check runs first; an intent matching neither check leaves source unchanged (1
        // on the first launch, or the previous value on a new intent).
        if (intent == null) {
            return;
        }
        if (isFromWidget(intent)) {
            source = 6;
            Log.d("LaunchSource", "来自小部件，ID: " + intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        } else if (isFromLauncherIcon(intent)) {
            source = 5;
            Log.d("LaunchSource", "来自应用图标");
        }
    }

    /**
     * Any intent carrying the widget-id extra counts as a widget launch, whatever the id's value.
     */
    private boolean isFromWidget(Intent intent) {
        return intent.hasExtra(AppWidgetManager.EXTRA_APPWIDGET_ID);
    }

    /**
     * Both ACTION_MAIN and the LAUNCHER category are required to count as an icon launch.
     */
    private boolean isFromLauncherIcon(Intent intent) {
        return Intent.ACTION_MAIN.equals(intent.getAction())
                && intent.hasCategory(Intent.CATEGORY_LAUNCHER);
    }

}
