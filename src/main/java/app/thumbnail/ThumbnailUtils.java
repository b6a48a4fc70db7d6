/*
 * Produces bitmaps from two sources: a video frame read through MediaMetadataRetriever, which is
 * reached by reflection, and an image file decoded from bytes read off disk. Both methods log
 * failures and return null instead of throwing. The retriever is released in a finally block
 * whether or not a frame was obtained.
 */
package app.thumbnail;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.vivo.upnpserver.utils.Logger2;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ThumbnailUtils {
    public static Bitmap createVideoThumbnail(String filePath) {
        // A timeUs of -1 selects the no-argument getFrameAtTime overload below.
        return createVideoThumbnailAtTime(filePath, -1);
    }

    public static Bitmap createVideoThumbnailAtTime(String filePath, long timeUs) {
        Logger2.debug("BitmapUtils", "createVideoThumbnail timeUs = " + timeUs);
        Object retriever = null;
        Class retrieverClz = null;

        try {
            // The class is looked up and instantiated reflectively, and every reflective failure
            // is caught below.
            retrieverClz = Class.forName("android.media.MediaMetadataRetriever");
            retriever = retrieverClz.newInstance();
            Method setDataSource = retrieverClz.getMethod("setDataSource", String.class);
            setDataSource.invoke(retriever, filePath);
            // A negative timeUs calls the no-argument overload. Zero or a positive value requests
            // the frame near that microsecond position, so 2000000 asks for the frame near two
            // seconds.
            if (timeUs < 0L) {
                Method getFrameAtTime = retrieverClz.getMethod("getFrameAtTime");
                return (Bitmap)getFrameAtTime.invoke(retriever);
            } else {
                // Long.TYPE matches the primitive long parameter, and invoke unboxes the Long
                // timeUs into it.
                Method getFrameAtTime = retrieverClz.getMethod("getFrameAtTime", Long.TYPE);
                return (Bitmap)getFrameAtTime.invoke(retriever, new Object[]{timeUs});
            }
        } catch (IllegalArgumentException e) {
            Logger2.logThrowable("BitmapUtils", " IllegalArgumentException createVideoThumbnail", e);
            return null;
        } catch (RuntimeException e) {
            Logger2.logThrowable("BitmapUtils", " RuntimeException createVideoThumbnail", e);
            return null;
        } catch (InstantiationException e) {
            Logger2.logThrowable("BitmapUtils", " InstantiationException createVideoThumbnail", e);
            return null;
        } catch (InvocationTargetException e) {
            Logger2.logThrowable("BitmapUtils", " InvocationTargetException createVideoThumbnail", e);
            return null;
        } catch (ClassNotFoundException e) {
            Logger2.logThrowable("BitmapUtils", " ClassNotFoundException createVideoThumbnail", e);
            return null;
        } catch (NoSuchMethodException e) {
            Logger2.logThrowable("BitmapUtils", " NoSuchMethodException createVideoThumbnail", e);
            return null;
        } catch (IllegalAccessException e) {
            Logger2.logThrowable("BitmapUtils", " IllegalAccessException createVideoThumbnail", e);
            return null;
        } finally {
            // Runs on every path, including the returns inside try, whenever an instance was
            // created. At that point retrieverClz is also set. A failure while releasing is
            // ignored, so it cannot replace the bitmap or null already being returned.
            if (retriever != null) {
                try {
                    Method release = retrieverClz.getMethod("release");
                    release.invoke(retriever);
                } catch (Exception e) {
                    ;
                }
            }

        }
    }

    /**
     * 根据路径获取图片并转为Bitmap
     */
    public static Bitmap getBitmapFromPath(String path) {
        // A missing file returns null before the 1 MiB buffer is allocated.
        if (!new File(path).exists()) {
            Logger2.debug("BitmapUtils", "path file not exit");
            return null;
        } else {
            int BUFFER_SIZE = 1 * 1024 * 1024;
            byte[] buffer = new byte[BUFFER_SIZE];
            FileInputStream inputStream = null;
            Bitmap bitmap = null;
            try {
                inputStream = new FileInputStream(path);
                // Decodes only the bytes this single read returns, which is at most BUFFER_SIZE.
                int count = inputStream.read(buffer, 0, BUFFER_SIZE);
                bitmap = BitmapFactory.decodeByteArray(buffer, 0, count);
                // decodeByteArray returns null when the bytes are not a decodable image; this is
                // logged and null is returned.
                if (bitmap == null) {
                    Logger2.debug("BitmapUtils", "this path file not exit");
                }
            } catch (Exception e) {
                Logger2.logThrowable("BitmapUtils", " FileNotFoundException getBitmapFromPath", e);
            } finally {
                // The stream is closed on every path, and a failure to close is ignored.
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        ;
                    }
                }

            }
            return  bitmap;
        }
    }

}
