package com.vivo.upnpserver.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.vivo.upnpserver.application.UpnpApplication;
import com.vivo.upnpserver.utils.CommonUtils;
import com.vivo.upnpserver.utils.FlavorUtils;
import com.vivo.upnpserver.utils.Logger2;

import app.cast.WifiDisplayController;
import app.zenleren.ZenlerenHelper;

public class MirrorAliveService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Logger2.debug("MirrorAliveService", "onCreate isMainProcessAlive "
				+ UpnpApplication.sDebugEnabled);
		// Runs only when sDebugEnabled is false. An active zenleren mirror or Wi-Fi display cast is
		// stopped and the process exits; otherwise the service just stays alive.
		if (UpnpApplication.sDebugEnabled == false) {
			Logger2.debug("MirrorAliveService",
					" kill cast service " + ZenlerenHelper.getInstance(this).isMirroring2());
			if (ZenlerenHelper.getInstance(this).isMirroring2()) {
				ZenlerenHelper.getInstance(this).stopMirror();
				cleanupAndExit();
			} else if (WifiDisplayController.getInstance().isCasting(this)) {
				WifiDisplayController.getInstance().disconnectWifiDisplay2();
				cleanupAndExit();
			} else {
				Logger2.debug("MirrorAliveService", " no kill self ");
			}

		}
	}

	private void cleanupAndExit() {
		LocalPushServiceManager.getInstance().cancelNotification3(this);

		// The process keeps running while the Settings package is in the foreground. Otherwise the
		// zenleren process is killed, except on overseas builds, and this process exits.
		if (!CommonUtils.isSettingsPackageForeground()) {
			this.stopSelf();
			if (!CommonUtils.isOverseas()) {
				FlavorUtils.killProcessById(CommonUtils.getZenlerenProcessPid(this));
			}
			System.exit(0);
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY makes the system recreate the service after a kill, which runs the onCreate
		// checks again.
		return Service.START_STICKY;
	}

}
