/*
 * Builds analytics events for the screen-casting flow as string maps and hands each one, with an
 * event id and a report type, to the CastCallbacks given to init. A single process-wide instance
 * keeps state between calls. Connect-result flags pair a start event (putStartConnectDevice on the
 * sending side, putReceiveConnectionRequest on the receiving side) with at most one later result
 * report. Reconnection and link-success flags change what that result says. Start times and
 * package names let session durations be measured. Connection type and source codes are read from
 * P2PManager's current connection info and normalized through getConnectFrom and getConnectType.
 * init must run before any report is sent, and a start event must come before its result.
 */
package com.vivo.castmodule.common;

import android.text.TextUtils;

import com.vivo.castmodule.CastNetworkManager;
import com.vivo.castmodule.common.p2p.P2PManager;
import com.vivo.castmodule.common.ping.PingManager;
import com.vivo.castmodule.common.utils.ReportConnectTimeStatisticsUtil;
import com.vivo.castmodule.common.utils.ReportDataUtil;
import com.vivo.castsdk.sdk.common.DisplayInfoManager;
import com.vivo.castsdk.sdk.common.SystemProperties;
import com.vivo.castsdk.sdk.common.gson.AppInfo;
import com.vivo.castsdk.sdk.common.gson.DisplayInfo;
import com.vivo.castsdk.sdk.common.gson.OpenFileInfo;
import com.vivo.castsdk.sdk.common.utils.FtDeviceInfo;
import com.vivo.easy.logger.EasyLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReportManager {
    public static final String TAG = "ReportManager";

    /**
     * Holder class for the singleton, so the instance is created the first time getInstance
     * touches this class.
     */
    private static final class Instance {
        private static final ReportManager sReportManager= new ReportManager();
    }

    /**
     * Start time of the current cast session in milliseconds; 0 means no session, and
     * putStatisticsScreenProjection then reports nothing.
     */
    private long mStatisticsScreenStartTime = 0L;
    /**
     * Combined with mMirrorScreen to choose the function code in putStatisticsScreenProjection.
     */
    private boolean mAppScreen = false;
    private boolean mMirrorScreen = false;

    /**
     * Cast source (1 or 2 are the accepted values) of the session that putAppMirrorCastTime is
     * currently timing.
     */
    private int mCastFrom;
    /**
     * Start of the timed app or mirror session, in seconds, not milliseconds.
     */
    private long mCastStartTime;
    private String mCastPackageName;
    /**
     * Minimum session length in seconds; shorter app or mirror sessions are dropped instead of
     * reported.
     */
    private static final long CAST_MIRROR_REPORT_THRESHOLD = 5;

    /**
     * Base-connection result that failure reports send; putStartConnectDevice and the receive-side
     * result report reset it to false.
     */
    private boolean baseConnState = false ;
    /**
     * Set by putStartConnectDevice and consumed by putConnectDeviceState, so the sending side
     * sends at most one result per start.
     */
    private boolean isPutConnectResult = false;
    /**
     * Receive-side counterpart of isPutConnectResult; setting either flag clears the other, so
     * only one side's result report can fire.
     */
    private boolean isPutReceiveConnectResult = false;
    /**
     * When true, getConnectType returns "5" whatever the caller passed; putConnectDeviceState
     * clears it after use.
     */
    private boolean isReconnection = false;
    /**
     * Counts toward succ_link only together with isPadLastFrame, and is reset after each result
     * report.
     */
    private boolean isSuccLink = false;
    /**
     * 投屏进程：10 第三方；11 电脑设置；12 搜索列表；13 小窗；14 切换应用；15 系统 NFC
     * 被投进程：10 第三方；11 电脑设置；14 切换应用；15 系统 NFC；16 点屏投屏
     */
    private String getConnectFrom(String connectFromParam, String connectFromReal) {
        // Example: ("2", "11") gives "12"; ("3", "11") keeps "11"; ("3", null) falls through to
        // "10". connectFromParam must not be null, because a switch on a null String throws
        // NullPointerException.
        String from = connectFromReal;
        switch (connectFromParam) {
            case "2":
                from = "12";
                break;
            case "5":
                from = "16";
                break;
            case "6":
                from = "14";
                break;
            case "15":
                from = "15";
                break;
        }

        // Reached when the param had no mapping and the real source is null or empty.
        if (TextUtils.isEmpty(from)) {
            from = "10";
        }
        return from;
    }
    /**
     * 投屏类型 1 双码 2 单码 3 主流程 4 切换应用 5 异常重连
     */
    private String getConnectType(String connectType, String from) {
        // The checks run in priority order: a reconnection gives "5" even when connectType is "5"
        // or "2". Literal-first equals calls let connectType and from be null.
        if (isReconnection) {
            return "5";
        } else if ("5".equals(connectType)) {
            return "1";
        } else if ("2".equals(connectType)) {
            return "2";
        } else if ("6".equals(connectType)
                || "14".equals(from)) {
            // A source already resolved to "14" counts as an app switch even when connectType says
            // otherwise.
            return "4";
        } else {
            return "3";
        }
    }

    public static ReportManager getInstance() {
        return Instance.sReportManager;
    }

    private CastCallbacks mCastCallbacks;

    private ReportConnectTimeStatisticsUtil reportConnectTimeStatistics;
    private ReportKeyNodeLog mReportKeyNodeLog;

    public int getCastFrom() {
        return mCastFrom;
    }

    public long getCastStartTime() {
        return mCastStartTime;
    }

    public ReportConnectTimeStatisticsUtil getReportConnectTimeStatistics() {
        // Created lazily if init has not run yet; init later replaces it with a fresh instance.
        if (reportConnectTimeStatistics == null) {
            reportConnectTimeStatistics = new ReportConnectTimeStatisticsUtil();
        }
        return reportConnectTimeStatistics;
    }

    public ReportKeyNodeLog getReportKeyNodeLog() {
        if (mReportKeyNodeLog != null) {
            return mReportKeyNodeLog;
        } else {
            // Before init, every call builds a new, uncached ReportKeyNodeLog bound to null
            // callbacks.
            return new ReportKeyNodeLog(mCastCallbacks);
        }
    }

    public long getStatisticsScreenTime() {
        return mStatisticsScreenStartTime;
    }

    /**
     * Must be called before reporting: until then putDataInfo sends nothing, and methods that use
     * mReportKeyNodeLog directly have no instance.
     */
    public void init(CastCallbacks castCallbacks) {
        mCastCallbacks = castCallbacks;
        reportConnectTimeStatistics = new ReportConnectTimeStatisticsUtil();
        mReportKeyNodeLog = new ReportKeyNodeLog(mCastCallbacks);
    }

    public boolean isAppScreen() {
        return mAppScreen;
    }

    public boolean isMirrorScreen() {
        return mMirrorScreen;
    }

    public boolean isReconnection() {
        return isReconnection;
    }

    public boolean isSuccLink() {
        return isSuccLink;
    }

    public void onUpdateWifiChannelType(int oldSinkChannel, int newSinkChannel, int oldSourceChannel, int newSourceChannel) {
        Map<String, String> map = new HashMap<>();
        // Each channel number is sent as a decimal string.
        map.put("o_sink_channel", "" + oldSinkChannel);
        map.put("n_sink_channel", "" + newSinkChannel);
        map.put("o_source_channel", "" + oldSourceChannel);
        map.put("n_source_channel", "" + newSourceChannel);
        putDataInfo("A108|10093", map, 1);
    }

    /**
     * Times how long one app or mirror session lasts and reports the previous session when the
     * package or source changes or the cast exits. Example: ("a",1) at 100 s is recorded; ("b",1)
     * at 103 s is 3 s under the threshold, so "b" replaces it from 103 without a report; exit at
     * 110 s reports pkg "b", time 7, c_from 1.
     */
    public void putAppMirrorCastTime(String packageName, int castFrom, boolean isExit) {
        // When the app is not changed and is still projected, no reporting will take place.
        if (TextUtils.equals(mCastPackageName, packageName)
                && mCastFrom == castFrom
                && !isExit) {
            EasyLog.debug(TAG, "App or mirror not changed!");
            return;
        }

        // Reports are only made from the app or mirror, except that reports are made when disconnected
        if (1 != castFrom
                && 2 != castFrom
                && !isExit) {
            EasyLog.debug(TAG, "App or mirror cast from error: " + mCastFrom);
            return;
        }

        // Empty, no report is executed, the first connection time is recorded
        if (TextUtils.isEmpty(mCastPackageName)) {
            mCastFrom = castFrom;
            mCastPackageName = packageName;
            mCastStartTime = System.currentTimeMillis() / 1000;
            EasyLog.debug(TAG, "App or mirror first connect.");
            return;
        }

        long nowTime = System.currentTimeMillis() / 1000;
        long interval = nowTime - mCastStartTime;
        // Less than the threshold does not report
        if (interval < CAST_MIRROR_REPORT_THRESHOLD) {
            // A short session is discarded, and the new package's clock starts now.
            mCastFrom = castFrom;
            mCastPackageName = packageName;
            mCastStartTime = nowTime;
            EasyLog.debug(TAG, "App or mirror cast time: "  + interval + " <= threshold!");
            return;
        }

        // Report
        Map<String, String> map = new HashMap<>();
        map.put("pkg", mCastPackageName);
        map.put("time", String.valueOf(interval));
        map.put("c_from", String.valueOf(mCastFrom));
        map.put("c_type", "2");
        // The state is overwritten only after the map is filled, so the report describes the
        // session that just ended.
        mCastFrom = castFrom;
        mCastPackageName = packageName;
        mCastStartTime = nowTime;
        putDataInfo("A108|10046", map, 1);
    }

    /**
     * 音效切换上报
     * @param type
     */
    public void putAudioSwitching(int type) {
        Map<String, String> map = new HashMap<>();
        map.put("device_type", "1");
        map.put("switch_type", type + "");
        putDataInfo("A108|10079", map, 1);
    }

    /**
     * 手机浮球服务绑定上报
     * @param entFrom
     * @param result
     */
    public void putBindingFloatingBallService(int entFrom, boolean result) {
        Map<String, String> map = new HashMap<>();
        map.put("from", entFrom + "");
        // Booleans are sent as "1" or "0".
        map.put("result", result ? "1" : "0");
        putDataInfo("A108|10081", map, 1);
    }

    /**
     * 投屏连接失败数据上报
     * @param type
     * @param errorno hitch error
     */
    public void putCastConnectFailed(String type, String errorno) {
        // 类型 1 双码类型 2 单码类型 3 主流程类型
        String connectType = "3";
        // "2" becomes "2" and "5" becomes "1"; null, empty or any other value keeps the default
        // "3".
        if (!TextUtils.isEmpty(type))  {
            if (type.equals("2")) {
                connectType = "2";
            } else if (type.equals("5")) {
                connectType = "1";
            }
        }
        Map<String, String> map = new HashMap<>();
        map.put("type", connectType);
        map.put("errorno", errorno);
        putDataInfo("A108|10042", map, 1);
    }

    /**
     * nfc唤醒替换应用上报
     * @param connectFailType 失败类型
     * @param entFrom 入口
     * @param screenStatus 系统熄屏状态
     * @param targetPkg 替换目标应用的包名
     */
    public void putCastNfcSwitchAppFailed(String connectFailType, String entFrom,
                                          String screenStatus, String targetPkg) {
        Map<String, String> map = new HashMap<>();
        map.put("errorno", connectFailType);
        map.put("ent_from", entFrom);
        map.put("state", screenStatus);
        map.put("pkg", targetPkg);
        putDataInfo("A108|10043", map, 1);
    }

    /**
     *投屏过程丢帧发生上报
     * @param ping ping数据
     */
    public void putCastScreenDropFrame(float ping) {
        Map<String, String> map = new HashMap<>();
        map.put("ping", String.valueOf(ping));
        // The channel name is read at report time, not when the drop happened.
        map.put("channel_strategy", CastNetworkManager.getInstance().getChannelTypeName());
        putDataInfo("A108|10064", map, 1);
    }

    /**
     * 基础连接成功上报
     * @param btime 基础连接耗时
     * @param stime 从开始连接主流程到最终取流成功耗时
     * @param ftime 从开始连接主流程到第一个彩色I帧耗时
     * @param vtime 从收到开启点流请求到第一个彩色I帧耗时
     * @param dTime 从数据传输开始到第一个彩色视频I帧解码完毕耗时
     * @param connectChannelStrategy 投屏前一刻的连接策略
     */
    public void putObveZoConnectSuccess(long btime, long stime, long ftime, long vtime, long dTime, int connectChannelStrategy) {
        // The channel type is refreshed first, and its return value becomes channel_scene.
        int channelScene = CastNetworkManager.getInstance().refreshWifiChannelType();
        Map<String, String> map = new HashMap<>();

        map.put("btime", String.valueOf(btime));

        map.put("stime", String.valueOf(stime));

        // A positive strategy from the caller wins; zero or negative falls back to the channel
        // name current at report time.
        String strategy = connectChannelStrategy > 0 ? String.valueOf(connectChannelStrategy) : CastNetworkManager.getInstance().getChannelTypeName();
        map.put( "channel_strategy",strategy);

        map.put( "channel_scene", String.valueOf(channelScene));

        // Values over 600000 are sent as "-1"; for example, 700000 gives "-1" and 1200 gives
        // "1200".
        map.put( "ftime", ftime > 600000 ? "-1" : String.valueOf(ftime));

        map.put( "vtime", String.valueOf(vtime));

        String connectType = P2PManager.getInstance().getConnectionDeviceInfo().getConnectType();
        // Same mapping as putCastConnectFailed: "5" gives "1", "2" gives "2", anything else gives
        // "3". Reconnection is not taken into account here.
        map.put("type", "5".equals(connectType) ? "1" : "2".equals(connectType)
                ? "2" : "3");

        map.put("dTime", String.valueOf(dTime));

        putDataInfo("A108|10063", map, 1);
    }

    /**
     * Both result reports are tried. The flags set by the last start event let only the matching
     * side send, and the stored baseConnState is the base result.
     */
    public void putConnectDeviceFail(int resultMsg) {
        putReceiveConnectionRequestSuccess(baseConnState, false, resultMsg);
        putConnectDeviceState(baseConnState, false, resultMsg);
    }

    /**
     * Sending-side success only; the receiving side reports success through the three-argument
     * putReceiveConnectionRequestSuccess.
     */
    public void putConnectDeviceSuccess() {
        putConnectDeviceState(true,true,0);
    }

    /**
     * Dropped while a receive-side start is pending or when no sending-side start was recorded.
     * Clearing the flag first means a repeated result for the same start is ignored.
     */
    private void putConnectDeviceState(boolean isLandBaseConn, boolean isPadLastFrame, int resultMsg) {
        if (isPutReceiveConnectResult) {
            EasyLog.debug(TAG, "isPutReceiveConnectResult true.");
            return;
        }
        if (!isPutConnectResult) {
            EasyLog.debug(TAG, "isPutConnectionResult false.");
            return;
        }

        isPutConnectResult = false;
        String connectParam = P2PManager.getInstance().getConnectionDeviceInfo().getConnectType();
        String connectFrom = P2PManager.getInstance().getConnectionDeviceInfo().getConnectFrom();
        Map<String, String> map = new HashMap<>();
        // The type is computed before isReconnection is cleared on the next line; swapping them
        // would lose the reconnection code "5".
        map.put("type", getConnectType(connectParam, connectFrom));
        isReconnection = false;
        if (isLandBaseConn) {
            map.put("base_result", "1");
        } else {
            map.put("base_result", "0");
        }

        if (isPadLastFrame) {
            map.put("pad_result", "1");
        } else {
            map.put("pad_result", "0");
        }

        map.put("code", String.valueOf(resultMsg));
        putDataInfo("A108|10062", map, 1);
        // Link success belongs to one attempt, so it is cleared once the result is sent.
        setSuccLink(false);
    }

    /**
     * 投屏连接成功上报
     * @param connectType
     * @param entFrom
     * @param mode
     * @param entState
     * @param isCharge
     * @param pkg
     * @param isPcIsAccount
     * @param connectFailType
     */
    public void putConnectSuccess(String connectType, String entFrom, String mode, String entState,
                                   String isCharge, String pkg, boolean isPcIsAccount, String connectFailType) {
        Map<String, String> map = new HashMap<>();
        // Each null argument is turned into an empty string, so the map never carries null values.
        if (connectType == null) {
            connectType = "";
        }
        map.put("connect_type", connectType);

        if (entFrom == null) {
            entFrom = "";
        }
        map.put("ent_from", entFrom);

        if (mode == null) {
            mode = "";
        }
        map.put("op_mode", mode);

        if (entState == null) {
            entState = "";
        }
        map.put("state", entState);

        if (isCharge == null) {
            isCharge = "";
        }
        map.put("on_stat", isCharge);
        if (pkg == null) {
            pkg = "";
        }
        map.put("pkg", pkg);
        map.put("is_account", isPcIsAccount ? "1" : "0");

        if (connectFailType == null) {
            connectFailType = "";
        }
        // The connect-failure type is sent under the phone_type key.
        map.put("phone_type", connectFailType);

        putDataInfo("A108|10027", map, 1);
    }

    /**
     * 文件拖曳模式上报
     * @param mode 文件拖曳模式
     * @param from 当前状态
     * @param isEdit 是否直接编辑
     * @param dragPkgName 顶层拖拽状态应用的包名
     */
    public void putDragFileMode(String mode, String from, String isEdit, String dragPkgName) {
        Map<String, String> map = new HashMap<>();
        map.put("mode", mode);
        map.put("from", from);
        map.put("is_edit", isEdit);
        map.put("obj_pkg", dragPkgName);
        putDataInfo("A108|10035", map, 1);
    }

    /**
     * 电脑将文件拖放到手机上
     * @param pkg 手机端指定文件保存位置所属应用的包名
     * @param type 电脑端文件类型
     */
    public void putDragFilePadToPhone(String pkg, String type) {
        Map<String, String> map = new HashMap<>();
        map.put("file_type", type);
        map.put("file_to_pkg", pkg);
        putDataInfo("A108|10028", map, 1);
    }

    /**
     * 文件拖曳到平板上放入指定应用发生上报
     * @param pkg 指定保存文件的应用包名
     * @param type 文件类型
     */
    public void putDragFilePhoneToPad(String pkg, String type) {
        Map<String, String> map = new HashMap<>();
        map.put("file_type", type);
        map.put("file_to_pkg", pkg);
        putDataInfo("A108|10029", map, 1);
    }

    /**
     * 文件拖拽操作状态上报
     * @param mode 文件拖曳模式
     * @param state 文件拖曳操作后的状态
     * @param ttime 文件拖曳结束时间
     * @param resultMsg 文件拖拽失败 resultMsg
     */
    public void putDragFileState(String mode, String state, long ttime, String resultMsg) {
        Map<String, String> map = new HashMap<>();
        map.put("mode", mode);
        map.put("state", state);
        map.put("ttime", String.valueOf(ttime));
        map.put("errorno", resultMsg);
        putDataInfo("A108|10036", map, 1);
    }

    public void putExposureConnectNotice() {
        Map<String, String> map = new HashMap<>();
        map.put("type", "2");
        // Ids with four segments, like this one, are sent with report type 2; single-number ids
        // use type 1.
        putDataInfo("A108|25|1|7", map, 2);
    }

    public void putExposurePrivacyPage(int position) {
        String value = "-1";
        // Dialog positions are remapped: 1 to "2", 2 to "3", 3 to "1", 4 to "4"; any other
        // position sends "-1".
        switch (position) {
            case 1:
                value = "2";
                break;
            case 2:
                value = "3";
                break;
            case 3:
                value = "1";
                break;
            case 4:
                value = "4";
                break;
        }

        Map<String, String> map = new HashMap<>();
        map.put("type", value);
        putDataInfo("A108|27|1|7", map, 2);
    }

    /**
     *
     * @param mode 拖曳模式
     * @param entFrom 满屏入口
     */
    public void putExposureScreenFull(String mode, String entFrom) {
        Map<String, String> map = new HashMap<>();
        map.put("mode", mode);
        map.put("ent_from", entFrom);
        putDataInfo("A108|29|1|7", map, 2);
    }

    /**
     *
     * @param entFrom 入口来源
     * @param isAppMode true:应用投屏 false:镜像投屏
     */
    public void putExposureScreenWindow(String entFrom, boolean isAppMode) {
        Map<String, String> map = new HashMap<>();
        map.put("ent_from", entFrom);
        // App mode is "2" and mirror mode is "1".
        map.put("op_mode", isAppMode ? "2" : "1");
        putDataInfo("A108|28|1|7", map, 2);
    }

     /**
     * @param entFrom 入口来源
     */
    public void putExposureWindow(DisplayInfo displayInfo, String entFrom) {
        // With no display info, a mirror-mode window exposure is sent.
        if (displayInfo == null) {
            putExposureScreenWindow(entFrom, false);
            return;
        }

        // Background or full-screen displays send a full-screen exposure, mode "1" if the display
        // is full screen and "2" otherwise. Any other display sends a window exposure.
        if (DisplayInfoManager.getInstance().isDisplayBackgroundOrFullScreen()) {
            //1:镜像全屏 2:应用全屏
            String mode = DisplayInfoManager.getInstance().isDisplayFullScreen() ? "1" : "2";
            putExposureScreenFull(mode, entFrom);
        } else {
            putExposureScreenWindow(entFrom, displayInfo.isAppScreen());
        }
    }

    /**
     * 拖放结果上报
     * @param pkg 文件拖拽结果指定保存文件的应用包名
     * @param mode 文件拖曳模式
     * @param state 文件拖拽后顶层应用的状态
     * @param ttime 文件拖拽操作时间
     * @param resultMsg 文件拖拽失败 ResultMsg
     */
    public void putFileDragDropResult(String pkg, String mode, String state, long ttime, String resultMsg) {
        Map<String, String> map = new HashMap<>();
        // Concatenating with "" turns a null argument into the text "null" instead of a null
        // value.
        map.put("file_to_pkg", pkg + "");
        map.put("mode", mode + "");
        map.put("state", state + "");
        String key ;
        String value;
        // State "1" sends the duration under ttime; any other state sends resultMsg under errorno
        // instead.
        if ("1".equals(state)) {
            key = "ttime";
            value = ttime + "";
        } else {
            key = "errorno";
            value = resultMsg + "";
        }

        map.put(key, value + "");
        putDataInfo("A108|10080", map, 1);
    }

    /**
     *手机浮球点击上报
     * @param dType 点击浮球弹窗
     */
    public void putFloatingBallClick(int dType) {
        Map<String, String> map = new HashMap<>();
        map.put("open", String.valueOf(dType));
        putDataInfo("A108|33|1|10", map, 2);
    }

    public void putFloatingBallMessage(int entFrom, boolean result, String entPkg, int entType, boolean isEntUrl, int entStatus, int resultMsg) {
        Map<String, String> map = new HashMap<>();
        map.put("from", entFrom + "");
        map.put("result", result ? "1" : "0");
        map.put("pkg", entPkg + "");
        // The two int terms are added before the string join, so entType 2 gives "3".
        map.put("action", entType + 1 + "");
        map.put("avatar", isEntUrl ? "1" : "0");
        map.put("msg_num", entStatus + "");
        map.put("errorno", resultMsg + "");
        putDataInfo("A108|10082", map, 1);
    }

    /**
     *手机浮球新消息上报
     * @param msgType 收到新消息上报
     */
    public void putFloatingBallMessage(int msgType) {
        Map<String, String> map = new HashMap<>();
        map.put("msg_type", String.valueOf(msgType));
        putDataInfo("A108|10044", map, 1);
    }

    /**
     *手机浮球显示上报
     * @param isAppPid 是否app进程
     * @param isOpen 是否显示
     */
    public void putFloatingBallShow(int isAppPid, int isOpen) {
        Map<String, String> map = new HashMap<>();
        map.put("ent_from", String.valueOf(isAppPid));
        map.put("is_display", String.valueOf(isOpen));
        putDataInfo("A108|33|1|7", map, 2);
    }

    /**
     *手机小白点菜单点击上报
     * @param dType 小组点击投屏按钮
     */
    public void putFloatingMenuClick(int dType) {
        Map<String, String> map = new HashMap<>();
        map.put("c_type", String.valueOf(dType));
        putDataInfo("A108|34|1|10", map, 2);
    }

    /**
     *手机小白点菜单弹窗显示上报
     * @param dType 小白点按钮
     */
    public void putFloatingMenuShow(int dType) {
        Map<String, String> map = new HashMap<>();
        map.put("w_type", String.valueOf(dType));
        putDataInfo("A108|34|1|7", map, 2);
    }

    /**
     * 防误触关闭上报
     */
    public void putForceBrightnessOff() {
        // Sent with an empty map; only the event id carries information.
        putDataInfo("A108|10077", new HashMap<>(), 1);
    }

    public void putNoticeBtnClick(String position) {
        Map<String, String> map = new HashMap<>();
        map.put("type", "2");
        map.put("bname", position);
        putDataInfo("A108|25|1|10", map, 2);
    }

    /**
     * 打开电脑端全屏上报
     * @param listPcDo
     */
    public void putOpenFullScreen(List<AppInfo> listPcDo) {
        // The list must be non-null; an empty list is only logged.
        if (listPcDo.isEmpty()) {
            EasyLog.debug(TAG, " putOpenPhoneApp: appInfoList is null");
        } else {
            Map<String, String> map = ReportDataUtil.toMapInfo(listPcDo);
            putDataInfo("A108|10031", map, 1);
        }
    }

    /**
     *将手机端APP应用图标拖拽到电脑端
     * @param listPcDo
     */
    public void putOpenPhoneApp(List<AppInfo> listPcDo) {
        if (listPcDo.isEmpty()) {
            EasyLog.debug(TAG, " putOpenPhoneApp: AppInfoList is null");
        } else {
            Map<String, String> map = ReportDataUtil.toMapInfo(listPcDo);
            putDataInfo("A108|10030", map, 1);
        }
    }

    /**
     *将手机端自定义文件拖拽到电脑端
     * @param listUploadFile
     */
    public void putOpenPhoneFile(List<OpenFileInfo> listUploadFile) {
        if (listUploadFile.isEmpty()) {
            EasyLog.debug(TAG, " putOpenPhoneFile: openFileInfos is null");
        } else {
            Map<String, String> map = ReportDataUtil.toMapFile(listUploadFile);
            putDataInfo("A108|10032", map, 1);
        }
    }

    /**
     * One dialog produces three records: this event, a privacy-page exposure with the remapped
     * position, and a node log saved through the instance created by init.
     */
    public void putPrivacyPageProtection(int dialogType) {
        Map<String, String> map = new HashMap<>();
        map.put("device_type", "1");
        map.put("trigger_page", dialogType + "");
        putDataInfo("A108|10078", map, 1);
        putExposurePrivacyPage(dialogType);
        mReportKeyNodeLog.saveSafeViewNodeLog(dialogType);
    }

    /**
     * 投屏网格接收收到连接请求
     * @param connectFromParam 投屏进程
     * @param connectFromReal 被投屏进程
     */
    public void putReceiveConnectionRequest(String connectFromParam, String connectFromReal) {
        // Marks the receiving side as pending and cancels any sending-side start, so a later
        // putConnectDeviceFail reports only on this side.
        isPutConnectResult = false;
        isPutReceiveConnectResult = true;
        Map<String, String> map = new HashMap<>();
        String from = getConnectFrom(connectFromParam, connectFromReal);
        map.put("ent_from", from);
        map.put("chip_type", SystemProperties.VIVO_FLATFROM  + "");
        putDataInfo("A108|10071", map, 1);
        // The node log gets the resolved source code, and false marks the receiving side.
        getReportKeyNodeLog().saveStartConnectKeyNodeLog(false, from);
    }

    public void putReceiveConnectionRequestFail(int resultMsg) {
        // Receive-side failure with the stored base result, shot result 0 and the given code.
        putReceiveConnectionRequestSuccess(baseConnState, false, resultMsg);
    }

    /**
     * 收到连接请求成功上报
     * @param pkgName 收到连接的投屏PC的包名
     */
    public void putReceiveConnectionRequestSuccess(String pkgName) {
        Map<String, String> map = new HashMap<>();
        map.put("device_type", "1");
        map.put("pkg", pkgName + "");
        putDataInfo("A108|10076", map, 1);
    }

    /**
     * 屏幕投射时延统计上报
     * @param encodeDurationTime 编码时间
     * @param transitionTime 传输时间
     * @param decodeDurationTime 解码时间
     * @param renderDurationTime 渲染时间
     * @param fps 帧率
     * @param widthPixels 屏幕宽
     * @param heightPixels 屏幕高
     */
    public void putScreenCastingDelayStatistics(long encodeDurationTime, long transitionTime, long decodeDurationTime,
                                                long renderDurationTime, int fps, int widthPixels, int heightPixels) {
        Map<String, String> map = new HashMap<>();
        map.put("coding_time", encodeDurationTime + "");
        map.put("trans_time", transitionTime + "");
        map.put("decoding_time", decodeDurationTime + "");
        map.put("rendering_time", renderDurationTime + "");
        // total_time is the sum of the four stage times; for example, 5+20+8+4 gives "37".
        map.put("total_time", (encodeDurationTime + transitionTime + decodeDurationTime + renderDurationTime) + "");
        map.put("ping", PingManager.getInstance().getCurrentPingTime() + "");
        map.put("channel_scene", CastNetworkManager.getInstance().getChannelTypeName() + "");
        map.put("resolution", widthPixels + "X" + heightPixels);
        // The code rate is fixed at "10000000" and the mode at "CBR", whatever the caller's
        // settings are.
        map.put("code_rate", (10 * 1000 * 1000 + "") );
        map.put("code_mode", "CBR");
        map.put("fps", fps + "");
        putDataInfo("A108|10085", map, 1);
    }

    public void putScreenDisconnect(String type) {
        // Delegates with an empty result message.
        putScreenDisconnect(type, "");
    }

    public void putScreenFullWindowBtnClick(String pos, String type) {
        /**
         *
         * @param pos 小窗按钮位置
         * @param type 1:镜像全屏 2:应用全屏
         */
        Map<String, String> map = new HashMap<>();
        map.put("bname", pos);
        map.put("mode", type);
        putDataInfo("A108|29|1|10", map, 2);
    }

    public void putScreenWindowBtnClick(String pos) {
        //pos 小窗按钮的位置
        Map<String, String> map = new HashMap<>();
        map.put("bname", pos);
        putDataInfo("A108|28|1|10", map, 2);
    }

    /**
     *开始连接当前设备上报
     * @param connectType 投屏相关参数 投屏来源的进程
     * @param connectFrom
     */
    public void putStartConnectDevice(String connectType, String connectFrom) {
        // Resets the base result, marks the sending side as pending and cancels any receive-side
        // start.
        setBaseConnState(false);
        isPutConnectResult = true;
        isPutReceiveConnectResult = false;
        Map<String, String> map = new HashMap<>();
        String type = getConnectType(connectType, connectFrom);
        map.put("c_type", type);
        putDataInfo("A108|10065", map, 1);
        // The node log gets the computed type code, and true marks the sending side.
        getReportKeyNodeLog().saveStartConnectKeyNodeLog(true, type);
    }

    public void putStatisticsScreenProjection() {
        // Only pads report this statistic.
        if (!FtDeviceInfo.isPad()) {
            return;
        }
        long sTime = getStatisticsScreenTime();
        if (sTime == 0) {
            EasyLog.debug(TAG, "putStatisticsScreenProjection startTime is 0.");
            return;
        }
        long currentTime = System.currentTimeMillis();
        long useTime = currentTime - sTime;
        int screenType;
        // 7 means app and mirror both used, 6 app only, and 5 anything else.
        if (isAppScreen() && isMirrorScreen()) {
            screenType = 7;
        } else if (isAppScreen()) {
            screenType = 6;
        } else {
            screenType = 5;
        }
        // The start time is cleared before sending, so each session is reported at most once.
        setStatisticsScreenStartTime(0);
        Map<String, String> map = new HashMap<>();
        map.put("function", String.valueOf(screenType));
        // Milliseconds are truncated to whole seconds; for example, 125400 ms gives 125.
        map.put("stay_time", String.valueOf(useTime / 1000));
        putDataInfo("A108|10002", map, 1);
    }

    public void putWindowBtnClick(DisplayInfo displayInfo, String fullBtnName, String btnName) {
        // With no display info, a plain window button click is sent.
        if (displayInfo == null) {
            putScreenWindowBtnClick(btnName);
            return;
        }

        String type; //1:镜像全屏 2:应用全屏
        // A background or full-screen display gives type "2", a full-screen display gives "1", and
        // anything else sends a window click without the full-screen button name.
        if (DisplayInfoManager.getInstance().isDisplayBackgroundOrFullScreen()) {
            type = "2";
        } else if (DisplayInfoManager.getInstance().isDisplayFullScreen()) {
            type = "1";
        } else {
            putScreenWindowBtnClick(btnName);
            return;
        }
        putScreenFullWindowBtnClick(fullBtnName, type);
    }

    private void putDataInfo(String reportId, Map<String,String> map,  int reportCodeType) {
        // A null map is replaced by an empty one, so the callback never gets null.
        if (map == null) {
            map = new HashMap<>();
        }

        // Before init the callbacks are null, so the event is neither logged nor sent.
        if (mCastCallbacks != null) {
            EasyLog.debugJoin(TAG, "putDataInfo eventId:" , reportId, " type:", reportCodeType, "   :" ,map);
            mCastCallbacks.reportData(reportId, map, reportCodeType);
        }
    }

    public void setAppScreen(boolean isAppScreen) {
        this.mAppScreen = isAppScreen;
    }

    public void setBaseConnState(boolean baseConnState) {
        this.baseConnState = baseConnState;
    }

    public void setCastFrom(int castFrom) {
        this.mCastFrom = castFrom;
    }

    public void setCastStartTime(long castStartTime) {
        this.mCastStartTime = castStartTime;
    }

    public void setMirrorScreen(boolean isMirrorScreen) {
        this.mMirrorScreen = isMirrorScreen;
    }

    public void setReconnection(boolean reconnection) {
        isReconnection = reconnection;
    }

    public void setStatisticsScreenStartTime(long startTime) {
        this.mStatisticsScreenStartTime = startTime;
    }

    public void setSuccLink(boolean isSuccLink) {
        this.isSuccLink = isSuccLink;
    }

    /**
     * Receive-side result. It is dropped while a sending-side start is pending or when no
     * receive-side start was recorded, and clearing the flag drops repeats. For example,
     * isSuccLink true with isPadLastFrame false sends succ_link "0".
     */
    public void putReceiveConnectionRequestSuccess(boolean isLandBaseConn, boolean isPadLastFrame, int resultMsg) {
        if (isPutConnectResult) {
            EasyLog.debug(TAG, "isPutConnectResult true.");
            return;
        }
        if (!isPutReceiveConnectResult) {
            EasyLog.debug(TAG, "isPutReceiveConnectResult false.");
            return;
        }

        isPutReceiveConnectResult = false;
        Map<String, String> map = new HashMap<>();
        map.put("protocol_type", "3");

        String param = P2PManager.getInstance().getConnectionDeviceInfo().getConnectType();
        String from = P2PManager.getInstance().getConnectionDeviceInfo().getConnectFrom();
        // Source code from the current connection info, normalized the same way as in
        // putReceiveConnectionRequest.
        map.put("ent_from", getConnectFrom(param, from));

        if (isLandBaseConn) {
            map.put("land_result", "1");
        } else {
            map.put("land_result", "0");
        }

        if (isPadLastFrame) {
            map.put("shot_result", "1");
        } else {
            map.put("shot_result", "0");
        }

        map.put("result_msg", resultMsg + "");

        map.put("chip_type", SystemProperties.VIVO_FLATFROM + "");

        map.put("succ_link", (isSuccLink && isPadLastFrame) ? "1" : "0");
        putDataInfo("A108|10072", map, 1);
        // Link success and the base result are reset so the next attempt starts clean.
        setSuccLink(false);
        setBaseConnState(false);
    }

    public void putScreenDisconnect(String type, String resultMsg) {
        // Unlike putStatisticsScreenProjection, this neither checks nor clears the start time and
        // is not limited to pads.
        long currentTime = System.currentTimeMillis();
        long sTime = getStatisticsScreenTime();
        long timeMills = currentTime - sTime;
        long time = timeMills / 1000;
        // The disconnect node log is saved through the instance from init before the event is
        // sent.
        mReportKeyNodeLog.saveDisconnectionScreenCastNodeLog(type, time, resultMsg);
        Map<String, String> map = new HashMap<>();
        map.put("d_type", type);
        map.put("errorno", resultMsg);
        map.put("time", String.valueOf(time));
        putDataInfo("A108|10045", map, 1);
    }
}
