/*
 * Checks network state periodically on the background-thread looper and classifies how the Wi-Fi
 * channel relates to the P2P frequency. run re-posts itself through scheduleNextCheck after every
 * pass, and stopMonitor clears the listeners and every pending callback and message. onPingAverage
 * grades a ping average into change type 0, -1 or -2. A cooldown limits grading to once per 30 s,
 * and a recover message resets the type to 0 when no ping arrives for 30 s. Connect type 2
 * suppresses both the grading and the recovery.
 */
package com.vivo.castmodule;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.vivo.castsdk.sdk.common.utils.ThreadPoolUtils;
import com.vivo.castsdk.sdk.source.CastSource;
import com.vivo.easy.logger.EasyLog;

import java.util.concurrent.CopyOnWriteArrayList;

public class NetworkMonitor2 implements Runnable {
    private final String tag = "NetworkMonitorLisener";
    private final long checkIntervalMs = 60 * 1000;//60 second
    private Context context;
    /**
     * Stays -1 until setP2pFrequency is called.
     */
    private int p2pFrequency = -1;
    /**
     * Starts at 3, the same value run assigns when neither Wi-Fi nor Ethernet is connected.
     */
    private int connectType = 3;

    private CopyOnWriteArrayList<NetworkListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Last change type passed on; a repeat of the same value is dropped.
     */
    private int lastNotifiedType = 0; // 避免多余通知

    // 弱网相关字段
    private volatile boolean canRecover = true;
    private final int MSG_RECOVER = 100;

    /**
     * The recover message resets the change type to 0 unless the connection is type 2.
     */
    private Handler handler = new Handler(ThreadPoolUtils.getBGThreadHandler().getLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_RECOVER) {
                if (connectType == 2) {
                    return;
                }
                EasyLog.info(tag, "MESSAGE_RECOVER");
                notifyTypeChanged(0);
            }
        }
    };

    public NetworkMonitor2(Context context, NetworkListener listener) {
        this.context = context;
        if (listener != null) listeners.add(listener);
    }

    /**
     * Computes the relation from the current Wi-Fi frequency without storing it in connectType.
     */
    public int getWifiConnectType() {
        int wifiFrequency = NetworkUtils2.getWifiFrequency(context);
        int channelRelation = NetworkUtils2.getChannelRelation(wifiFrequency, p2pFrequency);
        return channelRelation;

    }


    /**
     * Each call queues one more delayed run, and every run calls this again, so each extra call
     * adds another repeating cycle.
     */
    public void scheduleNextCheck() {
        handler.postDelayed(NetworkMonitor2.this, checkIntervalMs);
    }

    public void stopMonitor() {
        listeners.clear();
        handler.removeCallbacksAndMessages(null);

    }

    @Override
    public void run() {
        // With no Wi-Fi or Ethernet, sets type 3, resets the change type to 0 and keeps polling.
        if (!NetworkUtils2.isWifiOrEthernetConnected(context)) {
            EasyLog.info(tag, "wifi not connect");
            connectType = 3;
            typeCallback.onConnectTypeChanged(connectType);
            notifyTypeChanged(0);
            scheduleNextCheck();
            return;
        }


        int wifiFrequency = NetworkUtils2.getWifiFrequency(context);
        EasyLog.info(tag, "wifiFrequency : " + wifiFrequency + ",p2pFrequency : " + p2pFrequency);

        connectType = NetworkUtils2.getChannelRelation(wifiFrequency, p2pFrequency);
        typeCallback.onConnectTypeChanged(connectType);
        EasyLog.info(tag, "ConnectType : " + connectType);


        // Type 2 reports -2 and skips the signal-strength check.
        if (connectType == 2) {
            notifyTypeChanged(-2);
            EasyLog.info(tag, "device has been MCC connect");
            scheduleNextCheck();
            return;
        }

        int wifiSinal = NetworkUtils2.getWifiRssi(context);
        EasyLog.info(tag, "wifi sinal : " + wifiSinal);

        // An RSSI below -70 starts a ping through CastSource.
        if (wifiSinal < -70) {
            CastSource.getInstance().startPing();
        }

        scheduleNextCheck();
    }


    public void setP2pFrequency(int p2pFrequency) {
        this.p2pFrequency = p2pFrequency;
    }


    public int getConnectType() {
        return connectType;
    }

    /**
     * The recover timer is restarted on every ping, even during cooldown or type 2. Grading uses
     * strict thresholds: 60 gives -2, 50 gives -1, 35 gives -1, and 15 gives 0.
     */
    public void onPingAverage(float pingAverage) {
        EasyLog.info(tag, "pingAvarage : " + pingAverage);

        handler.removeMessages(MSG_RECOVER);
        handler.sendEmptyMessageDelayed(MSG_RECOVER, 30 * 1000);

        if (connectType == 2) return;

        if (!canRecover) {
            return;
        }
        canRecover = false;

        if (pingAverage > 50) {
            notifyTypeChanged(-2);
        } else if (pingAverage > 20) {
            notifyTypeChanged(-1);
        } else {
            notifyTypeChanged(0);
        }

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                canRecover = true;
            }
        }, 30 * 1000);  // 30s 冷却时间
    }

    private ConnectTypeCallback typeCallback = new ConnectTypeCallback() {
        @Override
        public void onConnectTypeChanged(int type) {

        }
    };

    public void addListener(NetworkListener listener) {
        if (listener != null) listeners.add(listener);
    }

    public interface NetworkListener {
    }

    public interface ConnectTypeCallback {
        void onConnectTypeChanged(int connectType);
    }

    /**
     * Returns early when changeType equals the last value, so repeated reports of the same type
     * are dropped.
     */
    private void notifyTypeChanged(int changeType) {
        if (lastNotifiedType == changeType) return;

        lastNotifiedType = changeType;
        if (listeners != null) {
            for (NetworkListener listener : listeners) {
            }
        }
    }


}
