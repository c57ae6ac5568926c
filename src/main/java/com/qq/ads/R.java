package com.qq.ads;

public final class R {
    private R() {
    }

    public static final class anim {
        public static final int download_confirm_dialog_slide_right_in = 0x7f010021;
        public static final int download_confirm_dialog_slide_up = 0x7f010022;

        private anim() {
        }
    }

    public static final class color {
        public static final int anythink_0042DF = 0x7f060020;
        public static final int anythink_0244E5 = 0x7f060021;
        public static final int anythink_1E2231 = 0x7f060022;
        public static final int anythink_369E9E9E = 0x7f060023;
        public static final int anythink_666666 = 0x7f060024;
        public static final int anythink_A9A9A9 = 0x7f060025;
        public static final int anythink_E8E8E8 = 0x7f060026;
        public static final int anythink_EDEDED = 0x7f060027;
        public static final int anythink_EFEFEF = 0x7f060028;
        public static final int anythink_F5F5F5 = 0x7f060029;
        public static final int colorAccent = 0x7f060061;
        public static final int colorPrimary = 0x7f060062;
        public static final int colorPrimaryDark = 0x7f060063;
        public static final int color_font1 = 0x7f060064;
        public static final int color_font2 = 0x7f060065;
        public static final int ff3132fd = 0x7f0600cb;

        private color() {
        }
    }

    public static final class dimen {
        public static final int anythink_10dp = 0x7f070051;
        public static final int anythink_11dp = 0x7f070052;
        public static final int anythink_12dp = 0x7f070053;
        public static final int anythink_13dp = 0x7f070054;
        public static final int anythink_14dp = 0x7f070055;
        public static final int anythink_18dp = 0x7f070056;
        public static final int anythink_1dp = 0x7f070057;
        public static final int anythink_20dp = 0x7f070058;
        public static final int anythink_21dp = 0x7f070059;
        public static final int anythink_27dp = 0x7f07005a;
        public static final int anythink_2dp = 0x7f07005b;
        public static final int anythink_35dp = 0x7f07005c;
        public static final int anythink_45dp = 0x7f07005d;
        public static final int anythink_60dp = 0x7f07005e;
        public static final int anythink_6dp = 0x7f07005f;
        public static final int anythink_7dp = 0x7f070060;
        public static final int anythink_8dp = 0x7f070061;
        public static final int anythink_95dp = 0x7f070062;
        public static final int anythink_button_size = 0x7f070063;
        public static final int anythink_desc_margin_top = 0x7f070064;
        public static final int anythink_desc_size = 0x7f070065;
        public static final int anythink_format_pic_height = 0x7f070066;
        public static final int anythink_line_height = 0x7f070067;
        public static final int anythink_line_width = 0x7f070068;
        public static final int anythink_name_size = 0x7f070069;
        public static final int anythink_padding = 0x7f07006a;
        public static final int anythink_padding_5dp = 0x7f07006b;
        public static final int anythink_pic_height = 0x7f07006c;
        public static final int anythink_pic_size = 0x7f07006d;
        public static final int anythink_pic_width = 0x7f07006e;
        public static final int anythink_text_size_12 = 0x7f07006f;
        public static final int anythink_title_bar_text_size = 0x7f070070;
        public static final int anythink_title_margin_left = 0x7f070071;
        public static final int anythink_title_margin_top = 0x7f070072;
        public static final int anythink_title_size = 0x7f070073;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int ad_close = 0x7f080081;
        public static final int ad_logo = 0x7f080082;
        public static final int bg_btn_device_id = 0x7f0800c3;
        public static final int bg_btn_normal = 0x7f0800c4;
        public static final int bg_btn_pressed = 0x7f0800c5;
        public static final int bg_white = 0x7f0800c6;
        public static final int bg_white_selected = 0x7f0800c7;
        public static final int circle_big_red = 0x7f080181;
        public static final int dislike_close_icon = 0x7f0801bf;
        public static final int download_confirm_background_confirm = 0x7f0801c2;
        public static final int download_confirm_background_landscape = 0x7f0801c3;
        public static final int download_confirm_background_portrait = 0x7f0801c4;
        public static final int draw_ad_back = 0x7f0801c5;
        public static final int draw_ad_close = 0x7f0801c6;
        public static final int draw_ad_info_bg = 0x7f0801c7;
        public static final int gradient_background = 0x7f08022d;
        public static final int ic_download_confirm_close = 0x7f080254;
        public static final int ic_launcher = 0x7f080257;
        public static final int linear_layout_view_bg = 0x7f080274;
        public static final int patch_count_down_bg = 0x7f0803e3;
        public static final int play_arrow = 0x7f0803e6;
        public static final int selector_bg_1 = 0x7f08051c;
        public static final int selector_bg_ad_type = 0x7f08051d;
        public static final int selector_btn = 0x7f08051e;
        public static final int shape_ad_bg = 0x7f08051f;
        public static final int shape_ad_tag = 0x7f080520;
        public static final int shape_btn = 0x7f080521;
        public static final int shape_gray_width1_corners2 = 0x7f080522;
        public static final int splash_bg_custom_skip_view = 0x7f08053e;
        public static final int splash_logo_view = 0x7f08053f;
        public static final int t_cash_close_icon = 0x7f080540;
        public static final int tt_banner_close = 0x7f080557;

        private drawable() {
        }
    }

    public static final class id {
        public static final int ad_advertiser = 0x7f0a004f;
        public static final int ad_app_icon = 0x7f0a0050;
        public static final int ad_body = 0x7f0a0051;
        public static final int ad_call_to_action = 0x7f0a0052;
        public static final int ad_container = 0x7f0a0053;
        public static final int ad_headline = 0x7f0a0056;
        public static final int ad_media = 0x7f0a0057;
        public static final int ad_price = 0x7f0a005b;
        public static final int ad_stars = 0x7f0a005c;
        public static final int ad_store = 0x7f0a005d;
        public static final int admob_template = 0x7f0a0062;
        public static final int advertiser_textView = 0x7f0a0067;
        public static final int advertiser_text_view = 0x7f0a0068;
        public static final int adview_container = 0x7f0a0069;
        public static final int app_logo = 0x7f0a0078;
        public static final int banner_load_ad_btn = 0x7f0a009a;
        public static final int banner_show_ad_btn = 0x7f0a009b;
        public static final int body_text_view = 0x7f0a00f0;
        public static final int bt_action = 0x7f0a00fc;
        public static final int btn_action = 0x7f0a0104;
        public static final int btn_area = 0x7f0a0106;
        public static final int ck_auto_load = 0x7f0a0123;
        public static final int cta_button = 0x7f0a0150;
        public static final int download_confirm_close = 0x7f0a0180;
        public static final int download_confirm_confirm = 0x7f0a0181;
        public static final int download_confirm_content = 0x7f0a0182;
        public static final int download_confirm_holder = 0x7f0a0183;
        public static final int download_confirm_progress_bar = 0x7f0a0184;
        public static final int download_confirm_reload_button = 0x7f0a0185;
        public static final int download_confirm_root = 0x7f0a0186;
        public static final int fl_ad_container_root = 0x7f0a01ec;
        public static final int icon_image_view = 0x7f0a0238;
        public static final int img_play = 0x7f0a0246;
        public static final int img_thumb = 0x7f0a0247;
        public static final int is_ad_ready_btn = 0x7f0a0326;
        public static final int iv_back = 0x7f0a033b;
        public static final int iv_format = 0x7f0a033e;
        public static final int iv_fullscreen = 0x7f0a033f;
        public static final int iv_icon = 0x7f0a0341;
        public static final int iv_interstitial = 0x7f0a0342;
        public static final int iv_logo = 0x7f0a0343;
        public static final int left_area = 0x7f0a0351;
        public static final int line2 = 0x7f0a0357;
        public static final int linearLayout = 0x7f0a035a;
        public static final int ll_right = 0x7f0a0360;
        public static final int ll_type = 0x7f0a0361;
        public static final int load_ad_btn = 0x7f0a0362;
        public static final int logo_area = 0x7f0a0365;
        public static final int media_view = 0x7f0a0440;
        public static final int media_view_container = 0x7f0a0441;
        public static final int native_ad_close = 0x7f0a0470;
        public static final int native_ad_content_image_area = 0x7f0a0471;
        public static final int native_ad_desc = 0x7f0a0472;
        public static final int native_ad_domain = 0x7f0a0473;
        public static final int native_ad_from = 0x7f0a0474;
        public static final int native_ad_image = 0x7f0a0475;
        public static final int native_ad_install_btn = 0x7f0a0476;
        public static final int native_ad_logo = 0x7f0a0477;
        public static final int native_ad_logo_container = 0x7f0a0478;
        public static final int native_ad_title = 0x7f0a0479;
        public static final int native_ad_view = 0x7f0a047a;
        public static final int native_ad_warning = 0x7f0a047c;
        public static final int native_advertiser_icon = 0x7f0a047d;
        public static final int native_root = 0x7f0a0482;
        public static final int native_self_adlogo = 0x7f0a0483;
        public static final int native_selfrender_view = 0x7f0a0484;
        public static final int options_view = 0x7f0a04b4;
        public static final int rat_start = 0x7f0a050b;
        public static final int rat_start_text = 0x7f0a050c;
        public static final int rl_ad_root = 0x7f0a051f;
        public static final int rl_ad_text = 0x7f0a0520;
        public static final int rl_fullscreen = 0x7f0a0521;
        public static final int rl_include_select_network = 0x7f0a0522;
        public static final int rl_interstitial = 0x7f0a0523;
        public static final int rl_panel = 0x7f0a0524;
        public static final int rl_select_network = 0x7f0a0525;
        public static final int rl_title_bar = 0x7f0a0526;
        public static final int rl_type = 0x7f0a0527;
        public static final int root_view = 0x7f0a0529;
        public static final int rv_button = 0x7f0a052e;
        public static final int scroll_view = 0x7f0a0538;
        public static final int self_render_view = 0x7f0a073b;
        public static final int show_ad_btn = 0x7f0a0742;
        public static final int sp_container = 0x7f0a0763;
        public static final int spinner_1 = 0x7f0a0768;
        public static final int spinner_2 = 0x7f0a0769;
        public static final int splash_ad_container = 0x7f0a076a;
        public static final int splash_ad_skip = 0x7f0a076b;
        public static final int star_rating_view = 0x7f0a0780;
        public static final int text_view = 0x7f0a07ac;
        public static final int title_bar = 0x7f0a07c0;
        public static final int title_text_view = 0x7f0a07c2;
        public static final int tv_content = 0x7f0a07da;
        public static final int tv_data = 0x7f0a07dc;
        public static final int tv_format = 0x7f0a07de;
        public static final int tv_fullscreen = 0x7f0a07df;
        public static final int tv_interstitial = 0x7f0a07e1;
        public static final int tv_more = 0x7f0a07e4;
        public static final int tv_show_log = 0x7f0a07e8;
        public static final int tv_title = 0x7f0a07e9;
        public static final int tv_window_info = 0x7f0a07eb;
        public static final int video_layout = 0x7f0a07fe;

        private id() {
        }
    }

    public static final class integer {
        public static final int anythink_native_button_col = 0x7f0b0002;

        private integer() {
        }
    }

    public static final class layout {
        public static final int activity_banner = 0x7f0d001c;
        public static final int activity_interstitial = 0x7f0d001f;
        public static final int activity_native = 0x7f0d0021;
        public static final int activity_splash = 0x7f0d0022;
        public static final int activity_video = 0x7f0d0023;
        public static final int admob_native_ad_medium = 0x7f0d0026;
        public static final int admob_native_ad_small = 0x7f0d0027;
        public static final int download_confirm_dialog = 0x7f0d010b;
        public static final int include_btn = 0x7f0d012e;
        public static final int include_log_area = 0x7f0d012f;
        public static final int include_select_network = 0x7f0d0130;
        public static final int include_title_bar = 0x7f0d0131;
        public static final int item_view_pager = 0x7f0d0132;
        public static final int layout_native_max_big = 0x7f0d0133;
        public static final int layout_native_max_small = 0x7f0d0134;
        public static final int layout_native_self = 0x7f0d0135;
        public static final int layout_native_self_banner = 0x7f0d0136;
        public static final int layout_native_self_mix = 0x7f0d0137;
        public static final int layout_window_info = 0x7f0d0138;
        public static final int max_native_ad = 0x7f0d014f;
        public static final int max_native_ad_recycler = 0x7f0d0155;
        public static final int native_admob_medium = 0x7f0d01cc;
        public static final int native_admob_small = 0x7f0d01cd;
        public static final int native_list_ad_item = 0x7f0d01ce;
        public static final int native_list_data_item = 0x7f0d01cf;
        public static final int native_list_more_item = 0x7f0d01d0;
        public static final int native_video_button_item = 0x7f0d01d1;
        public static final int open_mediation_splash = 0x7f0d01e2;
        public static final int splash_ad_show = 0x7f0d02d8;

        private layout() {
        }
    }

    public static final class mipmap {
        public static final int ad_close = 0x7f100000;
        public static final int add_bg = 0x7f100001;
        public static final int add_icon = 0x7f100002;
        public static final int ic_app = 0x7f100007;
        public static final int ic_demo_logo = 0x7f100008;
        public static final int ic_launcher = 0x7f100009;
        public static final int ic_launcher_round = 0x7f10000c;
        public static final int ic_test_back = 0x7f10000d;
        public static final int ic_test_banner = 0x7f10000e;
        public static final int ic_test_interstitial = 0x7f10000f;
        public static final int ic_test_interstitial_fullscreen = 0x7f100010;
        public static final int ic_test_native = 0x7f100011;
        public static final int ic_test_pre_roll = 0x7f100012;
        public static final int ic_test_rewarded_video = 0x7f100013;
        public static final int ic_test_splash = 0x7f100014;
        public static final int ic_test_vertical_draw_video = 0x7f100015;

        private mipmap() {
        }
    }

    public static final class raw {
        public static final int keep = 0x7f120008;

        private raw() {
        }
    }

    public static final class string {
        public static final int anythink_ad_status_loading = 0x7f130021;
        public static final int anythink_ad_status_not_load = 0x7f130022;
        public static final int anythink_click_to_copy_device_id = 0x7f130023;
        public static final int anythink_is_ad_ready = 0x7f130024;
        public static final int anythink_load_ad = 0x7f130025;
        public static final int anythink_main_desc_banner = 0x7f130026;
        public static final int anythink_main_desc_interstitial = 0x7f130027;
        public static final int anythink_main_desc_media_video = 0x7f130028;
        public static final int anythink_main_desc_native = 0x7f130029;
        public static final int anythink_main_desc_rewarded_video = 0x7f13002a;
        public static final int anythink_main_desc_splash = 0x7f13002b;
        public static final int anythink_native_draw = 0x7f13002c;
        public static final int anythink_native_express = 0x7f13002d;
        public static final int anythink_native_list = 0x7f13002e;
        public static final int anythink_native_patch = 0x7f13002f;
        public static final int anythink_native_refresh_list = 0x7f130030;
        public static final int anythink_native_self = 0x7f130031;
        public static final int anythink_sdk_demo = 0x7f130032;
        public static final int anythink_sdk_version = 0x7f130033;
        public static final int anythink_select_network = 0x7f130034;
        public static final int anythink_show_ad = 0x7f130035;
        public static final int anythink_title_banner = 0x7f130036;
        public static final int anythink_title_draw = 0x7f130037;
        public static final int anythink_title_fullscreen = 0x7f130038;
        public static final int anythink_title_interstitial = 0x7f130039;
        public static final int anythink_title_media_video = 0x7f13003a;
        public static final int anythink_title_native = 0x7f13003b;
        public static final int anythink_title_native_draw = 0x7f13003c;
        public static final int anythink_title_native_express = 0x7f13003d;
        public static final int anythink_title_native_list = 0x7f13003e;
        public static final int anythink_title_native_patch = 0x7f13003f;
        public static final int anythink_title_patch = 0x7f130040;
        public static final int anythink_title_rewarded_video = 0x7f130041;
        public static final int anythink_title_splash = 0x7f130042;

        private string() {
        }
    }

    public static final class style {
        public static final int AppTheme = 0x7f14000c;
        public static final int DownloadConfirmDialogAnimationRight = 0x7f14013b;
        public static final int DownloadConfirmDialogAnimationUp = 0x7f14013c;
        public static final int DownloadConfirmDialogFullScreen = 0x7f14013d;
        public static final int style_btn = 0x7f14054e;
        public static final int style_checkBox = 0x7f14054f;

        private style() {
        }
    }

    public static final class xml {
        public static final int network_config = 0x7f160008;
        public static final int network_security_config = 0x7f160009;

        private xml() {
        }
    }
}
