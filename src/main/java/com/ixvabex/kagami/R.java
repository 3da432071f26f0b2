package com.ixvabex.kagami;

public final class R {
    public static final class anim {
        public static final int appear=0x7f040000;
        public static final int disappear=0x7f040001;
    }
    public static final class array {
        public static final int information_lists=0x7f050000;
    }
    public static final class attr {
    }
    public static final class dimen {
        public static final int padding_large=0x7f060002;
        public static final int padding_medium=0x7f060001;
        public static final int padding_small=0x7f060000;
    }
    public static final class drawable {
        public static final int background=0x7f020000;
        public static final int bg_copyright=0x7f020001;
        public static final int bg_texture=0x7f020002;
        public static final int btn_close=0x7f020003;
        public static final int btn_close_on=0x7f020004;
        public static final int btn_close_selector=0x7f020005;
        public static final int btn_info=0x7f020006;
        public static final int btn_info_on=0x7f020007;
        public static final int btn_selector=0x7f020008;
        public static final int btn_w220=0x7f020009;
        public static final int btn_w220_on=0x7f02000a;
        public static final int dialog_first=0x7f02000b;
        public static final int footer_background=0x7f02000c;
        public static final int ic_launcher=0x7f02000d;
        public static final int icon_512=0x7f02000e;
        public static final int icon_reverse=0x7f02000f;
        public static final int icon_tutorial=0x7f020010;
        public static final int icon_tutorial_indicator_selector=0x7f020011;
        public static final int icon_tutorial_on=0x7f020012;
        public static final int info_btn_selector=0x7f020013;
        public static final int label_copyright=0x7f020014;
        public static final int list_arrow=0x7f020015;
        public static final int list_default=0x7f020016;
        public static final int list_default_on=0x7f020017;
        public static final int list_icon=0x7f020018;
        public static final int list_item_background_normal=0x7f020019;
        public static final int list_item_background_selected=0x7f02001a;
        public static final int list_item_selector=0x7f02001b;
        public static final int slider_btn=0x7f02001c;
        public static final int slider_btn_h=0x7f02001d;
        public static final int slider_btn_on=0x7f02001e;
        public static final int slider_btn_selector=0x7f02001f;
        public static final int slider_frame=0x7f020020;
        public static final int slider_frame_h=0x7f020021;
        public static final int title_background=0x7f020022;
        public static final int title_bg=0x7f020023;
        public static final int tutorial_brightness=0x7f020024;
        public static final int tutorial_default=0x7f020025;
        public static final int tutorial_pause=0x7f020026;
        public static final int tutorial_reverse=0x7f020027;
        public static final int tutorial_scale=0x7f020028;
    }
    public static final class id {
        public static final int btn_see_now=0x7f0a000c;
        public static final int dialog_invitation_message=0x7f0a000a;
        public static final int dialog_invitation_message_remark=0x7f0a000b;
        public static final int dialog_invitation_title=0x7f0a0009;
        public static final int frame=0x7f0a0003;
        public static final int imageView1=0x7f0a0000;
        public static final int imageView2=0x7f0a0010;
        public static final int indicatorLayout=0x7f0a000f;
        public static final int info_btn=0x7f0a0008;
        public static final int kagami=0x7f0a0006;
        public static final int kagami_container=0x7f0a0005;
        public static final int listView=0x7f0a0002;
        public static final int menu_settings=0x7f0a0014;
        public static final int pagerView=0x7f0a000e;
        public static final int preview=0x7f0a0004;
        public static final int slider=0x7f0a0007;
        public static final int textView1=0x7f0a0001;
        public static final int thumb=0x7f0a0011;
        public static final int tutorial_page_image=0x7f0a0013;
        public static final int tutorial_page_text=0x7f0a0012;
        public static final int webView=0x7f0a000d;
    }
    public static final class layout {
        public static final int activity_information=0x7f030000;
        public static final int activity_kagami=0x7f030001;
        public static final int activity_splash=0x7f030002;
        public static final int activity_splash_review=0x7f030003;
        public static final int activity_terms=0x7f030004;
        public static final int activity_tutorial=0x7f030005;
        public static final int information_footer_view=0x7f030006;
        public static final int information_item=0x7f030007;
        public static final int magic_slider=0x7f030008;
        public static final int tutorial_indicator=0x7f030009;
        public static final int tutorial_page=0x7f03000a;
    }
    public static final class menu {
        public static final int activity_information=0x7f090000;
        public static final int activity_kagami=0x7f090001;
        public static final int activity_terms=0x7f090002;
    }
    public static final class string {
        public static final int app_name=0x7f070000;
        public static final int dialog_introduction_btn_see_later=0x7f070005;
        public static final int dialog_introduction_btn_see_now=0x7f070004;
        public static final int dialog_introduction_message=0x7f070002;
        public static final int dialog_introduction_message_remark=0x7f070003;
        public static final int dialog_introduction_title=0x7f070001;
        public static final int dialog_review_btn_later=0x7f070008;
        public static final int dialog_review_btn_yes=0x7f070007;
        public static final int dialog_review_message=0x7f070006;
        public static final int mail_message=0x7f070014;
        public static final int mail_subject=0x7f070013;
        public static final int menu_settings=0x7f07000e;
        public static final int title_activity_information=0x7f07000f;
        public static final int title_activity_terms=0x7f070010;
        public static final int title_activity_tutorial=0x7f070011;
        public static final int toast_no_front_camera=0x7f070012;
        public static final int tutorial_brightness=0x7f07000b;
        public static final int tutorial_default=0x7f070009;
        public static final int tutorial_pause=0x7f07000a;
        public static final int tutorial_reverse=0x7f07000c;
        public static final int tutorial_scale=0x7f07000d;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f080000;
        public static final int AppTheme=0x7f080001;
        public static final int DigalogTextNormal=0x7f080002;
        public static final int DigalogTextSmall=0x7f080003;
        public static final int TutorialText=0x7f080004;
    }
}
