package ru.telveren.android;

public final class R {
    public static final class anim {
        public static final int disappear=0x7f010000;
        public static final int grow_from_bottom=0x7f010001;
        public static final int grow_from_bottomleft_to_topright=0x7f010002;
        public static final int grow_from_bottomright_to_topleft=0x7f010003;
        public static final int grow_from_top=0x7f010004;
        public static final int grow_from_topleft_to_bottomright=0x7f010005;
        public static final int grow_from_topright_to_bottomleft=0x7f010006;
        public static final int marker=0x7f010007;
        public static final int marker_out=0x7f010008;
        public static final int pump_bottom=0x7f010009;
        public static final int pump_top=0x7f01000a;
        public static final int rail=0x7f01000b;
        public static final int shrink_from_bottom=0x7f01000c;
        public static final int shrink_from_bottomleft_to_topright=0x7f01000d;
        public static final int shrink_from_bottomright_to_topleft=0x7f01000e;
        public static final int shrink_from_top=0x7f01000f;
        public static final int shrink_from_topleft_to_bottomright=0x7f010010;
        public static final int shrink_from_topright_to_bottomleft=0x7f010011;
    }
    public static final class array {
        public static final int fonts=0x7f020000;
        public static final int fonts_size=0x7f020001;
        public static final int language=0x7f020002;
        public static final int unit=0x7f020003;
    }
    public static final class attr {
        public static final int adSize=0x7f030000;
        public static final int adSizes=0x7f030001;
        public static final int adUnitId=0x7f030002;
        public static final int dragndrop_background=0x7f030003;
        public static final int expanded_height=0x7f030004;
        public static final int grabber=0x7f030005;
        public static final int normal_height=0x7f030006;
        public static final int remove_mode=0x7f030007;
    }
    public static final class color {
        public static final int background_list_items=0x7f040000;
        public static final int transparent=0x7f040001;
    }
    public static final class drawable {
        public static final int action_item_btn=0x7f050000;
        public static final int action_item_selected=0x7f050001;
        public static final int app_background=0x7f050002;
        public static final int arrow_down=0x7f050003;
        public static final int arrow_up=0x7f050004;
        public static final int back=0x7f050005;
        public static final int back_bl=0x7f050006;
        public static final int barcode=0x7f050007;
        public static final int barcode_ic=0x7f050008;
        public static final int buy=0x7f050009;
        public static final int buy_revert=0x7f05000a;
        public static final int close_list=0x7f05000b;
        public static final int delete=0x7f05000c;
        public static final int edittext_modified_states=0x7f05000d;
        public static final int grabber=0x7f05000e;
        public static final int gridfield=0x7f05000f;
        public static final int ic_accept=0x7f050010;
        public static final int ic_add=0x7f050011;
        public static final int ic_btn_speak_now=0x7f050012;
        public static final int ic_input_add=0x7f050013;
        public static final int ic_list_more=0x7f050014;
        public static final int ic_list_more_selected=0x7f050015;
        public static final int ic_menu_edit=0x7f050016;
        public static final int ic_menu_invite=0x7f050017;
        public static final int ic_menu_preferences=0x7f050018;
        public static final int ic_menu_send=0x7f050019;
        public static final int ic_menu_send_2=0x7f05001a;
        public static final int ic_menu_sort=0x7f05001b;
        public static final int ic_up=0x7f05001c;
        public static final int ico_car=0x7f05001d;
        public static final int ico_car_buying_invisible=0x7f05001e;
        public static final int ico_car_buying_visible=0x7f05001f;
        public static final int ico_marker=0x7f050020;
        public static final int ico_widget=0x7f050021;
        public static final int icon=0x7f050022;
        public static final int icon_highlight_square=0x7f050023;
        public static final int icons8_menu_vertical=0x7f050024;
        public static final int listitem_background=0x7f050025;
        public static final int marker_1=0x7f050026;
        public static final int marker_10=0x7f050027;
        public static final int marker_11=0x7f050028;
        public static final int marker_12=0x7f050029;
        public static final int marker_13=0x7f05002a;
        public static final int marker_14=0x7f05002b;
        public static final int marker_15=0x7f05002c;
        public static final int marker_16=0x7f05002d;
        public static final int marker_2=0x7f05002e;
        public static final int marker_3=0x7f05002f;
        public static final int marker_4=0x7f050030;
        public static final int marker_5=0x7f050031;
        public static final int marker_6=0x7f050032;
        public static final int marker_7=0x7f050033;
        public static final int marker_8=0x7f050034;
        public static final int marker_9=0x7f050035;
        public static final int marker_out_1=0x7f050036;
        public static final int marker_out_2=0x7f050037;
        public static final int marker_out_3=0x7f050038;
        public static final int marker_out_4=0x7f050039;
        public static final int marker_out_5=0x7f05003a;
        public static final int marker_out_6=0x7f05003b;
        public static final int marker_out_7=0x7f05003c;
        public static final int marker_out_8=0x7f05003d;
        public static final int marker_progress_bar=0x7f05003e;
        public static final int pan=0x7f05003f;
        public static final int popup=0x7f050040;
        public static final int progress=0x7f050041;
        public static final int quickaction_arrow_down=0x7f050042;
        public static final int quickaction_arrow_up=0x7f050043;
        public static final int quickaction_background=0x7f050044;
        public static final int quickaction_bottom_frame=0x7f050045;
        public static final int quickaction_slider_background=0x7f050046;
        public static final int quickaction_slider_btn=0x7f050047;
        public static final int quickaction_slider_btn_normal=0x7f050048;
        public static final int quickaction_slider_btn_on=0x7f050049;
        public static final int quickaction_slider_btn_pressed=0x7f05004a;
        public static final int quickaction_slider_btn_selected=0x7f05004b;
        public static final int quickaction_slider_grip_left=0x7f05004c;
        public static final int quickaction_slider_grip_right=0x7f05004d;
        public static final int quickaction_top_frame=0x7f05004e;
        public static final int textfield_default=0x7f05004f;
        public static final int textfield_pressed=0x7f050050;
        public static final int textfield_search_empty_selected=0x7f050051;
    }
    public static final class id {
        public static final int add_name_item=0x7f060000;
        public static final int add_name_list=0x7f060001;
        public static final int ads_layout=0x7f060002;
        public static final int ads_layout_temp=0x7f060003;
        public static final int arrow_down=0x7f060004;
        public static final int arrow_up=0x7f060005;
        public static final int barcode_ic=0x7f060006;
        public static final int button_add_item=0x7f060007;
        public static final int button_add_item_barcode=0x7f060008;
        public static final int button_add_item_speak=0x7f060009;
        public static final int button_add_list=0x7f06000a;
        public static final int button_menu=0x7f06000b;
        public static final int buy_widget=0x7f06000c;
        public static final int dialog_button_cancel=0x7f06000d;
        public static final int dialog_button_item_barcode=0x7f06000e;
        public static final int dialog_button_save=0x7f06000f;
        public static final int dialog_edit_item_barcode=0x7f060010;
        public static final int dialog_edit_item_count=0x7f060011;
        public static final int dialog_edit_item_count_ed=0x7f060012;
        public static final int dialog_edit_item_name=0x7f060013;
        public static final int dialog_edit_item_sum=0x7f060014;
        public static final int dialog_edit_list_name=0x7f060015;
        public static final int editPhone=0x7f060016;
        public static final int fling=0x7f060017;
        public static final int footer=0x7f060018;
        public static final int formSend=0x7f060019;
        public static final int grocery_list=0x7f06001a;
        public static final int grocery_list_items=0x7f06001b;
        public static final int header2=0x7f06001c;
        public static final int i_more=0x7f06001d;
        public static final int icon=0x7f06001e;
        public static final int invisible_buying_item=0x7f06001f;
        public static final int invisible_buying_list=0x7f060020;
        public static final int iv_icon=0x7f060021;
        public static final int label=0x7f060022;
        public static final int list_items_root=0x7f060023;
        public static final int list_items_title=0x7f060024;
        public static final int list_row=0x7f060025;
        public static final int list_row_close=0x7f060026;
        public static final int list_row_date=0x7f060027;
        public static final int list_row_procent=0x7f060028;
        public static final int list_row_procent_left=0x7f060029;
        public static final int list_row_procent_right=0x7f06002a;
        public static final int list_row_progres=0x7f06002b;
        public static final int list_sum_items=0x7f06002c;
        public static final int list_sum_items_bar=0x7f06002d;
        public static final int list_sum_items_text=0x7f06002e;
        public static final int mainLayout=0x7f06002f;
        public static final int marker=0x7f060030;
        public static final int none=0x7f060031;
        public static final int runSend=0x7f060032;
        public static final int scroll=0x7f060033;
        public static final int sendBotton=0x7f060034;
        public static final int send_list_sms=0x7f060035;
        public static final int settings=0x7f060036;
        public static final int slide=0x7f060037;
        public static final int slideLeft=0x7f060038;
        public static final int slideRight=0x7f060039;
        public static final int sort_by_name=0x7f06003a;
        public static final int t_name=0x7f06003b;
        public static final int tracks=0x7f06003c;
        public static final int tv_title=0x7f06003d;
        public static final int visible_buying_item=0x7f06003e;
        public static final int visible_buying_list=0x7f06003f;
    }
    public static final class integer {
        public static final int google_play_services_version=0x7f070000;
    }
    public static final class layout {
        public static final int action_item=0x7f080000;
        public static final int dialog_edit_item=0x7f080001;
        public static final int dialog_edit_list=0x7f080002;
        public static final int list=0x7f080003;
        public static final int list_items=0x7f080004;
        public static final int list_row=0x7f080005;
        public static final int main=0x7f080006;
        public static final int quickaction=0x7f080007;
        public static final int row=0x7f080008;
        public static final int row2=0x7f080009;
        public static final int send_list=0x7f08000a;
    }
    public static final class menu {
        public static final int list_items=0x7f090000;
        public static final int main=0x7f090001;
    }
    public static final class string {
        public static final int app_name=0x7f0a0000;
        public static final int barcode=0x7f0a0001;
        public static final int button_add_item=0x7f0a0002;
        public static final int button_add_list=0x7f0a0003;
        public static final int buy_one_touch=0x7f0a0004;
        public static final int buy_widget=0x7f0a0005;
        public static final int buying=0x7f0a0006;
        public static final int buying_all=0x7f0a0007;
        public static final int buying_out=0x7f0a0008;
        public static final int buying_out_all=0x7f0a0009;
        public static final int cancel=0x7f0a000a;
        public static final int change_language_message=0x7f0a000b;
        public static final int common_google_play_services_unknown_issue=0x7f0a000c;
        public static final int description_on_site=0x7f0a000d;
        public static final int dialog_delete_description=0x7f0a000e;
        public static final int dialog_delete_title=0x7f0a000f;
        public static final int dialog_edit_item=0x7f0a0010;
        public static final int dialog_edit_list=0x7f0a0011;
        public static final int dialog_item_barcode=0x7f0a0012;
        public static final int dialog_item_count=0x7f0a0013;
        public static final int dialog_item_name=0x7f0a0014;
        public static final int dialog_item_sum=0x7f0a0015;
        public static final int dialog_list_name=0x7f0a0016;
        public static final int dialog_save_barcode_title=0x7f0a0017;
        public static final int edit=0x7f0a0018;
        public static final int error_item_list=0x7f0a0019;
        public static final int error_search_barcode=0x7f0a001a;
        public static final int error_voice=0x7f0a001b;
        public static final int font=0x7f0a001c;
        public static final int font_default=0x7f0a001d;
        public static final int font_size=0x7f0a001e;
        public static final int invisible_buying_item=0x7f0a001f;
        public static final int invisible_buying_list=0x7f0a0020;
        public static final int item_sum=0x7f0a0021;
        public static final int language=0x7f0a0022;
        public static final int language_dialog_title=0x7f0a0023;
        public static final int language_summary=0x7f0a0024;
        public static final int language_title=0x7f0a0025;
        public static final int list=0x7f0a0026;
        public static final int loading_barcode_maessage=0x7f0a0027;
        public static final int marker_item=0x7f0a0028;
        public static final int marker_out_item=0x7f0a0029;
        public static final int name_add_item=0x7f0a002a;
        public static final int name_add_list=0x7f0a002b;
        public static final int name_item_required=0x7f0a002c;
        public static final int name_list_required=0x7f0a002d;
        public static final int no=0x7f0a002e;
        public static final int pr_down_buying=0x7f0a002f;
        public static final int pr_down_buying_summary=0x7f0a0030;
        public static final int pr_language=0x7f0a0031;
        public static final int pr_show_barcode=0x7f0a0032;
        public static final int pr_show_barcode_summary=0x7f0a0033;
        public static final int receive_sms_text=0x7f0a0034;
        public static final int remove=0x7f0a0035;
        public static final int remove_all=0x7f0a0036;
        public static final int s1=0x7f0a0037;
        public static final int s2=0x7f0a0038;
        public static final int s3=0x7f0a0039;
        public static final int s4=0x7f0a003a;
        public static final int s5=0x7f0a003b;
        public static final int s6=0x7f0a003c;
        public static final int s7=0x7f0a003d;
        public static final int save=0x7f0a003e;
        public static final int send_list_confirm_internet=0x7f0a003f;
        public static final int send_list_send_ok=0x7f0a0040;
        public static final int send_list_sms=0x7f0a0041;
        public static final int send_list_sms_botton=0x7f0a0042;
        public static final int send_list_sms_contact_empty_number_phone=0x7f0a0043;
        public static final int send_list_sms_empty_list_items=0x7f0a0044;
        public static final int send_list_sms_empty_number_phone=0x7f0a0045;
        public static final int send_list_sms_error=0x7f0a0046;
        public static final int send_list_sms_text1=0x7f0a0047;
        public static final int send_list_sms_text2=0x7f0a0048;
        public static final int settings=0x7f0a0049;
        public static final int sort_by_name=0x7f0a004a;
        public static final int visible_buying_item=0x7f0a004b;
        public static final int visible_buying_list=0x7f0a004c;
        public static final int yes=0x7f0a004d;
        public static final int menu=0x7f0a004e;
        public static final int voice=0x7f0a004f;
    }
    public static final class style {
        public static final int Animations=0x7f0b0000;
        public static final int Animations_PopDownMenu=0x7f0b0001;
        public static final int Animations_PopDownMenu_Center=0x7f0b0002;
        public static final int Animations_PopDownMenu_Left=0x7f0b0003;
        public static final int Animations_PopDownMenu_Right=0x7f0b0004;
        public static final int Animations_PopUpMenu=0x7f0b0005;
        public static final int Animations_PopUpMenu_Center=0x7f0b0006;
        public static final int Animations_PopUpMenu_Left=0x7f0b0007;
        public static final int Animations_PopUpMenu_Right=0x7f0b0008;
        public static final int Theme_IAPTheme=0x7f0b0009;
    }
    public static final class styleable {
        public static final int[] AdsAttrs={
            0x7f030000, 0x7f030001, 0x7f030002
        };
        public static final int AdsAttrs_adSize=0;
        public static final int AdsAttrs_adSizes=1;
        public static final int AdsAttrs_adUnitId=2;
        public static final int[] TouchListView={
            0x7f030003, 0x7f030004, 0x7f030005, 0x7f030006,
            0x7f030007
        };
        public static final int TouchListView_dragndrop_background=0;
        public static final int TouchListView_expanded_height=1;
        public static final int TouchListView_grabber=2;
        public static final int TouchListView_normal_height=3;
        public static final int TouchListView_remove_mode=4;
    }
    public static final class xml {
        public static final int preferences=0x7f0d0000;
    }
}
