/*
 * Static image helpers with no shared state: decoding a file into a downsampled RGB_565 bitmap,
 * reading the EXIF orientation as degrees and rotating a bitmap by that angle, writing a bitmap as
 * JPEG into a DiskLruCache entry, copying a file through channels, hashing a string to hex
 * SHA-256, and substring checks on paths and MIME strings. decodeSampledBitmap runs a bounds-only
 * decode first so calculateInSampleSize can choose the reduction factor before the real decode.
 * Most I/O failures are caught and turned into a default result (0, false or a hashCode string)
 * instead of being thrown.
 */
package com.vivo.upnpserver.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class ImageUtils2 {

    private static String bytesToHex(byte[] byteArray) {
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < byteArray.length; i++) {
            // Masking with 255 turns the signed byte into 0..255, so -1 gives "ff". Values below
            // 16, like 10 ("a"), are padded to "0a", so each byte is two characters and a 32-byte
            // digest gives 64.
            int value = byteArray[i] & 255;
            String str = Integer.toHexString(value);
            if (str.length() == 1) {
                stringBuilder.append('0');
            }
            stringBuilder.append(str);
        }
        return stringBuilder.toString();
    }

    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int width = options.outWidth;
        int height = options.outHeight;
        int round;
        if (height <= reqHeight && width <= reqWidth) {
            round = 1;
        } else {
            // The larger rounded ratio wins, so both sides fit the request. For example, 1000 wide
            // by 3000 high against 800x600 gives round(5.0)=5 and round(1.25)=1, so 5.
            round = Math.round((float) height / reqHeight);
            int round2 = Math.round((float) width / reqWidth);
            if (round <= round2) {
                round = round2;
            }
        }
        return round;
    }

    public static void copyFile(File source, File dest) {
        FileChannel inputChannel = null;
        FileChannel outputChannel = null;
        try {
            inputChannel = new FileInputStream(source).getChannel();
            outputChannel = new FileOutputStream(dest).getChannel();
            // The whole source is copied from position 0 of dest in one transferFrom call. An
            // IOException is caught here and the method returns normally, so the caller gets no
            // success signal.
            outputChannel.transferFrom(inputChannel, 0, inputChannel.size());
        } catch (IOException e) {
            Logger2.h("copyFileUsingFileChannels: " + e.toString());
        } finally {
            try {
                if (inputChannel != null) {
                    inputChannel.close();
                }
                if (outputChannel != null) {
                    outputChannel.close();
                }
            } catch (IOException e) {
                Logger2.e("ImageUtils", "IOException : " + e.getMessage());
            }
        }
    }

    public static Bitmap decodeSampledBitmap(String imagePath, int outWidth, int outHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass only fills outWidth and outHeight, without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        options.inSampleSize = calculateInSampleSize(options, outWidth, outHeight);
        // This must be reset, otherwise the second decodeFile would again read only the bounds and
        // return no bitmap.
        options.inJustDecodeBounds = false;
        // RGB_565 uses 2 bytes per pixel instead of 4 and has no alpha channel.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        return BitmapFactory.decodeFile(imagePath, options);
    }

    public static String sha256Hex(String param) {
        String result = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            // getBytes uses the platform default charset, so the digest of non-ASCII input depends
            // on it.
            digest.update(param.getBytes());
            result = bytesToHex(digest.digest());
        } catch (NoSuchAlgorithmException e) {
            // The fallback is the decimal String hashCode, not a 64-character hex digest.
            return String.valueOf(param.hashCode());
        }
        return result;
    }

    public static boolean isCameraPath(String input) {
        // This is a case-sensitive substring match anywhere in the string, and a null input throws
        // NullPointerException.
        return input.contains("/DCIM/Camera");
    }

    public static boolean isHeicImage(String input) {
        return input.contains("image/heic");
    }

    public static boolean isJpegImage(String input) {
        return input.contains("image/jpeg");
    }

    public static boolean isPngImage(String input) {
        return input.contains("image/png");
    }

    public static int readPictureDegree(String str) {
        int i = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(str);
            // A missing Orientation tag defaults to 1. Only 3, 6 and 8 map to 180, 90 and 270; any
            // other value leaves the result at 0.
            switch (exifInterface.getAttributeInt("Orientation", 1)) {
                case 3:
                    i = 180;
                    break;
                case 6:
                    i = 90;
                    break;
                case 8:
                    i = 270;
                    break;
            }
        } catch (IOException e2) {
            Logger2.h("readPictureDegree :" + e2.toString());
        }
        return i;
    }

    public static Bitmap rotateBitmap(int degrees, Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }

        Matrix matrix = new Matrix();
        // For 90 or 270 degrees the resulting bitmap has its width and height swapped, and the
        // final true enables filtering.
        matrix.postRotate((float) degrees);

        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    public static boolean saveImage(com.jakewharton.disklrucache.DiskLruCache diskLruCache, Bitmap bitmap, String str, int quality) {
        boolean z = false;
        if (bitmap != null && diskLruCache != null) {
            try {
                // The editor is null when the key is already being edited; then nothing is written
                // and false is returned.
                com.jakewharton.disklrucache.DiskLruCache.Editor editor = diskLruCache.edit(str);
                if (editor != null) {
                    OutputStream outputStream = editor.newOutputStream(0);
                    boolean saved;
                    // Committing only after a successful compress, and aborting otherwise, keeps a
                    // partial JPEG from becoming a readable entry.
                    if (bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream)) {
                        editor.commit();
                        saved = true;
                    } else {
                        editor.abort();
                        saved = false;
                    }
                    diskLruCache.flush();
                    z = saved;
                }
            } catch (IOException e2) {
                Logger2.h("saveImage: " + e2.toString());
            }
        }
        return z;
    }
}
