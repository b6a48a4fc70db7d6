/*
 * Sends analytics events about casting, searching and connecting: each report method builds a bean
 * from its arguments and from shared static state, then passes it to EventTracker as a single or a
 * trace event. Other classes set the public static fields, and the reports read them. Several
 * reports reset a field after sending, so a later call does not repeat the event. Some reports
 * depend on call order: reportStartSearch, reportConnectStart and reportConnectResult pass a retry
 * flag along through connectStarting and connectStarted. Helpers turn device classes, hardware
 * names, network status and Wi-Fi P2P failure reasons into the short numeric codes the events
 * carry.
 */
package report;

import android.content.Context;
import android.net.NetworkInfo;
import android.os.Build;
import android.view.View;

import com.vivo.upnpserver.R;
import com.vivo.upnpserver.activity.UpnpMainActivity;
import com.vivo.upnpserver.application.UpnpApplication;
import com.vivo.upnpserver.report.bean.ActivityShowTimeBean;
import com.vivo.upnpserver.report.bean.AppCastTimeReportBean;
import com.vivo.upnpserver.report.bean.BubbleShowBean;
import com.vivo.upnpserver.report.bean.ButtonClickReportBean;
import com.vivo.upnpserver.report.bean.CancelConnectBean;
import com.vivo.upnpserver.report.bean.ConnectCancelReasonBean;
import com.vivo.upnpserver.report.bean.ConnectResultReportBean;
import com.vivo.upnpserver.report.bean.ConnectStartReportBean;
import com.vivo.upnpserver.report.bean.DisconnectFromReportBean;
import com.vivo.upnpserver.report.bean.DlnaGuideDialogBean;
import com.vivo.upnpserver.report.bean.DlnaGuideDialogClickBean;
import com.vivo.upnpserver.report.bean.DlnaSearchActivityClickBean;
import com.vivo.upnpserver.report.bean.ZenlerenResultReportBean;
import com.vivo.upnpserver.report.bean.MainDeviceConnectResultInfoBean;
import com.vivo.upnpserver.report.bean.MainMenuClickBean;
import com.vivo.upnpserver.report.bean.MainWifiP2pConnResultBean;
import com.vivo.upnpserver.report.bean.MiracastConnectErrorInfoBean;
import com.vivo.upnpserver.report.bean.MirrorCastInfoBean;
import com.vivo.upnpserver.report.bean.MirrorConnectErrorInfoBean;
import com.vivo.upnpserver.report.bean.SearchBtnClickReportBean;
import com.vivo.upnpserver.report.bean.SearchDeviceConnectResultInfoBean;
import com.vivo.upnpserver.report.bean.SearchResultReportBean;
import com.vivo.upnpserver.report.bean.SearchShowReportBean;
import com.vivo.upnpserver.report.bean.SearchWifiP2pConnResultBean;
import com.vivo.upnpserver.report.bean.StartSearchReportBean;
import com.vivo.upnpserver.report.bean.UpnpStartReportBean;
import com.vivo.upnpserver.utils.AccessibilityUtils;
import com.vivo.upnpserver.utils.AppPkgListenerUtils;
import com.vivo.upnpserver.utils.ItemTextViews;
import com.vivo.upnpserver.utils.Logger2;
import com.vivo.upnpserver.utils.UpnpUtils;

import config.ReportConfig;

import app.device.IpUtil;
import app.device.RemoteDevice2;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.renderer.GardaLorDevice;
import app.renderer.DlnaDevice;
import app.renderer.ZenlerenDevice;
import app.renderer.MaxHubDevice;
import app.renderer.MiracastDevice;
import app.renderer.VivoCastDevice;

import app.report.EventTracker;

import app.upnp.UpnpDeviceManager;

/**
 * Holds no instance state; every member is static, so all callers in the process share one set of
 * report fields.
 */
public class ReportManager2 {
    /**
     * Current cast state; -1 until setCastState runs. reportAppCastTime skips reporting while it
     * is -1 or 3.
     */
    public static int castState = -1;
    public static int castMode = 0;
    public static int networkType = -1;
    /**
     * Read by getDeviceCategory. When it is 1, a ZenlerenDevice is categorised as "4" instead of
     * "1".
     */
    public static int groupOwnerRole = 0;
    /**
     * Marks which page started the connect being reported: "0" main page, "1" search page, "-1"
     * none. The connect-result and cancel reports reset it to "-1" after sending.
     */
    public static String connectResultState = "-1";
    /**
     * Start time in epoch milliseconds. The connect-result and cancel reports subtract it from the
     * current time to get the connect duration.
     */
    public static long connectStartTime = 0;
    /**
     * Base time for reportActivityShowTime when the activity argument is "1"; activityEndTime is
     * the base for any other value.
     */
    public static long activityStartTime = 0;
    public static long activityEndTime = 0;
    /**
     * Sent as the retry count only in the Wi-Fi P2P success beans of doConnectDeviceResultReport.
     */
    public static int connectRetryCount = 0;
    public static String dlnaGuideState = "-1";
    public static String searchSource = "-1";
    public static String connectErrorCode = "-1";
    public static long dlnaSearchStartTime = 0;
    public static long searchStartTimeType1 = 0;
    public static long searchStartTimeType2 = 0;
    public static long connectDeviceAddress = 0;
    public static long connectMode;
    /**
     * Each searchTypeNActive flag lets its reportSearchResultTypeN send one event. The report
     * clears the flag, so the next report needs the flag set again.
     */
    public static boolean searchType4Active = false;
    public static boolean searchType1Active = false;
    public static boolean searchType2Active = false;
    public static boolean searchType3Active = false;
    public static boolean mirrorOngoing = false;
    /**
     * Set by reportStartSearch and consumed by reportConnectStart, which turns it into
     * connectStarted. reportConnectResult then reads connectStarted and clears it.
     */
    public static boolean connectStarting = false;
    public static boolean connectStarted = false;
    /**
     * Carried by both button-click reports, but cleared only after the finished ("10") report.
     */
    public static String buttonClickSource = "";
    /**
     * Name sent by reportCancelConnect, which clears it afterwards.
     */
    public static String cancelDeviceName = "";
    /** Where the device being connected was found (0 unknown); the device manager sets it. */
    public static int deviceSource = 0;
    /** Whether the Wi-Fi P2P connect made this device the group owner ("0"/"1"), and its flag. */
    public static String goConnectType = "";
    public static String goConnectFlag = "";
    /** The search page's title type (-1 none); the page sets and reads it. */
    public static int searchTitleType = -1;
    /** How a connect from the home-screen widget was asked for; 0 when none is pending. */
    public static int widgetConnectType = 0;

    /**
     * Maps Build.HARDWARE to a code by case-insensitive substring tests. The tests run in order
     * and the first match wins; an unmatched name is returned unchanged. For example, "QCOM"
     * lowercases to "qcom", fails the "mt" test, matches the second and yields "1".
     */
    public static String getChipType() {
        String currentChipType = Build.HARDWARE;
        Logger2.log("ReportManager", "chipType = " + currentChipType);
        if (currentChipType.toLowerCase().contains("mt")) {
            return "0";
        } else if (currentChipType.toLowerCase().contains("qcom")) {
            return "1";
        } else if (currentChipType.toLowerCase().contains("exynos")) {
            return "2";
        } else if (currentChipType.toLowerCase().contains("ums")) {
            return "3";
        }
        return currentChipType;
    }

    /**
     * Stores the state and keeps the app package listener in step with it.
     */
    public static void setCastState(int state) {
        castState = state;
        // The package listener only runs while the cast state is 1 or 2
        if (state != 1 && state != 2) {
            AppPkgListenerUtils.getInstance(UpnpApplication.getInstance()).unregisterProcessListener();
        } else {
            AppPkgListenerUtils.getInstance(UpnpApplication.getInstance()).registerProcessListener();
        }
    }

    public static int getCastState() {
        return castState;
    }

    /**
     * Codes the device by its runtime class, testing in the order written. A ZenlerenDevice gives
     * "2" only when version is 1 (the same code as DlnaDevice) and "3" for any other version. Any
     * class not listed, including a null device, gives null.
     */
    public static String getDeviceType(RemoteDevice2 device, int version) {
        if (device instanceof MiracastDevice) {
            return "1";
        } else if (device instanceof ZenlerenDevice) {
            if (version == 1) {
                return "2";
            }
            return "3";
        } else if (device instanceof MaxHubDevice) {
            return "4";
        } else if (device instanceof DlnaDevice) {
            return "2";
        } else {
            if (device instanceof VivoCastDevice) {
                return "5";
            }
            if (device instanceof GardaLorDevice) {
                return "10";
            }
            return null;
        }
    }

    /**
     * Codes a Wi-Fi P2P failure reason. A null or unrecognised reason falls through to "1",
     * because the equals calls are made on the literals.
     */
    private static String getP2pReasonCode(String reason) {
        if ("none".equals(reason)) {
            return "2";
        } else if ("timeout".equals(reason)) {
            return "3";
        } else if ("cancel".equals(reason)) {
            return "4";
        } else if ("prov_disc_fail".equals(reason)) {
            return "5";
        } else if ("invitation_fail".equals(reason)) {
            return "6";
        } else if ("user_reject".equals(reason)) {
            return "7";
        } else if ("new_connection_attempt".equals(reason)) {
            return "8";
        } else {
            return "1";
        }
    }

    /**
     * Codes a group-forming failure reason; null or unrecognised reasons give "1".
     * "prov_disc_fail" gives "2" here, while getP2pReasonCode gives it "5".
     */
    private static String getGoNegotiationCode(String reason) {
        if ("prov_disc_fail".equals(reason)) {
            return "2";
        } else if ("go_negotiation_failed".equals(reason)) {
            return "3";
        } else if ("group_created_failed".equals(reason)) {
            return "4";
        } else {
            if ("dhcp_failed".equals(reason)) {
                return "5";
            }
            return "1";
        }
    }

    /**
     * Codes how the connection was made. Null or unrecognised methods give "5", which is not the
     * "1" fallback used by the two reason helpers.
     */
    private static String getConnectMethodCode(String method) {
        if ("fresh".equals(method)) {
            return "1";
        } else if ("reinvoke".equals(method)) {
            return "2";
        } else if ("local".equals(method)) {
            return "3";
        } else if ("fast".equals(method)) {
            return "4";
        } else {
            return "5";
        }
    }

    /**
     * Folds the network status codes in pairs: 1 and 2 give "3", 3 and 5 give "1", 4 and 6 give
     * "2", and 0 gives "4". Any other status returns the empty string held in path.
     */
    public static String getSearchShowType(Context context) {
        String path = "";
        switch (UpnpUtils.getNetworkStatusCode(context)) {
            case 0:
                return "4";
            case 1:
            case 2:
                return "3";
            case 3:
            case 5:
                return "1";
            case 4:
            case 6:
                return "2";
            default:
                return path;
        }
    }

    /**
     * Categorises the device for cancel reports. Unlike getDeviceType, MaxHubDevice is not listed
     * and falls through to null, as does a null device.
     */
    public static String getDeviceCategory(RemoteDevice2 device) {
        if (device instanceof MiracastDevice) {
            return "2";
        } else if (device instanceof ZenlerenDevice) {
            if (groupOwnerRole == 1) {
                return "4";
            }
            return "1";
        } else if (device instanceof DlnaDevice) {
            return "4";
        } else {
            if (device instanceof VivoCastDevice) {
                return "3";
            }
            return null;
        }
    }

    /**
     * Reports elapsed seconds as a decimal string. For example, 2500 ms since the chosen base time
     * gives "2.5".
     */
    public static void reportActivityShowTime(String activity) {
        long time;
        if ("1".equals(activity)) {
            time = System.currentTimeMillis() - activityStartTime;
        } else {
            time = System.currentTimeMillis() - activityEndTime;
        }
        EventTracker.trackSingleEvent("A108|10047", new ActivityShowTimeBean(activity, String.valueOf(((double) time) / 1000.0d)));
    }

    /**
     * Reports only sessions of at least 5000 ms, while the cast state is neither 3 nor -1 and a
     * current device exists. Seconds come from integer division, so 7800 ms is sent as "7".
     * Version 0 makes a ZenlerenDevice report as "3".
     */
    public static void reportAppCastTime(String bizId, long time) {
        if (time >= 5000) {
            if (getCastState() != 3 && getCastState() != -1) {
                RemoteDevice2 device = UpnpDeviceManager.getInstance().getCurrentDevice();
                if (device != null) {
                    EventTracker.trackSingleEvent("A108|10046", new AppCastTimeReportBean(getDeviceType(device, 0), bizId, String.valueOf(time / 1000), String.valueOf(getCastState()), "1"));
                }
            }
        }
    }

    /**
     * An unfinished click ("11") keeps buttonClickSource, so the later finished click ("10") still
     * carries it; only the finished report clears it.
     */
    public static void reportButtonClick(boolean finished) {
        if (finished) {
            EventTracker.trackSingleEvent("A108|10011", new ButtonClickReportBean("10", buttonClickSource));
            buttonClickSource = "";
        } else {
            EventTracker.trackSingleEvent("A108|10011", new ButtonClickReportBean("11", buttonClickSource));
        }
    }

    /**
     * Same as reportDeviceAction; both delegate to doConnectDeviceResultReport unchanged.
     */
    public static void reportConnectDeviceResult(String connectSuccess, String errorCode, String launchSource) {
        doConnectDeviceResultReport(connectSuccess, errorCode, launchSource);
    }

    public static void reportDeviceAction(String connectSuccess, String errorCode, String launchSource) {
        doConnectDeviceResultReport(connectSuccess, errorCode, launchSource);
    }

    /**
     * Reports a connect result according to connectResultState and then resets it to "-1". Any
     * state other than "0" or "1" sends nothing, and the reset still happens, so a repeated call
     * reports nothing until a page sets the state again. The duration is measured from
     * connectStartTime in decimal seconds.
     */
    public static void doConnectDeviceResultReport(String connectSuccess, String errorCode, String launchSource) {
        String connectTime = String.valueOf(((double) (System.currentTimeMillis() - connectStartTime)) / 1000.0d);
        if (errorCode == "3" && groupOwnerRole == 1) {
            errorCode = "2";
        }
        RemoteDevice2 currentDevice = UpnpDeviceManager.getInstance().getCurrentDevice();
        RemoteDevice2 selectingDevice = UpnpDeviceManager.getInstance().getSelectingDevice();
        // Uses the UUID of the device being selected, if any, and otherwise that of the current
        // device. It stays null when neither exists.
        String deviceUuid = null;
        if (selectingDevice != null) {
            deviceUuid = selectingDevice.getUuid();
        } else if (currentDevice != null) {
            deviceUuid = currentDevice.getUuid();
        }
        if ("0".equals(connectResultState)) {
            Logger2.log("ReportManager", " reportConnectDeviceResult EVENT_MAIN_ACTIVITY_CONNECT_RESULT " + ReportConfig.mode);
            // The Wi-Fi P2P bean, which adds the Wi-Fi frequency and the retry count, is used only
            // when both errorCode and connectSuccess are "1". Every other pair uses the plain
            // bean.
            if ("1".equals(errorCode) && "1".equals(connectSuccess)) {
                EventTracker.trackTraceEvent("A108|2|3|3261", new MainWifiP2pConnResultBean(errorCode, connectSuccess, connectTime, deviceUuid, launchSource, ReportConfig.mode, String.valueOf(IpUtil.getWifiFrequency()), String.valueOf(connectRetryCount), connectErrorCode));
            } else {
                EventTracker.trackTraceEvent("A108|2|3|3261", new MainDeviceConnectResultInfoBean(errorCode, connectSuccess, connectTime, deviceUuid, launchSource, ReportConfig.mode, connectErrorCode));
            }
            showConnectResultView(connectSuccess);
        } else if ("1".equals(connectResultState)) {
            Logger2.log("ReportManager", " reportConnectDeviceResult EVENT_SEARCH_ACTIVITY_CONNECT_RESULT " + ReportConfig.mode);
            if ("1".equals(errorCode) && "1".equals(connectSuccess)) {
                EventTracker.trackTraceEvent("A108|22|2|3261", new SearchWifiP2pConnResultBean(connectSuccess, ReportConfig.mode, errorCode, connectTime, launchSource, String.valueOf(IpUtil.getWifiFrequency()), String.valueOf(connectRetryCount), connectErrorCode, deviceUuid));
            } else {
                EventTracker.trackTraceEvent("A108|22|2|3261", new SearchDeviceConnectResultInfoBean(connectSuccess, ReportConfig.mode, errorCode, connectTime, launchSource, connectErrorCode, deviceUuid));
            }
            showConnectResultView(connectSuccess);
        }
        connectResultState = "-1";
    }

    /**
     * Announces the connected device once. Clearing the root view after the announcement stops
     * later successes from announcing again until a root view is set.
     */
    private static void showConnectResultView(String connectSuccess) {
        if ("1".equals(connectSuccess)) {
            View rootView = UpnpApplication.getInstance().getRootView();
            RemoteDevice2 device = UpnpDeviceManager.getInstance().getCurrentDevice();
            if (!(device == null || rootView == null)) {
                AccessibilityUtils.sendAnnouncement(rootView, ItemTextViews.getString(R.string.connected_device_hint) + device.getUuid());
                UpnpApplication.getInstance().setRootView(null);
            }
        }
    }

    public static void reportBubbleShow() {
        EventTracker.trackSingleEvent("A108|10054", new BubbleShowBean("1"));
    }

    public static void reportBubbleShowOnce() {
        EventTracker.trackSingleEvent("A108|10053", new BubbleShowBean("1"));
    }

    /**
     * All three MirrorCastInfoBean reports share event A108|10089. The last argument tells them
     * apart: "2" here, "0" for status, "1" for Zenleren info.
     */
    public static void reportMirrorCastFinish(String status) {
        EventTracker.trackSingleEvent("A108|10089", new MirrorCastInfoBean(status, "2"));
    }

    public static void reportMirrorCastStatus(String status) {
        EventTracker.trackSingleEvent("A108|10089", new MirrorCastInfoBean(status, "0"));
    }

    /**
     * Fields missing from the JSON are sent as empty strings by optString. Input that is not valid
     * JSON is only logged, and no event is sent.
     */
    public static void reportZenlerenCastInfo(String data, String type) {
        Logger2.log("ReportManager", "reportZenlerenCastInfo: " + data);
        try {
            JSONObject jsonObject = new JSONObject(data);
            EventTracker.trackSingleEvent("A108|10089", new MirrorCastInfoBean(jsonObject.optString("bitrate"), jsonObject.optString("fps"), jsonObject.optString("resolution"), type, "1"));
        } catch (JSONException e) {
            Logger2.log("ReportManager", "reportZenlerenCastInfo :" + e.toString());
        }
    }

    /**
     * Success and failure send the same bean under different event ids.
     */
    public static void reportZenlerenSuccess(String errorCode) {
        EventTracker.trackSingleEvent("A108|10090", new ZenlerenResultReportBean(ReportConfig.mode, errorCode));
    }

    public static void reportZenlerenFailure(String errorCode) {
        EventTracker.trackSingleEvent("A108|10091", new ZenlerenResultReportBean(ReportConfig.mode, errorCode));
    }

    /**
     * Uses connectResultState to pick the source code: "0" sends "1" and "1" sends "2". Any other
     * state sends nothing. In every case it then resets the state and the cancelled device name,
     * so a second call without a new connect reports nothing.
     */
    public static void reportCancelConnect() {
        String connectTime = String.valueOf(((double) (System.currentTimeMillis() - connectStartTime)) / 1000.0d);
        if ("0".equals(connectResultState)) {
            EventTracker.trackSingleEvent("A108|10061", new CancelConnectBean(cancelDeviceName, connectTime, "1"));
        } else if ("1".equals(connectResultState)) {
            EventTracker.trackSingleEvent("A108|10061", new CancelConnectBean(cancelDeviceName, connectTime, "2"));
        }
        connectResultState = "-1";
        cancelDeviceName = "";
    }

    /**
     * The device fields that a cancel report carries: its category and its name.
     */
    public static Map<String, String> buildDeviceParams(RemoteDevice2 device) {
        Map<String, String> params = new HashMap<>();
        // The type is null for device classes that getDeviceCategory does not list. The device
        // itself must be non-null for getName.
        params.put("type", getDeviceCategory(device));
        params.put("name", device.getName());
        return params;
    }

    /**
     * Reports a connect cancelled from a dialog; mode tells the dialogs apart ("1" hotspot, "2" VPN).
     */
    public static void reportCancel(Map<String, String> params, String mode) {
        // The duration comes from the shared connectStartTime, so it is only meaningful after a
        // connect has set that time.
        String connectTime = String.valueOf(((double) (System.currentTimeMillis() - connectStartTime)) / 1000.0d);
        EventTracker.trackSingleEvent("A108|10061", new CancelConnectBean(params.get("type"), connectTime, mode));
    }

    /**
     * Translates the three failure strings into codes before building the bean. Both networkInfo
     * and device must be non-null, since toString and getUuid are called on them directly.
     */
    public static void reportMiracastConnectError(RemoteDevice2 device, NetworkInfo networkInfo, String groupFailReason, String p2pReason, String connectMethod) {
        String goNegotiationCode = getGoNegotiationCode(groupFailReason);
        String wifiP2pCode = getP2pReasonCode(p2pReason);
        String connectMethodCode = getConnectMethodCode(connectMethod);
        EventTracker.trackSingleEvent("A108|10017", new MiracastConnectErrorInfoBean(ReportConfig.type, "2002", networkInfo.toString(), ReportConfig.connectType, device.getUuid(), ReportConfig.mode, goNegotiationCode, wifiP2pCode, connectMethodCode));
    }

    public static void reportMirrorConnectError(RemoteDevice2 device, NetworkInfo networkInfo) {
        EventTracker.trackSingleEvent("A108|10017", new MirrorConnectErrorInfoBean(ReportConfig.type, "2002", networkInfo.toString(), ReportConfig.connectType, device.getUuid(), ReportConfig.mode));
    }

    public static void reportDisconnectFrom(String type, String extraMsg, String finishUi, long connectTime) {
        EventTracker.trackSingleEvent("A108|10013", new DisconnectFromReportBean(type, extraMsg, finishUi, connectTime));
    }

    /**
     * Sends the start event once while the application's started flag is false, then sets the flag
     * so later calls skip it.
     */
    public static void reportUpnpStart() {
        if (!UpnpApplication.getInstance().isStarted()) {
            EventTracker.trackSingleEvent("A108|10001", new UpnpStartReportBean(ReportConfig.mode));
            UpnpApplication.getInstance().setStarted(true);
        }
    }

    public static void reportSearchShow(Context context, String searchSource) {
        EventTracker.trackTraceEvent("A108|22|1|7", new SearchShowReportBean(searchSource, getSearchShowType(context)));
    }

    /**
     * On success it records the event as ReportConfig.address and sends retry "1" if
     * reportConnectStart set connectStarted; a failure always sends result "0" and retry "0".
     * connectStarted is cleared either way, so the retry flag covers one result only.
     */
    public static void reportConnectResult(String event, boolean isSuccess, String errorCode) {
        String connectFixedInfo = null;
        String connectResult = "0";
        String connectRetry = "0";
        if (isSuccess) {
            connectResult = "1";
            ReportConfig.address = event;
            if (connectStarted) {
                connectRetry = "1";
            } else {
                connectRetry = "0";
            }
        }
        connectStarted = false;
        String connectResult2 = connectResult;
        String connectRetry2 = connectRetry;
        // Only mode "16" attaches ReportConfig.extra; other modes send null for that field.
        if ("16".equals(ReportConfig.mode)) {
            connectFixedInfo = ReportConfig.extra;
        }
        EventTracker.trackSingleEvent("A108|10087", new ConnectResultReportBean(event, ReportConfig.mode, connectResult2, errorCode, ReportConfig.subMode, connectRetry2, connectFixedInfo));
    }

    public static void reportConnectCancelReason(String event, String extraInfo) {
        EventTracker.trackSingleEvent("A108|10088", new ConnectCancelReasonBean(event, ReportConfig.mode, extraInfo));
    }

    /**
     * A reportStartSearch call since the last connect start makes this report carry "1" and arms
     * connectStarted for the next result. connectStarting is then cleared, so a second connect
     * start without a new search carries "0".
     */
    public static void reportConnectStart(String event, long networkType) {
        String connectStartFixedInfo = null;
        String cancelExitRetry = "0";
        if (connectStarting) {
            cancelExitRetry = "1";
            connectStarted = true;
        }
        connectStarting = false;
        if ("16".equals(ReportConfig.mode)) {
            connectStartFixedInfo = ReportConfig.extra;
        }
        EventTracker.trackSingleEvent("A108|10070", new ConnectStartReportBean(event, ReportConfig.mode, ReportConfig.subMode, String.valueOf(networkType), cancelExitRetry, connectStartFixedInfo));
    }

    /**
     * Sends "1" only when dlnaGuideState is "0". The default "-1" and every other value send "2".
     */
    public static void reportDlnaGuideShow() {
        String guideInfo = "1";
        if (!"0".equals(dlnaGuideState)) {
            guideInfo = "2";
        }
        EventTracker.trackSingleEvent("A108|10057", new DlnaGuideDialogBean(guideInfo));
    }

    public static void reportDlnaGuideClick(String event) {
        EventTracker.trackSingleEvent("A108|10058", new DlnaGuideDialogClickBean(event));
    }

    public static void reportDlnaSearchClick(String event) {
        EventTracker.trackSingleEvent("A108|10055", new DlnaSearchActivityClickBean(event));
    }

    /**
     * Same as reportDlnaSearchClick.
     */
    public static void reportSearchAction(String event) {
        reportDlnaSearchClick(event);
    }

    /**
     * Besides reporting, this arms the retry flag that the next reportConnectStart reads.
     */
    public static void reportStartSearch(String event) {
        connectStarting = true;
        EventTracker.trackSingleEvent("A108|10066", new StartSearchReportBean(event, ReportConfig.mode));
    }

    /**
     * The main activity sends "1", "2" or "3" for network status 5, 6 or 2; other activities send
     * "4", "5" or "6" for the same statuses, each under its own event id. Any other status sends
     * nothing. The status is read again for each test rather than once.
     */
    public static void reportSearchButtonClick(Context context) {
        if (UpnpApplication.getInstance().getCurrentActivityInstance() instanceof UpnpMainActivity) {
            String eventId;
            if (UpnpUtils.getNetworkStatusCode(context) == 5) {
                eventId = "1";
            } else if (UpnpUtils.getNetworkStatusCode(context) == 6) {
                eventId = "2";
            } else if (UpnpUtils.getNetworkStatusCode(context) != 2) {
                return;
            } else {
                eventId = "3";
            }
            EventTracker.trackTraceEvent("A108|2|5|10", new SearchBtnClickReportBean(eventId));
            return;
        }
        String eventId2;
        if (UpnpUtils.getNetworkStatusCode(context) == 5) {
            eventId2 = "4";
        } else if (UpnpUtils.getNetworkStatusCode(context) == 6) {
            eventId2 = "5";
        } else if (UpnpUtils.getNetworkStatusCode(context) != 2) {
            return;
        } else {
            eventId2 = "6";
        }
        EventTracker.trackTraceEvent("A108|22|3|10", new SearchBtnClickReportBean(eventId2));
    }

    public static void reportSearchPageShow() {
        EventTracker.trackSingleEvent("A108|10056", null);
    }

    /**
     * Clears the flag before sending, so repeated calls report once per activation. The time is in
     * decimal seconds since searchStartTimeType1.
     */
    public static void reportSearchResultType1() {
        if (searchType1Active) {
            searchType1Active = false;
            EventTracker.trackSingleEvent("A108|10067", new SearchResultReportBean("1", ReportConfig.mode, "1", String.valueOf(((double) (System.currentTimeMillis() - searchStartTimeType1)) / 1000.0d)));
        }
    }

    /**
     * Same pattern as type 1, timed from searchStartTimeType2.
     */
    public static void reportSearchResultType2() {
        if (searchType2Active) {
            searchType2Active = false;
            EventTracker.trackSingleEvent("A108|10067", new SearchResultReportBean("2", ReportConfig.mode, "1", String.valueOf(((double) (System.currentTimeMillis() - searchStartTimeType2)) / 1000.0d)));
        }
    }

    /**
     * Same once-per-activation pattern, with the elapsed time measured from the value held in
     * connectDeviceAddress.
     */
    public static void reportSearchResultType3() {
        if (searchType3Active) {
            searchType3Active = false;
            EventTracker.trackSingleEvent("A108|10067", new SearchResultReportBean("3", ReportConfig.mode, "1", String.valueOf(((double) (System.currentTimeMillis() - connectDeviceAddress)) / 1000.0d)));
        }
    }

    /**
     * Same pattern, timed from dlnaSearchStartTime.
     */
    public static void reportSearchResultType4() {
        if (searchType4Active) {
            searchType4Active = false;
            EventTracker.trackSingleEvent("A108|10067", new SearchResultReportBean("4", ReportConfig.mode, "1", String.valueOf(((double) (System.currentTimeMillis() - dlnaSearchStartTime)) / 1000.0d)));
        }
    }

    /**
     * Sends the button name as given, with no shared state involved.
     */
    public static void reportMainMenuClick(String btnName) {
        EventTracker.trackSingleEvent("A108|10048", new MainMenuClickBean(btnName));
    }
}
