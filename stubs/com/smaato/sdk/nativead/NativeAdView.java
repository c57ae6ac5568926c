// Stand-in for the Smaato SDK (com.smaato.sdk): not served; plain replacement that lets the project's code run.
package com.smaato.sdk.nativead;

import android.view.View;
import android.widget.TextView;

/** The views of a publisher's layout that a renderer fills; any may be null. */
public interface NativeAdView {
    TextView titleView();

    TextView textView();

    TextView ctaView();

    TextView sponsoredView();

    View iconView();

    View mediaView();

    View richMediaView();

    View videoView();

    View privacyView();

    View ratingView();
}
