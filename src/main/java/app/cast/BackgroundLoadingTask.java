/*
 * Holds the surface, size, density metrics and layout id that DocumentPushBiz.showTipsByOpenGL
 * captured. When run, it hands them to the application's task executor as a LoadingCallback, so
 * the binding runs as an executor task rather than on the handler that ran this task.
 */
package app.cast;

import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.Surface;

import com.vivo.upnpserver.application.UpnpApplication;

final class BackgroundLoadingTask implements Runnable {
        final DocumentPushBiz documentPushBiz;
        final Point point;
        final DisplayMetrics metrics;
        final int layoutId;
        final Surface surface;
        BackgroundLoadingTask(final DocumentPushBiz documentPushBiz, final Point point, final DisplayMetrics metrics, final int layoutId, final Surface surface) {
            this.documentPushBiz = documentPushBiz;
            this.point = point;
            this.metrics = metrics;
            this.layoutId = layoutId;
            this.surface = surface;
        }

        @Override
        public void run() {
            UpnpApplication.getInstance().getTaskExecutor().submit(new LoadingCallback(this));
        }
    }
