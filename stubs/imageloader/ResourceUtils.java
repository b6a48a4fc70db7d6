// Stand-in for Glide's request entry (Glide.with(context).load(uri).asBitmap()...submit(w, h); Glide is not served
// on Maven Central), under the name the code calls. It decodes the picture (or a video's frame) behind a file or
// content URI, scales it to fit the asked size and applies the transformations, on the calling thread.
package imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.request.FutureTarget;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

public final class ResourceUtils {
    private final Context context;

    private ResourceUtils(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static ResourceUtils with(Context context) {
        return new ResourceUtils(context);
    }

    public Request load(Uri uri) {
        return new Request(context, uri);
    }

    public static final class Request {
        private final Context context;
        private final Uri uri;
        private final List<BitmapTransformation> transformations = new ArrayList<>();

        Request(Context context, Uri uri) {
            this.context = context;
            this.uri = uri;
        }

        public Request asBitmap() {
            return this;
        }

        /**
         * The call is ignored, since submit always scales the picture to fit inside the asked size
         * whether or not this is called.
         */
        public Request fitCenter() {
            return this;
        }

        public Request transform(BitmapTransformation transformation) {
            transformations.add(transformation);
            return this;
        }

        /**
         * The decode and scaling run at once on the calling thread, with nothing cached. Glide, by
         * contrast, queues the load on its own executors and hands back the future straight away.
         */
        public FutureTarget<Bitmap> submit(int width, int height) {
            Bitmap bitmap = decode();
            if (bitmap != null) {
                float scale = Math.min(width / (float) bitmap.getWidth(), height / (float) bitmap.getHeight());
                bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                        Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
                for (BitmapTransformation t : transformations) {
                    bitmap = t.apply(bitmap, width, height);
                }
            }
            return new Done(bitmap);
        }

        private Bitmap decode() {
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                Bitmap bitmap = in == null ? null : BitmapFactory.decodeStream(in);
                if (bitmap != null) {
                    return bitmap;
                }
            } catch (Exception e) {
                // not a picture: try a video frame below
            }
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(context, uri);
                return retriever.getFrameAtTime();
            } catch (RuntimeException e) {
                return null;
            } finally {
                try {
                    retriever.release();
                } catch (Exception ignored) {
                    // released either way
                }
            }
        }
    }

    private static final class Done implements FutureTarget<Bitmap> {
        private final Bitmap bitmap;

        Done(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        @Override
        public void onDestroy() {
        }

        /**
         * Cancelling never succeeds here, because the work is already done before the future
         * exists. Glide's future can be cancelled while the load is still running.
         */
        @Override
        public boolean cancel(boolean mayInterruptIfRunning) {
            return false;
        }

        @Override
        public boolean isCancelled() {
            return false;
        }

        @Override
        public boolean isDone() {
            return true;
        }

        @Override
        public Bitmap get() throws ExecutionException {
            if (bitmap == null) {
                throw new ExecutionException(new IllegalStateException("no picture"));
            }
            return bitmap;
        }

        @Override
        public Bitmap get(long timeout, TimeUnit unit) throws ExecutionException {
            return get();
        }
    }
}
