/*
 * Starts screen casting from the source side in steps tracked by stepStatus. onCreate requests the
 * required permissions, and the callback moves to step 2. If every permission is granted,
 * startScreenCapture moves to step 3, queues a 20-second timeout message and opens the system
 * screen-capture consent screen. onActivityResult moves to step 4, cancels the timeout, and then
 * either passes the consent result to CastSourceEventProxy or disconnects the connected device
 * with code 2024. A null permission result, a denied permission, a refused or mismatched activity
 * result, or a timeout that fires while still at step 3 each ends in a disconnect.
 */
package com.vivo.castmodule.source;

import android.app.Activity;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.vivo.castmodule.CastStateHandler;
import com.vivo.castmodule.CastSourceEventProxy;
import com.vivo.castmodule.PermissionResult;
import com.vivo.castmodule.common.eventflow.EventFlow;
import com.vivo.castmodule.common.p2p.P2PManager;
import com.vivo.castmodule.interfaces.impl.CastSourceManagerImpl;
import com.vivo.castmodule.permission.PermissionRequest;
import com.vivo.easy.logger.EasyLog;

import java.lang.ref.WeakReference;
import java.util.Arrays;

public class MediaProjectionActivity extends Activity {

    private static final String TAG = MediaProjectionActivity.class.getSimpleName();
    /**
     * Step values: 1 means created, 2 means the permission result arrived, 3 means the capture
     * consent is showing, and 4 means the activity result arrived. The timeout handler acts only
     * at step 3.
     */
    private int stepStatus = 1;

    /**
     * Holds the activity through a WeakReference, so a delayed message waiting on the main looper
     * does not keep a finished activity reachable.
     */
    private static class ActivityHandler extends Handler {
        private WeakReference activityRef;

        ActivityHandler(MediaProjectionActivity activity, Looper looper) {
            super(looper);
            this.activityRef = new WeakReference(activity);
        }

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            MediaProjectionActivity activity = (MediaProjectionActivity)this.activityRef.get();
            if (activity == null) {
                EasyLog.warn(MediaProjectionActivity.TAG, "activity is null");
            } else if (msg.what == 10) {
                EasyLog.info(MediaProjectionActivity.TAG, "MSG_SCREEN_CAPTURE_NO_RESPONSE");
                // Once onActivityResult has set step 4, a timeout that is still delivered does
                // nothing.
                if (activity.stepStatus == 3) {
                    CastSourceManagerImpl.getInstance().disconnect(P2PManager.getInstance().getConnectionDeviceInfo().getDeviceId(), 2024);
                    activity.finish();
                }
            }
        }
    }

    /**
     * Bound to the main looper, so the timeout runs on the same thread as the lifecycle callbacks
     * that read and write stepStatus.
     */
    private ActivityHandler handler = new ActivityHandler(this, Looper.getMainLooper());

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EasyLog.debug(TAG, "onCreate");
        PermissionRequest.create(this).
            setPermissions(CastStateHandler.REQUIRED_PERMISSIONS).
            setCallback(new PermissionRequest.ResultCallback() {
                public void onResult(final PermissionResult result) {
                    MediaProjectionActivity.this.stepStatus = 2;
                    // A null result disconnects the connected device with code 2024 and never
                    // reaches the capture step.
                    if (result == null) {
                        EasyLog.error(MediaProjectionActivity.TAG, "permissionResult is null");
                        CastSourceManagerImpl.getInstance().disconnect(P2PManager.getInstance().getConnectionDeviceInfo().getDeviceId(), 2024);
                    } else {
                        // Runs the grant check as a step of an EventFlow. The granted branch
                        // continues to the consent screen, and the denied branch logs the denied
                        // list, disconnects and closes.
                        EventFlow.newFlow(1).then(new Runnable() {
                            public void run() {
                                if (result.permissionsAllGranted) {
                                    MediaProjectionActivity.this.startScreenCapture();
                                } else {
                                    EasyLog.info(MediaProjectionActivity.TAG, "some permission denied:" + Arrays.toString(result.deniedPermissions));
                                    // This branch disconnects through P2PManager with only the
                                    // code, while the other failure paths go through
                                    // CastSourceManagerImpl with the connected device's id.
                                    P2PManager.getInstance().disconnect(2024);
                                    MediaProjectionActivity.this.finish();
                                }

                            }
                        }).start();
                    }
                }
            }).start();

    }

    protected void onDestroy() {
        super.onDestroy();
        EasyLog.debug(TAG, "onDestroy");
    }


    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        EasyLog.debug(TAG, "onActivityResult requestCode = " + requestCode);
        // Step 4 turns a timeout that is already being handled into a no-op, and removeMessages
        // drops one that is still queued.
        this.stepStatus = 4;
        this.handler.removeMessages(10);
        // 1000 is the request code passed in startScreenCapture, and -1 is Activity.RESULT_OK,
        // meaning the user allowed capture.
        if (requestCode == 1000 && resultCode == -1) {
            // Passes the application context, the result code and the consent Intent on to the
            // cast source initialisation.
            CastSourceEventProxy.getInstance().castSourceInit(this.getApplicationContext(), resultCode, data);
        } else {
            CastSourceManagerImpl.getInstance().disconnect(P2PManager.getInstance().getConnectionDeviceInfo().getDeviceId(), 2024);
        }

        this.finish();
    }

    protected void onPause() {
        super.onPause();
        EasyLog.info(TAG, "onPause mStepStatus:", this.stepStatus);
    }

    private void startScreenCapture() {
        EasyLog.info(TAG, "startScreenCaptureIntent");
        // Step 3 opens the window in which the timeout is allowed to disconnect.
        this.stepStatus = 3;
        // Clears any earlier timeout before queuing a new one, so repeated calls leave a single
        // pending message.
        this.handler.removeMessages(10);
        this.handler.sendEmptyMessageDelayed(10, 20000L);
        // "media_projection" is the value of Context.MEDIA_PROJECTION_SERVICE.
        MediaProjectionManager projectionManager = (MediaProjectionManager)this.getSystemService("media_projection");
        Intent captureIntent = projectionManager.createScreenCaptureIntent();
        this.startActivityForResult(captureIntent, 1000);
    }

}
