package com.google.android.gms.plus;

public final class R {

    public static final class raw {
        public static final int gtm_analytics = 2131165185;
    }

    public static final class integer {
        public static final int google_play_services_version = 2131492870;
    }

    public static final class id {
        public static final int adjust_height = 2131689528;
        public static final int adjust_width = 2131689529;
        public static final int auto = 2131689541;
        public static final int dark = 2131689542;
        public static final int hybrid = 2131689530;
        public static final int icon_only = 2131689538;
        public static final int light = 2131689543;
        public static final int none = 2131689493;
        public static final int normal = 2131689489;
        public static final int satellite = 2131689531;
        public static final int standard = 2131689539;
        public static final int terrain = 2131689532;
        public static final int wide = 2131689540;
        public static final int wrap_content = 2131689503;
    }

    public static final class drawable {
        public static final int common_full_open_on_phone = 2130837704;
        public static final int common_google_signin_btn_icon_dark = 2130837705;
        public static final int common_google_signin_btn_icon_dark_disabled = 2130837706;
        public static final int common_google_signin_btn_icon_dark_focused = 2130837707;
        public static final int common_google_signin_btn_icon_dark_normal = 2130837708;
        public static final int common_google_signin_btn_icon_dark_pressed = 2130837709;
        public static final int common_google_signin_btn_icon_light = 2130837710;
        public static final int common_google_signin_btn_icon_light_disabled = 2130837711;
        public static final int common_google_signin_btn_icon_light_focused = 2130837712;
        public static final int common_google_signin_btn_icon_light_normal = 2130837713;
        public static final int common_google_signin_btn_icon_light_pressed = 2130837714;
        public static final int common_google_signin_btn_text_dark = 2130837715;
        public static final int common_google_signin_btn_text_dark_disabled = 2130837716;
        public static final int common_google_signin_btn_text_dark_focused = 2130837717;
        public static final int common_google_signin_btn_text_dark_normal = 2130837718;
        public static final int common_google_signin_btn_text_dark_pressed = 2130837719;
        public static final int common_google_signin_btn_text_light = 2130837720;
        public static final int common_google_signin_btn_text_light_disabled = 2130837721;
        public static final int common_google_signin_btn_text_light_focused = 2130837722;
        public static final int common_google_signin_btn_text_light_normal = 2130837723;
        public static final int common_google_signin_btn_text_light_pressed = 2130837724;
        public static final int common_ic_googleplayservices = 2130837725;
        public static final int common_plus_signin_btn_icon_dark = 2130837726;
        public static final int common_plus_signin_btn_icon_dark_disabled = 2130837727;
        public static final int common_plus_signin_btn_icon_dark_focused = 2130837728;
        public static final int common_plus_signin_btn_icon_dark_normal = 2130837729;
        public static final int common_plus_signin_btn_icon_dark_pressed = 2130837730;
        public static final int common_plus_signin_btn_icon_light = 2130837731;
        public static final int common_plus_signin_btn_icon_light_disabled = 2130837732;
        public static final int common_plus_signin_btn_icon_light_focused = 2130837733;
        public static final int common_plus_signin_btn_icon_light_normal = 2130837734;
        public static final int common_plus_signin_btn_icon_light_pressed = 2130837735;
        public static final int common_plus_signin_btn_text_dark = 2130837736;
        public static final int common_plus_signin_btn_text_dark_disabled = 2130837737;
        public static final int common_plus_signin_btn_text_dark_focused = 2130837738;
        public static final int common_plus_signin_btn_text_dark_normal = 2130837739;
        public static final int common_plus_signin_btn_text_dark_pressed = 2130837740;
        public static final int common_plus_signin_btn_text_light = 2130837741;
        public static final int common_plus_signin_btn_text_light_disabled = 2130837742;
        public static final int common_plus_signin_btn_text_light_focused = 2130837743;
        public static final int common_plus_signin_btn_text_light_normal = 2130837744;
        public static final int common_plus_signin_btn_text_light_pressed = 2130837745;
        public static final int ic_plusone_medium_off_client = 2130837810;
        public static final int ic_plusone_small_off_client = 2130837811;
        public static final int ic_plusone_standard_off_client = 2130837812;
        public static final int ic_plusone_tall_off_client = 2130837813;
        public static final int powered_by_google_dark = 2130837981;
        public static final int powered_by_google_light = 2130837982;
    }

    public static final class color {
        public static final int common_action_bar_splitter = 2131623979;
        public static final int common_google_signin_btn_text_dark = 2131624060;
        public static final int common_google_signin_btn_text_dark_default = 2131623980;
        public static final int common_google_signin_btn_text_dark_disabled = 2131623981;
        public static final int common_google_signin_btn_text_dark_focused = 2131623982;
        public static final int common_google_signin_btn_text_dark_pressed = 2131623983;
        public static final int common_google_signin_btn_text_light = 2131624061;
        public static final int common_google_signin_btn_text_light_default = 2131623984;
        public static final int common_google_signin_btn_text_light_disabled = 2131623985;
        public static final int common_google_signin_btn_text_light_focused = 2131623986;
        public static final int common_google_signin_btn_text_light_pressed = 2131623987;
        public static final int common_plus_signin_btn_text_dark = 2131624062;
        public static final int common_plus_signin_btn_text_dark_default = 2131623988;
        public static final int common_plus_signin_btn_text_dark_disabled = 2131623989;
        public static final int common_plus_signin_btn_text_dark_focused = 2131623990;
        public static final int common_plus_signin_btn_text_dark_pressed = 2131623991;
        public static final int common_plus_signin_btn_text_light = 2131624063;
        public static final int common_plus_signin_btn_text_light_default = 2131623992;
        public static final int common_plus_signin_btn_text_light_disabled = 2131623993;
        public static final int common_plus_signin_btn_text_light_focused = 2131623994;
        public static final int common_plus_signin_btn_text_light_pressed = 2131623995;
    }

    public static final class style {
    }

    public static final class string {
        public static final int auth_google_play_services_client_facebook_display_name = 2131230797;
        public static final int auth_google_play_services_client_google_display_name = 2131230798;
        public static final int common_android_wear_notification_needs_update_text = 2131230739;
        public static final int common_android_wear_update_text = 2131230740;
        public static final int common_android_wear_update_title = 2131230741;
        public static final int common_google_play_services_api_unavailable_text = 2131230742;
        public static final int common_google_play_services_enable_button = 2131230743;
        public static final int common_google_play_services_enable_text = 2131230744;
        public static final int common_google_play_services_enable_title = 2131230745;
        public static final int common_google_play_services_error_notification_requested_by_msg = 2131230746;
        public static final int common_google_play_services_install_button = 2131230747;
        public static final int common_google_play_services_install_text_phone = 2131230748;
        public static final int common_google_play_services_install_text_tablet = 2131230749;
        public static final int common_google_play_services_install_title = 2131230750;
        public static final int common_google_play_services_invalid_account_text = 2131230751;
        public static final int common_google_play_services_invalid_account_title = 2131230752;
        public static final int common_google_play_services_needs_enabling_title = 2131230753;
        public static final int common_google_play_services_network_error_text = 2131230754;
        public static final int common_google_play_services_network_error_title = 2131230755;
        public static final int common_google_play_services_notification_needs_update_title = 2131230756;
        public static final int common_google_play_services_notification_ticker = 2131230757;
        public static final int common_google_play_services_sign_in_failed_text = 2131230758;
        public static final int common_google_play_services_sign_in_failed_title = 2131230759;
        public static final int common_google_play_services_unknown_issue = 2131230760;
        public static final int common_google_play_services_unsupported_text = 2131230761;
        public static final int common_google_play_services_unsupported_title = 2131230762;
        public static final int common_google_play_services_update_button = 2131230763;
        public static final int common_google_play_services_update_text = 2131230764;
        public static final int common_google_play_services_update_title = 2131230765;
        public static final int common_google_play_services_updating_text = 2131230766;
        public static final int common_google_play_services_updating_title = 2131230767;
        public static final int common_open_on_phone = 2131230768;
        public static final int common_signin_button_text = 2131230769;
        public static final int common_signin_button_text_long = 2131230770;
    }

    public static final class attr {
        public static final int ambientEnabled = 2130772208;
        public static final int buttonSize = 2130772251;
        public static final int cameraBearing = 2130772193;
        public static final int cameraTargetLat = 2130772194;
        public static final int cameraTargetLng = 2130772195;
        public static final int cameraTilt = 2130772196;
        public static final int cameraZoom = 2130772197;
        public static final int circleCrop = 2130772191;
        public static final int colorScheme = 2130772252;
        public static final int imageAspectRatio = 2130772190;
        public static final int imageAspectRatioAdjust = 2130772189;
        public static final int liteMode = 2130772198;
        public static final int mapType = 2130772192;
        public static final int scopeUris = 2130772253;
        public static final int uiCompass = 2130772199;
        public static final int uiMapToolbar = 2130772207;
        public static final int uiRotateGestures = 2130772200;
        public static final int uiScrollGestures = 2130772201;
        public static final int uiTiltGestures = 2130772202;
        public static final int uiZoomControls = 2130772203;
        public static final int uiZoomGestures = 2130772204;
        public static final int useViewLifecycle = 2130772205;
        public static final int zOrderOnTop = 2130772206;
    }

    public static final class styleable {
        public static final int[] LoadingImageView = new int[]{R.attr.imageAspectRatioAdjust, R.attr.imageAspectRatio, R.attr.circleCrop};
        public static final int LoadingImageView_circleCrop = 2;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 0;
        public static final int MapAttrs_ambientEnabled = 16;
        public static final int MapAttrs_cameraBearing = 1;
        public static final int MapAttrs_cameraTargetLat = 2;
        public static final int MapAttrs_cameraTargetLng = 3;
        public static final int MapAttrs_cameraTilt = 4;
        public static final int MapAttrs_cameraZoom = 5;
        public static final int MapAttrs_liteMode = 6;
        public static final int MapAttrs_mapType = 0;
        public static final int[] MapAttrs = new int[]{R.attr.mapType, R.attr.cameraBearing, R.attr.cameraTargetLat, R.attr.cameraTargetLng, R.attr.cameraTilt, R.attr.cameraZoom, R.attr.liteMode, R.attr.uiCompass, R.attr.uiRotateGestures, R.attr.uiScrollGestures, R.attr.uiTiltGestures, R.attr.uiZoomControls, R.attr.uiZoomGestures, R.attr.useViewLifecycle, R.attr.zOrderOnTop, R.attr.uiMapToolbar, R.attr.ambientEnabled};
        public static final int MapAttrs_uiCompass = 7;
        public static final int MapAttrs_uiMapToolbar = 15;
        public static final int MapAttrs_uiRotateGestures = 8;
        public static final int MapAttrs_uiScrollGestures = 9;
        public static final int MapAttrs_uiTiltGestures = 10;
        public static final int MapAttrs_uiZoomControls = 11;
        public static final int MapAttrs_uiZoomGestures = 12;
        public static final int MapAttrs_useViewLifecycle = 13;
        public static final int MapAttrs_zOrderOnTop = 14;
        public static final int[] SignInButton = new int[]{R.attr.buttonSize, R.attr.colorScheme, R.attr.scopeUris};
        public static final int SignInButton_buttonSize = 0;
        public static final int SignInButton_colorScheme = 1;
        public static final int SignInButton_scopeUris = 2;
    }
}
