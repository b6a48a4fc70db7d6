package listeners;

import android.media.MediaRouter;

/**
 * 路由回调
 */
public class RouteCallback extends MediaRouter.SimpleCallback {
}
