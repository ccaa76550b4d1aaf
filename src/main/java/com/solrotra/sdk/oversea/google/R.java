package com.solrotra.sdk.oversea.google;

public final class R {
    public static final class attr {
        public static final int buttonSize = 2130837568;
        public static final int circleCrop = 2130837581;
        public static final int colorScheme = 2130837596;
        public static final int imageAspectRatio = 2130837666;
        public static final int imageAspectRatioAdjust = 2130837667;
        public static final int scopeUris = 2130837739;
    }
    public static final class color {
        //gms common颜色
        public static final int common_google_signin_btn_text_dark = 2130968639;
        public static final int common_google_signin_btn_text_dark_default = 2130968640;
        public static final int common_google_signin_btn_text_dark_disabled = 2130968641;
        public static final int common_google_signin_btn_text_dark_focused = 2130968642;
        public static final int common_google_signin_btn_text_dark_pressed = 2130968643;
        public static final int common_google_signin_btn_text_light = 2130968644;
        public static final int common_google_signin_btn_text_light_default = 2130968645;
        public static final int common_google_signin_btn_text_light_disabled = 2130968646;
        public static final int common_google_signin_btn_text_light_focused = 2130968647;
        public static final int common_google_signin_btn_text_light_pressed = 2130968648;
        public static final int common_google_signin_btn_tint = 2130968649;
    }

    public static final class drawable {
        //gms common drawable
        public static final int common_full_open_on_phone = 2131099760;
        public static final int common_google_signin_btn_icon_dark = 2131099761;
        public static final int common_google_signin_btn_icon_dark_focused = 2131099762;
        public static final int common_google_signin_btn_icon_dark_normal = 2131099763;
        public static final int common_google_signin_btn_icon_dark_normal_background = 2131099764;
        public static final int common_google_signin_btn_icon_disabled = 2131099765;
        public static final int common_google_signin_btn_icon_light = 2131099766;
        public static final int common_google_signin_btn_icon_light_focused = 2131099767;
        public static final int common_google_signin_btn_icon_light_normal = 2131099768;
        public static final int common_google_signin_btn_icon_light_normal_background = 2131099769;
        public static final int common_google_signin_btn_text_dark = 2131099770;
        public static final int common_google_signin_btn_text_dark_focused = 2131099771;
        public static final int common_google_signin_btn_text_dark_normal = 2131099772;
        public static final int common_google_signin_btn_text_dark_normal_background = 2131099773;
        public static final int common_google_signin_btn_text_disabled = 2131099774;
        public static final int common_google_signin_btn_text_light = 2131099775;
        public static final int common_google_signin_btn_text_light_focused = 2131099776;
        public static final int common_google_signin_btn_text_light_normal = 2131099777;
        public static final int common_google_signin_btn_text_light_normal_background = 2131099778;
        //gms base drawable
        public static final int googleg_disabled_color_18 = 2131099780;
        public static final int googleg_standard_color_18 = 2131099781;
    }

    public static final class integer {
        //gms common integer
        public static final int google_play_services_version = 2131230724;
    }

    public static final class string {
        //gms common string
        public static final int common_google_play_services_enable_button = 2131427391;
        public static final int common_google_play_services_enable_text = 2131427392;
        public static final int common_google_play_services_enable_title = 2131427393;
        public static final int common_google_play_services_install_button = 2131427394;
        public static final int common_google_play_services_install_text = 2131427395;
        public static final int common_google_play_services_install_title = 2131427396;
        public static final int common_google_play_services_notification_channel_name = 2131427397;
        public static final int common_google_play_services_notification_ticker = 2131427398;
        public static final int common_google_play_services_unknown_issue = 2131427399;
        public static final int common_google_play_services_unsupported_text = 2131427400;
        public static final int common_google_play_services_update_button = 2131427401;
        public static final int common_google_play_services_update_text = 2131427402;
        public static final int common_google_play_services_update_title = 2131427403;
        public static final int common_google_play_services_updating_text = 2131427404;
        public static final int common_google_play_services_wear_update_text = 2131427405;
        public static final int common_open_on_phone = 2131427406;
        public static final int common_signin_button_text = 2131427407;
        public static final int common_signin_button_text_long = 2131427408;
    }

    public static final class styleable {
        //gms common declaration
        public static final int[] LoadingImageView = {2130837581, 2130837666, 2130837667};
        public static final int LoadingImageView_circleCrop = 0;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 2;
        public static final int[] SignInButton = {2130837568, 2130837596, 2130837739};
        public static final int SignInButton_buttonSize = 0;
        public static final int SignInButton_colorScheme = 1;
        public static final int SignInButton_scopeUris = 2;
    }

    public static final class id {
        //gms common gms_dynamite
        public static final int adjust_height = 2131165211;
        public static final int adjust_width = 2131165212;
        public static final int auto = 2131165217;
        public static final int dark = 2131165252;
        public static final int icon_only = 2131165272;
        public static final int light = 2131165280;
        public static final int none = 2131165291;
        public static final int standard = 2131165542;
        public static final int wide = 2131165566;
    }
}
