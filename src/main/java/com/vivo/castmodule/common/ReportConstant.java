/*
 * Constants for analytics reporting: event ids, parameter keys used in report maps, and short
 * string codes passed as parameter values. Codes listed right after an event id go with that
 * event. For example, NotificationBroadcastReceiver reports SCREEN_WINDOW_BTN_MAX with a window
 * exposure and passes NOTIFICATION_BTN_DISCONNECT or NOTIFICATION_BTN_SWITCH_AUDIO to
 * putNoticeBtnClick. Codes restart at "1" for each group, so a code only means something next to
 * its own event or parameter. Several keys share the same string, so combining them in one map
 * makes the later value replace the earlier one.
 */
package com.vivo.castmodule.common;

public class ReportConstant {
    public static final String EVENT_CAST_PRIVACY_PAGE_PROTECTION = "A108|10078";
    public static final String EVENT_CAST_FORCE_BRIGHTNESS_OFF = "A108|10077";
    public static final String EVENT_CAST_MOVE_TO_DISPLAY_FOR_VIRTUAL_DISPLAY = "A108|10076";
    public static final String EVENT_CAST_AUDIO_SWITCHING = "A108|10079";
    //投屏文件传输结果
    public static final String EVENT_CAST_FILE_DRAG_DROP_RESULT = "A108|10080";

    public static final String EVENT_CAST_BINDING_FLOATING_BALL_SERVICE = "A108|10081";
    public static final String EVENT_CAST_FLOATING_BALL_MESSAGE = "A108|10082";

    //渠道和场景
    public static final String EVENT_CAST_CHANNEL_SCENE = "A108|10093";

    public static final String EVENT_CAST_RECEIVE_CONNECTION_REQUEST = "A108|10071";
    public static final String EVENT_CAST_RECEIVE_CONNECTION_REQUEST_SUCCESS = "A108|10072";


    public static final String EVENT_STATISTICS_SCREEN_PROJECTION = "A108|10002";
    /**
     * The four codes that follow are the values reported with this event, one per entry point.
     */
    public static final String EVENT_OPEN_DISPLAY_WINDOW = "A108|28|1|7";
    public static final String EVENT_OPEN_DISPLAY_WINDOW_CAPSULE = "1";
    public static final String EVENT_OPEN_DISPLAY_WINDOW_NOTICE = "2";
    public static final String EVENT_OPEN_DISPLAY_WINDOW_FULL = "3";
    public static final String EVENT_OPEN_DISPLAY_FLOATING_BALL = "4";

    /**
     * Window button codes "1" to "5" for this event; SCREEN_WINDOW_BTN_MAX is also sent with the
     * window exposure report when the notification's show-window button is tapped.
     */
    public static final String EVENT_WINDOW_BTN_CLICK = "A108|28|1|10";
    public static final String SCREEN_WINDOW_BTN_CLOSE = "1";
    public static final String SCREEN_WINDOW_BTN_MAX = "2";
    public static final String SCREEN_WINDOW_BTN_MIN = "3";
    public static final String SCREEN_WINDOW_BTN_MOVE = "4";
    public static final String SCREEN_WINDOW_BTN_OPEN_MENU = "5";

    /**
     * The full-window codes reuse "1" and "2" with swapped meanings compared with the normal
     * window group, so CLOSE is "2" here but "1" above.
     */
    public static final String EVENT_WINDOW_MAX_BTN_CLICK = "A108|29|1|10";
    public static final String SCREEN_FULL_WINDOW_BTN_MIN = "1";
    public static final String SCREEN_FULL_WINDOW_BTN_CLOSE = "2";
    public static final String SCREEN_FULL_WINDOW_BTN_DEFAULT = "3";
    public static final String SCREEN_FULL_WINDOW_BTN_OPEN_MENU = "4";



    /**
     * Codes "1" to "4" name the privacy screen shown; they are valid only with this event.
     */
    public static final String EVENT_PRIVACY_UI_EXPOSE = "A108|27|1|7";
    public static final String EVENT_PRIVACY_UI_EXPOSE_LOCK_SCREEN = "1";
    public static final String EVENT_PRIVACY_UI_EXPOSE_PWD = "2";
    public static final String EVENT_PRIVACY_UI_EXPOSE_SAFETY = "3";
    public static final String EVENT_PRIVACY_UI_EXPOSE_FLIP_FOLD = "4";
    //  对传或者拖入 PAD
    public static final String EVENT_PHONE_IMAGE_OPEN_MAX_EXPOSE = "A108|29|1|7";
    //  全屏下拖入
    public static final String EVENT_PHONE_IMAGE_OPEN_MAX_EXPOSE_FULL_SCREEN = "1";
    //  后台下拖入
    public static final String EVENT_PHONE_IMAGE_OPEN_MAX_EXPOSE_BACKGROUND_SCREEN = "2";

    public static final String EVENT_PAD_DRAG_FILE_TO_PHONE = "A108|10028";
    public static final String EVENT_PHONE_DRAG_FILE_TO_PAD = "A108|10029";
    public static final String EVENT_PHONE_IMAGE_OPEN_APP_TO_PAD = "A108|10030";
    public static final String EVENT_PHONE_IMAGE_OPEN_MAX_BTN = "A108|10031";
    public static final String EVENT_PHONE_IMAGE_OPEN_FILE = "A108|10032";
    public static final String EVENT_DRAG_FILE_TRANSFER_MODE = "A108|10035";
    public static final String EVENT_DRAG_FILE_TRANSFER_STATE = "A108|10036";
    /**
     * SUCCESS and TO_PAD are both "1", and FAIL is "0", so state and direction must go under
     * separate keys to be told apart.
     */
    public static final String EVENT_DRAG_FILE_TRANSFER_STATE_SUCCESS = "1";
    public static final String EVENT_DRAG_FILE_TRANSFER_STATE_FAIL = "0";
    public static final String EVENT_DRAG_FILE_TRANSFER_STATE_TO_PAD = "1";
    public static final String EVENT_DRAG_FILE_TRANSFER_STATE_TO_PHONE = "2";
    /**
     * Insert flag codes, "0" for no insert and "1" for insert.
     */
    public static final String EVENT_DRAG_NO_INSERT = "0";
    public static final String EVENT_DRAG_INSERT = "1";

    public static final String EVENT_APP_MIRROR_CAST_TIME = "A108|10046";
    public static final String EVENT_CREATE_CONNECT_SUCCESS_FOR_PHONE_OR_PAD = "A108|10027";

    public static final String EVENT_CONNECT_NOTIFICATION_EXPOSE = "A108|25|1|7";
    public static final String EVENT_CONNECT_NOTIFICATION_CLICK = "A108|25|1|10";


    public static final String EVENT_CAST_NFC_CONNECT_FAILED = "A108|10042";
    public static final String EVENT_CAST_NFC_SWITCH_APP_FAILED = "A108|10043";
    public static final String EVENT_FLOATING_BALL_MESSAGE = "A108|10044";
    public static final String EVENT_SCREEN_DISCONNECT = "A108|10045";


    /**
     * Keys from here on are parameter names, not event ids.
     */
    public static final String PARAMS_CONNECT_TYPE = "connect_type";

    public static final String EVENT_CAST_START_CONNECT_DEVICE = "A108|10065";

    /**
     * "2" stands for a pad in the cast type value.
     */
    public static final String CAST_TYPE_PAD = "2";

    /**
     * PARAMS_OPERATION_STATE shares "state" with PARAMS_CONNECT_STATE below, so one map can hold
     * only one of them.
     */
    public static final String PARAMS_OPERATION_TYPE = "mode";
    public static final String PARAMS_OPERATION_STATE = "state";
    public static final String PARAMS_OPERATION_CONSUME_TIME = "ttime";

    public static final String PARAMS_ERROR_NO = "errorno";


    /**
     * PARAMS_FILE_TYPE equals MAP_KEY_FILE_TYPE, and PARAMS_SOURCE_PATH equals
     * PARAMS_CONNECT_ENT_FROM, so each pair writes the same map key.
     */
    public static final String PARAMS_FILE_TYPE = "file_type";
    public static final String PARAMS_FILE_TO_PKG = "file_to_pkg";
    public static final String PARAMS_SOURCE_FROM = "from";
    public static final String PARAMS_SOURCE_PATH = "ent_from";


    public static final String PARAMS_CAST_TYPE = "type";
    public static final String PARAMS_AUTH_TYPE = "auth_type";
    public static final String PARAMS_IS_EDIT = "is_edit";


    public static final String EVENT_FLOATING_BALL_SHOW = "A108|33|1|7";
    public static final String EVENT_FLOATING_BALL_CLICK = "A108|33|1|10";

    public static final String EVENT_FLOATING_MENU_SHOW = "A108|34|1|7";
    public static final String EVENT_FLOATING_MENU_CLICK = "A108|34|1|10";



    /**
     * Values passed to putNoticeBtnClick; DISCONNECT is used by both the sink and source
     * disconnect buttons, so the report alone does not tell them apart.
     */
    public static final String NOTIFICATION_BTN_DISCONNECT = "1";
    public static final String NOTIFICATION_BTN_SWITCH_AUDIO = "2";
    public static final String NOTIFICATION_BTN_TOUCH_FACE = "3";
    /**
     * Parameter key under which a notification button code can be reported.
     */
    public static final String PARAMS_NOTIFICATION_BTN_NAME = "bname";


    public static final String EVENT_SCREEN_CONNECT_STATISTICS_TIME = "A108|10063";

    public static final String EVENT_CONN_BASE_CONNECT_SUCCESS = "A108|10062";

    /**
     * Keys for connection reports; PARAMS_CONNECT_PKG shares "pkg" with MAP_KEY_PKG.
     */
    public static final String PARAMS_OBJ_PKG = "obj_pkg";   // 跳转的pkg包名
    public static final String PARAMS_CONNECT_STATE = "state"; // 手机状态
    public static final String PARAMS_CONNECT_ENT_FROM = "ent_from"; // 入口来源
    public static final String PARAMS_CONNECT_IS_ACCOUNT = "is_account";
    public static final String PARAMS_CONNECT_OP_MODE = "op_mode";
    public static final String PARAMS_CONNECT_ON_STAT = "on_stat";
    public static final String PARAMS_CONNECT_PKG = "pkg";  // 源pkg包名
    public static final String PARAMS_CONNECT_PHONE_TYPE = "phone_type";// 手机型号


    //app异常投屏状态上报
    public static final int EVENT_DISPLAY_WINDOW_DETECT_DISCONNECT = 2017;

    //投屏屏幕渲染statsid
    public static final String EVENT_CAST_SCREEN_DROP_FRAME = "A108|10064";

    //丢帧率 时延统计
    public static final String EVENT_CAST_SCREEN_CASTING_DELAY_STATISTICS = "A108|10085";


    /**
     * Plain map keys; MAP_KEY_PKG and MAP_KEY_FILE_TYPE duplicate parameter keys declared above.
     */
    public static final String MAP_KEY_PKG = "pkg";
    public static final String MAP_KEY_TIMES = "times";
    public static final String MAP_KEY_FILE_TYPE = "file_type";
    public static final String MAP_APP_INFO = "info";
    public static final String MAP_KEY_FILE_COUNT = "file_count";
}
