// Stand-in for the ByteLink cast SDK common library (com.zaltatro.cast.common, vendor, not served):
// watches the device's network by reading its kind every interval and tells the listener when it changes.
package com.zaltatro.cast.common.network;

import android.content.Context;

import com.zaltatro.cast.common.NetworkUtil;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class NetworkMonitor {
    public interface INetworkChangeListener {
        void onAvailable(NetworkUtil.NetworkType oldType, NetworkUtil.NetworkType newType);

        void onLost(NetworkUtil.NetworkType oldType);
    }

    private final int stableReads;
    private final long intervalMs;
    private final INetworkChangeListener listener;
    private ScheduledExecutorService timer;
    private NetworkUtil.NetworkType current;
    private NetworkUtil.NetworkType pending;
    private int pendingReads;

    /** A new kind is reported once it has been read stableReads times in a row, one read each intervalMs. */
    public NetworkMonitor(Context context, int stableReads, long intervalMs, INetworkChangeListener listener) {
        this.stableReads = Math.max(1, stableReads);
        this.intervalMs = intervalMs;
        this.listener = listener;
    }

    public synchronized void start() {
        if (timer != null) {
            return;
        }
        current = NetworkUtil.getNetworkType();
        timer = Executors.newSingleThreadScheduledExecutor();
        timer.scheduleWithFixedDelay(this::check, intervalMs, intervalMs, TimeUnit.MILLISECONDS);
    }

    public synchronized void stop() {
        if (timer != null) {
            timer.shutdownNow();
            timer = null;
        }
    }

    private void check() {
        NetworkUtil.NetworkType now = NetworkUtil.getNetworkType();
        if (now == current) {
            pending = null;
            return;
        }
        pendingReads = now == pending ? pendingReads + 1 : 1;
        pending = now;
        if (pendingReads < stableReads) {
            return;
        }
        NetworkUtil.NetworkType old = current;
        current = now;
        pending = null;
        if (now == NetworkUtil.NetworkType.NONE) {
            listener.onLost(old);
        } else {
            listener.onAvailable(old, now);
        }
    }
}
