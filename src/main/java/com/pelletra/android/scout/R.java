package com.pelletra.android.scout;

public final class R {
    public static final class anim {
        public static final int popup_enter=0x7f040000;
        public static final int popup_exit=0x7f040001;
        public static final int slide_in=0x7f040002;
        public static final int slide_in_top=0x7f040003;
        public static final int slide_left_in=0x7f040004;
        public static final int slide_left_out=0x7f040005;
        public static final int slide_out=0x7f040006;
        public static final int slide_out_top=0x7f040007;
        public static final int slide_right_in=0x7f040008;
        public static final int slide_right_out=0x7f040009;
    }
    public static final class array {
        public static final int country_names=0x7f060000;
        public static final int country_values=0x7f060001;
    }
    public static final class attr {
        public static final int resourceFocused=0x7f010001;
        public static final int resourceNotFocused=0x7f010000;
        public static final int resourcePressed=0x7f010002;
    }
    public static final class color {
        public static final int black=0x7f070004;
        public static final int bright_foreground_dark=0x7f070002;
        public static final int lightred=0x7f070003;
        public static final int translucent_dark=0x7f070000;
        public static final int translucenter_dark=0x7f070001;
    }
    public static final class drawable {
        public static final int alert_dialog_icon=0x7f020000;
        public static final int barcode=0x7f020001;
        public static final int empty=0x7f020002;
        public static final int pelletra_logo_48x48=0x7f020003;
        public static final int pelletra_logo_72x72=0x7f020004;
        public static final int ic_btn_search=0x7f020005;
        public static final int ic_btn_speak_now=0x7f020006;
        public static final int image_not_available=0x7f020007;
        public static final int search_plate=0x7f020008;
        public static final int unknown_cover1=0x7f020009;
    }
    public static final class id {
        public static final int bought_book_list_view=0x7f0a0030;
        public static final int button_go=0x7f0a0044;
        public static final int button_scan=0x7f0a0046;
        public static final int button_voice=0x7f0a0045;
        public static final int context_menu_item_delete=0x7f0a0051;
        public static final int context_menu_item_rescout=0x7f0a0052;
        public static final int cover=0x7f0a0031;
        public static final int dialog_buy=0x7f0a0012;
        public static final int display=0x7f0a0004;
        public static final int fba_search_query=0x7f0a0043;
        public static final int fbap_book_author=0x7f0a0003;
        public static final int fbap_book_group=0x7f0a0011;
        public static final int fbap_book_group_label=0x7f0a0010;
        public static final int fbap_book_image=0x7f0a0001;
        public static final int fbap_book_offers=0x7f0a000e;
        public static final int fbap_book_offers_label=0x7f0a000d;
        public static final int fbap_book_price=0x7f0a0009;
        public static final int fbap_book_price_label=0x7f0a0008;
        public static final int fbap_book_rank=0x7f0a000c;
        public static final int fbap_book_rank_label=0x7f0a000b;
        public static final int fbap_book_title=0x7f0a0002;
        public static final int fbap_book_weight=0x7f0a0007;
        public static final int fbap_book_weight_label=0x7f0a0006;
        public static final int fbap_buy_cancel=0x7f0a003f;
        public static final int fbap_buy_price=0x7f0a003d;
        public static final int fbap_buy_qty=0x7f0a003c;
        public static final int fbap_buy_save=0x7f0a003e;
        public static final int fbap_scout_book_list_complex_asin=0x7f0a003b;
        public static final int fbap_scout_book_list_complex_cover=0x7f0a0039;
        public static final int fbap_scout_book_list_complex_title=0x7f0a003a;
        public static final int fbap_scrollview=0x7f0a0033;
        public static final int fbap_summary_avg_rank=0x7f0a0050;
        public static final int fbap_summary_low_price=0x7f0a004f;
        public static final int fbap_summary_row1=0x7f0a0049;
        public static final int fbap_summary_row11=0x7f0a004a;
        public static final int fbap_summary_row12=0x7f0a004b;
        public static final int fbap_summary_row13=0x7f0a004c;
        public static final int fbap_summary_row2=0x7f0a004d;
        public static final int fbap_summary_table=0x7f0a0048;
        public static final int fbap_summary_total_bought=0x7f0a004e;
        public static final int flipper=0x7f0a0000;
        public static final int menu_item_clear=0x7f0a0054;
        public static final int menu_item_settings=0x7f0a0056;
        public static final int menu_item_upload=0x7f0a0053;
        public static final int menu_item_view=0x7f0a0055;
        public static final int message=0x7f0a0032;
        public static final int panel_search=0x7f0a0041;
        public static final int pricing_table=0x7f0a0013;
        public static final int pricing_table_cell11=0x7f0a0019;
        public static final int pricing_table_cell12=0x7f0a001a;
        public static final int pricing_table_cell13=0x7f0a001b;
        public static final int pricing_table_cell132=0x7f0a0034;
        public static final int pricing_table_cell21=0x7f0a001d;
        public static final int pricing_table_cell22=0x7f0a001e;
        public static final int pricing_table_cell23=0x7f0a001f;
        public static final int pricing_table_cell232=0x7f0a0035;
        public static final int pricing_table_cell31=0x7f0a0021;
        public static final int pricing_table_cell32=0x7f0a0022;
        public static final int pricing_table_cell33=0x7f0a0023;
        public static final int pricing_table_cell332=0x7f0a0036;
        public static final int pricing_table_cell41=0x7f0a0025;
        public static final int pricing_table_cell42=0x7f0a0026;
        public static final int pricing_table_cell43=0x7f0a0027;
        public static final int pricing_table_cell432=0x7f0a0037;
        public static final int pricing_table_cell51=0x7f0a0029;
        public static final int pricing_table_cell52=0x7f0a002a;
        public static final int pricing_table_cell53=0x7f0a002b;
        public static final int pricing_table_cell532=0x7f0a0038;
        public static final int pricing_table_cell61=0x7f0a002d;
        public static final int pricing_table_cell62=0x7f0a002e;
        public static final int pricing_table_cell63=0x7f0a002f;
        public static final int pricing_table_header=0x7f0a0014;
        public static final int pricing_table_header_fbap=0x7f0a0017;
        public static final int pricing_table_header_new=0x7f0a0015;
        public static final int pricing_table_header_used=0x7f0a0016;
        public static final int pricing_table_row1=0x7f0a0018;
        public static final int pricing_table_row2=0x7f0a001c;
        public static final int pricing_table_row3=0x7f0a0020;
        public static final int pricing_table_row4=0x7f0a0024;
        public static final int pricing_table_row5=0x7f0a0028;
        public static final int pricing_table_row6=0x7f0a002c;
        public static final int progress=0x7f0a0042;
        public static final int row_price=0x7f0a0005;
        public static final int row_rank_offers=0x7f0a000a;
        public static final int row_weight=0x7f0a000f;
        public static final int search_result_list=0x7f0a0047;
        public static final int stub_search=0x7f0a0040;
    }
    public static final class layout {
        public static final int copy_of_fbap_scout_book_detail=0x7f030000;
        public static final int fbap_notification=0x7f030001;
        public static final int fbap_scout_book_detail=0x7f030002;
        public static final int fbap_scout_book_list_item_complex=0x7f030003;
        public static final int fbap_scout_buy_dialog=0x7f030004;
        public static final int fbap_scout_main=0x7f030005;
        public static final int fbap_scout_progress_overlay=0x7f030006;
        public static final int fbap_scout_search_bar=0x7f030007;
        public static final int fbap_scout_search_result_list_activity=0x7f030008;
        public static final int fbap_scout_summary_table=0x7f030009;
    }
    public static final class menu {
        public static final int book_list_item=0x7f090000;
        public static final int scout=0x7f090001;
    }
    public static final class string {
        public static final int activity_preferences=0x7f08003b;
        public static final int app_name=0x7f080000;
        public static final int avg_rank_label=0x7f08000c;
        public static final int book_deleted=0x7f080031;
        public static final int book_detail=0x7f08003a;
        public static final int book_list_cleared=0x7f080030;
        public static final int books_bought=0x7f080028;
        public static final int button_label_buy=0x7f080007;
        public static final int button_label_buy_more=0x7f080008;
        public static final int clear_bought_list_message=0x7f08002f;
        public static final int clear_bought_list_title=0x7f08002e;
        public static final int context_menu_item_delete_label=0x7f080023;
        public static final int context_menu_item_rescout_label=0x7f080024;
        public static final int context_menu_title=0x7f080022;
        public static final int currency_symbol=0x7f080051;
        public static final int data_consumption_warning=0x7f080039;
        public static final int data_consumption_warning_title=0x7f080038;
        public static final int default_$zero_float_label=0x7f08000e;
        public static final int default_fbap_book_author=0x7f080010;
        public static final int default_fbap_book_title=0x7f08000f;
        public static final int default_network_error=0x7f08004e;
        public static final int default_zero_int_label=0x7f08000d;
        public static final int dialog_cancel=0x7f080003;
        public static final int dialog_clear_ok=0x7f080005;
        public static final int dialog_ok=0x7f080002;
        public static final int dialog_upload_ok=0x7f080004;
        public static final int error_book_exists=0x7f08002c;
        public static final int fbap_book_group_label=0x7f080015;
        public static final int fbap_book_offers_label=0x7f080014;
        public static final int fbap_book_price_label=0x7f080012;
        public static final int fbap_book_rank_label=0x7f080013;
        public static final int fbap_book_weight_label=0x7f080011;
        public static final int fbap_buy_dialog_title=0x7f08001b;
        public static final int fbap_buy_price_label=0x7f08001d;
        public static final int fbap_buy_qty_label=0x7f08001c;
        public static final int invalid_credential_title=0x7f080034;
        public static final int invalid_email_password=0x7f080035;
        public static final int isbn_not_found=0x7f080027;
        public static final int isbn_not_found_title=0x7f080026;
        public static final int low_list_price_label=0x7f08000b;
        public static final int max_free_exceeded_password=0x7f080037;
        public static final int max_free_exceeded_title=0x7f080036;
        public static final int menu_item_clear_label=0x7f08001f;
        public static final int menu_item_settings_label=0x7f080021;
        public static final int menu_item_upload_label=0x7f08001e;
        public static final int menu_item_view_label=0x7f080020;
        public static final int multiple_asin_list_title=0x7f080025;
        public static final int no_bought_books=0x7f08002d;
        public static final int not_applicable=0x7f080009;
        public static final int not_available_label=0x7f080019;
        public static final int preferences_about=0x7f08003c;
        public static final int preferences_about_summary=0x7f08003d;
        public static final int preferences_default_password=0x7f080045;
        public static final int preferences_default_username=0x7f080044;
        public static final int preferences_locale=0x7f080052;
        public static final int preferences_locale_default=0x7f080055;
        public static final int preferences_locale_dialog_title=0x7f080053;
        public static final int preferences_locale_summary=0x7f080054;
        public static final int preferences_password=0x7f080041;
        public static final int preferences_password_dialog_title=0x7f080042;
        public static final int preferences_password_summary=0x7f080043;
        public static final int preferences_scout_url=0x7f080056;
        public static final int preferences_scout_url_dialog_title=0x7f080057;
        public static final int preferences_scout_url_summary=0x7f080058;
        public static final int preferences_scoutbuydetail=0x7f08004c;
        public static final int preferences_scoutbuydetail_summary=0x7f08004d;
        public static final int preferences_scoutfba=0x7f080046;
        public static final int preferences_scoutfba_summary=0x7f080047;
        public static final int preferences_scoutshowqty=0x7f08004a;
        public static final int preferences_scoutshowqty_summary=0x7f08004b;
        public static final int preferences_shownetpayout=0x7f080048;
        public static final int preferences_shownetpayout_summary=0x7f080049;
        public static final int preferences_username=0x7f08003e;
        public static final int preferences_username_dialog_title=0x7f08003f;
        public static final int preferences_username_summary=0x7f080040;
        public static final int price_format=0x7f08004f;
        public static final int pricing_table_header_fbap_label=0x7f080018;
        public static final int pricing_table_header_new_label=0x7f080016;
        public static final int pricing_table_header_used_label=0x7f080017;
        public static final int pricing_table_net_payout=0x7f08001a;
        public static final int rank_format=0x7f080050;
        public static final int search_hint=0x7f080001;
        public static final int search_label=0x7f080006;
        public static final int success_cached=0x7f080033;
        public static final int too_many_pending_searches=0x7f080032;
        public static final int total_bought_label=0x7f08000a;
        public static final int upload_bought_list_message=0x7f08002a;
        public static final int upload_bought_list_title=0x7f080029;
        public static final int upload_success=0x7f08002b;
    }
    public static final class styleable {
        public static final int[] ImageOnlyButton=new int[]{
            0x7f010000, 0x7f010001, 0x7f010002
        };
        public static final int ImageOnlyButton_resourceFocused=1;
        public static final int ImageOnlyButton_resourceNotFocused=0;
        public static final int ImageOnlyButton_resourcePressed=2;
    }
    public static final class xml {
        public static final int preferences=0x7f050000;
    }
}
