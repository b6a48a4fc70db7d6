package com.evrebex.maxhub.mobile.protocol.base;

import java.util.ArrayDeque;

/**
 * A bounded pool of frames: at most MAX_COUNT are out at once, and obtain gives null while all
 * of them are.
 */
public final class PayloadDataPool {
    private static final int MAX_COUNT = 8;
    private static final ArrayDeque<PayloadData> FREE = new ArrayDeque<>();
    private static int sCreated;

    private PayloadDataPool() {
    }

    public static synchronized PayloadData obtain() {
        PayloadData data = FREE.poll();
        if (data == null && sCreated < MAX_COUNT) {
            sCreated++;
            data = new PayloadData();
        }
        return data;
    }

    public static synchronized void recycle(PayloadData data) {
        if (data == null || FREE.contains(data)) {
            return;
        }
        data.setData(null);
        FREE.push(data);
    }
}
