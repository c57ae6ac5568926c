/*
 * Holds the log tag and the library version string that BannerRefreshView sends with ad requests.
 */
package com.google.android.ads.googlebannerrefresh;

final class Constants {

  private Constants() {
    throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
  }

  static final String TAG = "GoogleBannerRefresh";
  static final String VERSION = "1.8.0";
}
