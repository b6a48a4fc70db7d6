/*
 * When the user launches an app from the recent-tasks list during a cast, this sends that app to
 * the current device's virtual display. The type of the current device from the device manager
 * picks which component starts the app. A special atomic-task package name is handled separately
 * on the non-VivoCastDevice path. Any exception thrown while reading the intent or starting the
 * app is caught and logged, so it does not escape onReceive.
 */
package com.vivo.upnpserver.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.vivo.castmodule.common.utils.ToastUtils;
import com.vivo.upnpserver.R;
import com.vivo.upnpserver.utils.Logger2;

import app.presentation.BackgroundCastUtil;

import app.renderer.VivoCastDevice;

import app.upnp.UpnpDeviceManager;

import app.device.RemoteDevice2;

import cast.connect.CastManager;

import app.cast.DocumentPushBiz;

/**
 * 投屏后最近任务的应用，点击后启动到虚拟显示器
 */

public class RecentAppLaunchedReceiver extends BroadcastReceiver {
    /**
     * This marker package name is never forwarded to DocumentPushBiz; at most it triggers a toast.
     */
    private static final String ATOMIC_TASK_PACKAGE = "AtomicTaskPkg";
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        try {
            if ("com.vivo.recent.app.launched".equals(intent.getAction())) {
                Logger2.debug("RecentAppLaunchedReceiver", " RecentAppLaunchedReceiver onReceive ");

                final String packageName = intent.getStringExtra("task_packagename");
                Logger2.debug("RecentAppLaunchedReceiver", " RecentAppLaunchedReceiver onReceive :" + packageName);
                RemoteDevice2 currentDevice = UpnpDeviceManager.getInstance().getCurrentDevice();
                // Without a current cast device there is no virtual display to target, so the
                // launch is ignored.
                if (currentDevice == null) {
                    return;
                }
                // VivoCastDevice connections start the app through CastManager; all others
                // through DocumentPushBiz.
                if (currentDevice instanceof VivoCastDevice) {
                    CastManager.getInstance().startRecentAppToVirtualDisplay(packageName);
                } else {
                    if (ATOMIC_TASK_PACKAGE.equals(packageName)) {
                        // The toast appears only when BackgroundCastUtil has no cast package.
                        // Otherwise the atomic-task launch is dropped without feedback.
                        if (BackgroundCastUtil.getCastPackage() == null) {
                            ToastUtils.showShortToast(context, R.string.voice_rootview_airshare_content2);
                        }
                    } else {
                        DocumentPushBiz.getInstance(context).startRecentAppToVirtualDisplay(packageName);
                    }
                }
            }
        } catch (Exception e) {
            Logger2.error("RecentAppLaunchedReceiver", " RecentAppLaunchedReceiver getStringExtra exception ");
        }
    }
}
