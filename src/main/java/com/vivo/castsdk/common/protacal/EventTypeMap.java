/*
 * Assigns the numeric codes that identify each event kind, in three bands that don't overlap: 1 to
 * 6 plus -1 at top level, 1000 upward in SourceToSink and 100 upward in SinkToSource. Constants
 * are declared out of numeric order, so check the whole band before picking a new value. Each code
 * fits the 2-byte type field that the event classes in this package write first.
 */
package com.vivo.castsdk.common.protacal;

public class EventTypeMap {

    public static final short SEND_AUDIO_STOP_ENCODER = 1;
    public static final short SEND_AUDIO_START_ENCODER = 2;
    public static final short PC_SHARE_COPY_TEXT = 3;
    public static final short SEND_REPORT_EVENT_CREATE_CONNECT_SUCCESS = 4;
    public static final short PC_SHARE_COPY_TEXT_CLIPBOARD_ENABLE = 5;

    public static final short SEND_DEVICE_TIME = 6;

    /**
     * 单向
     */
    public static final short TYPE_EXIT = -1;

    /**
     * source - sink
     */
    public interface SourceToSink {

        /**
         * arg2 size 映射：设定应用要显示的尺寸，会根据不同分辨率自适应
         */
        short CONFIG_SCREEN_STATUS = 1000;

        /**
         * Interface fields are implicitly public static final. This band uses every value from
         * 1000 to 1026 once, so the next free code is 1027.
         */
        short NAVIGATION_GESTURE_ENABLED = 1002;

        /**
         * Declared after 1002 yet numbered 1001, so declaration order says nothing about value.
         */
        short PHONE_TO_PC_UPLOAD_IS_LAUNCHER = 1001;

        short PHONE_TO_PC_IS_LOOK = 1003;

        short NOTIFY_DRAG_STARTED_FROM_PC = 1007;

        short NOTIFY_DRAG_STARTED_FROM_PC_TEXT = 1008;

        short NOTIFY_PASS = 1009;

        short NOTIFY_RECEIVED_NOTIFICATION = 1010;

        short PHONE_TO_PAD_EXIT_BACKGROUND_SCREEN = 1004;

        short PC_TO_PHONE_UPLOAD_FILE_CANCEL = 1006;

        short PHONE_TO_PAD_EXIT_LOADING = 1005;

        short NOTIFY_PC_SHOW_FORCE_BRIGHTNESS_OFF_DIALOG = 1014;

        short NOTIFY_OPEN_FILE_FROM_PHONE = 1011;

        short PHONE_TO_PAD_INPUT_READY = 1012;

        short PHONE_TO_PAD_INPUT_CURSOR_POSITION = 1013;

        short PHONE_TO_PAD_UPDATE_DISPLAY_INFO = 1015;

        short PHONE_TO_PAD_SYSTEM_CONFIG_APP_WHITE = 1016;

        short PHONE_TO_PAD_WINDOW_MINIMIZE = 1017;

        short PHONE_TO_PAD_WINDOW_FULL = 1018;

        short PHONE_TO_PAD_CUSTOM_ACTION_INSETS = 1019;

        short PHONE_TO_PAD_KEY_BACKGROUND_CAST_ON = 1020;

        short PHONE_TO_PAD_AUDIO_FEATURE_CALLBACK = 1021;

        short PHONE_TO_PAD_REQUEST_SYSTEM_CONFIG_APP_WHITE = 1022;

        short SOURCE_TO_SINK_SOURCE_CONNECT_WAIT_TIME = 1023;

        short PHONE_TO_PAD_SHOW_LOADING = 1024;

        short PHONE_TO_PAD_KEYCODE_BACK_EXIT_APP_SCREEN = 1025;

        short PC_TO_PHONE_OVERRIDE_MULTIPLE_WINDOW_CONFIG_FAIL = 1026;
    }

    /**
     * sink - source
     */
    public interface SinkToSource {

        /**
         * This band uses every value from 100 to 126 once, with KEYCODE_EVENT holding 100.
         */
        short MOUSE_EVENT = 105;

        short SCROLL_EVENT = 106;

        short COMMAND_EVENT = 107;

        short KEYCODE_EVENT = 100;

        /**
         * text 文档
         */
        short TEXT_EVENT = 101;

        /**
         * pc端 非触屏情况下 输入汉字/特殊字符/拉丁字母
         * text 内容文本
         * arg2 文本框要在的位置  1
         */
        short SET_COMMIT_TEXT = 102;

        /**
         * pc端 非触屏情况下 输入拉丁字母
         * arg1 能删除多少个字符
         * arg2 能在文本后添加多少字符
         */
        short SET_COMPOSING_TEXT = 103;

        /**
         * pc端 非触屏情况下 删除文本框内容内容
         * arg1 文本框的删除位置，文本框内容表头代表位置0
         * arg2 能删除多少个字符
         */
        short DELETE_SURROUNDING_TEXT = 104;

        short NOTIFY_PHONE_POWER_SAVING = 111;

        short BACKGROUND_SCREEN = 117;

        short SEND_SOURCE_START_ENCODER = 113;

        short SEND_SOURCE_STOP_ENCODER = 112;
        short CANCEL_UPLOAD_OR_DWONLOAD = 116;
        short SEND_SOURCE_START_VIDEO_ENCODER = 115;
        short SEND_SOURCE_STOP_VIDEO_ENCODER = 114;

        /**key board click event*/
        short SINK_KEY_BOARD_KEYS = 118;
        /**sink request whitelist*/
        short SEND_SOURCE_REQUEST_SYSTEM_CONFIG_APP_WHITE = 119;

        short SEND_SOURCE_NFC_START_APP = 120;

        short NOTIFY_EVENT = 109;

        short TOUCH_EVENT = 108;

        short SINK_MAX_SIZE_EVENT = 110;

        /**
         * Typed byte rather than short, like codes 123, 125 and 126. A byte stops at 127, so only
         * one more code fits this way, and passing a byte where a short is expected widens it with
         * its value kept.
         */
        byte SINK_TO_SOURCE_CONNECT_WAIT_TIME = 124;

        byte P2P_CMD_SINK_CONNECT_ACCEPT = 123;

        byte SINK_TO_SOURCE_SINK_DEVICE_INFO = 126;

        byte P2P_CMD_SINK_TO_SOURCE_PING_AVG = 125;

        /**
         * 121 and 122 sit after 123 to 126 in the source. The next free value is 127.
         */
        short SEND_SYSTEM_CONFIG_APP_WHITE_TO_SINK = 122;

        short SEND_SOURCE_EXIT_APP_SCREEN = 121;
    }


}
