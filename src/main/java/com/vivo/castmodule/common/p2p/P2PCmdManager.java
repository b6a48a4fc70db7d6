/*
 * Builds and sends the control commands that the two ends of a cast session exchange over the P2P
 * link. Each send method first checks CastContextProvider.isOPVersion() to pick one of two wire
 * forms. On the normal path it sends a text command through P2PManager.sendBytes: a prefix
 * constant, often followed by a number or a Gson JSON body. On the OP path it sends a
 * BluetoothBinaryEvent with a type byte, or a Gson model object, through sendSendAble. Methods
 * given an address send to that peer; the others call the address-less P2PManager overloads.
 */
package com.vivo.castmodule.common.p2p;

import android.content.Context;

import com.google.gson.Gson;
import com.vivo.castmodule.MediaCodecParamUtil;
import com.vivo.castmodule.VivoCommonApiUtil;
import com.vivo.castmodule.common.gson.ServerReadyInfo;
import com.vivo.castmodule.common.utils.CastUtils;
import com.vivo.castmodule.sink.DisplayService;
import com.vivo.castsdk.sdk.common.CastContextProvider;
import com.vivo.castsdk.sdk.common.gson.Size;
import com.vivo.castsdk.sdk.common.utils.FtDeviceInfo;
import com.vivo.castsdk.sdk.common.utils.GetSystemPropertiesUtils;
import com.vivo.easy.logger.EasyLog;

public class P2PCmdManager {

    private static final String TAG = P2PCmdManager.class.getSimpleName();
    //同步命令
    public static final String P2P_CMD_SINK_SERVER_RECONNECT_SUCCESS = "SinkCastServiceReConnectSuccess:";
    /**
     * The receiving side matches incoming text against these prefixes, so the text before the
     * colon must stay identical on both ends.
     */
    public static String P2P_CMD_SINK_SHOW_WINDOW_READY = "SinkShowWindowReady:";

    public static final String P2P_CMD_SINK_NOTIFY_P2P_DISCONNECT = "SinkCastNotifyP2PDisconnect:";
    public static final String P2P_CMD_SINK_CONNECT_ACCEPT = "sinkConnectAccept:";
    public static String P2P_CMD_SOURCE_SERVER_READY = "SourceCastServiceReady:";
    public static final String P2P_CMD_SOURCE_SERVER_CLOSE = "SourceCastServiceClose:";
    public static final String P2P_CMD_SOURCE_TO_SINK_TASK_START = "sourceTaskStartApp:";

    // sink 的最大解码宽高
    public static final String P2P_CMD_SINK_MEDIA_CODEC_SUPPORT_MAX_WIDTH_HEIGHT = "SinkCodecSupportMaxWH:";

    private P2PCmdManager() {
    }

    /**
     * Holder idiom: the JVM creates the single instance on the first getInstance() call, without
     * explicit locking.
     */
    private static class P2PCmdManagerHolder {
        private static final P2PCmdManager sP2PCmdManager = new P2PCmdManager();
    }

    public static P2PCmdManager getInstance() {
        return P2PCmdManagerHolder.sP2PCmdManager;
    }

    /**
     * 获取远端接收到的软件版本号
     * @return 远端软件版本号
     */
    public String getRemoteCastModuleVersion() {

        // The fixed prefix is followed by the feature flags zero-padded to four digits. For
        // example, flags 5 give "160700005" and flags 1234 give "160701234". A value above 9999
        // makes the string longer.
        return "16070" + String.format("%04d", VivoCommonApiUtil.getFeatureFlags());
    }

    public void sendRemoteCastModuleVersion(String address) {
        EasyLog.j(TAG, "buildTime = ", "202510281928", ", commitId = ", "c6d1b7b3"
            , ", LocalCastModuleVersion = 16070");

        // Pads also send their own decoder's maximum width and height first, so the peer can size
        // its stream before it reads the version.
        if (FtDeviceInfo.isPad()) {
            P2PManager.getInstance().sendBytes(address, P2P_CMD_SINK_MEDIA_CODEC_SUPPORT_MAX_WIDTH_HEIGHT
                + MediaCodecParamUtil.getInstance().getMinMaxDimension());
        }

        if (!CastContextProvider.getInstance().isOPVersion()) {
            String cmd = "RemoteCastModuleVersion = " + getRemoteCastModuleVersion();
            P2PManager.getInstance().sendBytes(address, cmd);
        } else {
            // The OP path sends the version as the payload of a binary event and uses the overload
            // without the address argument.
            BluetoothBinaryEvent event = new BluetoothBinaryEvent((byte) 3,
                    getRemoteCastModuleVersion());
            P2PManager.getInstance().sendSendAble(event);
        }
    }

    public void sendRemoteDeviceBuildTime(String address) {
        EasyLog.h(TAG, "LocalDeviceBuildTime = 202510281928");
        if (!CastContextProvider.getInstance().isOPVersion()) {

            String cmd = "RemoteDeviceBuildTime = 202510281928";
            P2PManager.getInstance().sendBytes(address, cmd);
        } else {
            BluetoothBinaryEvent event = new BluetoothBinaryEvent((byte) 2,
                    "202510281928");
            P2PManager.getInstance().sendSendAble(event);
        }
    }

    public void sendSinkToSourceConnectAccept(String address) {
        // The real screen size is sent together with the height of the sink's menu bar plus its
        // margin, converted from dp to pixels. This lets the source account for the space the bar
        // covers.
        Size size = GetSystemPropertiesUtils.getScreenRealSize(CastContextProvider.getInstance().getContext());
        size.setMenuBarHeight(CastUtils.dp2px(DisplayService.MENU_BAR_HEIGHT_DP + DisplayService.MENU_BAR_MARGIN_DP));
        if (!CastContextProvider.getInstance().isOPVersion()) {
            // Text form: the prefix followed directly by the Size serialised as JSON. The OP form
            // sends the Size object itself to the given address.
            String cmd = P2P_CMD_SINK_CONNECT_ACCEPT + new Gson().toJson(size);
            EasyLog.c(TAG, "sendSinkToSourceConnectAccept:", address, "      size:", new Gson().toJson(size));
            P2PManager.getInstance().sendBytes(address, cmd);
        } else {
            P2PManager.getInstance().sendSendAble(address, size);
        }
    }

    public void sendSourceP2PDisconnect() {
        EasyLog.h(TAG, "sendSourceP2PDisconnect");
        if (!CastContextProvider.getInstance().isOPVersion()) {
            // No address is passed, so the overload of sendBytes that takes only the command picks
            // the target.
            P2PManager.getInstance().sendBytes(P2P_CMD_SINK_NOTIFY_P2P_DISCONNECT);
        } else {
            P2PManager.getInstance().sendSendAble(new BluetoothBinaryEvent((byte) 101));
        }
    }

    public void sendSourceServerClose() {
        EasyLog.h(TAG, "sendSourceServerClose");
        if (!CastContextProvider.getInstance().isOPVersion()) {
            P2PManager.getInstance().sendBytes(P2P_CMD_SOURCE_SERVER_CLOSE);
        } else {
            P2PManager.getInstance().sendSendAble(new BluetoothBinaryEvent((byte) 1));
        }
    }

    public void sendSourceToSinkTaskStartApp(String address, int appScreenType) {
        EasyLog.c(TAG, "sendSourceToSinkTaskStartApp:", address, "    appScreenType:", appScreenType);
        if (!CastContextProvider.getInstance().isOPVersion()) {
            String cmd = P2P_CMD_SOURCE_TO_SINK_TASK_START + appScreenType;
            P2PManager.getInstance().sendBytes(address, cmd);
        } else {
            // The app screen type travels as its decimal text in both forms, as a suffix or as the
            // event payload.
            P2PManager.getInstance().sendSendAble(new BluetoothBinaryEvent((byte) 12, appScreenType + ""));
        }
    }

    public void sendToSinkShowWindow(String address) {
        EasyLog.h(TAG, "sendSinkShowWindow:  " + P2PCmdManager.P2P_CMD_SINK_SHOW_WINDOW_READY);
        if (!CastContextProvider.getInstance().isOPVersion()) {
            P2PManager.getInstance().sendBytes(address, P2PCmdManager.P2P_CMD_SINK_SHOW_WINDOW_READY);
        } else {
            P2PManager.getInstance().sendSendAble(address, new BluetoothBinaryEvent((byte) 11));
        }
    }

    public void sendToSinkSourceServerReady(boolean isUsed, Context context) {
        Size size = GetSystemPropertiesUtils.getScreenRealSize(context);
        boolean isOpenOrCloseGesture = GetSystemPropertiesUtils.navigationGestureEnabled(context);

        if (!CastContextProvider.getInstance().isOPVersion()) {
            // Both branches differ only in the first ServerReadyInfo argument, which always equals
            // isUsed. The OP branch below sends the same object without converting it to JSON.
            String cmd = isUsed
                    ? P2P_CMD_SOURCE_SERVER_READY + new Gson().toJson(new ServerReadyInfo(true, size, isOpenOrCloseGesture))
                    : P2P_CMD_SOURCE_SERVER_READY + new Gson().toJson(new ServerReadyInfo(false, size, isOpenOrCloseGesture));
            EasyLog.h(TAG, "sendSourceServerReady:  " + cmd);
            P2PManager.getInstance().sendBytes(cmd);
        } else {
            P2PManager.getInstance().sendSendAble(new ServerReadyInfo(isUsed, size, isOpenOrCloseGesture));
        }
    }

    public void sendToSourceSinkReconnectSuccess() {
        EasyLog.h(TAG, "sendToSourceSinkReconnectSuccess: ");
        if (!CastContextProvider.getInstance().isOPVersion()) {
            P2PManager.getInstance().sendBytes(P2P_CMD_SINK_SERVER_RECONNECT_SUCCESS);
        } else {
            P2PManager.getInstance().sendSendAble(new BluetoothBinaryEvent((byte) 100));
        }
    }
}
