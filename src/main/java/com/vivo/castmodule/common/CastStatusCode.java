/*
 * Gathers integer status codes for cast connection, authorization and disconnect outcomes, adding
 * to those in StatusCodes, plus one timeout constant. The values fall into bands: 0 for success,
 * 103 to 252 for connection and authorization results, 1010 to 1014 for parameter, response,
 * connecting, permission and QR-code results, and 2010 to 2037 for channel and disconnect reasons.
 * All values declared here are distinct.
 */
package com.vivo.castmodule.common;

import connect.StatusCodes;

/**
 * Extends StatusCodes so that both sets of constants can be read through this class name.
 */
public class CastStatusCode extends StatusCodes {

    public static final int CAST_CONNECT_SUCCESS_CODE = 0;
    public static final int CAST_BLUETOOTH_DISABLED_CODE = 103;
    public static final int CAST_ALREADY_CONNECTED_CODE = 201;
    /**
     * 连接会话已存在
     */
    public static final int CAST_CONN_SESSION_EXIST_CODE = 202;
    public static final int CAST_AUTH_REMOTE_REJECTED_CODE = 204;
    public static final int CAST_AUTH_LOCAL_REJECTED_CODE = 205;
    /**
     * 没有同一个账号
     */
    public static final int CAST_CONNECT_NO_SAME_ACCOUNT_CODE = 228;
    public static final int CAST_CONNECT_ERROR_CODE = 233;
    /**
     * 未知错误
     */
    public static final int CAST_UNKNOWN_ERROR_CODE = 234;
    /**
     * 拒绝连接的 code
     */
    public static final int CAST_REJECT_CONNECTION_CODE = 252;
    /**
     * The 2010 to 2037 codes are not declared in numeric order (2017 follows 2018, and 2025
     * follows 2031), so scan the whole block before choosing a new value.
     */
    public static final int CAST_CHANNEL_ENCODER_FAILED = 2010;
    public static final int CAST_CHANNEL_CONNECT_FAILED = 2018;
    public static final int CAST_REJECT_SOURCE_ALREADY_CONNECTED = 2017;
    public static final int CAST_CONNECT_DECODER_FAILED = 2019;
    public static final int CAST_CONNECT_SOCKET_EXCEPT_EVENT = 2020;
    public static final int CAST_CONNECT_P2P_UN_REACHABLE = 2021;
    public static final int CAST_CONNECT_STATUS_CONNECTED = 2022;
    public static final int CAST_CONNECT_SOCKET_SESSION_DISCONNECTED = 2023;
    public static final int CAST_DISCONNECT_NOT_STORAGE_OR_AUDIO_PERMISSIONS = 2024;
    public static final int CAST_SINK_CANCEL_CONNECT_CODE = 2015;
    public static final int CAST_SOURCE_CANCEL_CONNECT_CODE = 2016;
    public static final int CAST_DISCONNECT_ENCODER_EXCEPTION = 2031;
    public static final int CAST_DISCONNECT_SINK_NOTIFY_SOURCE_DISCONNECT_P2P = 2025;
    public static final int CAST_DISCONNECT_NOT_VIVO_PAD = 2026;
    public static final int CAST_DISCONNECT_ABANDON_CONNECT = 2027;
    public static final int CAST_DISCONNECT_APP_CRASH = 2028;
    public static final int CAST_DISCONNECT_CLOSE_DISPLAY_SERVICE = 2029;
    public static final int CAST_DISCONNECT_OTHER_APP_RECORD_CHANNEL = 2030;
    /**
     * UPNP 端断开连接
     */
    public static final int CAST_DISCONNECT_UPNP_DISCONNECT = 2032;
    public static final int CAST_DISCONNECT_KEYBOARD_MOUSE_SHARE = 2033;
    public static final int CAST_DISCONNECT_PAD_WINDOW_CLOSE = 2034;
    public static final int CAST_DISCONNECT_NOTIFICATION_DISCONNECT = 2035;
    public static final int CAST_CONNECT_CHANNEL_EXCEPTION_CAUGHT = 2036;
    public static final int CAST_CONNECT_CHANNEL_TIMEOUT = 2037;

    // 无响应
    public static final int CAST_CONNECT_NO_RESPONSE_CODE = 1011;
    // 连接中
    public static final int CAST_CONNECTING_CODE = 1012;
    // 参数错误
    public static final int CAST_PARAMETERS_ERROR_CODE = 1010;
    //拒绝连接：二维码无效code
    public static final int STATUS_REJECTED_QRCODE_INVALID = 1014;
    public static final int STATUS_AUTH_LOCAL_PERMISSION_REJECTED = 1013;
    public static final int CAST_CONNECT_TIMEOUT_CODE = 208;
    /**
     * Evaluates to 32000; it is a timeout value rather than a status code, so results should not
     * be compared against it.
     */
    public static final int CAST_CONNECT_TIME_OUT = 32 * 1000;
    public static final int CAST_AUTH_LOCAL_TIMEOUT_CODE = 217;
    /**
     * 本地 WiFi 不可用
     */
    public static final int CAST_LOCAL_WIFI_DISABLE_CODE = 218;
    /**
     * 对端 WiFi 不可用
     */
    public static final int CAST_REMOTE_WIFI_DISABLE_CODE = 219;

    /**
     * The private constructor stops instances from being created; the class is used only for its
     * constants.
     */
    private CastStatusCode() {
    }
}
