// Stand-in for com.tdcq.cameralib.camera.camera2.Camera2Impl (a private camera library's Camera2
// wrapper, not served; the camera is a device): it keeps the preview view, the size, the colour
// format and the encoder it feeds; it opens no camera, so it feeds no frames.
package com.tdcq.cameralib.camera.camera2;

import android.app.Activity;
import android.view.TextureView;

import com.tdcq.cameralib.codec.hard.HardEncoder;

public class Camera2Impl {
    private final Activity activity;
    private final TextureView textureView;
    private int width;
    private int height;
    private int colorFormat;
    private HardEncoder encoder;
    private boolean front;

    public Camera2Impl(Activity activity, TextureView textureView) {
        this.activity = activity;
        this.textureView = textureView;
    }

    public void setDefaultResolution(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void initEncoder(HardEncoder encoder) {
        this.encoder = encoder;
    }

    public void initColorFormat(int colorFormat) {
        this.colorFormat = colorFormat;
    }

    public void switchFacing() {
        front = !front;
    }
}
