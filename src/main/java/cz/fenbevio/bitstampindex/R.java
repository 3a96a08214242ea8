package cz.fenbevio.bitstampindex;

public final class R {
    public static final class anim {
        public static final int slide_in_left = 0x7f040000;
        public static final int slide_in_right = 0x7f040001;
        public static final int slide_out_left = 0x7f040002;
        public static final int slide_out_right = 0x7f040003;
    }
    public static final class array {
        public static final int pref_sync_amount_titles = 0x7f0a0002;
        public static final int pref_sync_amount_values = 0x7f0a0003;
        public static final int pref_sync_frequency_titles = 0x7f0a0000;
        public static final int pref_sync_frequency_values = 0x7f0a0001;
    }
    public static final class attr {
    }
    public static final class bool {
        public static final int ga_autoActivityTracking = 0x7f070000;
        public static final int ga_reportUncaughtExceptions = 0x7f070001;
    }
    public static final class color {
        public static final int ask = 0x7f080000;
        public static final int bid = 0x7f080001;
        public static final int light_silver = 0x7f080002;
        public static final int white = 0x7f080003;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin = 0x7f090000;
        public static final int activity_vertical_margin = 0x7f090001;
        public static final int domain_label_font_size = 0x7f090003;
        public static final int domain_tick_label_font_size = 0x7f090006;
        public static final int legend_text_font_size = 0x7f090007;
        public static final int range_label_font_size = 0x7f090004;
        public static final int range_tick_label_font_size = 0x7f090005;
        public static final int title_font_size = 0x7f090002;
        public static final int widget_margin = 0x7f090008;
    }
    public static final class drawable {
        public static final int bitstamp_logo = 0x7f020000;
        public static final int example_appwidget_preview = 0x7f020001;
        public static final int ic_launcher = 0x7f020002;
        public static final int widget_bitstamp_logo = 0x7f020003;
    }
    public static final class id {
        public static final int LinearLayout1 = 0x7f0d0015;
        public static final int TableLayout1 = 0x7f0d002f;
        public static final int TextView02 = 0x7f0d0024;
        public static final int TextView03 = 0x7f0d0029;
        public static final int TextView04 = 0x7f0d0028;
        public static final int TextView06 = 0x7f0d001d;
        public static final int TextView07 = 0x7f0d001e;
        public static final int action_about = 0x7f0d0048;
        public static final int action_acc_reload = 0x7f0d0045;
        public static final int action_account = 0x7f0d0049;
        public static final int action_reload = 0x7f0d0047;
        public static final int action_settings = 0x7f0d0044;
        public static final int ask = 0x7f0d0036;
        public static final int available_btc = 0x7f0d0025;
        public static final int available_usd = 0x7f0d0018;
        public static final int bid = 0x7f0d0035;
        public static final int btcBalance = 0x7f0d0002;
        public static final int btcOpen = 0x7f0d0005;
        public static final int btn_buy = 0x7f0d001f;
        public static final int btn_sell = 0x7f0d002c;
        public static final int buy_amount = 0x7f0d001b;
        public static final int buy_fee = 0x7f0d0021;
        public static final int buy_price = 0x7f0d001a;
        public static final int fee = 0x7f0d0011;
        public static final int header = 0x7f0d0000;
        public static final int high = 0x7f0d0034;
        public static final int imageView1 = 0x7f0d0013;
        public static final int item_openorder = 0x7f0d003d;
        public static final int item_transaction = 0x7f0d0041;
        public static final int last = 0x7f0d0032;
        public static final int lastSync = 0x7f0d0031;
        public static final int listview = 0x7f0d003a;
        public static final int listview_oo = 0x7f0d003c;
        public static final int low = 0x7f0d0033;
        public static final int mi_limit_order = 0x7f0d0046;
        public static final int oo_amount = 0x7f0d003f;
        public static final int oo_cancel = 0x7f0d0012;
        public static final int oo_datetime = 0x7f0d003e;
        public static final int oo_price = 0x7f0d0040;
        public static final int pager = 0x7f0d0014;
        public static final int plotOrderBook = 0x7f0d0039;
        public static final int plotTransaction = 0x7f0d0038;
        public static final int rl_buy = 0x7f0d0016;
        public static final int rl_sell = 0x7f0d0022;
        public static final int sell_amount = 0x7f0d0026;
        public static final int sell_fee = 0x7f0d002e;
        public static final int sell_price = 0x7f0d0027;
        public static final int tableRow2 = 0x7f0d0008;
        public static final int tableRow3 = 0x7f0d000b;
        public static final int tableRow4 = 0x7f0d0003;
        public static final int tableRow5 = 0x7f0d0006;
        public static final int tableRow6 = 0x7f0d000e;
        public static final int tableRow7 = 0x7f0d000f;
        public static final int tableTrns = 0x7f0d003b;
        public static final int textView1 = 0x7f0d0017;
        public static final int textView3 = 0x7f0d0023;
        public static final int textView4 = 0x7f0d0019;
        public static final int textView5 = 0x7f0d0004;
        public static final int textView6 = 0x7f0d001c;
        public static final int textView8 = 0x7f0d002a;
        public static final int textView9 = 0x7f0d002b;
        public static final int total_buy = 0x7f0d0020;
        public static final int total_sell = 0x7f0d002d;
        public static final int trnrow_btc = 0x7f0d000c;
        public static final int trnrow_datetime = 0x7f0d0042;
        public static final int trnrow_fee = 0x7f0d0001;
        public static final int trnrow_fee_title = 0x7f0d0010;
        public static final int trnrow_price = 0x7f0d0007;
        public static final int trnrow_usd = 0x7f0d0009;
        public static final int usdBalance = 0x7f0d000a;
        public static final int usdOpen = 0x7f0d000d;
        public static final int viewFlipper1 = 0x7f0d0037;
        public static final int volume = 0x7f0d0030;
        public static final int widget_price = 0x7f0d0043;
    }
    public static final class layout {
        public static final int account = 0x7f030000;
        public static final int activity_about = 0x7f030001;
        public static final int activity_account = 0x7f030002;
        public static final int activity_buy_limit_order = 0x7f030003;
        public static final int activity_limit_order = 0x7f030004;
        public static final int activity_main = 0x7f030005;
        public static final int factivity_listviewtrnlist = 0x7f030006;
        public static final int factivity_mytrns = 0x7f030007;
        public static final int factivity_mytrns2 = 0x7f030008;
        public static final int factivity_openorders = 0x7f030009;
        public static final int item_openorder = 0x7f03000a;
        public static final int item_transaction = 0x7f03000b;
        public static final int price_widget = 0x7f03000c;
    }
    public static final class menu {
        public static final int about = 0x7f0c0000;
        public static final int account = 0x7f0c0001;
        public static final int main = 0x7f0c0002;
    }
    public static final class string {
        public static final int about = 0x7f06000a;
        public static final int about_txt = 0x7f06000b;
        public static final int account = 0x7f06000d;
        public static final int action_acc_reload = 0x7f060011;
        public static final int action_settings = 0x7f060002;
        public static final int add_widget = 0x7f06001b;
        public static final int alarm = 0x7f060008;
        public static final int app_name = 0x7f060001;
        public static final int buy_limit_order_title = 0x7f060015;
        public static final int cancel_order = 0x7f060012;
        public static final int dialog_no = 0x7f060014;
        public static final int dialog_yes = 0x7f060013;
        public static final int ga_trackingId = 0x7f060000;
        public static final int hello_world = 0x7f060003;
        public static final int high = 0x7f060006;
        public static final int last = 0x7f060004;
        public static final int low = 0x7f060005;
        public static final int mi_limit_order_title = 0x7f060019;
        public static final int pref_default_app_key = 0x7f060021;
        public static final int pref_default_app_secret = 0x7f060022;
        public static final int pref_header_api = 0x7f06001d;
        public static final int pref_header_data_sync = 0x7f060025;
        public static final int pref_header_notifications = 0x7f060028;
        public static final int pref_ringtone_silent = 0x7f06002c;
        public static final int pref_title_amount = 0x7f060023;
        public static final int pref_title_app_key = 0x7f06001e;
        public static final int pref_title_app_secret = 0x7f060020;
        public static final int pref_title_client_id = 0x7f06001f;
        public static final int pref_title_price_change_notifications = 0x7f060029;
        public static final int pref_title_price_down = 0x7f06002b;
        public static final int pref_title_ringtone = 0x7f06002a;
        public static final int pref_title_show_ads = 0x7f060024;
        public static final int pref_title_sync_frequency = 0x7f060026;
        public static final int pref_title_system_sync_settings = 0x7f060027;
        public static final int pref_title_vibrate = 0x7f06002d;
        public static final int reload = 0x7f060007;
        public static final int sell_limit_order_title = 0x7f060016;
        public static final int title_activity_about = 0x7f060009;
        public static final int title_activity_account = 0x7f06000c;
        public static final int title_activity_buy_limit_order = 0x7f060017;
        public static final int title_activity_limit_order = 0x7f060018;
        public static final int title_activity_settings = 0x7f06001c;
        public static final int title_balance = 0x7f06000e;
        public static final int title_oorders = 0x7f06000f;
        public static final int title_trans = 0x7f060010;
        public static final int widgetprice_text = 0x7f06001a;
    }
    public static final class style {
        public static final int AppBaseTheme = 0x7f0b0000;
        public static final int AppTheme = 0x7f0b0001;
    }
    public static final class xml {
        public static final int asks_formatter = 0x7f050000;
        public static final int bids_formatter = 0x7f050001;
        public static final int line_point_formatter_with_plf1 = 0x7f050002;
        public static final int pref_data_sync = 0x7f050003;
        public static final int pref_general = 0x7f050004;
        public static final int pref_headers = 0x7f050005;
        public static final int pref_notification = 0x7f050006;
        public static final int price_widget_info = 0x7f050007;
    }
}
