/*
 * Asks the user for Android screen-capture consent and, once it is given, starts screen mirroring
 * through the screen-share SDK. applyProjectionPermission opens the system consent screen from the
 * app's current activity. The activity result's code and Intent must then be passed to
 * onScreenProjectionResult, which hands them to the SDK's mirror manager.
 */
package mirror;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;

import com.evrebex.maxhub.screensharesdk.ScreenShare;
import com.vivo.upnpserver.application.UpnpApplication;
import com.vivo.upnpserver.utils.Logger2;

public class ProjectionUtils {
    /**
     * 申请投屏权限
     */
    public static void applyProjectionPermission() {
        Logger2.i("MaxHubUtils", " applyProjectionPermission");
        MediaProjectionManager mediaProjectionManager =
            (MediaProjectionManager) UpnpApplication.getInstance().getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        if (mediaProjectionManager != null) {
            Intent intent = mediaProjectionManager.createScreenCaptureIntent();
            Activity activity = UpnpApplication.getInstance().getCurrentActivityInstance();
            if (activity != null) {
                Logger2.log("MaxHubUtils", "applyProjectionPermission:" + activity.getLocalClassName());
                // Nothing happens if there is no projection service or no current activity. The
                // consent result comes back with request code 4.
                activity.startActivityForResult(intent, 4);
            }
        }
    }

    /**
     * 申请投屏权限结果
     */
    public static void onScreenProjectionResult(int resultCode, Intent data) {
        Logger2.i("MaxHubUtils", " onScreenProjectionResult");
        MediaProjectionManager mediaProjectionManager =
            (MediaProjectionManager) UpnpApplication.getInstance().getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        // RESULT_CANCELED is 0, so any other code, such as RESULT_OK (-1), with a non-null Intent
        // counts as granted. A refusal only logs.
        if (resultCode != 0 && data != null && mediaProjectionManager != null) {
            Logger2.i("MaxHubUtils", " onScreenProjectionResult success");
            ScreenShare.getInstance().getScreenMirrorManager().startScreenMirror(UpnpApplication.getInstance(), resultCode, data);
        }
    }
}
