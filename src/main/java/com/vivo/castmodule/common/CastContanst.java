/*
 * Shared integer and string constants for connection states, scenes, notification actions, device
 * types and defaults.
 */
package com.vivo.castmodule.common;

public class CastContanst {


    /**
     * Connection states start at 1, while the action codes start at 0 with CONNECTED_ACTION.
     */
    public static final int CONNECT_TYPE_CONNECTED = 1;
    public static final int CONNECT_TYPE_DISCONNECTED = 2;
    public static final int CONNECT_TYPE_CONNECTING = 3;
    public static final int CONNECT_TYPE_FAILURE = 4;
    public static final int SCENE_DOC_BROWSE = 1;
    public static final int SCENE_SCREEN_PICTURE = 2;
    public static final int SCENE_SCREEN_VIDEO = 3;

    public static final int CONNECTED_ACTION = 0;

    public static final int NOTIFY_ACTION = 1;
    public static final int MINIMIZED_ACTION = 2;
    public static final int DISCONNECTED_ACTION = 3;
    public static final int OPENED_ACTION = 4;
    public static final int CLEAR_ALL_ACTION = 5;


    public static final String NOTIFICATION_ICON_RES = "vivo.summaryIconRes";


    public static final int DEFAULT_PENDINGINTENT_ID = -1;

    /**
     * Device type numbering is the reverse of CastConfig's roles: here sink is 1 and source is 2.
     */
    public static final int DEVICE_TYPE_SINK = 1;//被付控设备

    public static final int DEVICE_TYPE_SOURCE = 2;//付控设备

    public static final String SEPARATE_UID = "999";

}
