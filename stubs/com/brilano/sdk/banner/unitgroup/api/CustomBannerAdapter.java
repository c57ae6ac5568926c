// Stand-in for the brilano mediation SDK (com.brilano.sdk): not served; plain replacement that lets the project's code run.
package com.brilano.sdk.banner.unitgroup.api;

import android.view.View;

import com.brilano.sdk.core.api.ATBaseAdAdapter;

public abstract class CustomBannerAdapter extends ATBaseAdAdapter {
    protected CustomBannerEventListener mImpressionEventListener;

    public abstract View getBannerView();

    @Override
    public boolean isAdReady() {
        return getBannerView() != null;
    }

    /** Hands out the loaded banner view; its shows and clicks go to the listener. */
    public final View internalGetBannerView(CustomBannerEventListener listener) {
        mImpressionEventListener = listener;
        return getBannerView();
    }
}
