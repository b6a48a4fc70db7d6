/*
 * Declares the callbacks an app supplies to the mirroring layer, building on IConnectListener:
 * pairing invitations, mirror-start approval, mode changes, start and stop, statistics, and info
 * or error events. The approval hooks default to true, so an app that overrides nothing accepts
 * every pairing and start request. It also holds numeric error codes and their texts, grouped by
 * stage: connecting, disconnecting, requesting or stopping a mirror, screen capture and USB
 * casting, plus a set of second names for the capture codes. Each ERROR_CODE_ constant has an
 * ERROR_MSG_ constant with the same suffix.
 */
package com.zaltatro.cast.common.source;

import com.zaltatro.cast.common.api.IConnectListener;

/**
 * 镜像反馈事件监听器，使用时，app需实现该类的实例。
 */
public interface IMirrorListener extends IConnectListener {
    /**
     * app处理连接配对请求，声明在接收器上的回调接口。
     * @param password  pin码。
     * @return  如果应答ok返回true，否则，返回false。默认返回true。
     */
    default boolean onInvite(String password, int type) {
        // Returning true accepts the invitation, so by default pairing goes ahead with any PIN;
        // this overload does not call the one that also takes a device ID.
        return true;
    }

    /**
     * app处理连接配对请求。
     * @param password  pin码。
     * @param deviceId 对端唯一标识ID。
     * @return  如果应答ok返回true，否则，返回false。默认返回true。
     */
    default boolean onInvite(String password, int type, String deviceId) {
        // Has its own default rather than delegating to the two-argument overload, so overriding
        // only one leaves the other still answering true.
        return true;
    }
    /**
     * app需处理镜像开始请求的应答，声明在接收器上的回调接口。
     * @return  如果应答ok返回true，否则，返回false。默认返回true。
     */
    default boolean onStartMirrorAuthorization() {
        // Defaulting to true means every start request is approved unless the app overrides this.
        return true;
    }

    /**
     * 获取当前镜像录制模式的回调。
     * @param mode 镜像录制模式。
     */
    void onMirrorModeChange(int mode);

    /**
     * app在镜像完全退出时回调。
     */
    void onStop(int reason);

    /**
     * Deprecated four-int error callback; its empty default lets implementers ignore it entirely.
     */
    @Deprecated
    default void onError(int errorCode, int reason, int extra, String msg) {
    }

    /**
     * Overrides the connect listener's error callback with an empty body, so connection errors are
     * dropped unless the app overrides it again.
     */
    @Override
    default void onError(ServiceInfo info, int errorCode, String msg) {
    }

    /**
     * Together with onMirrorModeChange, onStop and onStatistics, this is one of the four methods
     * here with no default, so every implementer must provide them.
     */
    void onStart(int code);

    void onStatistics(Statistics statistics);

    /**
     * Informational events share the deprecated error callback's four-value shape but default to
     * doing nothing.
     */
    default void onInfo(int errorCode, int reason, int extra, String msg) {

    }

    /**
     * Codes for failures while connecting; they are plain int constants, so nothing keeps their
     * values unique and callers compare by value.
     */
    int ERROR_CODE_BYTELINK_CONNECT_FAILED = 10020001;
    int ERROR_CODE_BYTELINK_CONNECT_FAILED_REFUSED = 10020002;
    int ERROR_CODE_BYTELINK_CONNECT_FAILED_TIMEOUT = 10020003;
    int ERROR_CODE_BYTELINK_CONNECT_FAILED_BLACKLIST = 10020004;
    int ERROR_CODE_BYTELINK_CONNECT_FAILED_SOCKET_CREATE = 10020007;
    int ERROR_CODE_BYTELINK_CONNECT_FAILED_ADDRESS = 10020008;
    int ERROR_CODE_BYTELINK_CONNECT_FAILED_BLOCK = 10020009;
    int ERROR_CODE_BYTELINK_CONNECT_FAILED_INTERUPTED = 10020010;
    int ERROR_CODE_BYTELINK_CONNECT_FAILED_SELECT_1 = 10020011;
    int ERROR_CODE_BYTELINK_CONNECT_FAILED_SELECT_2 = 10020013;
    int ERROR_CODE_BYTELINK_CONNECT_FAILED_COMMAND = 10020014;
    int ERROR_CODE_BYTELINK_CONNECT_FAILED_SELECT_TIMEOUT = 100200012;

    /**
     * Codes for a link ending, whether stopped by the receiver or lost through timeout, network,
     * heartbeat or reconnect errors.
     */
    int ERROR_CODE_BYTELINK_SINK_STOP_MIRROR = 10022000;
    int ERROR_CODE_BYTELINK_DISCONNECT_FAILED = 10022005;
    int ERROR_CODE_BYTELINK_DISCONNECT_TIMEOUT = 10022006;
    int ERROR_CODE_BYTELINK_DISCONNECT_KICKED_BY_SERVER = 10022007;
    int ERROR_CODE_BYTELINK_DISCONNECT_FAILED_NETWORK = 10022008;
    /**
     * Has the same value, 10022007, as the kicked-by-server code, so a received 10022007 matches
     * both names and the two cannot be told apart by value alone.
     */
    int ERROR_CODE_BYTELINK_DISCONNECT = 10022007;
    int ERROR_CODE_BYTELINK_DISCONNECT_FAILED_FATAL = 10022010;
    int ERROR_CODE_BYTELINK_DISCONNECT_FAILED_HEARTBEAT = 10022011;
    int ERROR_CODE_BYTELINK_DISCONNECT_FAILED_RECONNECT = 10022012;
    int ERROR_CODE_BYTELINK_DISCONNECT_FAILED_COMMAND = 10022013;
    int ERROR_CODE_BYTELINK_DISCONNECT_FAILED_WIFI_INVALID = 10022014;

    /**
     * Codes for asking the receiver to start or stop mirroring; the process-killed code also sits
     * in this group, at 10030014.
     */
    int ERROR_CODE_BYTELINK_SOURCE_KILL_PROCESS = 10030014;
    int ERROR_CODE_BYTELINK_REQUEST_MIRROR_FAILED = 10030001;
    int ERROR_CODE_BYTELINK_REQUEST_MIRROR_FAILED_TIMEOUT = 10030002;
    int ERROR_CODE_BYTELINK_STOP_MIRROR_FAILED = 10030003;
    int ERROR_CODE_BYTELINK_STOP_MIRROR_FAILED_TIMEOUT = 10030004;
    int ERROR_CODE_BYTELINK_REQUEST_MIRROR_FAILED_ERR_RESPONSE = 10030005;

    /**
     * Codes for screen capture and encoding, numbered 14004001 to 14004008.
     */
    int ERROR_CODE_BYTELINK_CAPTURE_EXCEPTION = 14004001;
    int ERROR_CODE_BYTELINK_CAPTURE_FAILIED_INVALID_PARAMS = 14004002;
    int ERROR_CODE_BYTELINK_CAPTURE_FAILIED_STATUS_EXCEPTION = 14004003;
    int ERROR_CODE_BYTELINK_CAPTURE_FAILIED_AUDIO_EXCEPTION = 14004004;
    int ERROR_CODE_BYTELINK_CAPTURE_FAILIED_SYSTEM_NOT_SUPPORT = 14004005;
    int ERROR_CODE_BYTELINK_CAPTURE_FAILIED_ALREADY_EXISTED = 14004006;
    int ERROR_CODE_BYTELINK_CAPTURE_FAILIED_CREATE = 14004007;
    int ERROR_CODE_BYTELINK_CAPTURE_FAILIED_ENCODE = 14004008;

    // usbcast
    int ERROR_CODE_USBCAST_ADB  = 12300001;
    /**
     * USB casting codes continue the same scheme in the 123000xx range, following the debug-mode
     * code at 12300001.
     */
    int ERROR_CODE_USBCAST_SINK_NOT_AVAILABLE  = 12300002;
    int ERROR_CODE_USBCAST_TRANS_OPEN_FAILED  = 12300003;
    int ERROR_CODE_USBCAST_QUERY_FAILED  = 12300004;
    int ERROR_CODE_USBCAST_TRANS_SEND  = 12300005;
    int ERROR_CODE_USBCAST_TRANS_RECEIVE  = 12300006;
    int ERROR_CODE_USBCAST_TRANS_TYPE  = 12300007;


    /**
     * Texts for the connection codes; each string pairs with the code whose name has the same
     * suffix, for example the _REFUSED text with 10020002.
     */
    String ERROR_MSG_BYTELINK_CONNECT_FAILED = "bytelink connect failed";
    String ERROR_MSG_BYTELINK_CONNECT_FAILED_REFUSED = "bytelink connect failed due to be refused";
    String ERROR_MSG_BYTELINK_CONNECT_FAILED_TIMEOUT = "bytelink connect failed due to timeout";
    String ERROR_MSG_BYTELINK_CONNECT_FAILED_BLACKLIST = "bytelink connect failed due to blacklist";
    String ERROR_MSG_BYTELINK_CONNECT_FAILED_SOCKET_CREATE = "bytelink connect failed due to create socket error";
    String ERROR_MSG_BYTELINK_CONNECT_FAILED_ADDRESS = "bytelink connect failed due to invalid ip address";
    String ERROR_MSG_BYTELINK_CONNECT_FAILED_BLOCK = "bytelink connect failed due to block";
    String ERROR_MSG_BYTELINK_CONNECT_FAILED_INTERUPTED = "bytelink connect failed due to interupted";
    String ERROR_MSG_BYTELINK_CONNECT_FAILED_SELECT_1 = "bytelink connect failed due to system-invoke-select error 1";
    String ERROR_MSG_BYTELINK_CONNECT_FAILED_SELECT_2 = "bytelink connect failed due to system-invoke-select error 2";
    String ERROR_MSG_BYTELINK_CONNECT_FAILED_COMMAND = "bytelink connect failed due to command error";
    String ERROR_MSG_BYTELINK_CONNECT_FAILED_SELECT_TIMEOUT = "bytelink connect failed due to system-invoke-select timeout";

    /**
     * Disconnect texts, one for each disconnect code; the plain ERROR_MSG_BYTELINK_DISCONNECT
     * names no cause.
     */
    String ERROR_MSG_BYTELINK_SINK_STOP_MIRROR = "bytelink stop due to server stopped";
    String ERROR_MSG_BYTELINK_DISCONNECT_FAILED = "bytelink disconnect failed";
    String ERROR_MSG_BYTELINK_DISCONNECT_TIMEOUT = "bytelink disconnect failed due to timeout";
    String ERROR_MSG_BYTELINK_DISCONNECT_KICKED_BY_SERVER = "bytelink disconnect failed due to kicked by server";
    String ERROR_MSG_BYTELINK_DISCONNECT_FAILED_NETWORK = "bytelink disconnect failed due to network";
    String ERROR_MSG_BYTELINK_DISCONNECT = "bytelink disconnect";
    String ERROR_MSG_BYTELINK_DISCONNECT_FAILED_FATAL = "bytelink disconnect failed due to fatal error";
    String ERROR_MSG_BYTELINK_DISCONNECT_FAILED_HEARTBEAT = "bytelink disconnect failed due to heartbeat error";
    String ERROR_MSG_BYTELINK_DISCONNECT_FAILED_RECONNECT = "bytelink disconnect failed due to re-connect error";
    String ERROR_MSG_BYTELINK_DISCONNECT_FAILED_COMMAND = "bytelink disconnect failed due to command error";
    String ERROR_MSG_BYTELINK_DISCONNECT_FAILED_WIFI_INVALID = "bytelink disconnect failed due to wifi invalid";

    /**
     * Texts for the mirror request and stop codes, including the process-killed stop.
     */
    String ERROR_MSG_BYTELINK_SOURCE_KILL_PROCESS = "bytelink stop due to process been killed on client";
    String ERROR_MSG_BYTELINK_REQUEST_MIRROR_FAILED= "bytelink request mirror failed";
    String ERROR_MSG_BYTELINK_REQUEST_MIRROR_FAILED_TIMEOUT= "bytelink request mirror failed due to timeout";
    String ERROR_MSG_BYTELINK_STOP_MIRROR_FAILED= "bytelink stop mirror failed";
    String ERROR_MSG_BYTELINK_STOP_MIRROR_FAILED_TIMEOUT= "bytelink stop mirror failed due to timeout";
    String ERROR_MSG_BYTELINK_REQUEST_MIRROR_FAILED_ERR_RESPONSE = "bytelink request mirror failed due to err response";

    /**
     * Capture texts, one for each 14004xxx code above.
     */
    String ERROR_MSG_BYTELINK_CAPTURE_EXCEPTION = "bytelink capture failed due to exception";
    String ERROR_MSG_BYTELINK_CAPTURE_FAILIED_INVALID_PARAMS = "bytelink capture failed due to invalid params";
    String ERROR_MSG_BYTELINK_CAPTURE_FAILIED_STATUS_EXCEPTION = "bytelink capture failed due to status exception";
    String ERROR_MSG_BYTELINK_CAPTURE_FAILIED_AUDIO_EXCEPTION = "bytelink capture failed due to audio exception";
    String ERROR_MSG_BYTELINK_CAPTURE_FAILIED_SYSTEM_NOT_SUPPORT = "bytelink capture failed due to system not support";
    String ERROR_MSG_BYTELINK_CAPTURE_FAILIED_ALREADY_EXISTED = "bytelink capture failed due to already existed";
    String ERROR_MSG_BYTELINK_CAPTURE_FAILIED_CREATE = "bytelink capture failed due to create failed";
    String ERROR_MSG_BYTELINK_CAPTURE_FAILIED_ENCODE = "bytelink capture failed due to encode failed";

    // usbcast
    String ERROR_MSG_USBCAST_ADB  = "usbcast failed due to debug mode not shutdown";
    /**
     * Each USB text pairs with the code of the same suffix, for example
     * ERROR_MSG_USBCAST_QUERY_FAILED with 12300004.
     */
    String ERROR_MSG_USBCAST_SINK_NOT_AVAILABLE  = "usbcast failed due to sink not available";
    String ERROR_MSG_USBCAST_TRANS_OPEN_FAILED  = "usbcast failed due to trans open error";
    String ERROR_MSG_USBCAST_QUERY_FAILED  = "usbcast failed due to query error";
    String ERROR_MSG_USBCAST_TRANS_SEND  = "usbcast failed due to trans send error";
    String ERROR_MSG_USBCAST_TRANS_RECEIVE  = "usbcast failed due to trans receive error";
    String ERROR_MSG_USBCAST_TRANS_TYPE  = "usbcast failed due to trans type error";

    /**
     * Second names for the capture codes: each value repeats one above, for example 14004004 is
     * also ERROR_CODE_BYTELINK_CAPTURE_FAILIED_AUDIO_EXCEPTION and 14004007 is
     * ERROR_CODE_BYTELINK_CAPTURE_FAILIED_CREATE, so either name matches the same code.
     */
    int ERROR_CODE_AUDIO_RECORD_FAILED = 14004004;
    int ERROR_CODE_UNSUPPORTED_ANDROID_VERSION = 14004005;
    int ERROR_CODE_CREATE_MEDIACODEC = 14004007;
    int ERROR_CODE_ENCODE_FAILED = 14004008;
    int ERROR_CODE_SCREEN_SHARE_EXIST = 14004006;
    int ERROR_CODE_INVALID_ARGS = 14004002;
    int ERROR_CODE_WRONG_STATUS = 14004003;
    int ERROR_CODE_UNEXCEPTED = 14004001;

    /**
     * Generic texts for those second names; a code such as 14004004 therefore has two candidate
     * messages, one here and one in the capture group.
     */
    String ERROR_MSG_AUDIO_RECORD_FAILED = "cast error due to audio record failed";
    String ERROR_MSG_UNSUPPORTED_ANDROID_VERSION = "cast error due to unsupported android version";
    String ERROR_MSG_CREATE_MEDIACODEC = "cast error due to create mediacodec failed";
    String ERROR_MSG_ENCODE_FAILED = "cast error due to encode failed";
    String ERROR_MSG_SCREEN_SHARE_EXIST = "cast error due to screen share exist";
    String ERROR_MSG_INVALID_ARGS = "cast error due to invalid args";
    String ERROR_MSG_WRONG_STATUS = "cast error due to wrong status";
    String ERROR_MSG_UNEXCEPTED = "cast error due to no permission for screen capture";

}
