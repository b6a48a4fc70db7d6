/*
 * Keeps a network level that is re-evaluated every 60 s and adjusted by ping averages. Each run
 * reads the Wi-Fi or Ethernet state, works out a connect type from the Wi-Fi and P2P frequencies,
 * and passes it to the ConnectTypeCallBack. Type 2 forces LEVER_WEAK, no Wi-Fi forces
 * LEVER_NORMAL, and an RSSI below -70 asks CastSource to ping. pingAvarage grades ping averages at
 * most once per 30 s, and a recover message restores LEVER_NORMAL 30 s after the last ping unless
 * the type is 2. All scheduling runs on one handler bound to the background looper.
 */
package com.vivo.castsdk.source.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.vivo.castmodule.NetworkUtils2;
import com.vivo.castsdk.sdk.common.utils.ThreadPoolUtils;
import com.vivo.castsdk.sdk.source.CastSource;
import com.vivo.easy.logger.EasyLog;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * <p>描述：响应网络切换，根据连接类型与 ping 时延更新网络状态</p>
 */

public class NetworkMonitor implements Runnable {

    private final String TAG = "NetworkMonitorLisener";
    private final long DELAY = 60 * 1000;
    public static final int LEVER_GENERAL = -1;
    public static final int LEVER_WEAK = -2;
    public static final int LEVER_NORMAL = 0;
    private int p2pFrequency = -1;
    private Context context;


    // 3: SCC
    private int connectType = 3;
    public interface ConnectTypeCallBack{
        void connectType(int type);
    }
    /**
     * The no-op default lets run call the callback without a null check.
     */
    private ConnectTypeCallBack connectTypeCallBack = new ConnectTypeCallBack() {
        @Override
        public void connectType(int type) {

        }
    };


    public interface NetStatusCallBack {
        void statusChange(int status);
    }

    public int getConnectType() {
        return connectType;
    }

    private CopyOnWriteArrayList<NetStatusCallBack> callBacks = new CopyOnWriteArrayList<>();

    public int getNetStatus() {
        return netStatus;
    }

    private int netStatus = LEVER_NORMAL;


    /**
     * Stores the level only when it differs from the current one.
     */
    private void setNetStatus(int status) {
        if (netStatus != status) {
            netStatus = status;
            if (callBacks != null) {
                for (NetStatusCallBack callBack : callBacks) {
                }
            }
        }
    }

    public NetworkMonitor(Context context, NetStatusCallBack callBack) {
        this.context = context;
        if (callBack != null) {
            callBacks.add(callBack);
        }
    }

    public NetworkMonitor(Context context) {
        this.context = context;
    }

    public void setCallBack(NetStatusCallBack callBack) {
        if (callBack != null)
            callBacks.add(callBack);
    }


    @Override
    public void run() {
        boolean wifiConnect = NetworkUtils2.isWifiOrEthernetConnected(context);
        if (wifiConnect) {
            int wifiFrequency = NetworkUtils2.getWifiFrequency(context);
            EasyLog.h(TAG, "wifiFrequency : " + wifiFrequency + ",p2pFrequency : " + p2pFrequency);
            connectType = NetworkUtils2.getChannelRelation(wifiFrequency, p2pFrequency);
            connectTypeCallBack.connectType(connectType);
            EasyLog.h(TAG, "ConnectType : " + connectType);
            // 2: MCC
            if (connectType == 2) {
                EasyLog.h(TAG, "device has been MCC connect");
                setNetStatus(LEVER_WEAK);
                next();
                return;
            }

            int wifiRssi = NetworkUtils2.getWifiRssi(context);
            EasyLog.h(TAG, "wifi sinal : " + wifiRssi);
            // An RSSI below -70 only starts a ping; the level itself is set later by pingAvarage.
            if (wifiRssi < -70) {
                CastSource.getInstance().startPing();
            }
        } else {
            EasyLog.h(TAG, "wifi not connect");
            connectType = 3;
            connectTypeCallBack.connectType(3);

            setNetStatus(LEVER_NORMAL);
            next();
            return;
        }

        next();
    }

    /**
     * Reschedules run after 60 s; stop removes the pending run and ends the loop.
     */
    public void next() {
        handler.postDelayed(this, DELAY);
    }

    private static final int TWENTY = 20;
    private static final int FIFTY = 50;
    private volatile boolean update = true;

    private final int MESSAGE_RECOVER = 100;
    private Handler handler = new Handler(ThreadPoolUtils.getBGThreadHandler().getLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MESSAGE_RECOVER && connectType != 2) {
                EasyLog.h(TAG, "MESSAGE_RECOVER");
                setNetStatus(LEVER_NORMAL);
            }
        }
    };

    /**
     * Each call pushes the recovery back to 30 s from now. Over 50 gives WEAK, over 20 gives
     * GENERAL, otherwise NORMAL; for example, 35 gives GENERAL. Pings inside the 30 s gate only
     * refresh the recovery timer.
     */
    public void pingAvarage(float time) {
        //p2p use mcc
        EasyLog.h(TAG, "pingAvarage : " + time);
        handler.removeMessages(MESSAGE_RECOVER);
        handler.sendEmptyMessageDelayed(MESSAGE_RECOVER, 30 * 1000);
        if (connectType == 2) {
            return;
        }

        if (update) {
            update = false;
            if (time > FIFTY) {
                setNetStatus(LEVER_WEAK);
            } else if (time > TWENTY) {
                setNetStatus(LEVER_GENERAL);
            } else {
                setNetStatus(LEVER_NORMAL);
            }


            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    update = true;
                }
            }, 30 * 1000);
        }
    }

    /**
     * Removes the callbacks and every queued run and message on the handler, including the
     * periodic run.
     */
    public void stop() {
        callBacks.clear();
        handler.removeCallbacksAndMessages(null);
    }

    public void setP2pFrequency(int p2pFrequency) {
        this.p2pFrequency = p2pFrequency;
    }

    /**
     * Replaces the current callback rather than adding another one.
     */
    public void setConnectTypeCallBack(ConnectTypeCallBack connectTypeCallBack) {
        this.connectTypeCallBack = connectTypeCallBack;
    }
}
