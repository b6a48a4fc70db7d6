/*
 * Makes a cached thumbnail for one image as a task run by TaskExecutor. The constructor opens a
 * disk LRU cache. call() decodes the file, either subsampled to half its recorded size or in full,
 * and rotates it by the degrees read from the file for JPEG and HEIC types. It then saves the
 * bitmap into the cache under the SHA-256 hex of the path and copies the result into the JPEG
 * cache folder. The same bean is always returned, with its cache path set only when the save
 * succeeds.
 */
package app.video.query;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import app.task.TaskExecutor;
import com.jakewharton.disklrucache.DiskLruCache;
import com.vivo.upnpserver.bean.ImageBean;
import com.vivo.upnpserver.bean.MediaBaseBean;
import com.vivo.upnpserver.utils.AppConstants;
import com.vivo.upnpserver.utils.ImageUtils2;
import com.vivo.upnpserver.utils.Logger2;

import java.io.File;
import java.io.IOException;

public class ThumbnailLoader implements TaskExecutor.Task<MediaBaseBean> {

    private DiskLruCache diskCache;
    private ImageBean imageBean;
    private boolean useSampling;

    /**
     * The bean is cast to ImageBean, so any other MediaBaseBean subtype fails here with a
     * ClassCastException; initDiskCache runs before the fields are set.
     */
    public ThumbnailLoader(MediaBaseBean imageBean, boolean useSampling) {
        initDiskCache();
        this.imageBean = (ImageBean) imageBean;
        this.useSampling = useSampling;
    }

    private MediaBaseBean createThumbnail() {
        Bitmap bmp = null;
        String path = imageBean.getPath();
        // The file stem is the SHA-256 hex of the path followed by 0; the .jpg copy below uses the
        // same stem.
        String tempPath = AppConstants.getCacheImageDir() + File.separator
                + ImageUtils2.sha256Hex(path) + "0";
        int width = imageBean.getWidth();
        int height = imageBean.getHeight();

        // No path, or a width or height of 0 (ImageLoader's value for a missing column), returns
        // the bean without a thumbnail.
        if (TextUtils.isEmpty(path) || width == 0 || height == 0) {
            return imageBean;
        }

        if (useSampling) {
            // Targets half the recorded size, so a 4000×3000 picture is decoded for about
            // 2000×1500.
            bmp = ImageUtils2.decodeSampledBitmap(path, imageBean.getWidth() / 2, imageBean.getHeight() / 2);
        } else {
            bmp = BitmapFactory.decodeFile(path);
        }

        // A file that can't be decoded returns the bean unchanged.
        if (null == bmp) {
            return imageBean;
        }

        int rotation = 0;
        // The rotation is read only for JPEG and HEIC types; other types keep rotation 0 and
        // aren't rotated.
        if (ImageUtils2.isJpegImage(imageBean.getMimeType()) || ImageUtils2.isHeicImage(imageBean.getMimeType())) {
            rotation = ImageUtils2.readPictureDegree(path);
        }
        if (0 != rotation) {
            bmp = ImageUtils2.rotateBitmap(rotation, bmp);
        }

        // 缓存
        if (ImageUtils2.saveImage(diskCache, bmp, ImageUtils2.sha256Hex(path), 90)) {
            // Reached only when saveImage reports success at quality 90; only then is the copy
            // made and the cache path set.
            File tmp = new File(tempPath);
            File dest = new File(AppConstants.getCacheImageJpgDir() + File.separator
                    + ImageUtils2.sha256Hex(path) + "0" + ".jpg");
            ImageUtils2.copyFile(tmp, dest);
            imageBean.setCachePath(dest.getAbsolutePath());
        }
        return imageBean;
    }

    @Override
    public MediaBaseBean call() {
        return createThumbnail();
    }

    private void initDiskCache() {
        // In the constructor the field is still null, so the cache is opened there after both
        // folders are created.
        if (diskCache == null || diskCache.isClosed()) {
            try {
                File cacheDir = new File(AppConstants.getCacheImageDir());
                if (!cacheDir.exists()) {
                    cacheDir.mkdirs();
                }
                File cacheJpgDir = new File(AppConstants.getCacheImageJpgDir());
                if (!cacheJpgDir.exists()) {
                    cacheJpgDir.mkdirs();
                }
                // App version 1, one value per key, and a limit of 30 × 1024 × 1024 = 31,457,280
                // bytes.
                diskCache = DiskLruCache.open(cacheDir, 1, 1, 30 * 1024 * 1024);
            } catch (IOException e) {
                // On IOException diskCache stays null and the error is only logged.
                Logger2.e("ImageAlbumLoader", "initDiskLruCache() error: " + e.toString());
            }
        }
    }
}
