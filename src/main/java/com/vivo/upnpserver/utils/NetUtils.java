package com.vivo.upnpserver.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;

import com.vivo.upnpserver.application.UpnpApplication;

import app.task.TaskExecutor;

/**
 * Classifies the active network connection and samples the rate of outgoing non-mobile traffic.
 * The sampler keeps its baseline in static fields: refreshNetSpeed compares the current
 * transmitted kilobytes with the previous sample. startShowNetSpeed2 runs that comparison every
 * five seconds on the app's task executor until stopShowNetSpeed clears the shared speedShowing
 * flag, after which both baselines go back to -1.
 */
public class NetUtils {
    private static final String TAG = "NetUtils";
    /**
     * -1 in either baseline field means no sample has been taken yet, so the next refreshNetSpeed
     * call only records a baseline and returns null.
     */
    private static long lastSampleTime = -1;
    private static long lastTxKb = -1;
    private static boolean speedShowing = false;

    static boolean isSpeedShowing() {
        return speedShowing;
    }

    static void setLastSampleTime(long lastSampleTime) {
        NetUtils.lastSampleTime = lastSampleTime;
    }

    static void setLastTxKb(long lastTxKb) {
        NetUtils.lastTxKb = lastTxKb;
    }

    public enum ConnectionType {
        NULL,
        WIFI,
        MOBILE,
        BLUETOOTH,
        MORE,
    }

    public static ConnectionType getConnectionType(Context context) {
        ConnectionType connectionType = ConnectionType.NULL;
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        // No active network, or one that is not fully CONNECTED, is reported as NULL. Types other
        // than Wi-Fi, mobile and Bluetooth fall into MORE.
        if (info == null) {
            return ConnectionType.NULL;
        }
        if (NetworkInfo.State.CONNECTED != info.getState()) {
            return ConnectionType.NULL;
        }
        int networkType = info.getType();
        if (ConnectivityManager.TYPE_WIFI == networkType) {
            connectionType = ConnectionType.WIFI;
        } else if (ConnectivityManager.TYPE_MOBILE == networkType) {
            connectionType = ConnectionType.MOBILE;
        } else if (ConnectivityManager.TYPE_BLUETOOTH == networkType) {
            connectionType = ConnectionType.BLUETOOTH;
        } else {
            connectionType = ConnectionType.MORE;
        }
        return connectionType;
    }

    public static void stopShowNetSpeed() {
        speedShowing = false;
    }

    public static String refreshNetSpeed() {
        if (lastTxKb < 0 || lastSampleTime < 0) {
            // Total transmitted kilobytes minus mobile transmitted kilobytes, so traffic sent over
            // cellular is left out of the rate.
            lastTxKb = (TrafficStats.getTotalTxBytes() / 1024) - (TrafficStats.getMobileTxBytes() / 1024);
            lastSampleTime = System.currentTimeMillis();
            return null;
        }
        long curSampleTime = System.currentTimeMillis();
        long timeIntervalMs = curSampleTime - lastSampleTime;
        // Two samples in the same millisecond would divide by zero. In that case the call returns
        // null and keeps the old baseline.
        if (timeIntervalMs == 0) {
            return null;
        }
        long curTxKb = (TrafficStats.getTotalTxBytes() / 1024) - (TrafficStats.getMobileTxBytes() / 1024);
        // The rate is 1000 * delta KB / elapsed ms. For example, 600 more KB over 4000 ms gives
        // 150 with remainder 0, which produces "150.0 kb/s". The digits after the dot are the raw
        // remainder of this division.
        long txKbsInt = (1000 * (curTxKb - lastTxKb)) / timeIntervalMs;
        long txKbsDou = (1000 * (curTxKb - lastTxKb)) % timeIntervalMs;

        lastSampleTime = curSampleTime;
        lastTxKb = curTxKb;
        String netSpeed = String.valueOf(txKbsInt) + "." + String.valueOf(txKbsDou) + " kb/s";
        Logger2.info(TAG, "current transfer speed: " + netSpeed);
        return netSpeed;
    }

    public static void startShowNetSpeed2() {
        if (speedShowing) {
            return;
        }

        speedShowing = true;
        UpnpApplication.getInstance().getTaskExecutor().submit(new TaskExecutor.Task<Object>() {
            @Override
            public Object call() {
                while (isSpeedShowing()) {
                    refreshNetSpeed();
                    try {
                        Thread.sleep(5000);
                    } catch (InterruptedException e) {
                        Logger2.error(TAG, "startShowNetSpeed() e= ", e);
                    }
                }
                // Resetting both baselines means the next start takes a fresh first sample rather
                // than comparing against old counters.
                setLastTxKb(-1);
                setLastSampleTime(-1);
                return null;
            }
        });
    }
}
