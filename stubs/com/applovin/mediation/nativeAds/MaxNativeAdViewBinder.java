// Stand-in for the AppLovin MAX SDK (com.applovin.mediation.nativeAds): not served; plain replacement that lets the project's code run.
package com.applovin.mediation.nativeAds;

/**
 * Names the layout of a native ad view and its title view. The stand-in's ads have no body,
 * icon, media, options, rating or call-to-action assets, so those ids are taken and not kept.
 */
public class MaxNativeAdViewBinder {
    final int layoutId;
    final int titleTextViewId;

    private MaxNativeAdViewBinder(Builder builder) {
        layoutId = builder.layoutId;
        titleTextViewId = builder.titleTextViewId;
    }

    public static class Builder {
        private final int layoutId;
        private int titleTextViewId;

        public Builder(int layoutId) {
            this.layoutId = layoutId;
        }

        public Builder setTitleTextViewId(int id) {
            titleTextViewId = id;
            return this;
        }

        public Builder setBodyTextViewId(int id) {
            return this;
        }

        public Builder setAdvertiserTextViewId(int id) {
            return this;
        }

        public Builder setIconImageViewId(int id) {
            return this;
        }

        public Builder setMediaContentViewGroupId(int id) {
            return this;
        }

        public Builder setOptionsContentViewGroupId(int id) {
            return this;
        }

        public Builder setStarRatingContentViewGroupId(int id) {
            return this;
        }

        public Builder setCallToActionButtonId(int id) {
            return this;
        }

        public MaxNativeAdViewBinder build() {
            return new MaxNativeAdViewBinder(this);
        }
    }
}
