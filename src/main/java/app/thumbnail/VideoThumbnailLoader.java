/*
 * Task that turns a video path into the path of a thumbnail image file. The cache file is named by
 * the SHA-256 hex of the path followed by "0". On a cache hit, that file is copied to a .jpg in a
 * separate directory. On a miss, a frame is pulled through ThumbnailUtils, saved into a
 * DiskLruCache and then copied the same way. When no frame can be read, a bundled default image is
 * written to the app files directory and its path is returned instead.
 */
package app.thumbnail;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.task.TaskExecutor;
import com.vivo.upnpserver.R;
import com.vivo.upnpserver.application.UpnpApplication;
import com.vivo.upnpserver.utils.AppConstants;
import com.vivo.upnpserver.utils.CommonUtils;
import com.vivo.upnpserver.utils.ImageUtils2;
import com.vivo.upnpserver.utils.Logger2;

import java.io.File;
import java.io.IOException;

import com.jakewharton.disklrucache.DiskLruCache;

public class VideoThumbnailLoader implements TaskExecutor.Task<String> {

    private String videoPath;
    private long timeUs;
    /**
     * Opened by each instance in its constructor; it stays null if opening fails.
     */
    private DiskLruCache diskCache;

    public VideoThumbnailLoader(String videoPath, long timeUs) {
        // Opens the cache before the fields are set, since the cache does not depend on the path
        // or time.
        initDiskCache();
        this.videoPath = videoPath;
        this.timeUs = timeUs;
    }

    private void initDiskCache() {
        // Opens only when there is no cache yet or the current one has been closed.
        if (diskCache == null || diskCache.isClosed()) {
            try {
                File diskCacheDir = new File(AppConstants.getCacheVideoFrameDir());
                if (!diskCacheDir.exists()) {
                    diskCacheDir.mkdirs();
                }
                File diskCacheJpg = new File(AppConstants.getCacheVideoFrameJpgDir());
                // Both the cache directory and the .jpg output directory must exist before use.
                if (!diskCacheJpg.exists()) {
                    diskCacheJpg.mkdirs();
                }
                // App version 1, one value per entry, and a maximum size of 30 MiB (31457280
                // bytes); an IOException is logged and leaves diskCache null.
                diskCache = DiskLruCache.open(diskCacheDir, 1, 1, 1024 * 1024 * 30);
            } catch (IOException e) {
                Logger2.error("VideoFrameLoader", "initDiskLruCache() error: " + e.toString());
            }
        }
    }

    /**
     * 获取缩略图
     */
    public String getThumbnailPath() {
        String thumbnailPath = AppConstants.getCacheVideoFrameDir() + File.separator + ImageUtils2.sha256Hex(videoPath) + "0";
        // Cache hit: the stored frame is copied to <jpgDir>/<hash>0.jpg, and the absolute path of
        // that copy is returned.
        if (new File(thumbnailPath).exists()) {
            File file = new File(thumbnailPath);
            File fileJpg = new File(AppConstants.getCacheVideoFrameJpgDir() + File.separator + ImageUtils2.sha256Hex(videoPath) + "0" + ".jpg");
            ImageUtils2.copyFile(file, fileJpg);
            return fileJpg.getAbsolutePath();
        } else {
            // Cache miss: extracts the frame at timeUs, where a negative value lets the retriever
            // use its no-argument overload.
            Bitmap bitmap = ThumbnailUtils.createVideoThumbnailAtTime(videoPath, timeUs);
            Logger2.info("VideoFrameLoader", " getEmbeddedPicture bitmap " + bitmap);
            if (bitmap != null) {
                // Stores the bitmap under the hash key at quality 100; after that, the copy below
                // reads the file at thumbnailPath.
                boolean saved = ImageUtils2.saveImage(diskCache, bitmap, ImageUtils2.sha256Hex(videoPath), 100);
                Logger2.debug("VideoFrameLoader", "saveImage: " + saved);
                if (saved) {
                    File file = new File(thumbnailPath);
                    File fileJpg = new File(AppConstants.getCacheVideoFrameJpgDir() + File.separator + ImageUtils2.sha256Hex(videoPath) + "0" + ".jpg");
                    ImageUtils2.copyFile(file, fileJpg);
                    return fileJpg.getAbsolutePath();
                } else {
                    Logger2.debug("VideoFrameLoader", "getEmbeddedPicture:" + thumbnailPath);
                    // When saving fails, the cache-file path is returned even though the code has
                    // not created that file.
                    return thumbnailPath;
                }
            } else {
                // No frame: decodes the bundled video drawable and writes it under a fixed name on
                // every such call. The files-dir path is returned if the file exists, otherwise
                // null.
                CommonUtils.saveImage(UpnpApplication.getInstance(), "upnp_push_video_frame_default.jpg", BitmapFactory.decodeResource(UpnpApplication.getInstance().getResources(), R.drawable.media_vivo_mp4));
                String defaultPath = UpnpApplication.getInstance().getFilesDir().getAbsolutePath() + File.separator + "upnp_push_video_frame_default.jpg";
                if (new File(defaultPath).exists()) {
                    return defaultPath;
                }
                return null;
            }
        }
    }

    @Override
    public String call() {
        return getThumbnailPath();
    }

}
