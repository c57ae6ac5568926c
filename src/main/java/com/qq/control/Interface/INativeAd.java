/*
 * One native ad source, created with a platform code. It loads native views and templates and
 * shows them into ViewGroups. It can place ads into a RecyclerView and reports its events to a
 * NativeManagerListener.
 */
package com.qq.control.Interface;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public interface INativeAd {
    void init(Activity activity, String platformCode);

    /**
     * A combined load-and-show call whose boolean isShow flag accompanies the target container.
     */
    void loadAndShowNative(Activity activity, ViewGroup adContainer, boolean isShow);

    boolean isReady();

    void resetLoadAndShowStatus();

    void setNativeManagerListener(NativeManagerListener nativeManagerListener);

    void showNative(Activity activity, String tag, ViewGroup viewGroup);

    void destroy();

    void hideNative();

    /**
     * These three RecyclerView methods take the same parameters as their IAd counterparts.
     */
    void loadMaxNativeRecyclerView(Activity activity, int templateType, int adInterval ,int times , RecyclerView recyclerView, RecyclerView.Adapter adapter);

    int getMaxOriginalPosition(int position,int viewType);

    int getMaxAdjustedPosition(int position,int viewType);

    void loadNativeForGame(Activity activity, String placementId);

    void loadNativeTemplate(Activity activity);

    void showNativeTemplate(Activity activity, String tag, ViewGroup viewGroup);

    void loadNative(Activity activity, int count);

    /**
     * Returns eCPM as a double, while IAd's eCPM getters return String.
     */
    double getEcpm();
}
