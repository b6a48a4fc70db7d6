package com.vivo.upnpserver.snapcast;

/**
 * The snap-cast protocol: the control broadcast that starts and steers a silent cast, and the result
 * codes that SnapCastManager broadcasts back.
 */
public final class SnapCast {
    public static final String ACTION_CONTROL = "com.vivo.upnpserver.snap_wfd_control";
    /** 0 starts a cast to the device in the extras; 1 pause, 2 resume, 3 stop, 4/5 volume channel. */
    public static final String EXTRA_ACTION = "extra_action";
    public static final String EXTRA_DEVICE_NAME = "extra_device_name";
    public static final String EXTRA_BLE_MAC = "extra_device_ble_mac";
    public static final String EXTRA_WFD_MAC = "extra_device_wfd_mac";
    public static final String EXTRA_CONFLICT = "extra_confict";
    public static final String EXTRA_CAST_AFTER_DISCONNECT = "extra_cast_after_disconnect";

    private SnapCast() {
    }

    /** Names of the result codes, for the log. */
    public static final class CodeConvert {
        private CodeConvert() {
        }

        public static String getStateMsg(int code) {
            switch (code) {
                case 0:
                    return "RESULT_FAIL";
                case 1:
                    return "RESULT_SUCCESS";
                case 2:
                    return "RESULT_STOPPED";
                case 4:
                    return "RESULT_BUSY";
                case 5:
                    return "RESULT_NO_PERMISSION";
                case 10:
                    return "RESULT_FAIL_OCCUP";
                case 13:
                    return "RESULT_FAIL_SNAP_DEVICE";
                default:
                    return "RESULT_" + code;
            }
        }
    }
}
