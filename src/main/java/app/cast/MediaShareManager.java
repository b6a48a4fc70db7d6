/*
 * Runs a UPnP media-sharing session. Starting creates the UPnP service if it is missing, then
 * after 300 ms on the main thread stops any running share, registers a local device, starts
 * sharing the chosen audio, image or video content and posts a state event. The sharing flag links
 * start, stop and the network callback, so a disconnect notice during a share shows a toast and
 * stops it. Stopping ends content sharing, removes all local devices from the registry and clears
 * the flag.
 */
package app.cast;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.vivo.upnpserver.application.UpnpApplication;
import com.vivo.upnpserver.events.EventBus;
import com.vivo.upnpserver.events.MediaShareStateEvent;
import com.vivo.upnpserver.utils.CommonUtils;
import com.vivo.upnpserver.utils.LogUtils2;

import org.jupnp.android.AndroidUpnpService;
import org.jupnp.model.meta.LocalDevice;

import app.media.MediaShareContentController;
import app.media.MediaShareLocalDevFactory;
import callback.CastStateCallback;

/**
 * 多媒体共享：
 */
public final class MediaShareManager implements CastStateCallback {

    /**
     * Volatile so that the double-checked locking in getInstance never hands another thread a
     * partly built instance.
     */
    private static volatile MediaShareManager instance;

    /**
     * True only between a successful delayed start and the next stop; it decides whether a new
     * start stops first and whether a disconnect notice acts.
     */
    private boolean sharing;

    public static MediaShareManager getInstance() {
        if (instance == null) {
            synchronized (MediaShareManager.class) {
                if (instance == null) {
                    instance = new MediaShareManager();
                }
            }
        }
        return instance;
    }

    private MediaShareManager() {
        // Runs once, because the private constructor is reached only through the singleton, so the
        // instance is registered on the bus only once.
        EventBus.getDefault().register(this);
    }



    /**
     * 添加多媒体共享的native logical device
     */
    private boolean addLocalDevice2(String devName) {
        LogUtils2.debug("MediaShareBiz", "  " + "addLocalDevice()" + "  ");
        AndroidUpnpService upnpService = UpnpServerManager.getInstance().getUpnpService();
        // If the service is not bound yet, for example because the init started in
        // startMediaShare2 has not finished, nothing is registered and the share does not start.
        if (null == upnpService) {
            return false;
        }
        // A null device from the factory also returns false, so startMediaShare2 then skips
        // content sharing and leaves sharing false.
        LocalDevice device2 = MediaShareLocalDevFactory.createLocalDevice2(devName);
        if (device2 != null) {
            upnpService.getRegistry().addDevice(device2);
            return true;
        } else {
            return false;
        }
    }

    /**
     * 删除多媒体共享的native logical device
     */
    private boolean removeLocalDevice2() {
        LogUtils2.debug("MediaShareBiz", "  " + "removeLocalDevice()" + "  ");
        AndroidUpnpService upnpService = UpnpServerManager.getInstance().getUpnpService();
        if (null == upnpService) {
            return false;
        }
        // Removes every local device in the registry, not only the one added by addLocalDevice2.
        upnpService.getRegistry().removeAllLocalDevices();
        return true;
    }

    /**
     * 共享状态回调
     * 共享中收到断开通知时，提示并停止共享
     */
    @Override
    public void onShareStatusChanged(boolean startFlag) {
        // Acts only on a false flag while a share is running; a true flag, or a notice while idle,
        // is ignored.
        if (!startFlag && sharing) {
            CommonUtils.showTextToast(UpnpApplication.getInstance().getApplicationContext(), UpnpApplication.getInstance().getString(2131755547));
            stopMediaShare2();
        }
    }



    /**
     * 启动多媒体共享服务，包括：添加共享设备、需要共享的音视频图片资源等
     */
    public void startMediaShare2(final Context context, final String shareFilePath,
                                     final boolean isAudioShare, final boolean isImageShare, final boolean isVideoShare, final String shareDevName) {
        LogUtils2.debug("MediaShareBiz", "   startMediaShare()  shareFilePath = " + shareFilePath + " , isAudioShare = " + isAudioShare
                + " , isImageShare = " + isImageShare + " , isVideoShare = " + isVideoShare + " , mShareDevName = " + shareDevName);
        if (null == context) {
            return;
        }
        if (UpnpServerManager.getInstance().getUpnpService() == null) {
            UpnpServerManager.getInstance().initUpnpService2(context);
        }

        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // An active share is torn down first, so the new device and content replace the
                // old ones instead of being added next to them.
                if (sharing) {
                    stopMediaShare2();
                }
                if (addLocalDevice2(shareDevName)) {
                    MediaShareContentController.getInstance().startShareLotRes2(context, shareFilePath, isAudioShare, isImageShare, isVideoShare);
                    // Set only after the device was added, so a failed add leaves the manager idle
                    // and registers no network observer.
                    sharing = true;
                    EventBus.getDefault().post(new MediaShareStateEvent(sharing));
                    // 共享状态回调，断网的时候关闭
                    UpnpApplication.getInstance().addNetObserver(MediaShareManager.this);
                }

            }
        }, 300);
    }

    /**
     * 停止多媒体共享
     */
    public boolean stopMediaShare2() {
        LogUtils2.debug("MediaShareBiz", "  " + "stopMediaShare()" + "  ");
        MediaShareContentController.getInstance().stopShareLotRes2();
        removeLocalDevice2();
        // Cleared and true returned even when removeLocalDevice2 found no bound service.
        sharing = false;
        return true;
    }

    /**
     * Stops the media share and ends its notification, so that turning it on again restarts it.
     */
    public void stopShare() {
        // The notification is cancelled before the share itself is stopped.
        CommonUtils.cancelMediaShareNotification(UpnpApplication.getInstance());
        stopMediaShare2();
    }

}
