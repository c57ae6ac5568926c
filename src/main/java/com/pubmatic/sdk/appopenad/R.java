package com.pubmatic.sdk.appopenad;

public final class R {

    private R() {
    }

    public static final class animator {
        public static final int pob_progress_animator;

        private animator() {
        }

        static {
            pob_progress_animator = 2130837538;
        }
    }

    public static final class color {
        public static final int pob_app_name_text_color = 2131100653;
        public static final int pob_app_open_header_bg = 2131100654;
        public static final int pob_background_white = 2131100655;
        public static final int pob_button_background = 2131100656;
        public static final int pob_button_pressed = 2131100657;
        public static final int pob_content_background = 2131100658;
        public static final int pob_custom_page_background_color = 2131100662;
        public static final int pob_forward_arrow_blue = 2131100663;
        public static final int pob_forward_arrow_color = 2131100664;
        public static final int pob_forward_text_color = 2131100665;
        public static final int pob_forward_text_gray = 2131100666;
        public static final int pob_semi_transparent_color = 2131100673;
        public static final int pob_spinner_background = 2131100675;

        private color() {
        }
    }

    public static final class dimen {
        public static final int pob_app_icon_margin_end = 2131166407;
        public static final int pob_app_icon_size = 2131166408;
        public static final int pob_app_name_max_width = 2131166409;
        public static final int pob_app_name_text_size = 2131166410;
        public static final int pob_content_padding = 2131166415;
        public static final int pob_continue_text_margin_end = 2131166416;
        public static final int pob_continue_text_size = 2131166417;
        public static final int pob_forward_arrow_margin_end = 2131166487;
        public static final int pob_forward_arrow_size = 2131166488;
        public static final int pob_forward_btn_margin_start = 2131166489;
        public static final int pob_forward_btn_padding_end = 2131166490;
        public static final int pob_forward_btn_padding_start = 2131166491;
        public static final int pob_forward_btn_size = 2131166492;
        public static final int pob_header_bottom_margin = 2131166493;
        public static final int pob_header_height = 2131166494;
        public static final int pob_header_item_spacing = 2131166495;
        public static final int pob_header_left_corner_radius = 2131166496;
        public static final int pob_header_padding = 2131166497;
        public static final int pob_header_padding_start = 2131166498;
        public static final int pob_header_right_corner_radius = 2131166499;
        public static final int pob_header_width = 2131166500;
        public static final int pob_loading_indicator_margin_end = 2131166514;
        public static final int pob_vector_icon_height = 2131166532;
        public static final int pob_vector_icon_width = 2131166533;
        public static final int pob_webview_corner_radius = 2131166534;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int pob_circular_progress_drawable = 2131231723;
        public static final int pob_header_rounded_background = 2131231728;
        public static final int pob_ic_forward_arrow_blue = 2131231736;
        public static final int pob_webview_rounded_background = 2131231750;

        private drawable() {
        }
    }

    public static final class id {
        public static final int pob_app_icon;
        public static final int pob_app_name;
        public static final int pob_app_open_forward_btn;
        public static final int pob_app_open_forward_icon = 2131363019;
        public static final int pob_content_container;
        public static final int pob_continue_to_app = 2131363022;
        public static final int pob_header_action_container = 2131363034;
        public static final int pob_header_container;
        public static final int pob_loading_indicator;

        private id() {
        }

        static {
            pob_app_icon = 2131363016;
            pob_app_name = 2131363017;
            pob_app_open_forward_btn = 2131363018;
            pob_content_container = 2131363021;
            pob_header_container = 2131363035;
            pob_loading_indicator = 2131363042;
        }
    }

    public static final class layout {
        public static final int pob_app_open_ad_container;

        private layout() {
        }

        static {
            pob_app_open_ad_container = 2131558885;
        }
    }

    public static final class string {
        public static final int app_name = 2131951684;
        public static final int pob_app_icon_description = 2131952192;
        public static final int pob_continue_to_app = 2131952193;
        public static final int pob_forward_button_description = 2131952194;
        public static final int pob_loading_progress_description = 2131952195;

        private string() {
        }
    }
}
