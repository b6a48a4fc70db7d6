/*
 * The process-wide instance is created once by init and fetched with getInstance, and every method
 * works on the one Camera it holds. A caller runs openDriver, then startPreview, and then calls
 * requestPreviewFrame once for each frame it wants. Each frame reaches the caller's Handler as a
 * message whose arg1 and arg2 carry the preview size that openDriver recorded. closeDriver stops
 * the preview, releases the camera and clears it, so openDriver can open it again later.
 */
package camera;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import com.google.zxing.PlanarYUVLuminanceSource;
import com.vivo.upnpserver.utils.Logger2;

import java.io.IOException;

import camera.preview.CameraPreviewUtil;

/**
 * The QR scanner's camera: opens the back camera onto the preview surface, hands single preview
 * frames to a decode handler, and gives the square framing rectangle that the viewfinder draws.
 */
public class ActivityRouter {
    private static final String TAG = "ActivityRouter";
    /**
     * Null until init runs, and getInstance hands out that null.
     */
    private static ActivityRouter instance;

    private final Context context;
    private Camera camera;
    private Point previewSize;
    private boolean previewing;

    private ActivityRouter(Context context) {
        this.context = context;
    }

    public static void init(Context context) {
        if (instance == null) {
            // Keeps the application context when there is one, since the instance outlives any
            // caller; a second init is ignored.
            instance = new ActivityRouter(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
    }

    public static ActivityRouter getInstance() {
        return instance;
    }

    public void openDriver(SurfaceHolder holder) throws IOException {
        if (camera == null) {
            // Camera.open() opens the first back-facing camera and returns null when the device
            // has none.
            camera = Camera.open();
            if (camera == null) {
                throw new IOException("no camera");
            }
        }
        // Runs on every call, so a second openDriver with a new holder rebinds the already open
        // camera.
        camera.setPreviewDisplay(holder);
        Camera.Parameters parameters = camera.getParameters();
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        Camera.Size size = CameraPreviewUtil.findBestPreviewSize(dm.widthPixels, dm.heightPixels, parameters);
        // When no size is picked, the camera keeps its default preview size.
        if (size != null) {
            parameters.setPreviewSize(size.width, size.height);
            camera.setParameters(parameters);
        }
        Camera.Size used = camera.getParameters().getPreviewSize();
        // Frames are sized by what the camera reports back; the screen size is only a fallback.
        previewSize = used == null ? new Point(dm.widthPixels, dm.heightPixels) : new Point(used.width, used.height);
        // Only the on-screen preview turns; frame bytes stay in sensor orientation.
        camera.setDisplayOrientation(90);
    }

    public void closeDriver() {
        if (camera != null) {
            stopPreview();
            camera.release();
            camera = null;
        }
    }

    public void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    public void stopPreview() {
        if (camera != null && previewing) {
            // Drops any armed one-shot callback so no frame is delivered after the preview stops.
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            previewing = false;
        }
    }

    /** The next preview frame goes to handler as message what, with width, height and the bytes. */
    public void requestPreviewFrame(final Handler handler, final int what) {
        if (camera == null || !previewing) {
            return;
        }
        camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] data, Camera cam) {
                if (handler != null && data != null && previewSize != null) {
                    // One-shot: after this frame the callback is gone until requestPreviewFrame is
                    // called again.
                    handler.obtainMessage(what, previewSize.x, previewSize.y, data).sendToTarget();
                } else {
                    Logger2.d(TAG, "preview frame dropped");
                }
            }
        });
    }

    /** A centred square of five eighths of the screen's shorter side. */
    public Rect getFramingRect() {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // For 1080x1920: side = 1080*5/8 = 675, left = (1080-675)/2 = 202, top = (1920-675)/2 =
        // 622.
        int side = Math.min(dm.widthPixels, dm.heightPixels) * 5 / 8;
        int left = (dm.widthPixels - side) / 2;
        int top = (dm.heightPixels - side) / 2;
        return new Rect(left, top, left + side, top + side);
    }

    /** The whole frame as luminance: the Y plane of a preview frame. */
    public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
        // The crop is the full frame with no horizontal flip.
        return new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
    }

    public void sendToHandler(Handler handler, int what) {
        if (handler != null) {
            Message.obtain(handler, what).sendToTarget();
        }
    }
}
