package com.obmevio.android.support;

public final class R {

  public static final class style {

    public static final int TextAppearance_Compat_Notification = 0x7f0b0077;

    public static final int TextAppearance_Compat_Notification_Info = 0x7f0b0078;

    public static final int TextAppearance_Compat_Notification_Info_Media = 0x7f0b0079;

    public static final int TextAppearance_Compat_Notification_Line2 = 0x7f0b0115;

    public static final int TextAppearance_Compat_Notification_Line2_Media = 0x7f0b0116;

    public static final int TextAppearance_Compat_Notification_Media = 0x7f0b007a;

    public static final int TextAppearance_Compat_Notification_Time = 0x7f0b007b;

    public static final int TextAppearance_Compat_Notification_Time_Media = 0x7f0b007c;

    public static final int TextAppearance_Compat_Notification_Title = 0x7f0b007d;

    public static final int TextAppearance_Compat_Notification_Title_Media = 0x7f0b007e;

    public static final int Widget_Compat_NotificationActionContainer = 0x7f0b007f;

    public static final int Widget_Compat_NotificationActionText = 0x7f0b0080;

    public static final int Widget_Support_CoordinatorLayout = 0x7f0b018f;

    private style() {
    }

  }

  public static final class string {

    public static final int app_name = 0x7f090081;

    public static final int status_bar_notification_info_overflow = 0x7f09003c;

    private string() {
    }

  }

  public static final class mipmap {

    public static final int ic_launcher = 0x7f030000;

    private mipmap() {
    }

  }

  public static final class layout {

    public static final int notification_action = 0x7f040056;

    public static final int notification_action_tombstone = 0x7f040057;

    public static final int notification_media_action = 0x7f040058;

    public static final int notification_media_cancel_action = 0x7f040059;

    public static final int notification_template_big_media = 0x7f04005a;

    public static final int notification_template_big_media_custom = 0x7f04005b;

    public static final int notification_template_big_media_narrow = 0x7f04005c;

    public static final int notification_template_big_media_narrow_custom = 0x7f04005d;

    public static final int notification_template_custom_big = 0x7f04005e;

    public static final int notification_template_icon_group = 0x7f04005f;

    public static final int notification_template_lines_media = 0x7f040060;

    public static final int notification_template_media = 0x7f040061;

    public static final int notification_template_media_custom = 0x7f040062;

    public static final int notification_template_part_chronometer = 0x7f040063;

    public static final int notification_template_part_time = 0x7f040064;

    private layout() {
    }

  }

  public static final class integer {

    public static final int cancel_button_image_alpha = 0x7f0d0005;

    public static final int status_bar_notification_info_maxnum = 0x7f0d000a;

    private integer() {
    }

  }

  public static final class id {

    public static final int action0 = 0x7f0f0134;

    public static final int action_container = 0x7f0f0131;

    public static final int action_divider = 0x7f0f0138;

    public static final int action_image = 0x7f0f0132;

    public static final int action_text = 0x7f0f0133;

    public static final int actions = 0x7f0f0141;

    public static final int all = 0x7f0f0045;

    public static final int async = 0x7f0f0047;

    public static final int blocking = 0x7f0f0048;

    public static final int bottom = 0x7f0f0035;

    public static final int cancel_action = 0x7f0f0135;

    public static final int center = 0x7f0f0036;

    public static final int center_horizontal = 0x7f0f0037;

    public static final int center_vertical = 0x7f0f0038;

    public static final int chronometer = 0x7f0f013d;

    public static final int clip_horizontal = 0x7f0f0041;

    public static final int clip_vertical = 0x7f0f0042;

    public static final int end = 0x7f0f0039;

    public static final int end_padder = 0x7f0f0143;

    public static final int fill = 0x7f0f0043;

    public static final int fill_horizontal = 0x7f0f0044;

    public static final int fill_vertical = 0x7f0f003a;

    public static final int forever = 0x7f0f0049;

    public static final int icon = 0x7f0f0074;

    public static final int icon_group = 0x7f0f0142;

    public static final int info = 0x7f0f013e;

    public static final int italic = 0x7f0f004a;

    public static final int left = 0x7f0f003b;

    public static final int line1 = 0x7f0f0007;

    public static final int line3 = 0x7f0f0008;

    public static final int media_actions = 0x7f0f0137;

    public static final int none = 0x7f0f0022;

    public static final int normal = 0x7f0f001e;

    public static final int notification_background = 0x7f0f0140;

    public static final int notification_main_column = 0x7f0f013a;

    public static final int notification_main_column_container = 0x7f0f0139;

    public static final int right = 0x7f0f003c;

    public static final int right_icon = 0x7f0f013f;

    public static final int right_side = 0x7f0f013b;

    public static final int start = 0x7f0f003d;

    public static final int status_bar_latest_event_content = 0x7f0f0136;

    public static final int tag_transition_group = 0x7f0f0010;

    public static final int text = 0x7f0f0011;

    public static final int text2 = 0x7f0f0012;

    public static final int time = 0x7f0f013c;

    public static final int title = 0x7f0f0015;

    public static final int top = 0x7f0f003e;

    private id() {
    }

  }

  public static final class drawable {

    public static final int notification_action_background = 0x7f0200d6;

    public static final int notification_bg = 0x7f0200d7;

    public static final int notification_bg_low = 0x7f0200d8;

    public static final int notification_bg_low_normal = 0x7f0200d9;

    public static final int notification_bg_low_pressed = 0x7f0200da;

    public static final int notification_bg_normal = 0x7f0200db;

    public static final int notification_bg_normal_pressed = 0x7f0200dc;

    public static final int notification_icon_background = 0x7f0200dd;

    public static final int notification_template_icon_bg = 0x7f0200e7;

    public static final int notification_template_icon_low_bg = 0x7f0200e8;

    public static final int notification_tile_bg = 0x7f0200de;

    public static final int notify_panel_notification_icon_bg = 0x7f0200e0;

    private drawable() {
    }

  }

  public static final class dimen {

    public static final int compat_button_inset_horizontal_material = 0x7f0a0070;

    public static final int compat_button_inset_vertical_material = 0x7f0a0071;

    public static final int compat_button_padding_horizontal_material = 0x7f0a0072;

    public static final int compat_button_padding_vertical_material = 0x7f0a0073;

    public static final int compat_control_corner_material = 0x7f0a0074;

    public static final int notification_action_icon_size = 0x7f0a00a8;

    public static final int notification_action_text_size = 0x7f0a00a9;

    public static final int notification_big_circle_margin = 0x7f0a00aa;

    public static final int notification_content_margin_start = 0x7f0a001a;

    public static final int notification_large_icon_height = 0x7f0a00ab;

    public static final int notification_large_icon_width = 0x7f0a00ac;

    public static final int notification_main_column_padding_top = 0x7f0a001b;

    public static final int notification_media_narrow_margin = 0x7f0a001c;

    public static final int notification_right_icon_size = 0x7f0a00ad;

    public static final int notification_right_side_padding_top = 0x7f0a0018;

    public static final int notification_small_icon_background_padding = 0x7f0a00ae;

    public static final int notification_small_icon_size_as_large = 0x7f0a00af;

    public static final int notification_subtext_size = 0x7f0a00b0;

    public static final int notification_top_pad = 0x7f0a00b1;

    public static final int notification_top_pad_large_text = 0x7f0a00b2;

    private dimen() {
    }

  }

  public static final class color {

    public static final int notification_action_color_filter = 0x7f0e0000;

    public static final int notification_icon_bg_color = 0x7f0e0058;

    public static final int notification_material_background_media_default_color = 0x7f0e0059;

    public static final int primary_text_default_material_dark = 0x7f0e005e;

    public static final int ripple_material_light = 0x7f0e0064;

    public static final int secondary_text_default_material_dark = 0x7f0e0065;

    public static final int secondary_text_default_material_light = 0x7f0e0066;

    private color() {
    }

  }

  public static final class bool {

    public static final int abc_action_bar_embed_tabs = 0x7f0c0000;

    private bool() {
    }

  }

  public static final class attr {

    public static final int coordinatorLayoutStyle = 0x7f010001;

    public static final int font = 0x7f0100f6;

    public static final int fontProviderAuthority = 0x7f0100ef;

    public static final int fontProviderCerts = 0x7f0100f2;

    public static final int fontProviderFetchStrategy = 0x7f0100f3;

    public static final int fontProviderFetchTimeout = 0x7f0100f4;

    public static final int fontProviderPackage = 0x7f0100f0;

    public static final int fontProviderQuery = 0x7f0100f1;

    public static final int fontStyle = 0x7f0100f5;

    public static final int fontWeight = 0x7f0100f7;

    public static final int keylines = 0x7f0100d5;

    public static final int layout_anchor = 0x7f0100d8;

    public static final int layout_anchorGravity = 0x7f0100da;

    public static final int layout_behavior = 0x7f0100d7;

    public static final int layout_dodgeInsetEdges = 0x7f0100dc;

    public static final int layout_insetEdge = 0x7f0100db;

    public static final int layout_keyline = 0x7f0100d9;

    public static final int statusBarBackground = 0x7f0100d6;

    private attr() {
    }

  }

  public static final class styleable {

    public static final int[] CoordinatorLayout = { com.obmevio.android.support.R.attr.keylines, com.obmevio.android.support.R.attr.statusBarBackground };

    public static final int CoordinatorLayout_keylines = 0x0;

    public static final int CoordinatorLayout_statusBarBackground = 0x1;

    public static final int[] CoordinatorLayout_Layout = { 0x010100b3, com.obmevio.android.support.R.attr.layout_behavior, com.obmevio.android.support.R.attr.layout_anchor, com.obmevio.android.support.R.attr.layout_keyline, com.obmevio.android.support.R.attr.layout_anchorGravity, com.obmevio.android.support.R.attr.layout_insetEdge, com.obmevio.android.support.R.attr.layout_dodgeInsetEdges };

    public static final int CoordinatorLayout_Layout_android_layout_gravity = 0x0;

    public static final int CoordinatorLayout_Layout_layout_anchor = 0x2;

    public static final int CoordinatorLayout_Layout_layout_anchorGravity = 0x4;

    public static final int CoordinatorLayout_Layout_layout_behavior = 0x1;

    public static final int CoordinatorLayout_Layout_layout_dodgeInsetEdges = 0x6;

    public static final int CoordinatorLayout_Layout_layout_insetEdge = 0x5;

    public static final int CoordinatorLayout_Layout_layout_keyline = 0x3;

    public static final int[] FontFamily = { com.obmevio.android.support.R.attr.fontProviderAuthority, com.obmevio.android.support.R.attr.fontProviderPackage, com.obmevio.android.support.R.attr.fontProviderQuery, com.obmevio.android.support.R.attr.fontProviderCerts, com.obmevio.android.support.R.attr.fontProviderFetchStrategy, com.obmevio.android.support.R.attr.fontProviderFetchTimeout };

    public static final int FontFamily_fontProviderAuthority = 0x0;

    public static final int FontFamily_fontProviderCerts = 0x3;

    public static final int FontFamily_fontProviderFetchStrategy = 0x4;

    public static final int FontFamily_fontProviderFetchTimeout = 0x5;

    public static final int FontFamily_fontProviderPackage = 0x1;

    public static final int FontFamily_fontProviderQuery = 0x2;

    public static final int[] FontFamilyFont = { 0x01010532, 0x01010533, 0x0101053f, com.obmevio.android.support.R.attr.fontStyle, com.obmevio.android.support.R.attr.font, com.obmevio.android.support.R.attr.fontWeight };

    public static final int FontFamilyFont_android_font = 0x0;

    public static final int FontFamilyFont_android_fontStyle = 0x2;

    public static final int FontFamilyFont_android_fontWeight = 0x1;

    public static final int FontFamilyFont_font = 0x4;

    public static final int FontFamilyFont_fontStyle = 0x3;

    public static final int FontFamilyFont_fontWeight = 0x5;

    private styleable() {
    }

  }

  public static final class anim {

    private anim() {
    }

  }

  private R() {
  }

}
