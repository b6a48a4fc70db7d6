/*
 * Converts between app icons, drawables, PNG bytes and bitmaps. getAppIconByteArray looks up a
 * package's icon, turns it into a bitmap with getBitmapFromDrawable and PNG-encodes it.
 * getByteArrayToBitmap decodes such bytes back into a bitmap. covertCircleBitmap crops a bitmap to
 * a centred circle on a transparent square.
 */
package com.vivo.castsdk.sdk.common.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import android.util.Log;

import java.io.ByteArrayOutputStream;

/**
 * Bitmap helpers of the cast SDK: app icons as PNG bytes (sent to the peer) and back, drawables
 * to bitmaps, and round icons.
 */
public final class ImageUtils {
    private static final String TAG = "ImageUtils";

    private ImageUtils() {
    }

    /** The app's launcher icon as PNG bytes, or null when the package is not installed. */
    public static byte[] getAppIconByteArray(Context context, String packageName) {
        try {
            Drawable icon = context.getPackageManager().getApplicationIcon(packageName);
            Bitmap bitmap = getBitmapFromDrawable(icon);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value 100 does not change the output, and
            // transparency is kept.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            return out.toByteArray();
        } catch (PackageManager.NameNotFoundException e) {
            Log.w(TAG, "getAppIconByteArray: no package " + packageName);
            return null;
        }
    }

    public static Bitmap getByteArrayToBitmap(byte[] bytes) {
        // Null or empty input gives null without calling the decoder; bytes that BitmapFactory
        // cannot decode also end in null.
        if (bytes == null || bytes.length == 0) {
            return null;
        }
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    public static Bitmap getBitmapFromDrawable(Drawable drawable) {
        // Returns the drawable's own bitmap rather than a copy, so recycling the result would also
        // affect the drawable.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Intrinsic size is -1 for drawables that have none, such as colour fills, and clamping to
        // 1 keeps createBitmap from failing on sizes that are not positive.
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /** The bitmap cut to the largest centred circle. */
    public static Bitmap covertCircleBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        android.graphics.Matrix matrix = new android.graphics.Matrix();
        // Shifts the shader so that the square window sits in the middle of the source. Example: a
        // 200×100 bitmap gives a size of 100 and a shift of -50 in x and 0 in y, so the circle is
        // cut from the middle 100×100.
        matrix.setTranslate(-(bitmap.getWidth() - size) / 2f, -(bitmap.getHeight() - size) / 2f);
        shader.setLocalMatrix(matrix);
        paint.setShader(shader);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        return out;
    }
}
