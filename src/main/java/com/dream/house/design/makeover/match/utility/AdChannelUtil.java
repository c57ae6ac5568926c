package com.dream.house.design.makeover.match.utility;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

/**
 * Store links for the Google Play channel. The Play Store app is used when it is installed,
 * otherwise the link goes to whatever app handles it (usually the browser).
 */
public class AdChannelUtil {
    private static final String TAG = "AdChannelUtil";
    private static final String PLAY_STORE_PACKAGE = "com.android.vending";

    /**
     * Opens url, a market:// or play.google.com link, or this app's store page when url is empty.
     */
    public static void openShop(Activity activity, String url) {
        Uri uri = Uri.parse(TextUtils.isEmpty(url) ? storeLink(activity) : url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        if (isPlayLink(uri) && isInstalled(activity, PLAY_STORE_PACKAGE)) {
            intent.setPackage(PLAY_STORE_PACKAGE);
        }
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "openShop: nothing can open " + uri);
        }
    }

    /**
     * The package of the app that openShop would open url with: the Play Store for a Play link
     * when it is installed, else the app the system resolves, or "" when none can open it.
     */
    public static String checkStore(Activity activity, String url) {
        Uri uri = Uri.parse(TextUtils.isEmpty(url) ? storeLink(activity) : url);
        if (isPlayLink(uri) && isInstalled(activity, PLAY_STORE_PACKAGE)) {
            return PLAY_STORE_PACKAGE;
        }
        ComponentName handler = new Intent(Intent.ACTION_VIEW, uri).resolveActivity(activity.getPackageManager());
        return handler != null ? handler.getPackageName() : "";
    }

    /**
     * Shows Play's in-app review card. When the review flow cannot start (no Play Store, quota
     * reached), this app's store page is opened instead. Whether the user rated is not reported.
     */
    public static void checkStoreReview(Activity activity) {
        ReviewManager manager = ReviewManagerFactory.create(activity);
        Task<ReviewInfo> request = manager.requestReviewFlow();
        request.addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                manager.launchReviewFlow(activity, task.getResult());
            } else {
                openShop(activity, storeLink(activity));
            }
        });
    }

    private static String storeLink(Activity activity) {
        return "market://details?id=" + activity.getPackageName();
    }

    private static boolean isPlayLink(Uri uri) {
        return "market".equals(uri.getScheme()) || "play.google.com".equals(uri.getHost());
    }

    private static boolean isInstalled(Activity activity, String packageName) {
        try {
            activity.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
