package k1;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.File;

/**
 * Stand-in for the image-loading library's entry point (minified Glide, not served): v(context)
 * starts a request, s(file) names the image, I(res) the placeholder, F(res) the error image, and
 * o(view) decodes the file, scaled down to about the view's size, into the view. The cache and
 * transition options (L, A, E) take no effect here.
 */
public final class g_2 {
    private g_2() {
    }

    public static Request v(Context context) {
        return new Request();
    }

    public static final class Request {
        private File file;
        private int placeholder;
        private int error;

        public Request s(File file) {
            this.file = file;
            return this;
        }

        public Request L() {
            return this;
        }

        public Request A() {
            return this;
        }

        public Request E() {
            return this;
        }

        public Request I(int placeholder) {
            this.placeholder = placeholder;
            return this;
        }

        public Request F(int error) {
            this.error = error;
            return this;
        }

        public void o(ImageView view) {
            if (placeholder != 0) {
                view.setImageResource(placeholder);
            }
            Bitmap bitmap = file == null ? null : decode(file.getPath(), Math.max(view.getWidth(), view.getHeight()));
            if (bitmap != null) {
                view.setImageBitmap(bitmap);
            } else if (error != 0) {
                view.setImageResource(error);
            }
        }

        private static Bitmap decode(String path, int target) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            int sample = 1;
            while (target > 0 && Math.max(options.outWidth, options.outHeight) / (sample * 2) >= target) {
                sample *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sample;
            return BitmapFactory.decodeFile(path, options);
        }
    }
}
