/*
 * Callback set for keyguard events: lock and unlock, show and hide, position, progress steps,
 * cancellation, messages, the device list, info, cover image and size. An implementer must provide
 * every method, since none has a default.
 */
package app.keyguard;

import android.graphics.Bitmap;

import com.vivo.upnpserver.keyguard.KeyguardDeviceInfo;
import com.vivo.upnpserver.keyguard.KeyguardInfo;
import com.vivo.upnpserver.keyguard.KeyguardPositionInfo;

import java.util.List;

public interface KeyguardListener {
    void onLockStateChanged(boolean lock);
    void onUnlock();
    void onVisibilityChanged(boolean visibility);
    void onShow();
    void onHide();
    void onPositionChanged(KeyguardPositionInfo keyguardPositionInfo);

    void onProgress(int step);

    void onDevicesChanged(List<KeyguardDeviceInfo> keyguardDeviceInfos);

    void onCancel();
    void onMessage(String message);

    void onInfoChanged(KeyguardInfo keyguardInfo);

    void onCoverChanged(Bitmap bitmap);

    void onSizeChanged(int width, int height);
}
