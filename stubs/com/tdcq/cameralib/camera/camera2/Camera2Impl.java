// Stand-in for com.tdcq.cameralib.camera.camera2.Camera2Impl (a private camera library's Camera2
// wrapper, not served; the camera is a device): it opens no camera, so its settings change nothing
// and it feeds no frames.
package com.tdcq.cameralib.camera.camera2;

import android.app.Activity;
import android.view.TextureView;

import com.tdcq.cameralib.codec.hard.HardEncoder;

public class Camera2Impl {
    public Camera2Impl(Activity activity, TextureView textureView) {
    }

    public void setDefaultResolution(int width, int height) {
    }

    public void initEncoder(HardEncoder encoder) {
    }

    public void initColorFormat(int colorFormat) {
    }
}
