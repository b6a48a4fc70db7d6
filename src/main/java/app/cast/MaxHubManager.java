/*
 * Drives screen mirroring to a whiteboard through an injected MirrorController2. startMirror
 * starts the controller. stopMirror stops it, disconnects the ScreenShare session and asks
 * mirror.MaxHubManager to restore Wi-Fi.
 */
package app.cast;

import android.content.Context;

import com.evrebex.maxhub.screensharesdk.ScreenShare;
import com.vivo.upnpserver.application.UpnpApplication;
import com.vivo.upnpserver.utils.LogUtils2;

import listeners.MirrorController2;

/**
 * MaxHub 电子白板投屏
 */
public class MaxHubManager {

    private static String TAG = "MaxHubBiz";

    private static MaxHubManager instance;

    private Context appContext;

    private MirrorController2 mirrorController;

    public static MaxHubManager getInstance() {
        if (instance == null) {
            instance = new MaxHubManager();
        }
        return instance;
    }

    public MaxHubManager() {
        appContext = UpnpApplication.getInstance().getApplicationContext();
    }

    /**
     * Must be set before startMirror or stopMirror, because both call the controller directly.
     */
    public void setMirrorController(MirrorController2 mirrorController) {
        this.mirrorController = mirrorController;
    }

    public String getDisplayName() {
        return UpnpApplication.getInstance().getResources().getString(2131755564);
    }

    public void startMirror() {
        LogUtils2.info(TAG, " MaxHubBiz startMirror");
        mirrorController.start();
    }

    public void stopMirror() {
        mirrorController.stopMirror();
        ScreenShare.getInstance().disconnect();
        // This is the separate class mirror.MaxHubManager, not this one.
        mirror.MaxHubManager.getInstance().recoverWifi(UpnpApplication.getInstance());
    }

}
