package com.chartboost.chartboostmediationsdk;

public final class R {
  private R() {}

  public static final class attr {
    private attr() {}

    public static final int chartboostMediationBannerFlexibleHeight = 0x7f0400d4;

    public static final int chartboostMediationBannerFlexibleWidth = 0x7f0400d5;

    public static final int chartboostMediationBannerSize = 0x7f0400d6;

    public static final int chartboostMediationPlacement = 0x7f0400d7;
  }

  public static final class drawable {
    private drawable() {}

    public static final int banner_background_preview = 0x7f0800c2;
  }

  public static final class id {
    private id() {}

    public static final int ADAPTIVE = 0x7f0a0000;

    public static final int LEADERBOARD = 0x7f0a0006;

    public static final int MEDIUM = 0x7f0a0007;

    public static final int STANDARD = 0x7f0a0010;

    public static final int listview_background_shape = 0x7f0a035e;
  }

  public static final class string {
    private string() {}

    public static final int app_name = 0x7f130044;
  }

  public static final class styleable {
    private styleable() {}

    public static final int[] ChartboostMediationBannerAd = {
      0x7f0400d4, 0x7f0400d5, 0x7f0400d6, 0x7f0400d7
    };

    public static final int ChartboostMediationBannerAd_chartboostMediationBannerFlexibleHeight =
      0;

    public static final int ChartboostMediationBannerAd_chartboostMediationBannerFlexibleWidth = 1;

    public static final int ChartboostMediationBannerAd_chartboostMediationBannerSize = 2;

    public static final int ChartboostMediationBannerAd_chartboostMediationPlacement = 3;
  }
}
