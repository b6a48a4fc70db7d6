/*
 * Executor task that binds the surface stored in a BackgroundLoadingTask to the shared
 * FrameInterpolator, sized by the task's point and density, and then requests the mask render.
 */
package app.cast;

import android.graphics.Point;
import android.view.Surface;

import app.task.TaskExecutor;
import com.vivo.upnpserver.utils.Logger2;
import zallerio.FrameInterpolator;

    class LoadingCallback implements TaskExecutor.Task<Object> {
        final BackgroundLoadingTask task;
        LoadingCallback(final BackgroundLoadingTask task) {
            this.task = task;
        }

        @Override
        public Object call() {
            Logger2.i("DocumentPushBiz" , " showBgCastLoading size.x " + task.point.x + " size.y " + task.point.y + " densityDpi " + task.metrics.densityDpi);
            // The layout id is set before bindSurface and requestRenderMask run. The same surface
            // is passed twice, with origin 0,0 and the captured width and height.
            FrameInterpolator.getInstance().setLayoutId(task.layoutId);
            FrameInterpolator frameInterpolator = FrameInterpolator.getInstance();
            Surface surface = task.surface;
            Point point = task.point;
            frameInterpolator.bindSurface(surface, surface, 0, 0, point.x, point.y, task.metrics.densityDpi, false);
            FrameInterpolator.getInstance().requestRenderMask();
            return null;
        }
    }
