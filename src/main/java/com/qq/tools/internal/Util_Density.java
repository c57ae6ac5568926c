package com.qq.tools.internal;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.WindowInsets;
import android.webkit.WebSettings;

import com.qq.tools.Util_Loggers;

import org.json.JSONObject;

/**
 * Screen size, density and inset helpers. Every size is in pixels unless the name says dp.
 */
public class Util_Density {

    /**
     * Same rounding as ToponBannerRenderUtil.dip2px: 0.5 is added before truncating.
     */
    public static int dip2px(Context context, float dipValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static float getScreenDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    /**
     * LARGE and XLARGE screens count as a pad, the rule Util_DeviceInfo.isTablet uses.
     */
    public static boolean isPad(Context context) {
        int screenSize = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return screenSize >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static int getStatusBarHeight(Context context) {
        return getSystemDimension(context, "status_bar_height");
    }

    public static int getNavigationBarHeight(Context context) {
        return getSystemDimension(context, "navigation_bar_height");
    }

    /**
     * 0 when the system does not define the dimension.
     */
    private static int getSystemDimension(Context context, String name) {
        Resources resources = context.getResources();
        int id = resources.getIdentifier(name, "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }

    /**
     * The system's WebView user agent, or the http.agent property when no WebView is available.
     */
    public static String getWebViewUserAgent(Context context) {
        try {
            return WebSettings.getDefaultUserAgent(context);
        } catch (Throwable e) {
            String agent = System.getProperty("http.agent");
            return agent != null ? agent : "";
        }
    }

    /**
     * Returns {"top":..,"bottom":..,"left":..,"right":..} in pixels, taken from the display
     * cutout. With screenDirectionStatus 0 (portrait) the top is at least the status bar height,
     * since the status bar stays visible there; other values (landscape) report the cutout only.
     * Before the window is attached, or below Android 9, only that status bar rule applies.
     */
    public static String getSafeAreaDistances(Activity activity, int screenDirectionStatus) {
        int top = 0;
        int bottom = 0;
        int left = 0;
        int right = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && activity.getWindow() != null) {
            WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
            DisplayCutout cutout = insets != null ? insets.getDisplayCutout() : null;
            if (cutout != null) {
                top = cutout.getSafeInsetTop();
                bottom = cutout.getSafeInsetBottom();
                left = cutout.getSafeInsetLeft();
                right = cutout.getSafeInsetRight();
            }
        }
        if (screenDirectionStatus == 0) {
            top = Math.max(top, getStatusBarHeight(activity));
        }
        JSONObject result = new JSONObject();
        try {
            result.put("top", top);
            result.put("bottom", bottom);
            result.put("left", left);
            result.put("right", right);
        } catch (Exception e) {
            Util_Loggers.LogE("getSafeAreaDistances error: " + e.getMessage());
        }
        return result.toString();
    }
}
