package com.qq.control.banner;

import android.app.Activity;
import android.text.TextUtils;

import com.qq.tools.Util_Loggers;
import com.qq.tools.savedata.Util_CommPrefers;

/**
 * Holds the app's one banner, built by InitManager once the ads SDK is ready. AdsManager shows
 * and hides it through getBannerWrapper, which stays null while no banner id is configured.
 */
public class SingleBannerManager {

    private BannerWrapper mBannerWrapper;

    private static final class OmHolder {
        private static final SingleBannerManager INSTANCE = new SingleBannerManager();
    }

    public static SingleBannerManager getInstance() {
        return OmHolder.INSTANCE;
    }

    /**
     * Builds the wrapper for the stored banner id, replacing any earlier one.
     */
    public void init(Activity activity) {
        String bannerId = Util_CommPrefers.getAdBannerId();
        if (TextUtils.isEmpty(bannerId)) {
            Util_Loggers.LogE("Banner ad ID cannot be empty");
            return;
        }
        mBannerWrapper = new BannerWrapper(activity, bannerId);
    }

    public BannerWrapper getBannerWrapper() {
        return mBannerWrapper;
    }
}
