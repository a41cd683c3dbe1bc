package com.sylavik.yhjy.resources;

public final class R {

    private R(){}

    public static final class string {

        private string() { }

        public static final int app_name = 0x7f0c0040;

        public static final int com_facebook_image_download_unknown_error = 0x7f0c0093;

        public static final int com_facebook_internet_permission_error_message = 0x7f0c0094;

        public static final int com_facebook_internet_permission_error_title = 0x7f0c0095;

        public static final int com_facebook_like_button_liked = 0x7f0c0096;

        public static final int com_facebook_like_button_not_liked = 0x7f0c0097;

        public static final int com_facebook_loading = 0x7f0c0098;

        public static final int com_facebook_loginview_cancel_action = 0x7f0c0099;

        public static final int com_facebook_loginview_log_in_button = 0x7f0c009a;

        public static final int com_facebook_loginview_log_in_button_long = 0x7f0c009c;

        public static final int com_facebook_loginview_log_out_action = 0x7f0c009d;

        public static final int com_facebook_loginview_log_out_button = 0x7f0c009e;

        public static final int com_facebook_loginview_logged_in_as = 0x7f0c009f;

        public static final int com_facebook_loginview_logged_in_using_facebook = 0x7f0c00a0;

        public static final int com_facebook_send_button_text = 0x7f0c00a1;

        public static final int com_facebook_share_button_text = 0x7f0c00a2;

        public static final int com_facebook_tooltip_default = 0x7f0c00a8;

        public static final int facebook_app_id = 0x7f0c00c1;

        public static final int fb_login_protocol_scheme = 0x7f0c00c2;

        public static final int gcm_defaultSenderId = 0x7f0c00c6;

        public static final int messenger_send_button_text = 0x7f0c00ee;

        public static final int mgame_alert_backtogame = 0x7f0c00ef;

        public static final int mgame_remind_msg0 = 0x7f0c00f0;

        public static final int mgame_remind_msg1 = 0x7f0c00f1;

        public static final int mgame_remind_ok = 0x7f0c00f2;

        public static final int mgame_remind_title = 0x7f0c00f3;

    }  

    public static final class drawable {

        private drawable() { }

        public static final int app_icon = 0x7f060057;

    }  

    public static final class dimen {

        private dimen() { }

        public static final int activity_horizontal_margin = 0x7f05004e;

        public static final int button_text_size = 0x7f050063;

        public static final int com_facebook_picker_divider_width = 0x7f050074;

        public static final int dialog_button_textsize = 0x7f05007f;

        public static final int edittext_marginleft = 0x7f050082;

        public static final int edittext_margintop = 0x7f050083;

        public static final int gridview_vertal_space = 0x7f050265;

        public static final int invite_area_height = 0x7f0502b4;

        public static final int invite_btn_margin = 0x7f0502b5;

        public static final int invite_text_size = 0x7f0502b6;

        public static final int main_text = 0x7f0502ba;

        public static final int main_text_title = 0x7f0502bb;

        public static final int title_center_text_size = 0x7f05030e;

        public static final int title_margin_left_right = 0x7f05030f;

    }  

    public static final class xml {

        private xml() { }

        public static final int network_security_config = 0x7f0f0001;

        public static final int provider_paths = 0x7f0f0002;

    }  
}
