// Stand-in for com.tdcq.cameralib.CameraEncoder (a private camera library, not served; the camera is
// a device): no camera opens here, so opening, switching and encoding do nothing.
package com.tdcq.cameralib;

import android.app.Activity;
import android.view.TextureView;

import com.tdcq.cameralib.camera.camera2.Camera2Impl;
import com.tdcq.cameralib.codec.hard.HardEncoder;

public class CameraEncoder {
    public CameraEncoder(Activity activity, TextureView textureView) {
    }

    public void initCameraEncoder(Camera2Impl camera, HardEncoder encoder) {
    }

    public void openCamera() {
    }

    public void closeCamera() {
    }

    public void switchCamera() {
    }

    public void startEncoder() {
    }

    public void stopEncoder() {
    }
}
