package com.brilano.sdk.sdk.core;

public final class R {
    private R() {
    }

    public static final class id {
        public static final int brilano_gdpr_btn_area = 2131363543;

        public static final int brilano_base_media_ad_close = 2131363541;

        public static final int brilano_base_media_view_content = 2131363542;

        public static final int brilano_interstitial_iv_loading = 2131363544;

        public static final int brilano_interstitial_tv_loading = 2131363545;

        public static final int brilano_ll_title_desc = 2131363546;
        public static final int brilano_myoffer_ad_lable = 2131363547;

        public static final int brilano_myoffer_ad_local_logo = 2131363548;

        public static final int brilano_myoffer_ad_logo = 2131363549;

        public static final int brilano_myoffer_ad_logo_container = 2131363550;

        public static final int brilano_myoffer_banner_ad_desc = 2131363551;

        public static final int brilano_myoffer_banner_ad_from = 2131363552;

        public static final int brilano_myoffer_banner_ad_install_btn = 2131363553;

        public static final int brilano_myoffer_banner_ad_logo_container = 2131363554;

        public static final int brilano_myoffer_banner_ad_title = 2131363555;

        public static final int brilano_myoffer_banner_center_line = 2131363556;

        public static final int brilano_myoffer_banner_center_line2 = 2131363557;

        public static final int brilano_myoffer_banner_close = 2131363558;

        public static final int brilano_myoffer_banner_desc = 2131363559;

        public static final int brilano_myoffer_banner_icon = 2131363560;

        public static final int brilano_myoffer_banner_icon_container = 2131363561;

        public static final int brilano_myoffer_banner_root = 2131363562;

        public static final int brilano_myoffer_banner_self_ad_logo = 2131363563;

        public static final int brilano_myoffer_banner_self_ad_logo_label = 2131363564;

        public static final int brilano_myoffer_banner_template_view = 2131363565;

        public static final int brilano_myoffer_banner_view_id = 2131363566;

        public static final int brilano_myoffer_btn_close_id = 2131363567;
        public static final int brilano_myoffer_btn_close_shade_id = 2131363568;

        public static final int brilano_myoffer_btn_mute_id = 2131363569;
        public static final int brilano_myoffer_button_group = 2131363570;

        public static final int brilano_myoffer_center_line1 = 2131363571;

        public static final int brilano_myoffer_center_line2 = 2131363572;

        public static final int brilano_myoffer_count_down_view_id = 2131363573;

        public static final int brilano_myoffer_feedback_ll_id = 2131363574;
        public static final int brilano_myoffer_fl_invalid_btn = 2131363575;
        public static final int brilano_myoffer_four_element_container = 2131363576;
        public static final int brilano_myoffer_four_element_container_subinfo = 2131363577;

        public static final int brilano_myoffer_function_manage = 2131363578;
        public static final int brilano_myoffer_guide2click_container = 2131363579;
        public static final int brilano_myoffer_guide2click_mask = 2131363580;
        public static final int brilano_myoffer_guide_to_click_finger = 2131363581;
        public static final int brilano_myoffer_include_4_element = 2131363582;
        public static final int brilano_myoffer_invalid_btn = 2131363583;
        public static final int brilano_myoffer_iv_banner_icon = 2131363584;
        public static final int brilano_myoffer_ll_ad_mute = 2131363585;

        public static final int brilano_myoffer_ll_title_desc_container = 2131363586;

        public static final int brilano_myoffer_ll_top_content = 2131363587;
        public static final int brilano_myoffer_main_resouce_container = 2131363588;

        public static final int brilano_myoffer_media_ad_bg_blur = 2131363589;
        public static final int brilano_myoffer_media_ad_container = 2131363590;
        public static final int brilano_myoffer_media_ad_cta = 2131363591;
        public static final int brilano_myoffer_media_ad_cta_container = 2131363592;
        public static final int brilano_myoffer_media_ad_icon = 2131363593;
        public static final int brilano_myoffer_media_ad_main_image = 2131363594;
        public static final int brilano_myoffer_media_ad_main_image_container = 2131363595;


        public static final int brilano_myoffer_panel_cta_layout = 2131363596;

        public static final int brilano_myoffer_panel_view_blank = 2131363597;

        public static final int brilano_myoffer_permission_manage = 2131363598;
        public static final int brilano_myoffer_player_view_cover_icon_id = 2131363599;

        public static final int brilano_myoffer_player_view_cover_img_id = 2131363600;

        public static final int brilano_myoffer_player_view_id = 2131363601;

        public static final int brilano_myoffer_player_view_progress_bar_id = 2131363602;

        public static final int brilano_myoffer_privacy_agreement = 2131363603;
        public static final int brilano_myoffer_publisher_name = 2131363604;
        public static final int brilano_myoffer_rl = 2131363605;
        public static final int brilano_myoffer_rl_root = 2131363606;
        public static final int brilano_myoffer_rl_title = 2131363607;

        public static final int brilano_myoffer_splash_ad_bottom_container = 2131363608;
        public static final int brilano_myoffer_splash_ad_content_image_area = 2131363609;
        public static final int brilano_myoffer_splash_ad_cta_layout = 2131363610;
        public static final int brilano_myoffer_splash_ad_lable = 2131363611;

        public static final int brilano_myoffer_splash_ad_lable_area = 2131363612;
        public static final int brilano_myoffer_splash_ad_title = 2131363613;
        public static final int brilano_myoffer_splash_bg = 2131363614;
        public static final int brilano_myoffer_splash_desc = 2131363615;
        public static final int brilano_myoffer_splash_icon = 2131363616;
        public static final int brilano_myoffer_splash_skip = 2131363617;
        public static final int brilano_myoffer_splash_skip_area = 2131363618;
        public static final int brilano_myoffer_splash_skip_shade_area = 2131363619;
        public static final int brilano_myoffer_template_bg_desc = 2131363620;
        public static final int brilano_myoffer_title_desc = 2131363621;
        public static final int brilano_myoffer_tv_banner_desc = 2131363622;
        public static final int brilano_myoffer_tv_banner_title = 2131363623;

        public static final int brilano_myoffer_tv_reward_tip = 2131363624;
        public static final int brilano_myoffer_version_name = 2131363625;

        public static final int brilano_myoffer_wave_anim_image = 2131363626;

        public static final int brilano_myoffer_wave_anim_image2 = 2131363627;

        public static final int brilano_policy_agree_view = 2131363628;
        public static final int brilano_policy_content_view = 2131363629;
        public static final int brilano_policy_loading_view = 2131363630;
        public static final int brilano_policy_reject_view = 2131363631;
        public static final int brilano_policy_webview_area = 2131363632;
        public static final int brilano_tips = 2131363633;
        public static final int brilano_tips_area = 2131363634;
        public static final int brilano_web_load_fail_refresh = 2131363635;

        private id() {
        }
    }

    public static final class layout {
        public static final int brilano_base_myoffer_media_ad_view = 2131559072;

        public static final int brilano_interstitial_loading_layout = 2131559073;

        public static final int brilano_myoffer_banner_ad_layout_template = 2131559074;

        public static final int brilano_myoffer_banner_native_ad_layout_300x250 = 2131559075;
        public static final int brilano_myoffer_banner_native_ad_layout_320x50 = 2131559076;
        public static final int brilano_myoffer_banner_native_ad_layout_320x90 = 2131559077;
        public static final int brilano_myoffer_banner_native_ad_layout_728x90 = 2131559078;
        public static final int brilano_myoffer_banner_native_ad_layout_no_main_res_320x90 = 2131559079;

        public static final int brilano_myoffer_feedback_button = 2131559080;
        public static final int brilano_myoffer_half_screen_empty_info = 2131559081;
        public static final int brilano_myoffer_half_screen_horizontal = 2131559082;
        public static final int brilano_myoffer_half_screen_vertical = 2131559083;

        public static final int brilano_myoffer_include_4_element = 2131559084;
        public static final int brilano_myoffer_include_4_element_banner = 2131559085;
        public static final int brilano_myoffer_include_4_element_with_feedback = 2131559086;
        public static final int brilano_myoffer_include_guide2click_container = 2131559087;

        public static final int brilano_myoffer_include_guide2click_mask = 2131559088;
        public static final int brilano_myoffer_include_invalid_button = 2131559089;
        public static final int brilano_myoffer_include_splash_ad_layout_ad_label = 2131559090;

        public static final int brilano_myoffer_include_splash_ad_layout_skip_area = 2131559091;
        public static final int brilano_myoffer_media_ad_view = 2131559092;


        public static final int brilano_myoffer_panel_view_bottom_banner = 2131559093;

        public static final int brilano_myoffer_panel_view_bottom_banner_without_icon = 2131559094;
        public static final int brilano_myoffer_panel_view_empty_info = 2131559095;

        public static final int brilano_myoffer_panel_view_endcard_horizontal_portrait = 2131559096;
        public static final int brilano_myoffer_panel_view_endcard_landscape = 2131559097;
        public static final int brilano_myoffer_panel_view_endcard_landscape_without_icon = 2131559098;
        public static final int brilano_myoffer_panel_view_endcard_portrait_without_icon = 2131559099;
        public static final int brilano_myoffer_panel_view_endcard_vertical_portrait = 2131559100;
        public static final int brilano_myoffer_panel_view_full_screen_empty_info = 2131559101;
        public static final int brilano_myoffer_panel_view_horizontal = 2131559102;
        public static final int brilano_myoffer_panel_view_horizontal_without_icon = 2131559103;
        public static final int brilano_myoffer_panel_view_letter = 2131559104;
        public static final int brilano_myoffer_panel_view_vertical = 2131559105;
        public static final int brilano_myoffer_panel_view_vertical_without_icon = 2131559106;

        public static final int brilano_myoffer_simple_guide_to_click_cta = 2131559107;
        public static final int brilano_myoffer_splash_ad_layout_asseblem_vertical_land = 2131559108;
        public static final int brilano_myoffer_splash_ad_layout_asseblem_vertical_port = 2131559109;

        public static final int brilano_myoffer_template_left_image = 2131559110;
        public static final int brilano_myoffer_template_left_text = 2131559111;
        public static final int brilano_myoffer_template_text_float = 2131559112;

        public static final int brilano_myoffer_template_top_image = 2131559113;
        public static final int brilano_myoffer_template_top_text = 2131559114;
        public static final int brilano_myoffer_thirdparty_full_screen = 2131559115;

        public static final int brilano_privace_policy_layout = 2131559116;
        public static final int brilano_web_load_fail_refresh = 2131559117;

        private layout() {
        }
    }

    public static final class style {
        public static final int brilano_myoffer_half_screen = 2132018501;
        public static final int brilano_myoffer_half_screen_fit_by_o = 2132018502;
        public static final int brilano_myoffer_single_line = 2132018503;
        public static final int brilano_myoffer_single_line_nofontpadding = 2132018504;
        public static final int brilano_style_full_screen_translucent_dialog = 2132018505;
        public static final int brilano_system_dialog = 2132018506;

        public static final int brilano_myoffer_banner_privacy_text_style = 2132018500;

        private style() {
        }
    }

    public static final class color {
        public static final int brilano_color_40000000 = 2131100743;
        public static final int brilano_color_73000000 = 2131100744;
        public static final int brilano_color_99000000 = 2131100745;
        public static final int brilano_color_999999 = 2131100746;
        public static final int brilano_color__confirm_dialog_continue = 2131100747;
        public static final int brilano_color_cccccc = 2131100748;
        public static final int brilano_color_confirm_dialog_line = 2131100749;
        public static final int brilano_color_cta_text = 2131100750;
        public static final int brilano_color_d9ffffff = 2131100751;
        public static final int brilano_color_ff000000 = 2131100752;
        public static final int brilano_color_red_packet_glod = 2131100753;
        public static final int brilano_color_red_packet_glod2 = 2131100754;
        public static final int brilano_color_reload_button = 2131100755;
        public static final int brilano_color_spread = 2131100756;
        public static final int brilano_dailog_background_color = 2131100757;
        public static final int brilano_splash_background_color = 2131100758;
        public static final int brilano_splash_cta_color_single = 2131100759;

        private color() {
        }
    }

    public static final class dimen {

        public static final int brilano_myoffer_ad_choice_margin_bottom = 2131166586;

        public static final int brilano_myoffer_ad_choice_margin_right = 2131166587;
        public static final int brilano_myoffer_ad_choice_margin_right_media_view = 2131166588;
        public static final int brilano_myoffer_banner_ad_logo_height = 2131166589;

        public static final int brilano_myoffer_banner_ad_logo_height_l = 2131166590;
        public static final int brilano_myoffer_banner_ad_logo_height_s = 2131166591;
        public static final int brilano_myoffer_banner_ad_logo_height_xs = 2131166592;
        public static final int brilano_myoffer_banner_ad_logo_width = 2131166593;
        public static final int brilano_myoffer_banner_ad_logo_width_l = 2131166594;

        public static final int brilano_myoffer_banner_ad_logo_width_s = 2131166595;
        public static final int brilano_myoffer_banner_ad_logo_width_xs = 2131166596;
        public static final int brilano_myoffer_half_screen_button_size = 2131166597;
        public static final int brilano_myoffer_half_screen_desc_size_landscape = 2131166598;
        public static final int brilano_myoffer_half_screen_desc_size_portrait = 2131166599;
        public static final int brilano_myoffer_half_screen_feedback_button_padding_left_right = 2131166600;
        public static final int brilano_myoffer_half_screen_feedback_button_padding_top_bottom = 2131166601;
        public static final int brilano_myoffer_half_screen_icon_size = 2131166602;
        public static final int brilano_myoffer_half_screen_title_size_landscape = 2131166603;
        public static final int brilano_myoffer_half_screen_title_size_portrait = 2131166604;

        public static final int brilano_myoffer_landscape_banner_cta_max_width = 2131166605;
        public static final int brilano_myoffer_landscape_banner_cta_padding_horizontal = 2131166606;

        public static final int brilano_myoffer_normal_ad_logo_height = 2131166607;

        public static final int brilano_myoffer_normal_ad_logo_width = 2131166608;
        public static final int brilano_myoffer_panel_text_size_large = 2131166609;

        public static final int brilano_myoffer_panel_text_size_middle = 2131166610;

        public static final int brilano_myoffer_panel_text_size_small = 2131166611;
        public static final int brilano_myoffer_splash_cta_height = 2131166612;

        public static final int brilano_myoffer_splash_cta_padding_horizontal = 2131166613;
        public static final int brilano_myoffer_splash_cta_padding_horizontal_v2 = 2131166614;
        public static final int brilano_myoffer_splash_cta_text_size = 2131166615;

        public static final int brilano_myoffer_spread_max_distance_large = 2131166616;
        public static final int brilano_myoffer_spread_max_distance_normal = 2131166617;

        public static final int brilano_myoffer_template_margin_bottom = 2131166618;
        public static final int brilano_myoffer_template_margin_white = 2131166619;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int brilano_browser_close_icon = 2131231993;

        public static final int brilano_browser_left_icon = 2131231994;
        public static final int brilano_core_blue_corner_button_bg = 2131231995;


        public static final int brilano_core_icon_close = 2131231996;
        public static final int brilano_core_loading = 2131231997;
        public static final int brilano_core_warn_icon = 2131231998;

        public static final int brilano_interstitial_loading_default = 2131231999;
        public static final int brilano_myoffer_ad_logo_default = 2131232000;
        public static final int brilano_myoffer_arrow_down_v2 = 2131232001;

        public static final int brilano_myoffer_base_close_icon = 2131232002;

        public static final int brilano_myoffer_bg_banner = 2131232003;
        public static final int brilano_myoffer_bg_banner_native = 2131232004;
        public static final int brilano_myoffer_bg_btn_cta_banner_radius_24 = 2131232005;
        public static final int brilano_myoffer_bg_circle_white = 2131232006;

        public static final int brilano_myoffer_bg_feedback_button = 2131232007;

        public static final int brilano_myoffer_bg_shake_thumb_hint = 2131232008;
        public static final int brilano_myoffer_close_icon = 2131232009;
        public static final int brilano_myoffer_feedback_icon = 2131232010;
        public static final int brilano_myoffer_finger_white_v1 = 2131232011;
        public static final int brilano_myoffer_half_screen_bg_feedback_normal = 2131232012;
        public static final int brilano_myoffer_half_screen_bg_feedback_pressed = 2131232013;
        public static final int brilano_myoffer_invalid_button_shape = 2131232014;
        public static final int brilano_myoffer_left_white_arrow = 2131232015;
        public static final int brilano_myoffer_native_bg_desc = 2131232016;
        public static final int brilano_myoffer_panel_textview_banner = 2131232017;
        public static final int brilano_myoffer_shake_icon = 2131232018;
        public static final int brilano_myoffer_splash_ad_label_bg = 2131232019;
        public static final int brilano_myoffer_splash_bg_info = 2131232020;
        public static final int brilano_myoffer_splash_bg_rectangle_btn_cta_asseblem = 2131232021;
        public static final int brilano_myoffer_splash_bg_skip = 2131232022;
        public static final int brilano_myoffer_video_mute_icon = 2131232023;
        public static final int brilano_myoffer_video_mute_v2 = 2131232024;
        public static final int brilano_myoffer_video_no_mute_v2 = 2131232025;
        public static final int brilano_player_view_placeholder_icon = 2131232026;

        private drawable() {
        }
    }


    public static final class string {
        public static final int brilano_adx_sdk_check_tips_confirm = 2131952404;

        public static final int brilano_adx_sdk_check_tips_miss_adapter = 2131952405;
        public static final int brilano_adx_sdk_check_tips_miss_sdk = 2131952406;
        public static final int brilano_adx_sdk_check_tips_title = 2131952407;

        public static final int brilano_basead_ad_text = 2131952408;
        public static final int brilano_basead_click_empty = 2131952409;
        public static final int brilano_click_to_get_reward = 2131952410;
        public static final int brilano_interstitial_text_loading_default = 2131952411;
        public static final int brilano_interstitial_text_next_play = 2131952412;
        public static final int brilano_location_allow = 2131952413;
        public static final int brilano_location_ask_title = 2131952414;
        public static final int brilano_location_deny = 2131952415;
        public static final int brilano_myoffer_cta_install_now = 2131952416;
        public static final int brilano_myoffer_cta_learn_more = 2131952417;

        public static final int brilano_myoffer_intercept_web_file_download = 2131952418;
        public static final int brilano_myoffer_panel_funtion = 2131952419;
        public static final int brilano_myoffer_panel_permission = 2131952420;
        public static final int brilano_myoffer_panel_privacy = 2131952421;

        public static final int brilano_myoffer_panel_version = 2131952422;

        public static final int brilano_myoffer_shake_full_title = 2131952423;

        public static final int brilano_myoffer_shake_full_title_download_type = 2131952424;
        public static final int brilano_myoffer_splash_skip_text = 2131952425;
        public static final int brilano_reward_in_close = 2131952426;
        public static final int brilano_reward_none_for_click = 2131952427;
        public static final int brilano_splash_ad_container_error = 2131952428;
        public static final int brilano_splash_mix_inter_will_close = 2131952429;
        public static final int brilano_web_download_file_cancel = 2131952430;
        public static final int brilano_web_download_file_confirm = 2131952431;
        public static final int brilano_web_download_file_confirm_title = 2131952432;

        public static final int brilano_web_land_page_dialog_stay = 2131952433;
        public static final int brilano_web_land_page_dialog_title = 2131952434;
        public static final int brilano_web_land_page_dialog_yes = 2131952435;
        public static final int brilano_web_load_fail_hint = 2131952436;
        public static final int brilano_web_load_fail_refresh = 2131952437;

        private string() {
        }
    }
}
