package com.sylavo.expensecapture;

public final class R {
    private R() {}

    public static final class layout {
        public static int widget_spend_summary = 2131427371;

        private layout() {}
    }

    public static final class id {
        public static int widget_root = 2131230922;
        public static int widget_amount = 2131230920;
        public static int widget_label = 2131230921;

        private id() {}
    }

    public static final class string {
        public static int app_name = 2131689502;
        public static int nav_home = 2131689657;
        public static int nav_finance = 2131689656;
        public static int nav_analytics = 2131689655;
        public static int nav_ai = 2131689654;
        public static int nav_profile = 2131689658;
        public static int home_good_morning_title = 2131689559;
        public static int home_good_morning_greeting = 2131689558;
        public static int home_spent_this_month = 2131689581;
        public static int home_quick_actions = 2131689575;
        public static int home_stat_income = 2131689583;
        public static int home_stat_expenses = 2131689582;
        public static int home_stat_savings = 2131689585;
        public static int home_stat_investments = 2131689584;
        public static int home_needs_attention = 2131689563;
        public static int home_view_all = 2131689589;
        public static int home_today_label = 2131689586;
        public static int home_nothing_needs_attention = 2131689565;
        public static int home_qa_add_expense = 2131689568;
        public static int home_qa_add_income = 2131689569;
        public static int home_qa_import_statement = 2131689570;
        public static int home_qa_split_expenses = 2131689573;
        public static int home_qa_pay_cycle = 2131689571;
        public static int home_qa_search = 2131689572;
        public static int home_qa_your_day = 2131689574;
        public static int home_last_7_days = 2131689561;
        public static int home_customize_dashboard = 2131689544;
        public static int home_explore = 2131689557;
        public static int home_entry_needs_review_title = 2131689554;
        public static int home_entry_needs_review_body = 2131689553;
        public static int home_entry_bills_title = 2131689548;
        public static int home_entry_bills_body = 2131689547;
        public static int home_entry_budgets_title = 2131689550;
        public static int home_entry_budgets_body = 2131689549;
        public static int home_entry_subscriptions_title = 2131689556;
        public static int home_entry_subscriptions_body = 2131689555;
        public static int home_entry_ledger_title = 2131689552;
        public static int home_entry_ledger_body = 2131689551;
        public static int home_nothing_captured_yet = 2131689564;
        public static int home_update_available = 2131689588;
        public static int home_downloading = 2131689546;
        public static int home_download_install = 2131689545;
        public static int home_later = 2131689562;
        public static int home_offline_banner = 2131689567;
        public static int home_recent_transactions = 2131689577;
        public static int home_read_aloud = 2131689576;
        public static int home_review_permissions = 2131689578;
        public static int home_uncategorized = 2131689587;
        public static int home_what_changed = 2131689590;
        public static int home_got_it = 2131689560;
        public static int home_notifications = 2131689566;
        public static int home_sms_off_title = 2131689580;
        public static int home_sms_off_body = 2131689579;
        public static int language_picker_title = 2131689597;
        public static int language_picker_body = 2131689596;
        public static int language_english = 2131689594;
        public static int language_hindi = 2131689595;
        public static int language_continue = 2131689593;
        public static int onboarding_welcome_title = 2131689676;
        public static int onboarding_welcome_body = 2131689675;
        public static int onboarding_continue = 2131689665;
        public static int onboarding_sms_title = 2131689674;
        public static int onboarding_sms_body = 2131689673;
        public static int onboarding_grant_sms = 2131689667;
        public static int onboarding_skip_sms = 2131689672;
        public static int onboarding_notif_title = 2131689670;
        public static int onboarding_notif_body = 2131689669;
        public static int onboarding_allow_notifications = 2131689664;
        public static int onboarding_not_now = 2131689668;
        public static int onboarding_scanning = 2131689671;
        public static int onboarding_all_set = 2131689663;
        public static int onboarding_go_home = 2131689666;
        public static int prod_today_score = 2131689711;
        public static int prod_quick_actions = 2131689697;
        public static int prod_score_empty_body = 2131689700;
        public static int prod_score_msg_high = 2131689701;
        public static int prod_score_msg_mid = 2131689703;
        public static int prod_score_msg_low = 2131689702;
        public static int prod_tasks_legend = 2131689708;
        public static int prod_habits_legend = 2131689687;
        public static int prod_completed_count = 2131689682;
        public static int prod_status_behind = 2131689705;
        public static int prod_status_on_track = 2131689707;
        public static int prod_status_catching_up = 2131689706;
        public static int prod_ai_suggestions = 2131689680;
        public static int prod_view_insights = 2131689714;
        public static int prod_todays_focus = 2131689712;
        public static int prod_priority_high = 2131689693;
        public static int prod_priority_medium = 2131689695;
        public static int prod_priority_low = 2131689694;
        public static int prod_nothing_due_today = 2131689691;
        public static int prod_add_task = 2131689678;
        public static int prod_view_all_tasks = 2131689713;
        public static int prod_this_week = 2131689709;
        public static int prod_all_habits_done = 2131689681;
        public static int prod_habits_done_count = 2131689686;
        public static int prod_add_habit = 2131689677;
        public static int prod_review = 2131689699;
        public static int prod_journal = 2131689688;
        public static int prod_goal_progress = 2131689685;
        public static int prod_live_badge = 2131689689;
        public static int prod_family_spent_today = 2131689684;
        public static int prod_more_suffix = 2131689690;
        public static int prod_recent_activity = 2131689698;
        public static int prod_nothing_on_list = 2131689692;
        public static int prod_timeline = 2131689710;
        public static int prod_add_task_cd = 2131689679;
        public static int prod_projects = 2131689696;
        public static int prod_shopping = 2131689704;
        public static int prod_create_note = 2131689683;
        public static int action_retry = 2131689716;
        public static int update_download = 2131689717;

        public static int gcm_defaultSenderId = 2131689539;
        public static int google_api_key = 2131689540;
        public static int google_app_id = 2131689541;
        public static int google_crash_reporting_api_key = 2131689542;
        public static int google_storage_bucket = 2131689543;
        public static int project_id = 2131689715;

        public static int com_google_firebase_crashlytics_mapping_file_id = 2131689512;

        private string() {}
    }

    public static final class plurals {
        public static int prod_tasks_planned = 2131558400;

        private plurals() {}
    }

    public static final class style {
        public static int Theme_VoiceCapture = 2131755279;
        public static int Theme_ExpenseCapture = 2131755277;

        private style() {}
    }

    public static final class drawable {
        public static int ic_launcher_background = 2131165298;
        public static int ic_launcher_foreground = 2131165299;

        private drawable() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 2131492864;
        public static int ic_launcher_round = 2131492865;

        private mipmap() {}
    }

    public static final class xml {
        public static int locales_config = 2131886083;
        public static int file_paths = 2131886081;
        public static int widget_spend_info = 2131886084;

        private xml() {}
    }
}
