package com.norsarix.adreport;

public final class R {
    private R() {
    }

    public static final class color {
        public static int black = 2131034145;
        public static int colorAccent = 2131034164;
        public static int colorPrimary = 2131034165;
        public static int colorPrimaryDark = 2131034166;
        public static int gray = 2131034234;
        public static int light_gray = 2131034237;
        public static int purple_200 = 2131034871;
        public static int purple_500 = 2131034872;
        public static int purple_700 = 2131034873;
        public static int quantum_black_secondary_text = 2131034874;
        public static int quantum_black_text = 2131034875;
        public static int quantum_googblue800 = 2131034876;
        public static int quantum_googblue900 = 2131034877;
        public static int quantum_googyellow500 = 2131034878;
        public static int red_200 = 2131034879;
        public static int teal_200 = 2131034893;
        public static int teal_700 = 2131034894;
        public static int transparent = 2131034897;
        public static int transparent_white = 2131034898;
        public static int white = 2131034899;

        private color() {
        }
    }

    public static final class dimen {
        public static int default_spacing = 2131099744;
        public static int item_height = 2131099870;
        public static int item_padding = 2131099871;

        private dimen() {
        }
    }

    public static final class drawable {
        public static int bg = 2131165307;
        public static int google = 2131165344;
        public static int ic_baseline_add_24 = 2131165348;
        public static int ic_baseline_apps_24 = 2131165349;
        public static int ic_baseline_arrow_back_ios_24 = 2131165350;
        public static int ic_baseline_arrow_drop_down_24 = 2131165351;
        public static int ic_baseline_arrow_forward_ios_24 = 2131165352;
        public static int ic_baseline_ballot_24 = 2131165353;
        public static int ic_baseline_date_range_24 = 2131165354;
        public static int ic_baseline_exit_to_app_24 = 2131165355;
        public static int ic_baseline_filter_list_24 = 2131165356;
        public static int ic_baseline_home_24 = 2131165357;
        public static int ic_baseline_map_24 = 2131165358;
        public static int ic_baseline_notifications_24 = 2131165359;
        public static int ic_baseline_payments_24 = 2131165360;
        public static int ic_baseline_person_24 = 2131165361;
        public static int ic_baseline_search_24 = 2131165362;
        public static int ic_baseline_settings_24 = 2131165363;
        public static int ic_launcher_foreground = 2131165373;
        public static int ic_no_data_for_ico = 2131165382;
        public static int yandex = 2131165463;

        private drawable() {
        }
    }

    public static final class id {
        public static int action_alerts = 2131296304;
        public static int action_param = 2131296321;
        public static int action_refresh = 2131296322;
        public static int action_search = 2131296323;
        public static int ad_advertiser = 2131296327;
        public static int ad_app_icon = 2131296328;
        public static int ad_body = 2131296329;
        public static int ad_call_to_action = 2131296330;
        public static int ad_headline = 2131296331;
        public static int ad_media = 2131296332;
        public static int ad_stars = 2131296334;
        public static int ad_view = 2131296335;
        public static int banner_ad_view = 2131296359;
        public static int card_avatar = 2131296379;
        public static int drawer_layout = 2131296453;
        public static int group_accounts = 2131296493;
        public static int group_main = 2131296495;
        public static int img_arrow = 2131296513;
        public static int img_avatar = 2131296514;
        public static int img_calendar = 2131296515;
        public static int img_logout = 2131296516;
        public static int include_period = 2131296517;
        public static int item_accounts = 2131296528;
        public static int layout_adsense = 2131296534;
        public static int layout_empty = 2131296535;
        public static int layout_period = 2131296536;
        public static int line_chart = 2131296544;
        public static int native_ad_view = 2131296610;
        public static int native_banner_ad_view = 2131296611;
        public static int nav_adblocks = 2131296612;
        public static int nav_add_account = 2131296613;
        public static int nav_countries = 2131296614;
        public static int nav_home = 2131296615;
        public static int nav_payments = 2131296616;
        public static int nav_settings = 2131296617;
        public static int nav_sites_and_apps = 2131296618;
        public static int nav_view = 2131296619;
        public static int pager_tabs = 2131296641;
        public static int progress_bar = 2131296657;
        public static int report_chart = 2131296666;
        public static int rv_alerts = 2131296677;
        public static int rv_items = 2131296678;
        public static int rv_payments = 2131296679;
        public static int switch_admob = 2131296753;
        public static int switch_adsense = 2131296754;
        public static int tabs = 2131296758;
        public static int toolbar = 2131296795;
        public static int txt_amount = 2131296809;
        public static int txt_content = 2131296810;
        public static int txt_date = 2131296811;
        public static int txt_message = 2131296812;
        public static int txt_nav_email = 2131296813;
        public static int txt_nav_name = 2131296814;
        public static int txt_no_data = 2131296815;
        public static int txt_period = 2131296816;
        public static int txt_title = 2131296817;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_alerts = 2131492892;
        public static int activity_main = 2131492893;
        public static int activity_payments = 2131492894;
        public static int activity_report = 2131492895;
        public static int activity_report_chart = 2131492896;
        public static int activity_settings = 2131492897;
        public static int fragment_main = 2131492917;
        public static int include_banner_ads = 2131492918;
        public static int include_native_admob_large = 2131492919;
        public static int include_native_ads = 2131492920;
        public static int include_report_bottom = 2131492921;
        public static int item_alert = 2131492922;
        public static int item_avatar = 2131492923;
        public static int item_main_report = 2131492924;
        public static int item_payment = 2131492925;
        public static int item_report = 2131492926;
        public static int nav_header = 2131492978;
        public static int toolbar = 2131492989;
        public static int toolbar_with_tabs = 2131492990;
        public static int view_chart_marker = 2131492991;
        public static int view_empty = 2131492992;
        public static int view_report_chart = 2131492993;

        private layout() {
        }
    }

    public static final class menu {
        public static int activity_settings_drawer = 2131623936;
        public static int menu_alerts = 2131623937;
        public static int menu_chart = 2131623938;
        public static int menu_main = 2131623939;

        private menu() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131689472;
        public static int ic_launcher_round = 2131689473;

        private mipmap() {
        }
    }

    public static final class string {
        public static int action_add_account = 2131886107;
        public static int action_close = 2131886108;
        public static int action_exit = 2131886109;
        public static int action_open = 2131886110;
        public static int action_param = 2131886111;
        public static int action_refresh = 2131886112;
        public static int action_search = 2131886113;
        public static int admob_app_id = 2131886114;
        public static int admob_banner_id = 2131886115;
        public static int admob_interstitial_id = 2131886116;
        public static int admob_native_id = 2131886117;
        public static int admob_rewarded_id = 2131886118;
        public static int app_name = 2131886120;
        public static int client_secret = 2131886139;
        public static int label_30_days = 2131886170;
        public static int label_90_days = 2131886171;
        public static int label_account_type = 2131886172;
        public static int label_accounts = 2131886173;
        public static int label_admob = 2131886174;
        public static int label_adsense = 2131886175;
        public static int label_all_time = 2131886176;
        public static int label_clicks = 2131886177;
        public static int label_cpmv = 2131886178;
        public static int label_custom_period = 2131886179;
        public static int label_day = 2131886180;
        public static int label_estimate_earnings = 2131886181;
        public static int label_impressions = 2131886182;
        public static int label_last_month = 2131886183;
        public static int label_month = 2131886184;
        public static int label_no_data = 2131886185;
        public static int label_payed = 2131886186;
        public static int label_sum = 2131886187;
        public static int label_this_month = 2131886188;
        public static int label_today = 2131886189;
        public static int label_unpayed = 2131886190;
        public static int label_week = 2131886191;
        public static int label_year = 2131886192;
        public static int label_yesterday = 2131886193;
        public static int message_cancel = 2131886231;
        public static int message_exit = 2131886232;
        public static int message_ok = 2131886233;
        public static int server_client_id = 2131886322;
        public static int title_adblocks = 2131886326;
        public static int title_alerts = 2131886327;
        public static int title_countries = 2131886328;
        public static int title_home = 2131886329;
        public static int title_payments = 2131886330;
        public static int title_report = 2131886331;
        public static int title_settings = 2131886332;
        public static int title_sites_and_apps = 2131886333;
        public static int yandex_banner_id = 2131886366;
        public static int yandex_interstitial_id = 2131886367;
        public static int yandex_native_id = 2131886370;
        public static int yandex_rewarded_id = 2131886371;

        private string() {
        }
    }

    public static final class style {
        public static int ActionBarTheme = 2131951616;
        public static int AppTheme = 2131951626;
        public static int AppThemeFullscreen = 2131951629;
        public static int AppTheme_AppBarOverlay = 2131951627;
        public static int AppTheme_PopupOverlay = 2131951628;
        public static int BaseTheme = 2131951902;
        public static int SpinnerItem = 2131952023;
        public static int SplashTheme = 2131952024;
        public static int card = 2131952752;
        public static int card_style = 2131952753;
        public static int label_number_big = 2131952754;
        public static int label_standard = 2131952755;

        private style() {
        }
    }
}
