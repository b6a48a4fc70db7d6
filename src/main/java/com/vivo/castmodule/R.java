package com.vivo.castmodule;

public final class R {
    private R() {
    }

    public static final class anim {
        public static final int dialog_botton_enter = 2130771996;
        public static final int dialog_botton_exit = 2130771997;
        public static final int dialog_enter = 2130771998;
        public static final int dialog_exit = 2130772000;
        public static final int file_close = 2130772004;
        public static final int file_open_long_click = 2130772005;
        public static final int fullscreen_small_window = 2130772007;
        public static final int image_file_close = 2130772008;
        public static final int image_file_in_min_window = 2130772009;
        public static final int image_file_in_min_window_interpolator = 2130772010;
        public static final int image_file_open_long_click = 2130772011;
        public static final int image_file_out_min_window = 2130772012;
        public static final int life_ico_show = 2130772013;
        public static final int min_window_hide = 2130772014;
        public static final int min_window_show = 2130772015;
        public static final int small_to_full = 2130772103;
        public static final int vigour_popup_window_enter_down_left_anim = 2130772113;
        public static final int vigour_popup_window_exit_down_left_anim = 2130772114;
        public static final int window_enter = 2130772121;
        public static final int window_enter_interpolator = 2130772122;
        public static final int window_manager_exit = 2130772123;
        public static final int window_manager_exit_or_show_interpolator_scale_or_alpha = 2130772124;
        public static final int window_manager_hide = 2130772125;
        public static final int window_manager_hide_interpolator_alpha = 2130772126;
        public static final int window_manager_hide_interpolator_scale = 2130772127;
        public static final int window_manager_open = 2130772128;
        public static final int window_manager_open_interpolator_alpha = 2130772129;
        public static final int window_manager_open_interpolator_scale = 2130772130;
        public static final int window_manager_show = 2130772131;
        public static final int window_quit = 2130772132;
        public static final int window_quit_interpolator = 2130772133;

        private anim() {
        }
    }

    public static final class attr {
        public static final int alphaEnd = 2130968645;
        public static final int background_color = 2130968676;
        public static final int durationDown = 2130969096;
        public static final int durationUp = 2130969097;
        public static final int scaleX = 2130969724;
        public static final int scaleY = 2130969725;
        public static final int shadow_color = 2130969755;
        public static final int shadow_offset_x = 2130969756;
        public static final int shadow_offset_y = 2130969757;
        public static final int shadow_round_angle = 2130969758;
        public static final int shadow_round_range = 2130969759;

        private attr() {
        }
    }

    public static final class color {
        public static final int app_icon_cover_bg_color = 2131099686;
        public static final int black = 2131099694;
        public static final int can_click_text_color_rom5 = 2131099717;
        public static final int checkbox_part_checked = 2131099725;
        public static final int checkbox_part_unchecked = 2131099726;
        public static final int colorAccent = 2131099734;
        public static final int colorDisplayServiceFrame = 2131099735;
        public static final int colorDisplayServiceFrameNight = 2131099736;
        public static final int colorPrimary = 2131099737;
        public static final int colorPrimaryDark = 2131099738;
        public static final int color_333333 = 2131099739;
        public static final int color_579CF8 = 2131099740;
        public static final int color_B2B2B2 = 2131099741;
        public static final int color_F3F3F3 = 2131099742;
        public static final int color_FF3F3F3F = 2131099743;
        public static final int color_FFFFFF_10 = 2131099744;
        public static final int color_ff1a1a1a = 2131099747;
        public static final int color_ff878787 = 2131099748;
        public static final int color_ffFFE0E0E = 2131099749;
        public static final int color_fff2f2f2 = 2131099750;
        public static final int color_internet_center_light = 2131099751;
        public static final int color_progressbar_bottom_light = 2131099752;
        public static final int color_window_title_text = 2131099755;
        public static final int color_window_title_text_dark = 2131099756;
        public static final int dialog_bg_transparent = 2131099812;
        public static final int freeform_drag_common_bg_color = 2131099830;
        public static final int freeform_drag_common_bg_color_night = 2131099831;
        public static final int purple_200 = 2131100911;
        public static final int purple_500 = 2131100912;
        public static final int purple_700 = 2131100913;
        public static final int teal_200 = 2131100939;
        public static final int teal_700 = 2131100940;
        public static final int transparent = 2131100977;
        public static final int transport_dialog_bg = 2131100978;
        public static final int transport_dialog_text = 2131100979;
        public static final int vigour_alert_dialog_btn_ok = 2131100995;
        public static final int vigour_checkbox_part_color = 2131101002;
        public static final int vigour_color_list_selector_background = 2131101015;
        public static final int vigour_color_list_selector_background_dark = 2131101016;
        public static final int vivo_color_primary = 2131101051;
        public static final int white = 2131101270;
        public static final int white20 = 2131101271;
        public static final int white_ee = 2131101272;

        private color() {
        }
    }

    public static final class dimen {
        public static final int alert_dialog_list_select_padding_end = 2131165346;
        public static final int alert_dialog_list_select_padding_start = 2131165347;
        public static final int dialog_listitem_textSize = 2131165570;
        public static final int dialog_listitem_textSize_small = 2131165571;
        public static final int dialog_margin_bottom = 2131165572;
        public static final int freeform_minimized_float_icon_app_icon_origin_padding = 2131165600;
        public static final int freeform_minimized_float_icon_app_icon_origin_size = 2131165601;
        public static final int freeform_minimized_float_icon_bg_radius = 2131165602;
        public static final int freeform_minimized_float_icon_shadow_margin_top = 2131165603;
        public static final int freeform_minimized_float_icon_shadow_range = 2131165604;
        public static final int freeform_minimized_float_icon_window_idle_width = 2131165605;
        public static final int freeform_minimized_float_icon_window_width = 2131165606;
        public static final int freeform_minimized_icon_radius = 2131165607;
        public static final int surface_view_corner_radius = 2131167720;
        public static final int touch_area_min_height = 2131167788;
        public static final int touch_area_min_width = 2131167789;
        public static final int tv_window_tile_full_screen = 2131167790;
        public static final int tv_window_tile_screen = 2131167791;
        public static final int vigour_alert_background_stroke = 2131167921;
        public static final int vigour_alert_hightlight_background_corner_radius = 2131167922;
        public static final int vigour_dialog_list_item_min_height = 2131167926;
        public static final int vigour_dialog_list_item_min_height_small = 2131167927;
        public static final int vigour_dialog_list_single_item_bottom_margin = 2131167928;
        public static final int vigour_dialog_list_single_item_top_margin = 2131167929;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int color_cursor = 2131231076;
        public static final int connect_btn_background_ok = 2131231077;
        public static final int connection_failed_ico = 2131231080;
        public static final int connection_pad_or_phone_bg = 2131231081;
        public static final int drop_file_count_shape = 2131231099;
        public static final int drop_text_bg_shape = 2131231100;
        public static final int floating_ball_msg_file_count_shape = 2131231106;
        public static final int folder_svg = 2131231107;
        public static final int freeform_app_icon_container_view_bg = 2131231108;
        public static final int freeform_app_icon_cover_bg = 2131231109;
        public static final int freeform_app_icon_msg_bg = 2131231110;
        public static final int freeform_transition_appicon_container = 2131231111;
        public static final int freeform_transition_appicon_container_bg = 2131231112;
        public static final int freeform_transition_appicon_container_bg_night = 2131231113;
        public static final int ic_connect_sample_image = 2131231153;
        public static final int ic_connect_sample_image_dark = 2131231154;
        public static final int ic_file_7z = 2131231169;
        public static final int ic_file_apk = 2131231170;
        public static final int ic_file_cad = 2131231171;
        public static final int ic_file_caj = 2131231172;
        public static final int ic_file_csv = 2131231173;
        public static final int ic_file_default = 2131231174;
        public static final int ic_file_html = 2131231175;
        public static final int ic_file_image = 2131231176;
        public static final int ic_file_key = 2131231177;
        public static final int ic_file_md = 2131231178;
        public static final int ic_file_music = 2131231179;
        public static final int ic_file_numbers = 2131231180;
        public static final int ic_file_pages = 2131231181;
        public static final int ic_file_pdf = 2131231182;
        public static final int ic_file_ppt = 2131231183;
        public static final int ic_file_psd = 2131231184;
        public static final int ic_file_rar = 2131231185;
        public static final int ic_file_read = 2131231186;
        public static final int ic_file_txt = 2131231187;
        public static final int ic_file_vcf = 2131231188;
        public static final int ic_file_vcs = 2131231189;
        public static final int ic_file_video = 2131231190;
        public static final int ic_file_vsdx = 2131231191;
        public static final int ic_file_word = 2131231192;
        public static final int ic_file_xls = 2131231193;
        public static final int ic_file_xmind = 2131231194;
        public static final int ic_file_zip = 2131231195;
        public static final int ic_float_icon_bg1 = 2131231196;
        public static final int ic_float_icon_bg2 = 2131231197;
        public static final int ic_floationball_icon = 2131231200;
        public static final int ic_ico_add = 2131231203;
        public static final int ic_ico_back = 2131231204;
        public static final int ic_ico_drop_bg_1 = 2131231205;
        public static final int ic_ico_drop_bg_2 = 2131231206;
        public static final int ic_ico_drop_bg_3 = 2131231207;
        public static final int ic_ico_file_management = 2131231208;
        public static final int ic_ico_invalid = 2131231209;
        public static final int ic_ico_photo_album = 2131231210;
        public static final int ic_ico_safety = 2131231211;
        public static final int ic_menu_arrow = 2131231218;
        public static final int ic_menu_arrow_dark = 2131231219;
        public static final int ic_menu_arrow_up = 2131231220;
        public static final int ic_menu_arrow_up_dark = 2131231221;
        public static final int ic_pad_list_arrow = 2131231234;
        public static final int ic_pad_list_arrow_small = 2131231235;
        public static final int ic_window_close = 2131231269;
        public static final int ic_window_close_dark = 2131231270;
        public static final int ic_window_close_white = 2131231271;
        public static final int ic_window_default = 2131231272;
        public static final int ic_window_default_dark = 2131231273;
        public static final int ic_window_full_screen = 2131231274;
        public static final int ic_window_full_screen_dark = 2131231275;
        public static final int ic_window_hide = 2131231276;
        public static final int ic_window_hide_dark = 2131231277;
        public static final int ico_sys_back = 2131231278;
        public static final int ico_sys_back_dark = 2131231279;
        public static final int ico_sys_home = 2131231280;
        public static final int ico_sys_home_dark = 2131231281;
        public static final int ico_sys_menu = 2131231282;
        public static final int ico_sys_menu_dark = 2131231283;
        public static final int icon_wx = 2131231291;
        public static final int line_killed_rl_bottom_shape = 2131231387;
        public static final int line_killed_rl_bottom_shape_dark = 2131231388;
        public static final int line_killed_rl_right_shape = 2131231389;
        public static final int line_killed_rl_right_shape_dark = 2131231390;
        public static final int ll_connect_iv_background = 2131231395;
        public static final int ll_connect_iv_background_dark = 2131231396;
        public static final int ll_connect_progress_bar_background = 2131231397;
        public static final int ll_connect_progress_bar_background_dark = 2131231398;
        public static final int ll_progress_bar_background = 2131231399;
        public static final int ll_progress_bar_background_dark = 2131231400;
        public static final int ll_progress_bar_background_dark_no_corner = 2131231401;
        public static final int ll_progress_bar_background_no_corner = 2131231402;
        public static final int loading_bg = 2131231403;
        public static final int loading_full_bg = 2131231404;
        public static final int minimize_app_container_bg = 2131231429;
        public static final int pad_ico = 2131231656;
        public static final int panel_menu_ll_shape_14 = 2131231658;
        public static final int panel_menu_ll_shape_30 = 2131231659;
        public static final int panel_menu_ll_shape_night_14 = 2131231660;
        public static final int panel_menu_ll_shape_night_30 = 2131231661;
        public static final int panel_rl_shape = 2131231662;
        public static final int phone_ico = 2131231668;
        public static final int progressbar_bg = 2131231676;
        public static final int progressbar_bg_dark = 2131231677;
        public static final int progressbar_bg_os2 = 2131231678;
        public static final int reconnection_top_bg = 2131231684;
        public static final int reconnection_top_h_bg = 2131231685;
        public static final int reconnection_top_h_night_bg = 2131231686;
        public static final int reconnection_top_night_bg = 2131231687;
        public static final int schematic_image_pad = 2131231694;
        public static final int secrecy_rl_shape = 2131231696;
        public static final int secrecy_rl_shape_no_corner = 2131231697;
        public static final int service_display_button_cancel = 2131231703;
        public static final int service_display_button_submit = 2131231704;
        public static final int service_display_ll_shape_null = 2131231705;
        public static final int service_display_menu_shape_full = 2131231706;
        public static final int surface_view_circle = 2131231717;
        public static final int surface_view_occlusion_black_edge_white = 2131231718;
        public static final int transport_dialog_bg_shape = 2131231734;
        public static final int transport_tip_display_ll_shape = 2131231735;
        public static final int transport_tip_display_ll_shape_night = 2131231736;
        public static final int vigour_btn_radio_dark = 2131231777;
        public static final int vigour_btn_radio_dark_small = 2131231778;
        public static final int vigour_btn_radio_light = 2131231779;
        public static final int vigour_btn_radio_light_anim_off = 2131231780;
        public static final int vigour_btn_radio_light_anim_off_small = 2131231781;
        public static final int vigour_btn_radio_light_anim_on = 2131231782;
        public static final int vigour_btn_radio_light_anim_on_small = 2131231783;
        public static final int vigour_btn_radio_light_small = 2131231784;
        public static final int vigour_btn_radio_off_disable_dark = 2131231785;
        public static final int vigour_btn_radio_off_disable_dark_small = 2131231786;
        public static final int vigour_btn_radio_off_disable_light = 2131231787;
        public static final int vigour_btn_radio_off_disable_light_small = 2131231788;
        public static final int vigour_btn_radio_off_normal_dark = 2131231789;
        public static final int vigour_btn_radio_off_normal_dark_small = 2131231790;
        public static final int vigour_btn_radio_off_normal_light = 2131231791;
        public static final int vigour_btn_radio_off_normal_light_small = 2131231792;
        public static final int vigour_btn_radio_on_disable_dark = 2131231793;
        public static final int vigour_btn_radio_on_disable_dark_small = 2131231794;
        public static final int vigour_btn_radio_on_disable_light = 2131231795;
        public static final int vigour_btn_radio_on_disable_light_small = 2131231796;
        public static final int vigour_btn_radio_on_normal_dark = 2131231797;
        public static final int vigour_btn_radio_on_normal_dark_small = 2131231798;
        public static final int vigour_btn_radio_on_normal_light = 2131231799;
        public static final int vigour_btn_radio_on_normal_light_small = 2131231800;
        public static final int vigour_list_background_selector_dark = 2131231816;
        public static final int vigour_list_background_selector_dark_bottom = 2131231817;
        public static final int vigour_list_background_selector_dark_small = 2131231818;
        public static final int vigour_list_background_selector_dark_small_bottom = 2131231819;
        public static final int vigour_list_background_selector_light = 2131231820;
        public static final int vigour_list_background_selector_light_bottom = 2131231821;
        public static final int vigour_list_background_selector_light_small = 2131231822;
        public static final int vigour_list_background_selector_light_small_bottom = 2131231823;
        public static final int vigour_progress_light_2_0 = 2131231828;
        public static final int vivo_cast_vigour_progress_light = 2131231838;
        public static final int wallpaper = 2131231896;
        public static final int window_min_bg = 2131231897;
        public static final int window_min_bg_night = 2131231898;
        public static final int window_min_bg_night_select = 2131231899;
        public static final int window_min_bg_select = 2131231900;
        public static final int window_min_bg_white = 2131231901;
        public static final int window_schematic_image = 2131231902;

        private drawable() {
        }
    }

    public static final class id {
        public static final int app_icon = 2131296356;
        public static final int app_icon_container = 2131296357;
        public static final int app_icon_container_bg = 2131296358;
        public static final int app_icon_container_container = 2131296359;
        public static final int app_icon_cover = 2131296360;
        public static final int bg_alpha = 2131296390;
        public static final int bt_cancel = 2131296416;
        public static final int bt_cancel_other = 2131296417;
        public static final int bt_connect = 2131296418;
        public static final int bt_landscape_cancel = 2131296419;
        public static final int bt_landscape_connect = 2131296420;
        public static final int bt_submit = 2131296421;
        public static final int btn_application_projection = 2131296422;
        public static final int btn_application_projection_small = 2131296423;
        public static final int btn_close = 2131296424;
        public static final int checkTextView = 2131296469;
        public static final int connect_progress_bar = 2131296502;
        public static final int dialog_exit_bt_cancel = 2131296584;
        public static final int dialog_exit_bt_submit = 2131296585;
        public static final int dialog_exit_tv_content = 2131296586;
        public static final int dialog_exit_view_line = 2131296587;
        public static final int dividing_line = 2131296601;
        public static final int dividing_line_small = 2131296602;
        public static final int fl_display_service_view = 2131296659;
        public static final int ib_close = 2131296714;
        public static final int ib_full_screen = 2131296715;
        public static final int ib_minimize = 2131296716;
        public static final int ib_secrecy_back = 2131296717;
        public static final int image_loading_bg = 2131296740;
        public static final int input_hide_edit_text = 2131296747;
        public static final int iv_close = 2131296768;
        public static final int iv_connect_top_image = 2131296769;
        public static final int iv_connection_failed_ico = 2131296770;
        public static final int iv_drag_life_add_type = 2131296771;
        public static final int iv_drag_right_add = 2131296772;
        public static final int iv_drop_view = 2131296773;
        public static final int iv_obscured_password = 2131296775;
        public static final int iv_overlay = 2131296776;
        public static final int iv_pad_ico = 2131296777;
        public static final int iv_phone_ico = 2131296778;
        public static final int iv_sys_back = 2131296779;
        public static final int iv_sys_home = 2131296780;
        public static final int iv_sys_menu = 2131296781;
        public static final int iv_transport_tip_display = 2131296782;
        public static final int iv_window_title_arrow = 2131296784;
        public static final int listView = 2131296850;
        public static final int listView_small = 2131296851;
        public static final int ll_bt_bottom = 2131296862;
        public static final int ll_connect_progress_bar = 2131296863;
        public static final int ll_connect_top_image = 2131296864;
        public static final int ll_dialog_bg = 2131296865;
        public static final int ll_dialog_exit = 2131296866;
        public static final int ll_notification = 2131296868;
        public static final int ll_panel_menu_root_view = 2131296869;
        public static final int ll_panel_menu_root_view_small = 2131296870;
        public static final int ll_popupwindow_root_small = 2131296871;
        public static final int ll_progress_bar = 2131296872;
        public static final int ll_system_navigation = 2131296873;
        public static final int ll_transport_tip_display = 2131296874;
        public static final int ll_window_tile_bg = 2131296875;
        public static final int lottie_animation_music = 2131296881;
        public static final int masked_view = 2131296902;
        public static final int minimize_window = 2131296941;
        public static final int minimize_window_bg = 2131296942;
        public static final int msg_app_icon = 2131296957;
        public static final int msg_app_icon_container_bg = 2131296958;
        public static final int occlusion_black_edge = 2131297012;
        public static final int off = 2131297013;
        public static final int on = 2131297014;
        public static final int pd_download_progress = 2131297089;
        public static final int rl_connect_bottom_tips = 2131297165;
        public static final int rl_dialog_exit_bg = 2131297166;
        public static final int rl_drop_image = 2131297167;
        public static final int rl_line_killed = 2131297168;
        public static final int rl_line_killed_landscape_layout = 2131297169;
        public static final int rl_menu = 2131297170;
        public static final int rl_pad_ico = 2131297171;
        public static final int rl_phone_ico = 2131297172;
        public static final int rl_secrecy = 2131297173;
        public static final int rl_transition_cover = 2131297174;
        public static final int rl_video_surface_view = 2131297175;
        public static final int service_panel_menu = 2131297230;
        public static final int service_reconnection_bottom_view_landscape_rl = 2131297231;
        public static final int service_reconnection_bottom_view_rl = 2131297232;
        public static final int service_reconnection_top_view_landscape_lv = 2131297233;
        public static final int service_reconnection_top_view_lv = 2131297234;
        public static final int surface_display = 2131297312;
        public static final int transition_rl_icon = 2131297391;
        public static final int tv_connect = 2131297398;
        public static final int tv_connect_failed = 2131297399;
        public static final int tv_connection_failed_tips = 2131297400;
        public static final int tv_content = 2131297401;
        public static final int tv_drag_right_add_18 = 2131297402;
        public static final int tv_drag_right_add_24 = 2131297403;
        public static final int tv_drag_right_add_36 = 2131297404;
        public static final int tv_drop_text = 2131297405;
        public static final int tv_file_transfers_tip = 2131297406;
        public static final int tv_landscape_file_transfers_tip = 2131297408;
        public static final int tv_line_killed_content = 2131297410;
        public static final int tv_line_killed_content_close_screen_record = 2131297411;
        public static final int tv_line_killed_title = 2131297412;
        public static final int tv_line_landscape_killed_content = 2131297413;
        public static final int tv_line_landscape_killed_content_close_screen_record = 2131297414;
        public static final int tv_line_landscape_killed_title = 2131297415;
        public static final int tv_message = 2131297416;
        public static final int tv_msg_right = 2131297417;
        public static final int tv_open_version_path = 2131297419;
        public static final int tv_popupwindow_content = 2131297420;
        public static final int tv_privacy_reminder = 2131297421;
        public static final int tv_progress_value = 2131297422;
        public static final int tv_sink_device_name = 2131297424;
        public static final int tv_source_device_name = 2131297425;
        public static final int tv_switch_audio = 2131297426;
        public static final int tv_switch_audio_small = 2131297427;
        public static final int tv_title = 2131297428;
        public static final int tv_toggle_sound = 2131297429;
        public static final int tv_transport_tip = 2131297430;
        public static final int tv_window_tile = 2131297433;
        public static final int view_line = 2131297459;
        public static final int view_move = 2131297460;

        private id() {
        }
    }

    public static final class layout {
        public static final int dialog_common_bottom_single_view_os2 = 2131492974;
        public static final int dialog_common_bottom_view = 2131492975;
        public static final int dialog_common_bottom_view_os2 = 2131492976;
        public static final int dialog_download_progress = 2131492979;
        public static final int dialog_download_progress_os2 = 2131492980;
        public static final int dialog_page_close = 2131492981;
        public static final int dialog_page_close_connect_os2 = 2131492982;
        public static final int dialog_page_close_os2 = 2131492983;
        public static final int dialog_page_permission = 2131492984;
        public static final int dialog_page_permission_os2 = 2131492985;
        public static final int freeform_min_icon_container = 2131493001;
        public static final int notification_connect = 2131493099;
        public static final int notification_connect_android11 = 2131493100;
        public static final int service_dialog_exit_layout = 2131493214;
        public static final int service_display = 2131493215;
        public static final int service_panel_menu_layout = 2131493216;
        public static final int service_panel_menu_layout_small = 2131493217;
        public static final int service_reconnection_landscape_layout = 2131493218;
        public static final int service_reconnection_portrait_layout = 2131493219;
        public static final int transport_tip_display = 2131493238;
        public static final int vigour_select_list_item = 2131493241;
        public static final int vigour_select_list_item_small = 2131493242;
        public static final int vigour_tips_content_layout = 2131493243;
        public static final int vigour_tips_content_layout_small = 2131493244;

        private layout() {
        }
    }

    public static final class raw {
        public static final int floating_ball_music_lottie_animation = 2131689492;

        private raw() {
        }
    }

    public static final class string {
        public static final int app_name = 2131755078;
        public static final int cancel = 2131755124;
        public static final int cast_module_cant_cast_the_screen_content = 2131755159;
        public static final int cast_module_cant_cast_the_screen_title = 2131755160;
        public static final int cast_module_dialog_cast_screen_conflict_checkbox = 2131755161;
        public static final int cast_module_dialog_cast_screen_conflict_content = 2131755162;
        public static final int cast_module_dialog_cast_screen_conflict_title = 2131755163;
        public static final int cast_module_dialog_file_transfers_confirm_button = 2131755164;
        public static final int cast_module_dialog_file_transfers_content = 2131755165;
        public static final int cast_module_dialog_file_transfers_title = 2131755166;
        public static final int cast_module_file_transfers_tip = 2131755167;
        public static final int cast_module_notice_file_transfers_content_fail_1 = 2131755168;
        public static final int cast_module_notice_file_transfers_content_fail_2 = 2131755169;
        public static final int cast_module_notice_file_transfers_content_fail_and_success_1 = 2131755170;
        public static final int cast_module_notice_file_transfers_content_fail_and_success_2 = 2131755171;
        public static final int cast_module_notice_file_transfers_content_fail_and_success_3 = 2131755172;
        public static final int cast_module_notice_file_transfers_content_fail_and_success_4 = 2131755173;
        public static final int cast_module_notice_file_transfers_title = 2131755174;
        public static final int cast_module_notification_send_channel_name = 2131755175;
        public static final int cast_module_open_version_path = 2131755176;
        public static final int cast_module_source_rom14_not_support_dpd2424 = 2131755177;
        public static final int cast_module_source_rom15_not_support_dpd2424 = 2131755178;
        public static final int cast_module_toast_not_app_screen_Atomic_Workbench = 2131755179;
        public static final int cast_module_toast_not_app_screen_picture_in_picture = 2131755180;
        public static final int cast_module_toast_not_app_screen_small_window = 2131755181;
        public static final int cast_module_toast_not_app_screen_split_screen = 2131755182;
        public static final int cast_module_toast_switched_to_mirror_mirroring = 2131755183;
        public static final int cast_popupwindow_tips_switch = 2131755184;
        public static final int connect_loading = 2131755219;
        public static final int connecting = 2131755227;
        public static final int connection_failed = 2131755230;
        public static final int connection_failed_tips = 2131755231;
        public static final int customize_dialog_bt1 = 2131755249;
        public static final int customize_dialog_btn = 2131755250;
        public static final int customize_dialog_title = 2131755251;
        public static final int dialog_bt_kill = 2131755279;
        public static final int dialog_bt_kill_connect = 2131755280;
        public static final int dialog_bt_submit = 2131755281;
        public static final int dialog_bt_upload_cancel = 2131755282;
        public static final int dialog_bt_upload_complete = 2131755283;
        public static final int dialog_bt_upload_server = 2131755284;
        public static final int dialog_title_access_request = 2131755294;
        public static final int dialog_title_permission = 2131755295;
        public static final int dialog_tv_content = 2131755296;
        public static final int dialog_tv_content_2 = 2131755297;
        public static final int dialog_tv_is_kill_connect = 2131755298;
        public static final int dialog_tv_is_kill_connect_up = 2131755299;
        public static final int dialog_tv_look = 2131755300;
        public static final int dialog_tv_look_file = 2131755301;
        public static final int dialog_tv_ok = 2131755302;
        public static final int dialog_tv_open_document_content = 2131755303;
        public static final int dialog_tv_opening_file = 2131755304;
        public static final int dialog_tv_save_failed = 2131755305;
        public static final int dialog_tv_saving_file = 2131755306;
        public static final int dialog_tv_upload_cancel = 2131755307;
        public static final int display_service_line_killed_bt_connect = 2131755315;
        public static final int display_service_line_killed_content = 2131755316;
        public static final int display_service_line_killed_content_close_screen_record = 2131755317;
        public static final int display_service_line_killed_title = 2131755318;
        public static final int display_service_obscured_lock_screen_text = 2131755319;
        public static final int display_service_obscured_open_phone = 2131755320;
        public static final int display_service_obscured_password_text = 2131755321;
        public static final int display_service_obscured_privacy = 2131755322;
        public static final int display_service_obscured_secure_text = 2131755323;
        public static final int display_service_title_text = 2131755324;
        public static final int display_service_title_text_app_screen = 2131755325;
        public static final int display_service_title_text_floating_screen = 2131755326;
        public static final int display_service_title_text_move = 2131755327;
        public static final int loading = 2131755476;
        public static final int location_service_forble_message = 2131755489;
        public static final int location_service_message = 2131755490;
        public static final int new_notification = 2131755627;
        public static final int notification_audio_to_pad_btn = 2131755651;
        public static final int notification_audio_to_phone_btn = 2131755652;
        public static final int notification_content = 2131755654;
        public static final int notification_content_kill = 2131755655;
        public static final int notification_kill_content = 2131755657;
        public static final int notification_message = 2131755658;
        public static final int notification_nfc_content = 2131755660;
        public static final int notification_nfc_kill_content = 2131755661;
        public static final int notification_time = 2131755666;
        public static final int notification_title = 2131755667;
        public static final int panel_application_projection = 2131755752;
        public static final int panel_cancel_application_projection = 2131755753;
        public static final int panel_cancel_application_projection_all = 2131755754;
        public static final int panel_media_audio_switching = 2131755755;
        public static final int panel_media_audio_switching_to_pad = 2131755756;
        public static final int panel_media_audio_switching_to_phone = 2131755757;
        public static final int permission_denied = 2131755777;
        public static final int permission_denied_external_storage_manager = 2131755778;
        public static final int permission_denied_storage_scope_file = 2131755779;
        public static final int permission_denied_storage_scope_media = 2131755780;
        public static final int permission_info_location = 2131755781;
        public static final int permission_info_microphone = 2131755782;
        public static final int permission_info_storage = 2131755783;
        public static final int permission_info_unknown = 2131755784;
        public static final int permission_name_location = 2131755788;
        public static final int permission_name_microphone = 2131755789;
        public static final int permission_name_nearbydevice = 2131755790;
        public static final int permission_name_storage = 2131755791;
        public static final int permission_name_unknown = 2131755792;
        public static final int reconnect_view_connecting = 2131755854;
        public static final int storage_permission_denied = 2131755917;
        public static final int system_settings_message = 2131755924;
        public static final int ticker_text = 2131755951;
        public static final int toast_file_opening = 2131756001;
        public static final int toast_for_appScreen_drag = 2131756002;
        public static final int toast_inserting_text_pictures = 2131756005;
        public static final int toast_is_a_task_please_try_again = 2131756006;
        public static final int toast_kill_connect = 2131756007;
        public static final int toast_not_drop_folders = 2131756010;
        public static final int toast_not_drop_transport_folders = 2131756011;
        public static final int toast_only_support_image_and_text = 2131756012;
        public static final int toast_open_file = 2131756013;
        public static final int toast_overlay_permission_req_code = 2131756014;
        public static final int toast_show_exit_background_screen = 2131756018;
        public static final int toast_show_nfc_switch_apps = 2131756019;
        public static final int toast_show_on_screen = 2131756020;
        public static final int transport_tip_display_connect = 2131756027;
        public static final int vigour_tips_app_screen = 2131756125;
        public static final int vivo_connection_disconnected = 2131756126;
        public static final int vivo_reconnect_failure = 2131756127;

        private string() {
        }
    }

    public static final class style {
        public static final int DeleteDialogAnimation = 2131820834;
        public static final int Theme_Alert_Dialog = 2131821373;
        public static final int TranslucentThemeSdk = 2131821375;
        public static final int VivoCast_Widget_Vigour_ProgressBar = 2131821558;

        private style() {
        }
    }

    public static final class styleable {
        public static final int FreeFormAnimLayout_alphaEnd = 0;
        public static final int FreeFormAnimLayout_durationDown = 1;
        public static final int FreeFormAnimLayout_durationUp = 2;
        public static final int FreeFormAnimLayout_scaleX = 3;
        public static final int FreeFormAnimLayout_scaleY = 4;
        public static final int[] FreeFormAnimLayout = {2130968645, 2130969096, 2130969097, 2130969724, 2130969725};
        public static final int FreeFormShadowViewStyle_background_color = 0;
        public static final int FreeFormShadowViewStyle_shadow_color = 1;
        public static final int FreeFormShadowViewStyle_shadow_offset_x = 2;
        public static final int FreeFormShadowViewStyle_shadow_offset_y = 3;
        public static final int FreeFormShadowViewStyle_shadow_round_angle = 4;
        public static final int FreeFormShadowViewStyle_shadow_round_range = 5;
        public static final int[] FreeFormShadowViewStyle = {2130968676, 2130969755, 2130969756, 2130969757, 2130969758, 2130969759};

        private styleable() {
        }
    }
}
