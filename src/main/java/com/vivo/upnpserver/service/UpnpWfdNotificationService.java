/*
 * Started service that, on each start, builds the connected-device notification with open, panel
 * and disconnect actions and makes itself foreground with id 1, unless SnapCastManager reports a
 * cast to a snap screen. When neither a current nor a selecting device exists it stops itself
 * instead. Binding is not supported, and onDestroy removes the foreground notification.
 */
package com.vivo.upnpserver.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;

import androidx.core.app.i_2;

import com.vivo.upnpserver.R;
import com.vivo.upnpserver.activity.UpnpDeviceSearchActivity;
import com.vivo.upnpserver.receiver.MediaPushReceiver;
import com.vivo.upnpserver.snapcast.SnapCastManager;
import com.vivo.upnpserver.utils.CommonUtils;
import com.vivo.upnpserver.utils.Logger2;

import app.device.RemoteDevice2;
import app.upnp.UpnpDeviceManager;

public class UpnpWfdNotificationService extends Service {
	private static final String TAG = "UpnpWfdNotificationService";

	/**
	 * Any bind attempt throws, so this service can only be used through start requests.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		// TODO: Return the communication channel to the service.
		throw new UnsupportedOperationException("Not yet implemented");
	}

	@Override
	public void onDestroy() {
		Logger2.i(TAG, " UpnpWfdNotificationService onDestroy ");
		// Drops the foreground notification (id 1) before the base destroy runs.
		stopForeground(true);
		super.onDestroy();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Logger2.i(TAG, " UpnpWfdNotificationService onStartCommand ");
		//showNotification
		i_2 builder = CommonUtils.createNotificationBuilder(this, getString(R.string.app_name));
		// The connected device is preferred and the selecting device is the fallback, as in
		// LocalPushService.
		UpnpDeviceManager upnpDeviceManager = UpnpDeviceManager.getInstance();
		RemoteDevice2 remoteDevice;
		remoteDevice = upnpDeviceManager.getCurrentDevice();
		if (remoteDevice == null) {
			remoteDevice = UpnpDeviceManager.getInstance().getSelectingDevice();
		}
		if (remoteDevice != null) {
			String deviceName = remoteDevice.getUuid();
			Logger2.i(TAG, " UpnpWfdNotificationService showConnectNotification() , deviceName = "+deviceName);
			final String tips =
					getString(R.string.upnp_connect_success_tip).trim() +  " ";
			// The uuid is substituted into the trimmed tip format, which has one trailing space
			// added.
			CharSequence tipDeviceName = String.format(tips, deviceName);
			Intent intent2 = new Intent(this, UpnpDeviceSearchActivity.class);
			intent2.putExtra("device_search_source_key", 2);
			intent2.putExtra("from_where", 4);

			intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			PendingIntent pendingIntent =
					PendingIntent.getActivity(this, 0, intent2, PendingIntent.FLAG_IMMUTABLE);
			// Seconds since the epoch fit in an int; starts within the same second share this
			// request code.
			int requestCode = (int) (System.currentTimeMillis()/1000);
			Intent intentb = new Intent(this, MediaPushReceiver.class);
			//disconnect action
			intentb.setAction("com.vivo.upnpserver.disconnect");
			PendingIntent disconnectIntent =
					PendingIntent.getBroadcast(this, requestCode, intentb, PendingIntent.FLAG_IMMUTABLE);
			//panel action
			intentb.setAction("com.vivo.upnpserver.panel");
			// Setting the new action after disconnectIntent exists leaves that PendingIntent
			// unchanged and makes this one distinct from it.
			PendingIntent panelIntent =
					PendingIntent.getBroadcast(this, requestCode, intentb, PendingIntent.FLAG_IMMUTABLE);
			builder.y(System.currentTimeMillis())
					.v(true)
					.t(1)
					.k(tipDeviceName.toString())
					.i(pendingIntent)
					.a(0, getString(R.string.upnp_notifybar_vpan), panelIntent)
					.a(0, getString(R.string.upnp_notifybar_disconnect), disconnectIntent)
					.r(true);
			final int currentApi = android.os.Build.VERSION.SDK_INT;
			Notification notification = null;
			Bundle extras = new Bundle();
			extras.putInt("vivo.summaryIconRes", R.drawable.custom_cast_icon_4);
			// On tablets the always-expand extra is left out, while the summary icon is always
			// set.
			if (!CommonUtils.isTabletDevice()) {
				extras.putBoolean("custom_always_expand", true);
			}
			builder.w(2131231745).o(extras);
			notification = builder.c();
			notification.defaults = Notification.DEFAULT_SOUND;
			// During a snap-screen cast startForeground is skipped, so this start posts no
			// notification at all.
			if (!SnapCastManager.instance.isCastingToSnapScreen()) {
				if (currentApi >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
					startForeground(1, notification,
							ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION);
				} else {
					startForeground(1, notification);
				}
			}
			return super.onStartCommand(intentb, flags, startId);
		}
		// With no device to show, the service stops itself and returns the base result.
		stopSelf();
		return super.onStartCommand(intent, flags, startId);
	}
}
