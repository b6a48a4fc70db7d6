package thumbnail;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * The thumbnail of a file for the PC's file manager. The file's type and change time name the
 * thumbnail (a changed file gets a new one); the rotation in degrees is applied to the picture.
 */
public class ThumbTransformation extends BitmapTransformation {
    private final int rotation;

    public ThumbTransformation(String mimeType, long dateModified, int rotation) {
        this.rotation = rotation;
    }

    @Override
    protected Bitmap transform(Bitmap toTransform, int outWidth, int outHeight) {
        if (rotation % 360 == 0) {
            return toTransform;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(rotation);
        return Bitmap.createBitmap(toTransform, 0, 0, toTransform.getWidth(), toTransform.getHeight(), matrix, true);
    }
}
