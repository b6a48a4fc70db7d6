/*
 * Collects the string keys of the cast protocol: colon-ended prefixes naming text events, HTTP
 * query and header names, a WebSocket sub-protocol, a content size cap, and protocol version
 * numbers with their string forms. The nested classes only group names and hold no state or logic.
 */
package com.vivo.castsdk.common.protacal;

public final class HttpConst {

    public static final String COMMAND_EVENT = "COMMAND_EVENT:";

    public static final String TOUCH_EVENT = "TOUCH_EVENT:";

    public static final String TEXT_EVENT = "TEXT_EVENT:";

    public static final String KEYCODE_EVENT = "KEYCODE_EVENT:";

    public static final String MOUSE_EVENT = "MOUSE_EVENT:";

    public static final String SCROLL_EVENT = "SCROLL_EVENT:";

    /**
     * Unlike most prefixes here it has no trailing colon, as with NOTIFY_PHONE_POWER_SAVING, so
     * appending a value directly leaves no separator.
     */
    public static final String NOTIFY_REMOVE_NOTIFICATION = "NOTIFY_REMOVE_NOTIFICATION";

    public static final String CONFIG_SCREEN_STATUS = "CONFIG_SCREEN_STATUS:";

    public static final String NOTIFY_RECEIVED_NOTIFICATION = "NOTIFY_RECEIVED_NOTIFICATION:";

    public static final String NOTIFY_PC_SHOW_FORCE_BRIGHTNESS_OFF_DIALOG = "NOTIFY_PC_SHOW_FORCE_BRIGHTNESS_OFF_DIALOG:";

    /**
     * 1 * 1024 * 1024 = 1,048,576 bytes.
     */
    public static final int MAX_HTTP_CONTENT_LENGTH = 1 * 1024 * 1024;
    public static final String NAVIGATION_GESTURE_ENABLED = "NAVIGATION_GESTURE_ENABLED:";
    public static final String BACKGROUND_SCREEN = "BACKGROUND_SCREEN:";
    public static final String DEVICE_INFO = "DEVICE_INFO:";
    public static final String SCREEN_START = "SCREEN_START:";

    public static final String PHONE_TO_PAD_FLIP_FOLD = "PHONE_TO_PAD_FLIP_FOLD:";

    public static final String PHONE_TO_PAD_FLIP_OPEN = "PHONE_TO_PAD_FLIP_OPEN：";

    public static final int HTTP_VERSION_V1_INT = 1;

    public static final int HTTP_VERSION_V2_INT = 2;

    public static final String SEND_AUDIO_START_ENCODER = "SEND_AUDIO_START_ENCODER:";

    public static final String SEND_AUDIO_STOP_ENCODER = "SEND_AUDIO_STOP_ENCODER:";

    /**
     * String.valueOf turns 1 into "1" and 2 into "2", so the text forms follow if the int versions
     * change.
     */
    public static final String HTTP_VERSION_V1 = String.valueOf(HTTP_VERSION_V1_INT);

    public static final String HTTP_VERSION_V2 = String.valueOf(HTTP_VERSION_V2_INT);

    public static final String SEND_SOURCE_START_ENCODER = "SEND_SOURCE_START_ENCODER:";

    public static final String SEND_SOURCE_STOP_ENCODER = "SEND_SOURCE_STOP_ENCODER:";

    public static final String SEND_SOURCE_START_VIDEO_ENCODER = "SEND_SOURCE_START_VIDEO_ENCODER:";

    public static final String SEND_SOURCE_STOP_VIDEO_ENCODER = "SEND_SOURCE_STOP_VIDEO_ENCODER:";

    public static final String NOTIFY_PHONE_POWER_SAVING = "NOTIFY_PHONE_POWER_SAVING";

    public static final class Query {

        public static final String INDEX = "index";

        public static final String TYPE = "type";

        public static final String ID = "id";

        public static final String APK_COUNT = "apk_count";

        public static final String APK_INDEX = "apk_index";

        public static final String APK_NAME = "apk_name";

        public static final String APK_PATH = "apk_path";

    }

    public static final class RelyCode {

    }

    /**
     * The sub-protocol offered in a WebSocket handshake must match what the peer accepts, so both
     * sides need this exact string.
     */
    public static final class WSSubProtocol {

        /**
         * WebSocket sub-protocol
         */

        public static final String V1 = "v1.hc.cast.example";

    }

    public static final class QueryString {

        /**
         * Query keys are compared as written, so FILEURI's value keeps its camel case fileUri.
         */
        public static final String IMAGE_QUALITY = "image_quality";

        public static final String FILEURI = "fileUri";

    }

    /**
     * Custom HTTP header names, each starting with X-ES-.
     */
    public static final class CustomHeader {
        /**
         * 跨设备协议
         */
        public static final String PACKAGE_NAME = "X-ES-PACKAGE_NAME";

        public static final String API_ACCESS_TOKEN = "X-ES-ACCESS_TOKEN";

        /**
         * 跨设备协议
         */
        public static final String ES_HTTP_VERSION = "X-ES-HTTP-VERSION";

        /**
         * 文件路径
         */
        public static final String ES_FILE_PATH = "X-ES-FILE-PATH";
    }
}
