/*
 * Holds integer identifiers for drawable resources as compile-time constants, one public static
 * final int per name, so other code can refer to an image or shape by a symbolic field instead of
 * a raw number. There are no methods and no mutable state; nothing is computed at run time. Every
 * value shares the upper half 0x7f08, and the lower half rises with each declaration as the names
 * go down in alphabetical order, from 0x00fe for the first field to 0x03f5 for the last. Because
 * javac inlines such constants into the classes that use them, a changed value reaches those
 * classes only when they are recompiled.
 */
package com.ss.cast.source;

/**
 * Being final with only a private constructor, the class acts purely as a namespace; the dollar
 * sign is part of the identifier as written, so source code must refer to it by exactly this name.
 */
public final class R$drawable {

  /**
   * Each field is a compile-time constant, so it can serve as a case label in a switch statement;
   * such a switch compiles only while the IDs in it are distinct, which holds for every value
   * listed here.
   */
  public static final int abc_ab_share_pack_mtrl_alpha = 0x7f0800fe;
  public static final int abc_action_bar_item_background_material = 0x7f0800ff;
  public static final int abc_btn_borderless_material = 0x7f080100;
  public static final int abc_btn_check_material = 0x7f080101;
  public static final int abc_btn_check_material_anim = 0x7f080102;
  /**
   * Names that differ only in a numeric suffix, such as _000 and _015, are separate entries with
   * separate IDs; their adjacent values 0x7f080103 and 0x7f080104 come from the sort order, not
   * from any arithmetic relation between the suffixes.
   */
  public static final int abc_btn_check_to_on_mtrl_000 = 0x7f080103;
  public static final int abc_btn_check_to_on_mtrl_015 = 0x7f080104;
  public static final int abc_btn_colored_material = 0x7f080105;
  public static final int abc_btn_default_mtrl_shape = 0x7f080106;
  public static final int abc_btn_radio_material = 0x7f080107;
  public static final int abc_btn_radio_material_anim = 0x7f080108;
  public static final int abc_btn_radio_to_on_mtrl_000 = 0x7f080109;
  public static final int abc_btn_radio_to_on_mtrl_015 = 0x7f08010a;
  public static final int abc_btn_switch_to_on_mtrl_00001 = 0x7f08010b;
  public static final int abc_btn_switch_to_on_mtrl_00012 = 0x7f08010c;
  public static final int abc_cab_background_internal_bg = 0x7f08010d;
  public static final int abc_cab_background_top_material = 0x7f08010e;
  public static final int abc_cab_background_top_mtrl_alpha = 0x7f08010f;
  public static final int abc_control_background_material = 0x7f080110;
  public static final int abc_dialog_material_background = 0x7f080111;
  public static final int abc_edit_text_material = 0x7f080112;
  public static final int abc_ic_ab_back_material = 0x7f080113;
  public static final int abc_ic_arrow_drop_right_black_24dp = 0x7f080114;
  public static final int abc_ic_clear_material = 0x7f080115;
  public static final int abc_ic_commit_search_api_mtrl_alpha = 0x7f080116;
  public static final int abc_ic_go_search_api_material = 0x7f080117;
  public static final int abc_ic_menu_copy_mtrl_am_alpha = 0x7f080118;
  public static final int abc_ic_menu_cut_mtrl_alpha = 0x7f080119;
  public static final int abc_ic_menu_overflow_material = 0x7f08011a;
  public static final int abc_ic_menu_paste_mtrl_am_alpha = 0x7f08011b;
  public static final int abc_ic_menu_selectall_mtrl_alpha = 0x7f08011c;
  public static final int abc_ic_menu_share_mtrl_alpha = 0x7f08011d;
  public static final int abc_ic_search_api_material = 0x7f08011e;
  public static final int abc_ic_voice_search_api_material = 0x7f08011f;
  public static final int abc_item_background_holo_dark = 0x7f080120;
  public static final int abc_item_background_holo_light = 0x7f080121;
  public static final int abc_list_divider_material = 0x7f080122;
  public static final int abc_list_divider_mtrl_alpha = 0x7f080123;
  public static final int abc_list_focused_holo = 0x7f080124;
  public static final int abc_list_longpressed_holo = 0x7f080125;
  public static final int abc_list_pressed_holo_dark = 0x7f080126;
  public static final int abc_list_pressed_holo_light = 0x7f080127;
  public static final int abc_list_selector_background_transition_holo_dark = 0x7f080128;
  public static final int abc_list_selector_background_transition_holo_light = 0x7f080129;
  public static final int abc_list_selector_disabled_holo_dark = 0x7f08012a;
  public static final int abc_list_selector_disabled_holo_light = 0x7f08012b;
  public static final int abc_list_selector_holo_dark = 0x7f08012c;
  public static final int abc_list_selector_holo_light = 0x7f08012d;
  public static final int abc_menu_hardkey_panel_mtrl_mult = 0x7f08012e;
  public static final int abc_popup_background_mtrl_mult = 0x7f08012f;
  public static final int abc_ratingbar_indicator_material = 0x7f080130;
  public static final int abc_ratingbar_material = 0x7f080131;
  public static final int abc_ratingbar_small_material = 0x7f080132;
  public static final int abc_scrubber_control_off_mtrl_alpha = 0x7f080133;
  public static final int abc_scrubber_control_to_pressed_mtrl_000 = 0x7f080134;
  public static final int abc_scrubber_control_to_pressed_mtrl_005 = 0x7f080135;
  public static final int abc_scrubber_primary_mtrl_alpha = 0x7f080136;
  public static final int abc_scrubber_track_mtrl_alpha = 0x7f080137;
  public static final int abc_seekbar_thumb_material = 0x7f080138;
  public static final int abc_seekbar_tick_mark_material = 0x7f080139;
  public static final int abc_seekbar_track_material = 0x7f08013a;
  public static final int abc_spinner_mtrl_am_alpha = 0x7f08013b;
  public static final int abc_spinner_textfield_background_material = 0x7f08013c;
  public static final int abc_star_black_48dp = 0x7f08013d;
  public static final int abc_star_half_black_48dp = 0x7f08013e;
  public static final int abc_switch_thumb_material = 0x7f08013f;
  public static final int abc_switch_track_mtrl_alpha = 0x7f080140;
  public static final int abc_tab_indicator_material = 0x7f080141;
  public static final int abc_tab_indicator_mtrl_alpha = 0x7f080142;
  public static final int abc_text_cursor_material = 0x7f080143;
  public static final int abc_text_select_handle_left_mtrl = 0x7f080144;
  public static final int abc_text_select_handle_middle_mtrl = 0x7f080145;
  public static final int abc_text_select_handle_right_mtrl = 0x7f080146;
  public static final int abc_textfield_activated_mtrl_alpha = 0x7f080147;
  public static final int abc_textfield_default_mtrl_alpha = 0x7f080148;
  public static final int abc_textfield_search_activated_mtrl_alpha = 0x7f080149;
  public static final int abc_textfield_search_default_mtrl_alpha = 0x7f08014a;
  public static final int abc_textfield_search_material = 0x7f08014b;
  public static final int abc_vector_test = 0x7f08014c;
  /**
   * The values from 0x7f0800fe on the first field through 0x7f08014e on the next line step by
   * exactly one, a run of 81 consecutive IDs, which ends there.
   */
  public static final int avd_hide_password = 0x7f08014d;
  public static final int avd_show_password = 0x7f08014e;
  /**
   * Here the sequence jumps from 0x7f08014e to 0x7f080152, so the IDs are not contiguous; code
   * must not derive one drawable's ID by adding an offset to another's, since 0x7f08014e + 1 =
   * 0x7f08014f matches no field in this class.
   */
  public static final int btn_checkbox_checked_mtrl = 0x7f080152;
  public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 0x7f080153;
  public static final int btn_checkbox_unchecked_mtrl = 0x7f080154;
  public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 0x7f080155;
  public static final int btn_radio_off_mtrl = 0x7f080158;
  public static final int btn_radio_off_to_on_mtrl_animation = 0x7f080159;
  public static final int btn_radio_on_mtrl = 0x7f08015a;
  public static final int btn_radio_on_to_off_mtrl_animation = 0x7f08015b;
  public static final int design_fab_background = 0x7f08016f;
  public static final int design_ic_visibility = 0x7f080170;
  public static final int design_ic_visibility_off = 0x7f080171;
  public static final int design_password_eye = 0x7f080172;
  public static final int design_snackbar_background = 0x7f080173;
  /**
   * From here the jumps grow larger, for example 0x7f080173 to 0x7f08018b and 0x7f0801af to
   * 0x7f0801ec, yet ascending order is still kept from each field to the next.
   */
  public static final int ic_app = 0x7f08018b;
  public static final int ic_clock_black_24dp = 0x7f0801af;
  public static final int ic_keyboard_black_24dp = 0x7f0801ec;
  public static final int ic_launcher_round = 0x7f0801ed;
  public static final int ic_mtrl_checked_circle = 0x7f0801fb;
  public static final int ic_mtrl_chip_checked_black = 0x7f0801fc;
  public static final int ic_mtrl_chip_checked_circle = 0x7f0801fd;
  public static final int ic_mtrl_chip_close_circle = 0x7f0801fe;
  public static final int material_cursor_drawable = 0x7f0802b9;
  public static final int material_ic_calendar_black_24dp = 0x7f0802ba;
  public static final int material_ic_clear_black_24dp = 0x7f0802bb;
  public static final int material_ic_edit_black_24dp = 0x7f0802bc;
  public static final int material_ic_keyboard_arrow_left_black_24dp = 0x7f0802bd;
  public static final int material_ic_keyboard_arrow_next_black_24dp = 0x7f0802be;
  public static final int material_ic_keyboard_arrow_previous_black_24dp = 0x7f0802bf;
  public static final int material_ic_keyboard_arrow_right_black_24dp = 0x7f0802c0;
  public static final int material_ic_menu_arrow_down_black_24dp = 0x7f0802c1;
  public static final int material_ic_menu_arrow_up_black_24dp = 0x7f0802c2;
  public static final int mtrl_dialog_background = 0x7f0802c6;
  public static final int mtrl_dropdown_arrow = 0x7f0802c7;
  public static final int mtrl_ic_arrow_drop_down = 0x7f0802c8;
  public static final int mtrl_ic_arrow_drop_up = 0x7f0802c9;
  public static final int mtrl_ic_cancel = 0x7f0802ca;
  public static final int mtrl_ic_error = 0x7f0802cb;
  public static final int mtrl_navigation_bar_item_background = 0x7f0802cc;
  public static final int mtrl_popupmenu_background = 0x7f0802cd;
  public static final int mtrl_popupmenu_background_overlay = 0x7f0802ce;
  public static final int mtrl_tabs_default_indicator = 0x7f0802cf;
  /**
   * navigation_empty_icon at 0x7f0802d1 and notification_action_background at 0x7f0802d9 are eight
   * apart, another place where equal spacing between neighbouring fields cannot be assumed.
   */
  public static final int navigation_empty_icon = 0x7f0802d1;
  public static final int notification_action_background = 0x7f0802d9;
  public static final int notification_bg = 0x7f0802da;
  public static final int notification_bg_low = 0x7f0802db;
  public static final int notification_bg_low_normal = 0x7f0802dc;
  public static final int notification_bg_low_pressed = 0x7f0802dd;
  public static final int notification_bg_normal = 0x7f0802de;
  public static final int notification_bg_normal_pressed = 0x7f0802df;
  public static final int notification_icon_background = 0x7f0802e0;
  public static final int notification_template_icon_bg = 0x7f0802e1;
  public static final int notification_template_icon_low_bg = 0x7f0802e2;
  public static final int notification_tile_bg = 0x7f0802e3;
  public static final int notify_panel_notification_icon_bg = 0x7f0802e4;
  /**
   * The largest jump in the list, 261 from 0x7f0802e4 to 0x7f0803e9, comes just before this field;
   * a range check such as id >= 0x7f0800fe && id <= 0x7f0803f5 would therefore also accept many
   * values that name no field here.
   */
  public static final int test_custom_background = 0x7f0803e9;
  public static final int tooltip_frame_dark = 0x7f0803f4;
  /**
   * Highest value in the class, 0x7f0803f5; like the lowest, 0x7f0800fe, it lies below
   * Integer.MAX_VALUE (0x7fffffff), so every ID here is a positive int and sorts the same under
   * signed and unsigned comparison.
   */
  public static final int tooltip_frame_light = 0x7f0803f5;

  /**
   * The private constructor stops other classes from creating instances; since every field is
   * static, an instance would carry no data of its own, and access forced through reflection would
   * only yield an empty object.
   */
  private R$drawable() {
    // non-instantiable
  }
}
