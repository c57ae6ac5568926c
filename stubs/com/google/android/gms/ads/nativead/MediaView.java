// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads.nativead): not served; plain replacement that lets the project's code run.
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** Area for the main image or video; the stand-in's ads have no media, so it stays empty. */
public class MediaView extends FrameLayout {

    public MediaView(Context context) {
        super(context);
    }

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
