/*
 * Each binder call is routed to a hook whose name often differs from its own, for example
 * onStateChanged(int) reaches onSeek and onErrorCode reaches onSchemeChanged. Arguments are passed
 * through in order, so a subclass must read the binder side to know what each hook parameter
 * holds. Some binder calls reach no hook at all and answer with a fixed default. Both
 * onConfigChanged and onStatus feed onExtrasChanged.
 */
package carlink.callback;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.SharedMemory;
import android.view.KeyEvent;

import carlink.kit.CarLinkKitCallback;

/**
 * Client side of the car link kit callback. The kit service calls the binder methods of
 * CarLinkKitCallback; each is handed on to the hook below of the same shape. Every hook does
 * nothing by default, so a client overrides only the ones it needs.
 */
public abstract class CarLinkCallback extends CarLinkKitCallback.CarLinkKitCallbackStub {

    public void onRefresh() {
    }

    public void onAvrcpChanged(boolean startAvrcp) {
    }

    public void onPlaySong(String songId) {
    }

    public void onValueChanged(String key, String value, Bundle extras) {
    }

    public void onSeek(int position) {
    }

    public void onPrepare() {
    }

    /**
     * Its result is also what onVerify answers the kit, so the verify check fails unless this is
     * overridden.
     */
    public boolean onCommand(Bundle extras) {
        return false;
    }

    public void onVolumeChanged(boolean mute, long currentVolume) {
    }

    public void onInsetsChanged(Rect edgeInsets) {
    }

    public void onSchemeChanged(int schemeInt) {
    }

    public void onStateChanged(int result, int state, int position, Bundle extraData) {
    }

    public void onExtrasChanged(Bundle extras) {
    }

    public void onReadyChanged(boolean isReady, boolean isSurprise) {
    }

    public void onPauseChanged(boolean pause, Bundle map) {
    }

    public void onPauseRequest(boolean pause, boolean permanent, boolean preConsume, Bundle map) {
    }

    // The binder calls, each handed to its hook.

    @Override
    public boolean onVerify(Bundle extras) {
        return onCommand(extras);
    }

    @Override
    public Bundle queryInfo(String action, String name, Bundle extras) {
        // Reaches no hook, so every query is answered with null.
        return null;
    }

    @Override
    public boolean onKeyEvent(KeyEvent event, Bundle extras) {
        // Key events are never consumed here.
        return false;
    }

    @Override
    public void onCommand(String action, String name, Bundle extras) {
        // The action arrives as onValueChanged's key and the name as its value.
        onValueChanged(action, name, extras);
    }

    @Override
    public void onRequest(String action, String name, Bundle extras, CarLinkKitCallback callback) {
    }

    @Override
    public void onSessionState(boolean first, boolean second, boolean third, Bundle extras) {
        // The three flags become pause, permanent and preConsume, in that order.
        onPauseRequest(first, second, third, extras);
    }

    @Override
    public void onMessage(String message, Bundle extras) {
    }

    @Override
    public void onSharedMemory(String name, SharedMemory memory, int size, String type, Bundle extras) {
    }

    @Override
    public void onDataEvent(String event, Bundle extras) {
    }

    @Override
    public void onStateChanged(int state) {
        // The state number arrives in onSeek as its position.
        onSeek(state);
    }

    @Override
    public void onReadyChanged(boolean ready) {
        onAvrcpChanged(ready);
    }

    @Override
    public void onErrorCode(int code) {
        // The error code arrives in onSchemeChanged as its scheme.
        onSchemeChanged(code);
    }

    @Override
    public void onNotice(String notice) {
        onPlaySong(notice);
    }

    @Override
    public void onDisconnect() {
        onRefresh();
    }

    @Override
    public void onFocusChanged(boolean focused) {
    }

    @Override
    public void onStart() {
        onPrepare();
    }

    @Override
    public void onDisplayChanged(boolean first, boolean second) {
        onReadyChanged(first, second);
    }

    @Override
    public void onModeChanged(boolean enabled, Bundle extras) {
        onPauseChanged(enabled, extras);
    }

    @Override
    public void onViewportChanged(Rect rect) {
        onInsetsChanged(rect);
    }

    @Override
    public void onConfigChanged(Bundle config) {
        // The hook cannot tell this bundle apart from the one onStatus passes.
        onExtrasChanged(config);
    }

    @Override
    public void onEnabledChanged(boolean enabled) {
    }

    @Override
    public void onTimedEvent(boolean flag, long time) {
        // The flag becomes mute and the time becomes currentVolume.
        onVolumeChanged(flag, time);
    }

    @Override
    public void onSize(int first, int second, int third, Bundle extras) {
        // first, second and third become result, state and position.
        onStateChanged(first, second, third, extras);
    }

    @Override
    public void onStatus(Bundle status) {
        onExtrasChanged(status);
    }
}
