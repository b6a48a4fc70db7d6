/*
 * Reads two sizes from an i_2 built on the context and passes half of each to the builder's c and
 * b calls; registerComponents adds nothing.
 */
package com.vivo.upnpserver.utils;

import android.content.Context;

import q1.i_2;

/**
 * 配置cache的大小
 */
public class CustomGlideModule implements d2.a_2 {

    private static final String TAG = "CustomGlideModule";

    @Override
    public void applyOptions(Context context, k1.h_2 builder) {
        i_2 mMemorySizes = new i_2(context);
        int defaultMemoryCacheSize = mMemorySizes.c();
        int defaultBitmapPoolSize = mMemorySizes.a();

        // The cast binds before the division, so the long heap limit is narrowed to int and then
        // divided by 8; the result is only logged.
        Logger2.i(TAG, "memorySize===>" + (int) Runtime.getRuntime().maxMemory() / 8);
        Logger2.i(TAG, "defaultMemoryCacheSize===>" + defaultMemoryCacheSize);
        Logger2.i(TAG, "defaultBitmapPoolSize===>" + defaultBitmapPoolSize);

        // Halving truncates toward zero, so 1000001 becomes 500000.
        builder.c(new q1.g_2((int) (defaultMemoryCacheSize * 0.5)));
        builder.b(new com.bumptech.glide.load.engine.bitmap_recycle.d_2((int) (defaultBitmapPoolSize * 0.5)));
    }

    @Override
    public void registerComponents(Context context, k1.g_2 glide) {
    }
}
