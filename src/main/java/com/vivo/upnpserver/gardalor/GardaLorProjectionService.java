/*
 * Turns a screen-capture consent result into a running mirror session. onStartCommand keeps the
 * consent code and data and, for RESULT_OK, passes the JSON string to createServiceInfo, which
 * fills a ServiceInfo. With one address it starts capture right away; with several it runs
 * GardaLorHelper.queryDeviceList on the app task executor and then posts message 1002 to the
 * main-looper handler, which starts capture. startScreenCapture enters the foreground, obtains the
 * MediaProjection and starts the mirror, and the projection callback stops the mirror when the
 * projection ends.
 */
package com.vivo.upnpserver.gardalor;

import android.app.Activity;
import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.zaltatro.cast.common.source.ServiceInfo;
import com.vivo.upnpserver.R;
import com.vivo.upnpserver.application.UpnpApplication;
import com.vivo.upnpserver.utils.CommonUtils;
import com.vivo.upnpserver.utils.Logger2;

import app.task.TaskExecutor;

import java.util.ArrayList;
import java.util.List;

import app.gardalor.GardaLorHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds a ServiceInfo from the JSON handed over with the consent result, then mirrors the screen
 * through GardaLorHelper while running as a media-projection foreground service.
 */
public class GardaLorProjectionService extends Service {
    private MediaProjectionManager projectionManager;
    private MediaProjection mediaProjection;
    /**
     * Kept from onStartCommand so startScreenCapture can turn them into a MediaProjection later,
     * possibly after the asynchronous address lookup.
     */
    private int resultCode;
    private Intent resultData;
    private ProjectionCallback projectionCallback;
    private ServiceInfo serviceInfo;
    /**
     * In the several-address case the loop leaves it holding the last entry, and that entry's port
     * is used for every candidate address.
     */
    private String currentUrl;
    /**
     * Bound to the main looper so capture started from the background lookup runs on the main
     * thread; 1002 is the only message it handles.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1002:
                    onStartMessage();
                    break;
            }
        }
    };

    /**
     * Registered on each projection obtained in startScreenCapture; when the projection stops, the
     * mirror is stopped too.
     */
    private class ProjectionCallback extends MediaProjection.Callback {

        @Override
        public void onStop() {
            super.onStop();
            GardaLorHelper.getInstance().stopMirror();
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Start-only service; there is no binding interface.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger2.i("GardaLorProjectionService", " GardaLorProjectionService onCreate ");
        projectionManager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
        projectionCallback = new ProjectionCallback();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The projection is stopped before its callback is unregistered, and the handler is
        // cleared only inside this branch.
        if (mediaProjection != null) {
            mediaProjection.stop();
            mediaProjection.unregisterCallback(projectionCallback);
            mediaProjection = null;
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger2.i("GardaLorProjectionService", " GardaLorProjectionService onStartCommand ");
        // A null intent or one without extras is ignored; START_NOT_STICKY means the system does
        // not recreate the service with a null intent after killing it.
        if (intent!= null && intent.getExtras() != null) {
            resultCode = intent.getIntExtra("resultCode", Activity.RESULT_CANCELED);
            resultData = intent.getParcelableExtra("resultData");
            String resultContent = intent.getStringExtra("resultContent");
            if (resultCode == Activity.RESULT_OK && resultData != null) {
                createServiceInfo(resultContent);
            }
        }
        return Service.START_NOT_STICKY;
    }



    /**
     * Builds the ongoing "casting" notification on the app's notification channel, adds extras for
     * the summary icon and always-expanded display, and sets the default sound.
     */
    private Notification createNotification3() {
        Logger2.i("GardaLorProjectionService", "createNotification() ");
        String channelId = getString(R.string.upnp_notifi_channel_id);
        NotificationCompat.Builder builder = CommonUtils.createNotificationBuilder(this, channelId);
        String title = getString(R.string.files_detail_casting);
        builder.y(System.currentTimeMillis())
                .v(true)
                .t(Notification.PRIORITY_HIGH)
                .f(false)
                .k(title).r(true);

        Bundle extras = new Bundle();
        extras.putInt("vivo.summaryIconRes", R.drawable.ic_stat_thumb_background);
        extras.putBoolean("custom_always_expand", true);
        builder.w(R.drawable.ic_notification_small).o(extras);
        Notification notification = builder.c();
        notification.defaults = Notification.DEFAULT_SOUND;
        return notification;
    }

    private void createServiceInfo(String content) {
        try {
            JSONObject jsonObject = new JSONObject(content);
            JSONArray jsonArray = jsonObject.optJSONArray("urlList");
            if (jsonArray == null || jsonArray.length() < 1) {
                return;
            }
            serviceInfo = new ServiceInfo();
            int fps = jsonObject.optInt("fps");
            serviceInfo.name = jsonObject.optString("deviceName");
            serviceInfo.fps = fps;
            serviceInfo.protocols = "ByteLink";
            serviceInfo.audioSource = jsonObject.optInt("audio");
            serviceInfo.bitrate = jsonObject.optInt("bitrate");
            serviceInfo.serverMode = jsonObject.optInt("serverMode");
            if (jsonArray.length() == 1) {
                currentUrl = (String) jsonArray.get(0);
                serviceInfo.ip = currentUrl.split(":")[0];
                serviceInfo.portMirror = Integer.parseInt(currentUrl.split(":")[1]);
                startScreenCapture();
            } else {
                List<String> ips = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    currentUrl = (String) jsonArray.get(i);
                    ips.add(currentUrl.split(":")[0]);
                }
                // Several candidate addresses: pick a reachable one off the main thread
                UpnpApplication.getInstance().getTaskExecutor().submit(new TaskExecutor.Task<Object>() {
                    @Override
                    public Object call() {
                        try {
                            // Takes the port from the last list entry; if it is not a number, the
                            // failure is logged and no capture starts.
                            int portMirror = Integer.parseInt(currentUrl.split(":")[1]);
                            String ip = GardaLorHelper.getInstance().queryDeviceList(ips, portMirror);
                            serviceInfo.ip = ip;
                            serviceInfo.portMirror = portMirror;
                            // Capture is started from the main-looper handler rather than from
                            // this worker thread.
                            handler.sendEmptyMessage(1002);
                        } catch (NumberFormatException e) {
                            Logger2.e("GardaLorProjectionService", "  parseInt failed " + e.toString());
                        }
                        return null;
                    }
                });
            }
        } catch (JSONException e) {
            Logger2.e("GardaLorProjectionService", "  createServiceInfo failed " + e.toString());
        }

    }

    /**
     * The foreground notification is started before getMediaProjection, because on recent Android
     * versions a projection can be obtained only while a media-projection foreground service is
     * running.
     */
    private void startScreenCapture () {
        startForegroundNotification();

        mediaProjection = projectionManager.getMediaProjection(resultCode, resultData);
        mediaProjection.registerCallback(projectionCallback, null);
        Logger2.i("GardaLorProjectionService", " GardaLorProjectionService onStartCommand " + resultCode + " resultData " + resultData);
        GardaLorHelper.getInstance().setMediaProjection(mediaProjection);
        GardaLorHelper.getInstance().startMirror(serviceInfo, serviceInfo.fps);
    }

    private void startForegroundNotification () {
        Notification notification = createNotification3();
        Logger2.i("GardaLorProjectionService", " startForegroundService notification " + notification);
        // Below API 29 startForeground is not called at all, so capture there runs without a
        // foreground notification.
        if (notification != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(10157, notification, android.content.pm.ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION);

        }
    }
    private void onStartMessage() {
        startScreenCapture();
    }

}
