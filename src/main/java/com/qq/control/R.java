package com.qq.control;

public final class R {
  private R() {}

  public static final class anim {
    public static final int alpha_in = 2130771980;

    public static final int popupwindow_alpha_out = 2130772023;

    private anim() {}
  }

  public static final class color {
    public static final int black = 2131099715;

    public static final int black_1 = 2131099716;

    public static final int bule = 2131099736;

    public static final int glod = 2131099854;

    public static final int grat_text = 2131099865;

    public static final int grat_text1 = 2131099866;

    public static final int gray_1 = 2131099867;

    public static final int gray_2 = 2131099868;

    public static final int gray_3 = 2131099869;

    public static final int gray_4 = 2131099870;

    public static final int gray_5 = 2131099871;

    public static final int gray_6 = 2131099872;

    public static final int green_1 = 2131099873;

    public static final int green_2 = 2131099874;

    public static final int pink_1 = 2131100651;

    public static final int pink_2 = 2131100652;

    public static final int purple_1 = 2131100686;

    public static final int purple_200 = 2131100687;

    public static final int purple_500 = 2131100688;

    public static final int purple_700 = 2131100689;

    public static final int teal_200 = 2131100781;

    public static final int teal_700 = 2131100782;

    public static final int white = 2131100807;

    public static final int yello_1 = 2131100808;

    private color() {}
  }

  public static final class drawable {
    public static final int agree = 2131230855;

    public static final int app_icon = 2131230856;

    public static final int app_icon_bg = 2131230858;

    public static final int ic_launcher = 2131231319;

    public static final int linear_layout_view_bg = 2131231348;

    public static final int round_corner = 2131231752;

    public static final int splash_logo_view = 2131232063;

    public static final int tt_banner_close = 2131232087;

    public static final int zhezhao = 2131232173;

    private drawable() {}
  }

  public static final class id {
    public static final int app_icon = 2131361910;

    public static final int app_name = 2131361913;

    public static final int background_icon = 2131361941;

    public static final int container_content = 2131362117;

    public static final int editor = 2131362200;

    public static final int iv_logo = 2131362627;

    public static final int privacy_btn = 2131363070;

    public static final int privacy_policy_info = 2131363072;

    public static final int sp_container = 2131363683;

    public static final int tv_banner_result = 2131363801;

    public static final int tv_interstitial_result = 2131363810;

    public static final int tv_mediation_type = 2131363811;

    public static final int tv_reward_result = 2131363815;

    public static final int tv_version_no = 2131363818;

    private id() {}
  }

  public static final class layout {
    public static final int activity_splash = 2131558434;

    public static final int debug_info_view = 2131558642;

    public static final int editor = 2131558669;

    public static final int open_mediation_splash = 2131558882;

    public static final int popupwindow_gdpr = 2131558898;

    public static final int popupwindow_gdpr_heng = 2131558899;

    private layout() {}
  }

  public static final class raw {
    public static final int icon_dk_ar = 2131886086;

    public static final int sdk_config = 2131886097;

    private raw() {}
  }

  public static final class string {
    public static final int app_name = 2131951684;

    private string() {}
  }

  public static final class style {
    public static final int anim_popupWindow = 2132018424;

    public static final int roundedStyle = 2132018484;

    private style() {}
  }

  public static final class xml {
    public static final int kkpath = 2132148231;

    private xml() {}
  }
}
