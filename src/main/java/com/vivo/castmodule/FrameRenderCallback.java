package com.vivo.castmodule;

import android.graphics.Bitmap;

import java.util.List;

public abstract interface FrameRenderCallback {
    void onFrame(Bitmap frame);
    
    /**
     * Variant that carries the frame's rotation in degrees together with the bitmap.
     */
    void onFrame(Bitmap frame, int rotationDegrees);

    void onStart();

    void onStop();

    void onSizeChanged(int width, int height);

    void onRotationChanged(int rotationDegrees);

    void onListUpdate(List<Bitmap> currentFrames, boolean lastFrameEncode);

    void onSideChanged(MinimizeAnimationSet.AnimationParams.Side side);

    void onRelease();

    void onPause();

    void onDestroy();

    void onResume();

    int getFrameCount();
}
