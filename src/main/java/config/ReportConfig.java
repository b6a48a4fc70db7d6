/*
 * Holds that context as public static fields with no accessors or locking, so any code can read or
 * write them directly. Every String field starts as an empty string, every long as 0, the two
 * booleans as false and the three device references as null. Values stay until some flow
 * overwrites them, so a bean reads whatever the latest flow left behind.
 */
package config;

import app.device.RemoteDevice2;

/**
 * The report context of the current search, connect and cast: who started it, how, and when. The
 * report beans read these fields when an event is sent; the flows set them as they go. Times are
 * System.currentTimeMillis() values, -1 or 0 when not started.
 */
public final class ReportConfig {
    /**
     * Private and empty, so the class is never instantiated and all of its state lives in the
     * static fields.
     */
    private ReportConfig() {
    }

    /**
     * String fields start as an empty string rather than null, so a bean can append or compare one
     * before any flow has set it.
     */
    public static String address = "";
    public static String appTag = "";
    public static String captureMode = "";
    public static String castMode = "";
    public static String castProtocol = "";
    public static String castSource = "";
    public static long castStartTime = 0;
    public static String castType = "";
    public static String chipType = "";
    public static String connectChannel = "";
    public static String connectErrorCode = "";
    public static String connectFrom = "";
    public static String connectInfo = "";
    public static String connectMode = "";
    public static String connectProtocol = "";
    public static long connectResultTime = 0;
    public static String connectSource = "";
    public static long connectStartTime = 0;
    public static String connectState = "";
    public static String connectType = "";
    /**
     * connectingDevice and currentDevice stay null until a flow sets them, so readers must check
     * for null. Because they are static, a device set here stays reachable for the life of the
     * process until it is replaced or set to null.
     */
    public static RemoteDevice2 connectingDevice;
    public static RemoteDevice2 currentDevice;
    public static long currentTime = 0;
    public static String deviceSource = "";
    public static String deviceType = "";
    public static String deviceUid = "";
    public static String disconnectSource = "";
    public static String entFrom = "";
    public static String entrance = "";
    public static String entranceDetail = "";
    public static String entranceExtra = "";
    public static String entranceType = "";
    public static String entryType = "";
    public static String errorCode = "";
    public static String errorReason = "";
    public static long errorStartTime = 0;
    public static long errorTime = 0;
    public static String extra = "";
    public static String extraInfo = "";
    public static String fromDetail = "";
    public static String fromPackage = "";
    public static String fromType = "";
    public static long hideTime = 0;
    public static long lastConnectTime = 0;
    public static String lastErrorCode = "";
    public static long lastReportTime = 0;
    public static long lastTime = 0;
    public static String mirrorConnectMode = "";
    public static long mirrorConnectTime = 0;
    public static String mirrorDeviceName = "";
    public static long mirrorStartTime = 0;
    public static String mode = "";
    public static long moveToForegroundTime = 0;
    public static long moveToVirtualDisplayTime = 0;
    public static String pageType = "";
    /**
     * Like the other two device references, pendingCastDevice starts null and holds its device
     * until it is overwritten.
     */
    public static RemoteDevice2 pendingCastDevice;
    public static String protocolType = "";
    public static String pushExtra = "";
    public static String pushMode = "";
    public static String pushSource = "";
    public static String pushType = "";
    public static String qrFrom = "";
    /**
     * reportEnabled and userDisconnect have no initializer, so they start false by Java's default.
     */
    public static boolean reportEnabled;
    public static String reportMode = "";
    public static String reportSource = "";
    public static String reportStatus = "";
    public static String reportType = "";
    public static String scanChannel = "";
    public static String scanEntrance = "";
    public static String scanSource = "";
    public static String scanSourceType = "";
    public static String scanType = "";
    public static String sceneType = "";
    public static String searchSource = "";
    public static String sessionId = "";
    public static long showTime = 0;
    public static String source = "";
    public static String sourceCode = "";
    public static String sourceExtra = "";
    public static String sourceTag = "";
    public static String sourceType = "";
    public static long startTime = 0;
    public static String subMode = "";
    public static long switchEndTime = 0;
    public static long switchStartTime = 0;
    public static String type = "";
    public static boolean userDisconnect;
}
