/*
 * Picks a camera preview size whose long-to-short side ratio best matches a requested width and
 * height. getBestPreviewPoint and selectPreviewSize both route to findBestPreviewSize, which scans
 * the supported preview sizes. selectPreviewSize also stores the result in a static field that
 * each call overwrites.
 */
package camera.preview;

import android.graphics.Point;
import android.hardware.Camera;

import com.vivo.upnpserver.utils.Logger2;

import java.util.List;

public class CameraPreviewUtil {
    /**
     * Holds the size from the latest selectPreviewSize call, or null when no supported size
     * qualified.
     */
    private static Camera.Size lastSize;

    public static Point getBestPreviewPoint(Camera.Parameters parameters, Point point) {
        Camera.Size bestSize = selectPreviewSize(parameters, point.x, point.y);
        if (bestSize != null) {
            return new Point(bestSize.width, bestSize.height);
        }
        // A (0, 0) point means no supported size qualified, so callers must check for it rather
        // than use it as a real size.
        return new Point(0, 0);
    }

    public static Camera.Size findBestPreviewSize(int previewWidth, int previewHeight, Camera.Parameters para) {
        Logger2.debug("getBestPreviewSize: with = " + previewWidth + "  heigh = " + previewHeight);
        // The ratio ignores orientation: 1920x1080 and 1080x1920 both give about 1.778.
        float targetRatio = ((float) Math.max(previewWidth, previewHeight)) / ((float) Math.min(previewWidth, previewHeight));
        Camera.Size size = null;
        List<Camera.Size> list = para.getSupportedPreviewSizes();
        if (list != null) {
            float min_pos = -1.0f;
            for (Camera.Size candidate : list) {
                Logger2.debug("getBestPreviewSize: size.with = " + candidate.width + "  size.heigh = " + candidate.height);
                // Skip small sizes and stop at the first portrait one
                if (candidate.height <= 480) {
                    continue;
                }
                // Once a candidate has width below height the loop ends, so entries after it are
                // never examined, even landscape ones.
                if (candidate.width < candidate.height) {
                    break;
                }
                // This is the distance from the target ratio. For a target of 16/9 (about 1.778),
                // 1280x720 scores 0 and 1440x1080 (1.333) scores about 0.444.
                float cur_pos = Math.abs((((float) Math.max(candidate.width, candidate.height)) / ((float) Math.min(candidate.width, candidate.height))) - targetRatio);
                if (min_pos < 0.0f) {
                    min_pos = cur_pos;
                    size = candidate;
                }
                // Because the test is <= rather than <, a later candidate with an equal score
                // replaces an earlier one. Among ties, the last one reached before the loop stops
                // wins.
                if (cur_pos <= min_pos) {
                    min_pos = cur_pos;
                    size = candidate;
                    Logger2.debug("saveBestPreviewSize: size.with = " + candidate.width + "  size.heigh = " + candidate.height);
                }
            }
        } else {
            Logger2.warn("Camera.Parameters getSupportedPreviewSizes null");
        }
        if (size == null) {
            Logger2.warn("getBestPreviewSize(), Camera.Size--result is null");
        } else {
            Logger2.debug("BestPreviewSize: size.with = " + size.width + "  size.heigh = " + size.height);
        }
        return size;
    }

    public static Camera.Size selectPreviewSize(Camera.Parameters params, int screenWidth, int screenHeight) {
        lastSize = findBestPreviewSize(screenWidth, screenHeight, params);
        return lastSize;
    }
}
