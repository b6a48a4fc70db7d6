/*
 * Turns outside signals that affect the floating ball into events on the shared EventBus or into
 * NavigationStateManager state. register listens for three broadcast actions for screenshots and
 * screen capture, watches five settings URIs through one ContentObserver and adds a display
 * listener for rotation. release undoes all three and is only valid after register, because
 * contentResolver is assigned there. Broadcasts and settings changes are posted straight to the
 * bus, while rotation goes as message 1000 through UiHandler, which dispatches it on the main
 * looper.
 */
package com.vivo.upnpserver.view.floatingball;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.hardware.display.DisplayManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;

import com.vivo.upnpserver.events.EventBus;
import com.vivo.upnpserver.utils.Logger2;

import event.ChildrenModeEvent;
import event.DisplayRotationEvent;
import event.MotorModeEvent;
import event.ScreenCaptureEvent;
import event.ScreenshotEvent;

import displayutil.NavigationStateManager;
import displayutil.SystemServicesProxy;

public class FloatingBallUpdateReceiver extends BroadcastReceiver {
    private static final String TAG = "FloatingBallUpdateReceiver";
    private ContentResolver contentResolver;
    private Context context;
    /**
     * Bound to the main looper, so messages sent from the display listener are handled on the main
     * thread whatever thread sent them.
     */
    private UiHandler handler = new UiHandler(Looper.getMainLooper());
    private final DisplayManager.DisplayListener displayListener = new DisplayManager.DisplayListener() {
        @Override // android.hardware.display.DisplayManager.DisplayListener
        public void onDisplayAdded(int i) {
        }

        @Override // android.hardware.display.DisplayManager.DisplayListener
        public void onDisplayRemoved(int i) {
        }

        @Override // android.hardware.display.DisplayManager.DisplayListener
        public void onDisplayChanged(int i) {
            // Only the default display is tracked
            if (i == 0) {
                // The rotation of display 0 is wrapped in a DisplayRotationEvent as message 1000,
                // the code that UiHandler dispatches.
                int displayRotation = SystemServicesProxy.getInstance(FloatingBallUpdateReceiver.this.context).getDisplayRotation(i);
                Message obtain = Message.obtain();
                obtain.what = 1000;
                obtain.obj = new DisplayRotationEvent(displayRotation);
                FloatingBallUpdateReceiver.this.handler.sendMessage(obtain);
            }
        }
    };
    /**
     * Built without a Handler, so onChange is called directly rather than posted to a looper, and
     * one observer serves all five registered URIs by comparing the incoming uri.
     */
    private final ContentObserver settingsObserver = new ContentObserver(null) {
        @Override // android.database.ContentObserver
        public void onChange(boolean z, Uri uri) {
            super.onChange(z, uri);
            Logger2.i(FloatingBallUpdateReceiver.TAG, "onChange >> uri = " + uri);
            // Both the Secure and the System child-mode URIs are observed, so a change to either
            // one lands here and the value is read again.
            if (Settings.System.getUriFor("vivo_children_mode_enable").equals(uri) || Settings.Secure.getUriFor("vivo_children_mode_enable").equals(uri)) {
                String string = Settings.Secure.getString(FloatingBallUpdateReceiver.this.contentResolver, "vivo_children_mode_enable");
                // The Secure value wins when it is present, and System is read only when Secure
                // returns null; the mode counts as on only for the exact string "true", so "1" or
                // "TRUE" gives false.
                boolean equals = string == null ? Settings.System.getString(FloatingBallUpdateReceiver.this.contentResolver, "vivo_children_mode_enable").equals("true") : string.equals("true");
                EventBus.getDefault().post(new ChildrenModeEvent(equals));
            } else if (Settings.Secure.getUriFor("navigation_gesture_on").equals(uri)) {
                FloatingBallUpdateReceiver.this.handleNavigationGestureChanged();
            } else if (Settings.Secure.getUriFor("nav_bar_landscape_position").equals(uri)) {
                FloatingBallUpdateReceiver.this.handleNavBarLandscapePositionChanged();
            } else if (Settings.System.getUriFor("motor_mode_enabled").equals(uri)) {
                FloatingBallUpdateReceiver.this.handleMotorModeChanged();
            }
        }
    };

    public FloatingBallUpdateReceiver(Context context) {
        this.context = context;
    }

    private void handleMotorModeChanged() {
        // A missing setting defaults to 0; only the value 1 counts as enabled, so 2 gives false.
        boolean z = Settings.System.getInt(this.contentResolver, "motor_mode_enabled", 0) == 1;
        Logger2.i(TAG, "handleMotorModeChanged >> motorModeEnabled = " + z);
        EventBus.getDefault().post(new MotorModeEvent(z));
    }

    private void handleNavigationGestureChanged() {
        // The raw integer, defaulting to 0, is handed unchanged to NavigationStateManager rather
        // than turned into a boolean.
        int i = Settings.Secure.getInt(this.contentResolver, "navigation_gesture_on", 0);
        NavigationStateManager.getInstance(this.context).setNavigationMode(i);
        Logger2.i(TAG, "handleNavigationGestureChanged >> val = " + i);
    }

    private void handleNavBarLandscapePositionChanged() {
        // Only 1 sets landscapeAlwaysRight; a missing setting reads as 0 and gives false.
        boolean z = Settings.Secure.getInt(this.contentResolver, "nav_bar_landscape_position", 0) == 1;
        NavigationStateManager.getInstance(this.context).setLandscapeAlwaysRight(z);
        Logger2.i(TAG, "handleNavBarLandscapePositionChanged >> landscapeAlwaysRight = " + z);
    }

    public void release() {
        // The three registrations are undone in the same grouping as register makes them;
        // unregisterReceiver throws IllegalArgumentException if this receiver is not registered.
        this.context.unregisterReceiver(this);
        this.contentResolver.unregisterContentObserver(this.settingsObserver);
        SystemServicesProxy.getInstance(this.context).removeDisplayListener(this.displayListener);
    }

    public void register() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("vivo.intent.action.TAKE_SCREEN_SHOT");
        intentFilter.addAction("vivo.smartshot.screencapture.start");
        intentFilter.addAction("vivo.smartshot.screencapture.finish");
        // Flag 4 is RECEIVER_NOT_EXPORTED; from API 34 an export flag has to be given when
        // registering for non-system broadcasts, so older versions use the two-argument overload.
        if (Build.VERSION.SDK_INT >= 34) {
            this.context.registerReceiver(this, intentFilter, 4);
        } else {
            this.context.registerReceiver(this, intentFilter);
        }
        this.contentResolver = this.context.getContentResolver();
        // notifyForDescendants is true, so changes on URIs below each settings URI also reach the
        // observer.
        this.contentResolver.registerContentObserver(Settings.Secure.getUriFor("vivo_children_mode_enable"), true, this.settingsObserver);
        this.contentResolver.registerContentObserver(Settings.System.getUriFor("vivo_children_mode_enable"), true, this.settingsObserver);
        this.contentResolver.registerContentObserver(Settings.Secure.getUriFor("navigation_gesture_on"), true, this.settingsObserver);
        this.contentResolver.registerContentObserver(Settings.Secure.getUriFor("nav_bar_landscape_position"), true, this.settingsObserver);
        this.contentResolver.registerContentObserver(Settings.System.getUriFor("motor_mode_enabled"), true, this.settingsObserver);
        SystemServicesProxy.getInstance(this.context).addDisplayListener(this.displayListener);
        // Observers only report later changes, so the two navigation settings are read once now to
        // seed NavigationStateManager; children mode and motor mode are not seeded here.
        handleNavigationGestureChanged();
        handleNavBarLandscapePositionChanged();
    }

    @Override // android.content.BroadcastReceiver
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Logger2.i(TAG, "onReceive >> action = " + action);
        Message.obtain();
        // Actions other than the three registered ones fall to default and post nothing.
        switch (action) {
            case "vivo.intent.action.TAKE_SCREEN_SHOT":
                EventBus.getDefault().post(new ScreenshotEvent(true));
                break;
            case "vivo.smartshot.screencapture.start":
                EventBus.getDefault().post(new ScreenCaptureEvent(true));
                break;
            case "vivo.smartshot.screencapture.finish":
                EventBus.getDefault().post(new ScreenCaptureEvent(false));
                break;
            default:
                break;
        }
    }

    /**
     * Sends every event it accepts through EventBus.dispatch on the main looper.
     */
    private class UiHandler extends Handler {
        UiHandler(Looper looper) {
            super(looper);
        }

        @Override // android.os.Handler
        public void handleMessage(Message message) {
            int i = message.what;
            // Codes 1000, 1001, 1002 and 1004 take the same path; any other code is dropped. In
            // this file only the display listener sends, and it uses 1000.
            if (i == 1000 || i == 1001 || i == 1002) {
                // message.obj has to be an EventBus.Event, or the cast throws ClassCastException.
                EventBus.getDefault().dispatch((EventBus.Event) message.obj);
            } else if (i != 1004) {
            } else {
                EventBus.getDefault().dispatch((EventBus.Event) message.obj);
            }
        }
    }
}
