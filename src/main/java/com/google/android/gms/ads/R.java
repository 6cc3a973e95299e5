package com.google.android.gms.ads;

public final class R {
	
	public static final class attr {
		public static final int adSize = 0x7f010020;
		public static final int adSizes = 0x7f010021;
		public static final int adUnitId = 0x7f010022;
		public static final int circleCrop = 0x7f010038;
		public static final int imageAspectRatio = 0x7f010037;
		public static final int imageAspectRatioAdjust = 0x7f010036;
	}
	
	public static final class color {
		public static final int common_action_bar_splitter = 0x7f0b003e;
		public static final int common_signin_btn_dark_text_default = 0x7f0b003f;
		public static final int common_signin_btn_dark_text_disabled = 0x7f0b0040;
		public static final int common_signin_btn_dark_text_focused = 0x7f0b0041;
		public static final int common_signin_btn_dark_text_pressed = 0x7f0b0042;
		public static final int common_signin_btn_default_background = 0x7f0b0043;
		public static final int common_signin_btn_light_text_default = 0x7f0b0044;
		public static final int common_signin_btn_light_text_disabled = 0x7f0b0045;
		public static final int common_signin_btn_light_text_focused = 0x7f0b0046;
		public static final int common_signin_btn_light_text_pressed = 0x7f0b0047;
		public static final int common_signin_btn_text_dark = 0x7f0b00ad;
		public static final int common_signin_btn_text_light = 0x7f0b00ae;
	}
	
	public static final class drawable {
		public static final int common_full_open_on_phone = 0x7f020076;
		public static final int common_ic_googleplayservices = 0x7f020077;
		public static final int common_signin_btn_icon_dark = 0x7f020078;
		public static final int common_signin_btn_icon_disabled_dark = 0x7f020079;
		public static final int common_signin_btn_icon_disabled_focus_dark = 0x7f02007a;
		public static final int common_signin_btn_icon_disabled_focus_light = 0x7f02007b;
		public static final int common_signin_btn_icon_disabled_light = 0x7f02007c;
		public static final int common_signin_btn_icon_focus_dark = 0x7f02007d;
		public static final int common_signin_btn_icon_focus_light = 0x7f02007e;
		public static final int common_signin_btn_icon_light = 0x7f02007f;
		public static final int common_signin_btn_icon_normal_dark = 0x7f020080;
		public static final int common_signin_btn_icon_normal_light = 0x7f020081;
		public static final int common_signin_btn_icon_pressed_dark = 0x7f020082;
		public static final int common_signin_btn_icon_pressed_light = 0x7f020083;
		public static final int common_signin_btn_text_dark = 0x7f020084;
		public static final int common_signin_btn_text_disabled_dark = 0x7f020085;
		public static final int common_signin_btn_text_disabled_focus_dark = 0x7f020086;
		public static final int common_signin_btn_text_disabled_focus_light = 0x7f020087;
		public static final int common_signin_btn_text_disabled_light = 0x7f020088;
		public static final int common_signin_btn_text_focus_dark = 0x7f020089;
		public static final int common_signin_btn_text_focus_light = 0x7f02008a;
		public static final int common_signin_btn_text_light = 0x7f02008b;
		public static final int common_signin_btn_text_normal_dark = 0x7f02008c;
		public static final int common_signin_btn_text_normal_light = 0x7f02008d;
		public static final int common_signin_btn_text_pressed_dark = 0x7f02008e;
		public static final int common_signin_btn_text_pressed_light = 0x7f02008f;
		public static final int ic_plusone_medium_off_client = 0x7f0200ac;
		public static final int ic_plusone_small_off_client = 0x7f0200ad;
		public static final int ic_plusone_standard_off_client = 0x7f0200ae;
		public static final int ic_plusone_tall_off_client = 0x7f0200af;
	}
	
	public static final class id {
		public static final int adjust_height = 0x7f0d0016;
		public static final int adjust_width = 0x7f0d0017;
		public static final int none = 0x7f0d000e;
		public static final int normal = 0x7f0d000a;
		public static final int wrap_content = 0x7f0d001f;
	}
	
	public static final class integer {
		public static final int google_play_services_version = 0x7f0e0006;
	}
	
	public static final class raw {
		public static final int gtm_analytics = 0x7f080000;
	}
	
	public static final class string {
		public static final int accept = 0x7f090011;
		public static final int common_android_wear_notification_needs_update_text = 0x7f090055;
		public static final int common_android_wear_update_text = 0x7f090056;
		public static final int common_android_wear_update_title = 0x7f090057;
		public static final int common_google_play_services_enable_button = 0x7f09005d;
		public static final int common_google_play_services_enable_text = 0x7f09005e;
		public static final int common_google_play_services_enable_title = 0x7f09005f;
		public static final int common_google_play_services_error_notification_requested_by_msg = 0x7f090060;
		public static final int common_google_play_services_install_button = 0x7f090061;
		public static final int common_google_play_services_install_text_phone = 0x7f090062;
		public static final int common_google_play_services_install_text_tablet = 0x7f090063;
		public static final int common_google_play_services_install_title = 0x7f090064;
		public static final int common_google_play_services_invalid_account_text = 0x7f090065;
		public static final int common_google_play_services_invalid_account_title = 0x7f090066;
		public static final int common_google_play_services_needs_enabling_title = 0x7f090067;
		public static final int common_google_play_services_network_error_text = 0x7f090068;
		public static final int common_google_play_services_network_error_title = 0x7f090069;
		public static final int common_google_play_services_notification_needs_installation_title = 0x7f09006a;
		public static final int common_google_play_services_notification_needs_update_title = 0x7f09006b;
		public static final int common_google_play_services_notification_ticker = 0x7f09006c;
		public static final int common_google_play_services_sign_in_failed_text = 0x7f09006d;
		public static final int common_google_play_services_sign_in_failed_title = 0x7f09006e;
		public static final int common_google_play_services_unknown_issue = 0x7f09006f;
		public static final int common_google_play_services_unsupported_text = 0x7f090070;
		public static final int common_google_play_services_unsupported_title = 0x7f090071;
		public static final int common_google_play_services_update_button = 0x7f090072;
		public static final int common_google_play_services_update_text = 0x7f090073;
		public static final int common_google_play_services_update_title = 0x7f090074;
		public static final int common_open_on_phone = 0x7f090075;
		public static final int common_signin_button_text = 0x7f090076;
		public static final int common_signin_button_text_long = 0x7f090077;
		public static final int commono_google_play_services_api_unavailable_text = 0x7f090078;
		public static final int create_calendar_message = 0x7f09007a;
		public static final int create_calendar_title = 0x7f09007b;
		public static final int decline = 0x7f09007c;
		public static final int store_picture_message = 0x7f090131;
		public static final int store_picture_title = 0x7f090132;
	}
	
	public static final class style {
		public static final int Theme_IAPTheme = 0x7f1000ca;
	}
	
	public static final class styleable {
		public static final int[] AdsAttrs = new int[]{
			0x7f010020, 0x7f010021, 0x7f010022
		};
		public static final int AdsAttrs_adSize = 0;
		public static final int AdsAttrs_adSizes = 1;
		public static final int AdsAttrs_adUnitId = 2;
		public static final int[] LoadingImageView = new int[]{
			0x7f010036, 0x7f010037, 0x7f010038
		};
		public static final int LoadingImageView_circleCrop = 2;
		public static final int LoadingImageView_imageAspectRatio = 1;
		public static final int LoadingImageView_imageAspectRatioAdjust = 0;
	}
}
