/*
 * Declares what a native ad implementation offers: a listener setter, init with an activity and
 * placement id, load and show steps for plain, template and MAX template ads, a RecyclerView
 * loader that takes the adapter with template type, interval and times values, two
 * position-mapping methods that take a position and a view type, and queries for load state, eCPM
 * and current status.
 */
package com.qq.control.Interface;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Native ad for one placement, with the MAX template and RecyclerView helpers.
 */
public interface INativeCreater {
    void setNativeListener(NativeAdListener listener);

    void loadMaxNativeRecyclerView(Activity activity, int templateType, int adInterval, int times, RecyclerView recyclerView, RecyclerView.Adapter adapter);

    int getMaxAdjustedPosition(int position, int viewType);

    int getMaxOriginalPosition(int position, int viewType);

    void init(Activity activity, String placementId);

    void loadNative(Activity activity, int count);

    void showNative(Activity activity, String scenes, ViewGroup adContainer);

    void showNativeTrigger(String scenes);

    void loadNativeTemplate(Activity activity);

    void showMaxNativeTemplate(Activity activity, String scenes, String height, String nativePosition);

    void showNativeTemplate(Activity activity, String scenes, ViewGroup adContainer);

    void hideNative();

    boolean getNativeLoadStates();

    double getEcpm();

    int getCurrentNativeStatus();
}
