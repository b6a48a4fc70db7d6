// Stand-in for com.tdcq.cameralib.CameraEncoder (a private camera library, not served; the camera is
// a device): it ties the camera wrapper to its encoder and holds their state (open, encoding);
// no camera opens here, so nothing is encoded.
package com.tdcq.cameralib;

import android.app.Activity;
import android.view.TextureView;

import com.tdcq.cameralib.camera.camera2.Camera2Impl;
import com.tdcq.cameralib.codec.hard.HardEncoder;

public class CameraEncoder {
    private final Activity activity;
    private final TextureView textureView;
    private Camera2Impl camera;
    private HardEncoder encoder;
    private boolean open;

    public CameraEncoder(Activity activity, TextureView textureView) {
        this.activity = activity;
        this.textureView = textureView;
    }

    public void initCameraEncoder(Camera2Impl camera, HardEncoder encoder) {
        this.camera = camera;
        this.encoder = encoder;
    }

    public void openCamera() {
        open = camera != null;
    }

    public void closeCamera() {
        open = false;
    }

    public void switchCamera() {
        if (camera != null) {
            camera.switchFacing();
        }
    }

    public void startEncoder() {
        if (encoder != null && open) {
            encoder.start();
        }
    }

    public void stopEncoder() {
        if (encoder != null) {
            encoder.stop();
        }
    }
}
