/*
 * Exercises the bridge methods UnityPlayerActivity offers the game, checking each through what
 * Robolectric records: started intents, content-resolver inserts, messages sent to UnityPlayer and
 * Firebase events. setUp builds a fresh activity, drains the main looper and then clears the
 * intents and Unity messages start-up produced, so each test sees only what its own calls caused.
 */
package com.unity3d.player;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ProgressBar;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.qq.control.AdsLaunch;
import com.qq.control.adsmanager.AdsManager;
import com.qq.tools.obtainconfig.configBean.LtvBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class UnityPlayerActivityTest {

    private ActivityController<UnityPlayerActivity> controller;
    private UnityPlayerActivity activity;

    @Before
    public void setUp() {
        controller = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(activity).clearNextStartedActivities();
        UnityPlayer.sentMessages.clear();
    }

    /**
     * Writes three bytes to a file in the app's files directory, so the share and album calls get
     * a real existing path.
     */
    private File file(String name) throws IOException {
        File f = new File(activity.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[]{1, 2, 3});
        }
        return f;
    }

    /**
     * Registers a package under the Play Store's name with the shadow package manager, which is
     * what checkStore then reports.
     */
    private void installPlayStore() {
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        shadowOf(activity.getPackageManager()).installPackage(store);
    }

    @Test
    public void shareSendsFileThroughFileProvider() throws Exception {
        File shot = file("shot.png");
        activity.startShare("{\"app\":\"any\",\"type\":\"image\",\"path\":\"file://" + shot.getAbsolutePath()
                + "\",\"title\":\"My room\",\"desc\":\"d\",\"content\":\"c\"}");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        assertEquals("My room", send.getStringExtra(Intent.EXTRA_SUBJECT));
        // The file is exposed as a FileProvider content URI under the files path rather than as a
        // file URI, which the receiving app can read through the granted provider.
        assertEquals(Uri.parse("content://com.dream.house.design.makeover.match.fileProvider/files/shot.png"),
                send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void shareMissingFieldSharesNothing() throws Exception {
        File shot = file("nodesc.png");
        // The JSON lacks desc, and startShare then starts nothing at all rather than sharing
        // without it.
        activity.startShare("{\"app\":\"any\",\"type\":\"image\",\"path\":\"" + shot.getAbsolutePath()
                + "\",\"title\":\"t\",\"content\":\"c\"}");
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /** Each path goes into the album once per process; Unity hears "0" every time. */
    @Test
    public void saveToAlbumInsertsOnceAndAnswersUnity() throws Exception {
        String path = file("album.png").getAbsolutePath();
        // The second call with the same path still answers Unity with 0 but adds no insert; the
        // one inserted row carries the PNG MIME type.
        activity.saveToAlbum("ShareObj", "OnSaved", activity, path, 0);
        activity.saveToAlbum("ShareObj", "OnSaved", activity, path, 0);
        assertEquals(2, UnityPlayer.sentMessages.size());
        assertEquals("ShareObj.OnSaved(0)", UnityPlayer.sentMessages.get(1));
        assertEquals(1, shadowOf(activity.getContentResolver()).getInsertStatements().size());
        assertEquals("image/png", shadowOf(activity.getContentResolver()).getInsertStatements().get(0)
                .getContentValues().getAsString("mime_type"));
    }

    @Test
    public void sendEmailOpensMailChooser() {
        // The mail intent is wrapped in a chooser, so the SENDTO intent is read from the chooser's
        // EXTRA_INTENT.
        activity.SendEmail("help@example.com", "Hello", "Body");
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, send.getAction());
        assertEquals(Uri.parse("mailto:help@example.com?subject=Hello&body=Body"), send.getData());
        assertArrayEquals(new String[]{"help@example.com"}, send.getStringArrayExtra(Intent.EXTRA_EMAIL));

        // Subject and body are percent-encoded into the mailto URI: & becomes %26, space %20 and ?
        // %3F, so they cannot break its query.
        activity.SendEmail("help@example.com", "Q&A", "Tea & cake?");
        send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:help@example.com?subject=Q%26A&body=Tea%20%26%20cake%3F", send.getDataString());
    }

    @Test
    public void shopOpensPlayStoreOnlyWhenInstalled() {
        String link = "market://details?id=other.game";
        // Without the Play Store, checkStore gives an empty string and startShop opens the given
        // link with no target package.
        assertEquals("", activity.checkStore(link));
        activity.startShop(link);
        Intent plain = shadowOf(activity).getNextStartedActivity();
        assertEquals(Uri.parse(link), plain.getData());
        assertNull(plain.getPackage());

        installPlayStore();
        assertEquals("com.android.vending", activity.checkStore(link));
        // An empty link falls back to this app's own market page, and with the store installed the
        // intent is pinned to its package.
        activity.startShop("");
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Uri.parse("market://details?id=" + activity.getPackageName()), store.getData());
        assertEquals("com.android.vending", store.getPackage());
    }

    @Test
    public void appShopTargetsPlayStore() {
        activity.startAppShop();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse("market://details?id=" + activity.getPackageName()), store.getData());
        assertEquals("com.android.vending", store.getPackage());
    }

    /** Without a Play Store to review in, the review falls back to this app's store page. */
    @Test
    public void reviewFallsBackToStorePage() {
        activity.startStoreReview();
        // The review outcome arrives asynchronously, so the loop drains the main looper and sleeps
        // 50 ms between polls, giving up after 100 tries, about 5 s, before reading the intent.
        for (int i = 0; i < 100 && shadowOf(activity).peekNextStartedActivity() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(50); } catch (InterruptedException ignored) { }
        }
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Uri.parse("market://details?id=" + activity.getPackageName()), store.getData());
    }

    @Test
    public void settingPageOpensAppDetailsAndFinishes() {
        activity.startSettingPage();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals(Uri.fromParts("package", activity.getPackageName(), null), settings.getData());
        // Besides opening the app details screen, startSettingPage finishes the activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void countryIsDeviceLocaleCountry() {
        Locale before = Locale.getDefault();
        try {
            Locale.setDefault(Locale.JAPAN);
            assertEquals("JP", activity.getCountry());
        } finally {
            Locale.setDefault(before);
        }
    }

    /**
     * A dreamhouse://home link resolves to the game, which runs as a single task; at launch or
     * later, a "home" link is handed to the game once; other hosts are dropped.
     */
    @Test
    public void deepLinkReachesGameOnce() throws Exception {
        String link = "dreamhouse://home/room?id=3";
        // The link is resolved against the manifest to show the game activity handles it and runs
        // as single task, so later links reach the running activity through newIntent.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
        ActivityInfo game = activity.getPackageManager().resolveActivity(view, 0).activityInfo;
        assertEquals(UnityPlayerActivity.class.getName(), game.name);
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, game.launchMode);
        UnityPlayerActivity launched = Robolectric.buildActivity(UnityPlayerActivity.class, view).setup().get();
        // getWebLinkData hands the link over once and then answers an empty string until a new
        // home link arrives.
        assertEquals(link, launched.getWebLinkData());
        assertEquals("", launched.getWebLinkData());

        // A dreamhouse link with host shop is dropped, while an https link with host HOME in
        // capitals is kept, so the host match ignores case and accepts either scheme shown.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("dreamhouse://shop/x")));
        assertEquals("", activity.getWebLinkData());
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://HOME/gift")));
        assertEquals("https://HOME/gift", activity.getWebLinkData());
    }

    /** startPay shows the purchase spinner over the game; back in front, the game hides it. */
    @Test
    public void purchaseSpinnerShowsUntilResume() {
        activity.startPay("com.dream.house.gems_100", "shop");
        shadowOf(Looper.getMainLooper()).idle();
        ProgressBar spinner = AdsLaunch.find(activity.getWindow().getDecorView(), ProgressBar.class);
        assertEquals(View.VISIBLE, spinner.getVisibility());
        // Leaving and returning runs the full pause-to-resume cycle; the spinner is hidden once
        // the activity is back in front.
        controller.pause().stop().restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, spinner.getVisibility());
    }

    /** Impression revenue (eCPM / 1000) is logged each time and summed until it reaches 0.01 USD. */
    @Test
    public void adRevenueAccumulatesToOneCent() {
        // Events recorded during start-up are cleared first so they do not shift the indexes
        // checked below.
        FirebaseAnalytics firebase = FirebaseAnalytics.getInstance(activity);
        firebase.events.clear();
        LtvBean impression = new LtvBean("max", "reward", "USD");
        impression.setNetworkName("AppLovin");
        impression.setAdUnitId("unit-1");
        // Trace: eCPM 4 gives 4 / 1000 = 0.004 USD per impression; the sum runs 0.004, 0.008,
        // 0.012, reaching 0.01 on the third, so index 3 holds one Total_Ads_Revenue_001 event
        // after three revenue events.
        impression.setDkECpm(4);
        for (int i = 0; i < 3; i++) {
            AdsManager.instance().sendUnityAdImpressionData(impression);
        }
        assertEquals("Ad_Impression_Revenue", firebase.events.get(0).first);
        assertEquals(0.004, firebase.events.get(0).second.getDouble("value"), 1e-6);
        assertEquals(4, firebase.events.size());
        assertEquals("Total_Ads_Revenue_001", firebase.events.get(3).first);
        assertEquals(0.012, firebase.events.get(3).second.getDouble("value"), 1e-6);
    }
}
