package co.dornevex.vader;

public final class R {
    public static final class attr {
        public static final int adSize = 0x7f010000;
        public static final int adSizes = 0x7f010001;
        public static final int adUnitId = 0x7f010002;
        public static final int circleCrop = 0x7f010005;
        public static final int imageAspectRatio = 0x7f010004;
        public static final int imageAspectRatioAdjust = 0x7f010003;
    }
    public static final class array {
        public static final int search_engine_array = 0x7f070000;
    }
    public static final class color {
        public static final int about_black = 0x7f080000;
        public static final int action_bar_color = 0x7f080001;
        public static final int alphabet_index_default_text_color = 0x7f080002;
        public static final int black_app = 0x7f080003;
        public static final int blue = 0x7f080004;
        public static final int blur_color = 0x7f080005;
        public static final int blur_color_folder_item = 0x7f080006;
        public static final int common_action_bar_splitter = 0x7f080007;
        public static final int common_signin_btn_dark_text_default = 0x7f080008;
        public static final int common_signin_btn_dark_text_disabled = 0x7f080009;
        public static final int common_signin_btn_dark_text_focused = 0x7f08000a;
        public static final int common_signin_btn_dark_text_pressed = 0x7f08000b;
        public static final int common_signin_btn_default_background = 0x7f08000c;
        public static final int common_signin_btn_light_text_default = 0x7f08000d;
        public static final int common_signin_btn_light_text_disabled = 0x7f08000e;
        public static final int common_signin_btn_light_text_focused = 0x7f08000f;
        public static final int common_signin_btn_light_text_pressed = 0x7f080010;
        public static final int common_signin_btn_text_dark = 0x7f080024;
        public static final int common_signin_btn_text_light = 0x7f080025;
        public static final int dark_black = 0x7f080011;
        public static final int divider_color = 0x7f080012;
        public static final int divider_line = 0x7f080013;
        public static final int folder_name_black = 0x7f080014;
        public static final int folder_name_hint_black = 0x7f080015;
        public static final int folder_name_selection = 0x7f080016;
        public static final int folder_rename_hint_selector = 0x7f080026;
        public static final int launcher_header = 0x7f080017;
        public static final int launcher_settings_background = 0x7f080018;
        public static final int onboarding_banner = 0x7f080019;
        public static final int onboarding_hint = 0x7f08001a;
        public static final int outline = 0x7f08001b;
        public static final int red = 0x7f08001c;
        public static final int search = 0x7f08001d;
        public static final int search_string = 0x7f08001e;
        public static final int search_white = 0x7f08001f;
        public static final int setings_header_black = 0x7f080020;
        public static final int support_divider = 0x7f080021;
        public static final int transparent = 0x7f080022;
        public static final int white = 0x7f080023;
    }
    public static final class dimen {
        public static final int all_apps_app_icon_size = 0x7f090000;
        public static final int all_apps_list_item_padding_bottom = 0x7f090001;
        public static final int app_icon_blur = 0x7f090002;
        public static final int app_label_font_size = 0x7f090003;
        public static final int drag_icon_enlarged = 0x7f090004;
        public static final int drag_original_item_blur_radus = 0x7f090005;
        public static final int dropdown_gap = 0x7f090006;
        public static final int dropdown_gap_recent = 0x7f090007;
        public static final int fav_item_padding_bottom = 0x7f090008;
        public static final int fav_list_item_bottom_padding = 0x7f090009;
        public static final int favorite_app_icon_container_size = 0x7f09000a;
        public static final int favorite_image_default_padding = 0x7f09000b;
        public static final int folder_icon_padding = 0x7f09000c;
        public static final int folder_small_icon_size = 0x7f09000d;
        public static final int folder_view_app_icon_size = 0x7f09000e;
        public static final int folder_view_popup_margin = 0x7f09000f;
        public static final int folder_view_width = 0x7f090010;
        public static final int icon_blob_dimension = 0x7f090011;
        public static final int margin_wallpaper_preview_list_item = 0x7f090012;
        public static final int padding_wallpaper_preview_default = 0x7f090013;
        public static final int padding_wallpaper_preview_selected = 0x7f090014;
        public static final int search_app_label_font_size = 0x7f090015;
        public static final int search_box_height = 0x7f090016;
        public static final int search_box_margin_side = 0x7f090017;
        public static final int search_box_margin_top = 0x7f090018;
        public static final int settings_banner_height = 0x7f090019;
        public static final int tv_onboarding_banner_height = 0x7f09001a;
        public static final int wallpaper_grid_height = 0x7f09001b;
        public static final int wallpaper_grid_width = 0x7f09001c;
        public static final int wallpaper_preview_recycler_item_height = 0x7f09001d;
        public static final int wallpaper_preview_recycler_item_width = 0x7f09001e;
    }
    public static final class drawable {
        public static final int arrow = 0x7f020000;
        public static final int bg_app = 0x7f020001;
        public static final int bg_choosepic = 0x7f020002;
        public static final int bg_contextmenu = 0x7f020003;
        public static final int bg_directory = 0x7f020004;
        public static final int bg_welcome = 0x7f020005;
        public static final int cancel_selector = 0x7f020006;
        public static final int close_search = 0x7f020007;
        public static final int close_search_big = 0x7f020008;
        public static final int common_full_open_on_phone = 0x7f020009;
        public static final int common_ic_googleplayservices = 0x7f02000a;
        public static final int common_signin_btn_icon_dark = 0x7f02000b;
        public static final int common_signin_btn_icon_disabled_dark = 0x7f02000c;
        public static final int common_signin_btn_icon_disabled_focus_dark = 0x7f02000d;
        public static final int common_signin_btn_icon_disabled_focus_light = 0x7f02000e;
        public static final int common_signin_btn_icon_disabled_light = 0x7f02000f;
        public static final int common_signin_btn_icon_focus_dark = 0x7f020010;
        public static final int common_signin_btn_icon_focus_light = 0x7f020011;
        public static final int common_signin_btn_icon_light = 0x7f020012;
        public static final int common_signin_btn_icon_normal_dark = 0x7f020013;
        public static final int common_signin_btn_icon_normal_light = 0x7f020014;
        public static final int common_signin_btn_icon_pressed_dark = 0x7f020015;
        public static final int common_signin_btn_icon_pressed_light = 0x7f020016;
        public static final int common_signin_btn_text_dark = 0x7f020017;
        public static final int common_signin_btn_text_disabled_dark = 0x7f020018;
        public static final int common_signin_btn_text_disabled_focus_dark = 0x7f020019;
        public static final int common_signin_btn_text_disabled_focus_light = 0x7f02001a;
        public static final int common_signin_btn_text_disabled_light = 0x7f02001b;
        public static final int common_signin_btn_text_focus_dark = 0x7f02001c;
        public static final int common_signin_btn_text_focus_light = 0x7f02001d;
        public static final int common_signin_btn_text_light = 0x7f02001e;
        public static final int common_signin_btn_text_normal_dark = 0x7f02001f;
        public static final int common_signin_btn_text_normal_light = 0x7f020020;
        public static final int common_signin_btn_text_pressed_dark = 0x7f020021;
        public static final int common_signin_btn_text_pressed_light = 0x7f020022;
        public static final int cross_selector = 0x7f020023;
        public static final int cursor = 0x7f020024;
        public static final int folder = 0x7f020025;
        public static final int folder_outline = 0x7f020026;
        public static final int folder_outline_icongroup = 0x7f020027;
        public static final int folder_view_bg = 0x7f020028;
        public static final int ic_plusone_medium_off_client = 0x7f020029;
        public static final int ic_plusone_small_off_client = 0x7f02002a;
        public static final int ic_plusone_standard_off_client = 0x7f02002b;
        public static final int ic_plusone_tall_off_client = 0x7f02002c;
        public static final int icon_add_favourite = 0x7f02002d;
        public static final int icon_addfav_blue = 0x7f02002e;
        public static final int icon_app_info = 0x7f02002f;
        public static final int icon_app_info_blue = 0x7f020030;
        public static final int icon_arrow = 0x7f020031;
        public static final int icon_cancel = 0x7f020032;
        public static final int icon_cancel_pressed = 0x7f020033;
        public static final int icon_choosepicture = 0x7f020034;
        public static final int icon_fav_empty = 0x7f020035;
        public static final int icon_get_started = 0x7f020036;
        public static final int icon_launcher = 0x7f020037;
        public static final int icon_recent = 0x7f020038;
        public static final int icon_remove = 0x7f020039;
        public static final int icon_remove_red = 0x7f02003a;
        public static final int icon_search_back_big = 0x7f02003b;
        public static final int icon_search_grey = 0x7f02003c;
        public static final int icon_search_white = 0x7f02003d;
        public static final int icon_select_wallpaper = 0x7f02003e;
        public static final int icon_serach_back_white = 0x7f02003f;
        public static final int icon_set_wallpaper = 0x7f020040;
        public static final int icon_set_wallpaper_pressed = 0x7f020041;
        public static final int icon_settings_launcher = 0x7f020042;
        public static final int icon_uninstall = 0x7f020043;
        public static final int icon_uninstall_red = 0x7f020044;
        public static final int indexbar_star = 0x7f020045;
        public static final int list_divider = 0x7f020046;
        public static final int logo_about = 0x7f020047;
        public static final int logo_neo_banner = 0x7f020048;
        public static final int logo_welcomescreen = 0x7f020049;
        public static final int search_box = 0x7f02004a;
        public static final int tick_selector = 0x7f02004b;
        public static final int wallpaper_selector = 0x7f02004c;
    }
    public static final class id {
        public static final int add_fav = 0x7f0b0020;
        public static final int adjust_height = 0x7f0b0000;
        public static final int adjust_width = 0x7f0b0001;
        public static final int alphabet = 0x7f0b001a;
        public static final int alphabet_list = 0x7f0b0009;
        public static final int app_auto_list = 0x7f0b000e;
        public static final int app_icon = 0x7f0b000c;
        public static final int app_icon_wrapper = 0x7f0b0017;
        public static final int app_info = 0x7f0b001f;
        public static final int app_label = 0x7f0b000d;
        public static final int apps_grid_list = 0x7f0b001b;
        public static final int arrow = 0x7f0b0022;
        public static final int back = 0x7f0b0003;
        public static final int btn_get_started = 0x7f0b002b;
        public static final int cancel = 0x7f0b0026;
        public static final int context_item = 0x7f0b0014;
        public static final int fav_empty = 0x7f0b001c;
        public static final int folder_grid_view = 0x7f0b0018;
        public static final int folder_label = 0x7f0b0019;
        public static final int home_list = 0x7f0b0008;
        public static final int image = 0x7f0b0015;
        public static final int label = 0x7f0b0016;
        public static final int ll_preview = 0x7f0b0024;
        public static final int none = 0x7f0b0002;
        public static final int remove = 0x7f0b001e;
        public static final int remove_recent = 0x7f0b0012;
        public static final int root = 0x7f0b0004;
        public static final int search_activity_layout = 0x7f0b000a;
        public static final int search_field = 0x7f0b0007;
        public static final int search_keyword = 0x7f0b000f;
        public static final int search_local_keyword = 0x7f0b0011;
        public static final int select_remote = 0x7f0b0010;
        public static final int set_default_message = 0x7f0b0013;
        public static final int set_wallpaper = 0x7f0b0027;
        public static final int stub_drag_view = 0x7f0b0005;
        public static final int tick = 0x7f0b002a;
        public static final int top_menu = 0x7f0b0025;
        public static final int top_view_switcher = 0x7f0b0006;
        public static final int uninstall = 0x7f0b001d;
        public static final int wallpaper = 0x7f0b0029;
        public static final int wallpaper_all = 0x7f0b0023;
        public static final int wallpaper_grid = 0x7f0b0021;
        public static final int wallpaper_preview_recycler_view = 0x7f0b0028;
        public static final int web_view = 0x7f0b000b;
    }
    public static final class integer {
        public static final int google_play_services_version = 0x7f0a0000;
    }
    public static final class layout {
        public static final int about_screen = 0x7f030000;
        public static final int activity_home = 0x7f030001;
        public static final int activity_search = 0x7f030002;
        public static final int activity_search_result = 0x7f030003;
        public static final int alphabet_image_view = 0x7f030004;
        public static final int alphabet_text_view = 0x7f030005;
        public static final int apps_list_item = 0x7f030006;
        public static final int autocomplete_apps = 0x7f030007;
        public static final int autocomplete_apps_grid = 0x7f030008;
        public static final int autocomplete_search_keyword = 0x7f030009;
        public static final int autocomplete_search_local_keyword = 0x7f03000a;
        public static final int banner_on_boarding = 0x7f03000b;
        public static final int context_menu_item = 0x7f03000c;
        public static final int favorite_apps_list_item = 0x7f03000d;
        public static final int favorite_filler_list_item = 0x7f03000e;
        public static final int favorite_void_list_item = 0x7f03000f;
        public static final int favourite_folder_padding_item = 0x7f030010;
        public static final int favourite_folder_view = 0x7f030011;
        public static final int folder_filler_view_list_item = 0x7f030012;
        public static final int folder_view = 0x7f030013;
        public static final int folder_view_apps_list_item = 0x7f030014;
        public static final int home_list_item_all_apps = 0x7f030015;
        public static final int home_list_item_fav = 0x7f030016;
        public static final int home_longpress_menu = 0x7f030017;
        public static final int launcher_settings = 0x7f030018;
        public static final int wallpaper_grid = 0x7f030019;
        public static final int wallpaper_preview = 0x7f03001a;
        public static final int wallpaper_preview_list_item = 0x7f03001b;
        public static final int wallpaper_preview_pick_image_item = 0x7f03001c;
        public static final int wallpaper_view = 0x7f03001d;
        public static final int welcome_screen = 0x7f03001e;
    }
    public static final class raw {
        public static final int gtm_analytics = 0x7f040000;
    }
    public static final class string {
        public static final int VERSION_NAME = 0x7f050023;
        public static final int about_copyright = 0x7f050024;
        public static final int accept = 0x7f050025;
        public static final int app_name = 0x7f050026;
        public static final int application_not_found = 0x7f050027;
        public static final int apps = 0x7f050028;
        public static final int auth_google_play_services_client_facebook_display_name = 0x7f050029;
        public static final int auth_google_play_services_client_google_display_name = 0x7f05002a;
        public static final int com_crashlytics_android_build_id = 0x7f050000;
        public static final int common_android_wear_notification_needs_update_text = 0x7f050001;
        public static final int common_android_wear_update_text = 0x7f050002;
        public static final int common_android_wear_update_title = 0x7f050003;
        public static final int common_google_play_services_api_unavailable_text = 0x7f050004;
        public static final int common_google_play_services_enable_button = 0x7f050005;
        public static final int common_google_play_services_enable_text = 0x7f050006;
        public static final int common_google_play_services_enable_title = 0x7f050007;
        public static final int common_google_play_services_error_notification_requested_by_msg = 0x7f050008;
        public static final int common_google_play_services_install_button = 0x7f050009;
        public static final int common_google_play_services_install_text_phone = 0x7f05000a;
        public static final int common_google_play_services_install_text_tablet = 0x7f05000b;
        public static final int common_google_play_services_install_title = 0x7f05000c;
        public static final int common_google_play_services_invalid_account_text = 0x7f05000d;
        public static final int common_google_play_services_invalid_account_title = 0x7f05000e;
        public static final int common_google_play_services_needs_enabling_title = 0x7f05000f;
        public static final int common_google_play_services_network_error_text = 0x7f050010;
        public static final int common_google_play_services_network_error_title = 0x7f050011;
        public static final int common_google_play_services_notification_needs_update_title = 0x7f050012;
        public static final int common_google_play_services_notification_ticker = 0x7f050013;
        public static final int common_google_play_services_sign_in_failed_text = 0x7f050014;
        public static final int common_google_play_services_sign_in_failed_title = 0x7f050015;
        public static final int common_google_play_services_unknown_issue = 0x7f050016;
        public static final int common_google_play_services_unsupported_text = 0x7f050017;
        public static final int common_google_play_services_unsupported_title = 0x7f050018;
        public static final int common_google_play_services_update_button = 0x7f050019;
        public static final int common_google_play_services_update_text = 0x7f05001a;
        public static final int common_google_play_services_update_title = 0x7f05001b;
        public static final int common_google_play_services_updating_text = 0x7f05001c;
        public static final int common_google_play_services_updating_title = 0x7f05001d;
        public static final int common_open_on_phone = 0x7f05001e;
        public static final int common_signin_button_text = 0x7f05001f;
        public static final int common_signin_button_text_long = 0x7f050020;
        public static final int create_calendar_message = 0x7f05002b;
        public static final int create_calendar_title = 0x7f05002c;
        public static final int decline = 0x7f05002d;
        public static final int drag_apps_to_fav = 0x7f05002e;
        public static final int email_footer = 0x7f05002f;
        public static final int email_subject = 0x7f050030;
        public static final int et_search_hint = 0x7f050031;
        public static final int folder_rename_hint = 0x7f050032;
        public static final int get_started_label = 0x7f050033;
        public static final int hint_search = 0x7f050034;
        public static final int image_replace = 0x7f050035;
        public static final int importing_favourites_spinner = 0x7f050036;
        public static final int label_launcher_settings = 0x7f050037;
        public static final int label_wallpaper = 0x7f050038;
        public static final int menu_add_favourite = 0x7f050039;
        public static final int menu_app_info = 0x7f05003a;
        public static final int menu_remove = 0x7f05003b;
        public static final int menu_uninstall = 0x7f05003c;
        public static final int onboarding_banner = 0x7f05003d;
        public static final int onboarding_banner_not_preferred = 0x7f050021;
        public static final int onboarding_banner_preferred = 0x7f050022;
        public static final int preparing_log_files_message = 0x7f05003e;
        public static final int processing_image_spinner = 0x7f05003f;
        public static final int setting_header_support = 0x7f050040;
        public static final int settings_about = 0x7f050041;
        public static final int settings_choose_from_photos = 0x7f050042;
        public static final int settings_contactus = 0x7f050043;
        public static final int settings_header = 0x7f050044;
        public static final int settings_wallpaper_header = 0x7f050045;
        public static final int store_picture_message = 0x7f050046;
        public static final int store_picture_title = 0x7f050047;
        public static final int toast_wallpaper_bg_load_failed = 0x7f050048;
        public static final int toast_wallpaper_could_not_be_set = 0x7f050049;
        public static final int toast_wallpaper_set = 0x7f05004a;
        public static final int ui_automation_alphabet_index_higlighted = 0x7f05004b;
        public static final int ui_automation_alphabet_index_not_highlighted = 0x7f05004c;
        public static final int ui_automation_app = 0x7f05004d;
        public static final int ui_automation_folder = 0x7f05004e;
        public static final int wallpaper_cancel_menu_item = 0x7f05004f;
        public static final int wallpaper_preview_pick_image = 0x7f050050;
        public static final int wallpaper_set_menu_item = 0x7f050051;
        public static final int welcome_enjoy_text = 0x7f050052;
        public static final int welcome_wallpaper_text = 0x7f050053;
    }
    public static final class style {
        public static final int AppTheme = 0x7f060008;
        public static final int DropDownListViewStyle = 0x7f060009;
        public static final int Theme_IAPTheme = 0x7f06000a;
        public static final int Transparent = 0x7f06000b;
        public static final int TransparentSystemBar = 0x7f06000c;
        public static final int Transparent_TranslucentDecor = 0x7f060005;
        public static final int actionBarTitleTextStyle = 0x7f06000d;
        public static final int app_item_label = 0x7f06000e;
        public static final int context_menu_view = 0x7f06000f;
        public static final int fav_item_label = 0x7f060010;
        public static final int favourite_folder_view_app_icon = 0x7f060011;
        public static final int homeScreen = 0x7f060012;
        public static final int home_all_apps_left_alphabet__item = 0x7f060013;
        public static final int home_right_alphabet_image_view_item = 0x7f060014;
        public static final int home_right_alphabet_item = 0x7f060015;
        public static final int home_right_alphabet_text_view_item = 0x7f060016;
        public static final int launcherSettings = 0x7f060017;
        public static final int longPressMenuTextView = 0x7f060018;
        public static final int noAnim = 0x7f060019;
        public static final int noAnimWallpaper = 0x7f06001a;
        public static final int noAnimWallpaper_TranslucentDecor = 0x7f060007;
        public static final int noAnim_TranslucentDecor = 0x7f060006;
        public static final int robotoCondensed = 0x7f060000;
        public static final int robotoLight = 0x7f060001;
        public static final int robotoMedium = 0x7f060002;
        public static final int robotoRegular = 0x7f060003;
        public static final int robotoThin = 0x7f060004;
        public static final int searchHintTextView = 0x7f06001b;
        public static final int search_app_item_label = 0x7f06001c;
        public static final int search_suggestion = 0x7f06001d;
        public static final int setting_header_divider = 0x7f06001e;
        public static final int setting_image_back_arrow = 0x7f06001f;
        public static final int setting_label_top_bar = 0x7f060020;
        public static final int setting_support_divider = 0x7f060021;
        public static final int setting_top_bar = 0x7f060022;
        public static final int settings_heading_text = 0x7f060023;
        public static final int settings_text = 0x7f060024;
        public static final int startBannerTextView = 0x7f060025;
        public static final int vaderActionBarStyle = 0x7f060026;
    }
    public static final class styleable {
        /**
         * Attributes that can be used with a AdsAttrs.
         * <p>Includes the following attributes:</p>
         * <table>
         * <colgroup align="left" />
         * <colgroup align="left" />
         * <tr><th>Attribute</th><th>Description</th></tr>
         * <tr><td><code>{@link #AdsAttrs_adSize co.dornevex.vader:adSize}</code></td><td></td></tr>
         * <tr><td><code>{@link #AdsAttrs_adSizes co.dornevex.vader:adSizes}</code></td><td></td></tr>
         * <tr><td><code>{@link #AdsAttrs_adUnitId co.dornevex.vader:adUnitId}</code></td><td></td></tr>
         * </table>
         * @see #AdsAttrs_adSize
         * @see #AdsAttrs_adSizes
         * @see #AdsAttrs_adUnitId
         */
        public static final int[] AdsAttrs = {
            0x7f010000, 0x7f010001, 0x7f010002
        };
        /**
         * <p>This symbol is the offset where the {@link co.dornevex.vader.R.attr#adSize}
         * attribute's value can be found in the {@link #AdsAttrs} array.
         * 
         * @attr name co.dornevex.vader:adSize
         */
        public static final int AdsAttrs_adSize = 0;
        /**
         * <p>This symbol is the offset where the {@link co.dornevex.vader.R.attr#adSizes}
         * attribute's value can be found in the {@link #AdsAttrs} array.
         * 
         * @attr name co.dornevex.vader:adSizes
         */
        public static final int AdsAttrs_adSizes = 1;
        /**
         * <p>This symbol is the offset where the {@link co.dornevex.vader.R.attr#adUnitId}
         * attribute's value can be found in the {@link #AdsAttrs} array.
         * 
         * @attr name co.dornevex.vader:adUnitId
         */
        public static final int AdsAttrs_adUnitId = 2;
        /**
         * Attributes that can be used with a LoadingImageView.
         * <p>Includes the following attributes:</p>
         * <table>
         * <colgroup align="left" />
         * <colgroup align="left" />
         * <tr><th>Attribute</th><th>Description</th></tr>
         * <tr><td><code>{@link #LoadingImageView_circleCrop co.dornevex.vader:circleCrop}</code></td><td></td></tr>
         * <tr><td><code>{@link #LoadingImageView_imageAspectRatio co.dornevex.vader:imageAspectRatio}</code></td><td></td></tr>
         * <tr><td><code>{@link #LoadingImageView_imageAspectRatioAdjust co.dornevex.vader:imageAspectRatioAdjust}</code></td><td></td></tr>
         * </table>
         * @see #LoadingImageView_circleCrop
         * @see #LoadingImageView_imageAspectRatio
         * @see #LoadingImageView_imageAspectRatioAdjust
         */
        public static final int[] LoadingImageView = {
            0x7f010003, 0x7f010004, 0x7f010005
        };
        /**
         * <p>This symbol is the offset where the {@link co.dornevex.vader.R.attr#circleCrop}
         * attribute's value can be found in the {@link #LoadingImageView} array.
         * 
         * @attr name co.dornevex.vader:circleCrop
         */
        public static final int LoadingImageView_circleCrop = 2;
        /**
         * <p>This symbol is the offset where the {@link co.dornevex.vader.R.attr#imageAspectRatio}
         * attribute's value can be found in the {@link #LoadingImageView} array.
         * 
         * @attr name co.dornevex.vader:imageAspectRatio
         */
        public static final int LoadingImageView_imageAspectRatio = 1;
        /**
         * <p>This symbol is the offset where the {@link co.dornevex.vader.R.attr#imageAspectRatioAdjust}
         * attribute's value can be found in the {@link #LoadingImageView} array.
         * 
         * @attr name co.dornevex.vader:imageAspectRatioAdjust
         */
        public static final int LoadingImageView_imageAspectRatioAdjust = 0;
    }
}
