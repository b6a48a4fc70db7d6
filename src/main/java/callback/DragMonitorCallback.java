package callback;

import android.content.ClipData;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.inputmethod.CursorAnchorInfo;

import callbacks.BaseCallback;
import vivo.app.vivocast.IVivoDragEventListener;

/**
 * Told of the cross-device drag and input events that a DragMonitor observes; it is also the cast
 * service's drag listener, so the monitor hands events on through either type.
 */
public interface DragMonitorCallback extends BaseCallback, IVivoDragEventListener {
    void customAction(Bundle bundle);

    void notifyClientReady(boolean ready);

    void notifyCursorAnchorInfo(CursorAnchorInfo info);

    void notifyDragResult(int action, boolean result, String packageName);

    void notifyDragStartedFromRemote(float x, float y, ClipData data);

    void notifyDragState(int event, int x, int y, ClipData data);

    void notifyDropStartedFromRemote(int x, int y, ClipData data);

    void notifyPrimaryClip(ClipData data);

    void notifyPwdMode(boolean pwdMode);

    void notifyTaskSecure(boolean secure);

    void notifyShouldHandleDrop(int x, int y, ClipData data, boolean secure);

    boolean notifyShouldHandleDrop(int x, int y, ClipData data, boolean secure, String lastWindow);

    void notifyForceBrightnessOffStateChanged(boolean state);

    void notifyInterceptMotionEventInForceBrightnessOffState(MotionEvent event);
}
