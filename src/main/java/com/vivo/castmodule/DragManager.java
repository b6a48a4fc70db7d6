/*
 * Turns drag events described by EsDragEvent and DropTextInfo into Android DragEvent actions, sent
 * through WindowManagerProxy to the window under the pointer. The inject and notify methods only
 * post messages to a main-looper Handler, first removing any queued message of the same kind.
 * handleMessage alone keeps lastWindowTitle, lastX and lastY, which hold the current target window
 * between messages. When the pointer moves to another window, the old window gets
 * ACTION_DRAG_ENDED and the new one ACTION_DRAG_STARTED. The singleton runs init once to report a
 * drag-enable flag over SinkChannels and to keep that flag updated from screen broadcasts.
 */
package com.vivo.castmodule;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Display;
import android.view.DragEvent;

import com.vivo.castsdk.common.GlobalSettings;
import com.vivo.castsdk.sdk.common.gson.DragItem;
import com.vivo.castsdk.sdk.common.gson.DropTextInfo;
import com.vivo.castsdk.sdk.common.gson.EsDragEvent;
import com.vivo.castsdk.sdk.source.CastSource;
import com.vivo.castsdk.source.MirrorService;
import com.vivo.castsdk.source.PCShareManager;
import com.vivo.easy.logger.EasyLog;

import io.netty.util.internal.StringUtil;

import vivo.cast.api.CommonApi;

import java.util.ArrayList;
import java.util.List;

/**
 * 管理拖拽事件，并注入到目标窗口上
 *
 */
public class DragManager {
    /**
     * Title of the window that last received drag events. It is null between drags and set from
     * the window lookup on each enter or over message.
     */
    private String lastWindowTitle = "";
    /**
     * Pointer position from the last enter or over message. Drop and end events are sent here, not
     * at their own message coordinates.
     */
    private int lastX;
    private int lastY;
    private boolean inDragging;
    /**
     * Set once in init from the default display state, then read by isScreenOff and
     * ScreenReceiver.
     */
    private boolean screenOff;
    private ScreenReceiver screenReceiver;
    private boolean receiverRegistered;
    /**
     * Runs on the main looper, so every read and write of the last-window fields happens on one
     * thread, in message order.
     */
    private final Handler dragHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (mDispatcher == null) {
                return;
            }
            // The lookup runs for every message at arg1/arg2. Drop and end messages carry no
            // coordinates, so for them the lookup uses (0, 0) and only feeds the log.
            String curWindowTitle;
            // A null title is treated below as the pointer having left the screen.
            if (GlobalSettings.isUseScreenCoreSdkAndroidT()) {
                curWindowTitle = CommonApi.queryString(msg.arg1, msg.arg2);
            } else {
                curWindowTitle = mDispatcher.getTouchableWindowTitleAtPoint(msg.arg1, msg.arg2);
            }

            EasyLog.debug("DragManager",
                "last window=" + lastWindowTitle + ", cur window=" + curWindowTitle + ",atpoint:"
                    + msg.arg1 + "," + msg.arg2);
            switch (msg.what) {
                case MSG_DRAG_ENTER:
                    EasyLog.debug("DragManager", "receive MSG_DRAG_ENTER");
                    setInDragging(true);
                    PCShareManager.getRegisteredInstance().resetState();
                    // msg.obj holds the ClipDescription built in injectDragEvent.
                    mDispatcher.dispatchDragEvent(DragEvent.ACTION_DRAG_STARTED, msg.arg1, msg.arg2,
                        (ClipDescription) msg.obj, null, false, null);

                    lastWindowTitle = curWindowTitle;
                    lastX = msg.arg1;
                    lastY = msg.arg2;
                    break;
                case MSG_DRAG_OVER:
                    EasyLog.debug("DragManager", "receive MSG_DRAG_OVER");
                    EasyLog.debug("DragManager",
                        "curWindowTitle:" + curWindowTitle + ",mLastWindowTitle:" + lastWindowTitle
                            + "," + lastX + "," + lastY);
                    // Example: the last window is A and the pointer is now on B. A gets ENDED at
                    // its old point, B gets STARTED at the new point, and B becomes the last
                    // window. A null title sends ENDED only to the last window.
                    if (curWindowTitle == null) {
                        //已经飞出屏幕边沿
                        mDispatcher.dispatchDragEvent(DragEvent.ACTION_DRAG_ENDED, lastX, lastY,
                            null, null, true, lastWindowTitle);
                    } else {
                        if (curWindowTitle.equals(lastWindowTitle)) {
                            //仍然在同一个窗口上
                            mDispatcher.dispatchDragEvent(DragEvent.ACTION_DRAG_LOCATION,
                                msg.arg1, msg.arg2, null, null, false, null);
                        } else {
                            //已经切换到另外一个窗口上
                            //1 先给原窗口发ended
                            mDispatcher.dispatchDragEvent(DragEvent.ACTION_DRAG_ENDED, lastX, lastY,
                                null, null, true, lastWindowTitle);
                            //2 再给新窗口发started
                            mDispatcher.dispatchDragEvent(DragEvent.ACTION_DRAG_STARTED, msg.arg1,
                                msg.arg2, (ClipDescription) msg.obj, null, false, null);
                        }
                    }
                    // Updated in every branch. After an off-screen over message the last title is
                    // null, so the next over message that has a title is handled as a window
                    // change.
                    lastWindowTitle = curWindowTitle;
                    lastX = msg.arg1;
                    lastY = msg.arg2;
                    break;
                case MSG_DRAG_LEAVE:
                    //丢弃排队中重复的leave消息
                    removeMessages(MSG_DRAG_LEAVE);
                    EasyLog.debug("DragManager", "receive MSG_DRAG_LEAVE");
                    // The pointer's own position always gets a final ENDED, after any ENDED owed
                    // to the previous window.
                    PCShareManager.getRegisteredInstance().resetState();
                    if (curWindowTitle == null) {
                        //已经飞出屏幕边沿
                        mDispatcher.dispatchDragEvent(DragEvent.ACTION_DRAG_ENDED, lastX, lastY,
                            null, null, true, lastWindowTitle);
                    } else {
                        //已经切换到另外一个窗口上
                        if (!curWindowTitle.equals(lastWindowTitle)) {
                            mDispatcher.dispatchDragEvent(DragEvent.ACTION_DRAG_ENDED, lastX, lastY,
                                null, null, false, null);
                        }
                    }
                    mDispatcher.dispatchDragEvent(DragEvent.ACTION_DRAG_ENDED, msg.arg1, msg.arg2,
                        null, null, false, null);
                    // Clears the target, so a drop message that follows finds no window and
                    // discards the stored data.
                    lastWindowTitle = null;
                    lastX = 0;
                    lastY = 0;
                    setInDragging(false);
                    break;
                // Text is dropped at the last over position and window, not at the x/y carried in
                // the message, and that window then gets ENDED.
                case MSG_DRAG_DROP_TEXT:
                    EasyLog.debug("DragManager", "receive MSG_DRAG_DROP_TEXT");
                    mDispatcher.dispatchDragEvent(DragEvent.ACTION_DROP, lastX, lastY, null,
                        (ClipData) msg.obj, true, lastWindowTitle);
                    mDispatcher.dispatchDragEvent(DragEvent.ACTION_DRAG_ENDED, lastX, lastY,
                        null, null, true, lastWindowTitle);
                    lastWindowTitle = null;
                    lastX = 0;
                    lastY = 0;
                    break;
                case MSG_DRAG_DROP:
                    EasyLog.debug("DragManager", "receive MSG_DRAG_DROP");
                    injectDragDropEvent();
                    lastWindowTitle = null;
                    lastX = 0;
                    lastY = 0;
                    break;
                case MSG_DRAG_END:
                    EasyLog.debug("DragManager", "receive MSG_DRAG_END");
                    // Ends the drag on the last target window, then clears the tracking fields and
                    // the dragging flag.
                    mDispatcher.dispatchDragEvent(DragEvent.ACTION_DRAG_ENDED, lastX, lastY,
                        null, null, true, lastWindowTitle);
                    lastWindowTitle = null;
                    lastX = 0;
                    lastY = 0;
                    setInDragging(false);
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * INSTANCE is created once, when the holder class is first loaded by getInstance.
     */
    private abstract static class InstanceHolder {
        private static final DragManager INSTANCE = new DragManager();
    }
    private WindowManagerProxy mDispatcher;
    private DisplayManager displayManager;
    private KeyguardManager keyguardManager;
    /**
     * Static and set at the end of init. Every public method except init and getInstance checks
     * it.
     */
    private static boolean initialized;
    /**
     * Reads the proxy from CastSource and the system services from MirrorService, so both must be
     * available before the first getInstance call.
     */
    private DragManager() {
        mDispatcher = CastSource.getInstance().getServiceManager().getWindowManagerProxy();
        displayManager = (DisplayManager)MirrorService.getInstance().getSystemService(Context.DISPLAY_SERVICE);
        Context context = MirrorService.getInstance().getApplicationContext();
        keyguardManager = (KeyguardManager)context.getSystemService(Context.KEYGUARD_SERVICE);
    }

    public static DragManager getInstance() {
        DragManager instance = InstanceHolder.INSTANCE;
        if (!initialized) {
            instance.init();
        }

        return instance;
    }

    /**
     * receiverRegistered makes repeated calls register only one receiver.
     */
    private void registerScreenReceiver() {
        if (receiverRegistered) {
            return;
        }
        screenReceiver = new ScreenReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        // From Android 14 a runtime receiver must declare whether it is exported. Older versions
        // use the two-argument overload.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            MirrorService.getInstance().registerReceiver(screenReceiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            MirrorService.getInstance().registerReceiver(screenReceiver, filter);
        }
        receiverRegistered = true;
    }

    /**
     * Makes one MIME type per item, in item order. A null or empty type becomes text/plain, so
     * items typed image/png and empty give [image/png, text/plain].
     */
    private ClipDescription buildClipDescription(EsDragEvent dragEvent) {
        List<DragItem> items = dragEvent.getItems();
        String[] mimeTypes = new String[items.size()];
        for (int i = 0; i < items.size(); i ++) {
            mimeTypes[i] = items.get(i).getMimetype();
            if (StringUtil.isNullOrEmpty(mimeTypes[i])) {
                mimeTypes[i] = ClipDescription.MIMETYPE_TEXT_PLAIN;
            }
        }
        return new ClipDescription("drag file", mimeTypes);
    }

    /**
     * Message codes that the inject and notify methods post and that handleMessage switches on.
     */
    public static final int MSG_DRAG_ENTER = 1;
    public static final int MSG_DRAG_OVER = 2;
    public static final int MSG_DRAG_LEAVE = 3;
    public static final int MSG_DRAG_DROP_TEXT = 4;
    public static final int MSG_DRAG_DROP = 5;
    public static final int MSG_DRAG_END = 6;
    /**
     * Does nothing before init, so inDragging cannot change until init has finished.
     */
    public synchronized void setInDragging(boolean flag) {
        if (!initialized) {
            return;
        }
        EasyLog.debug("DragManager", "setIsInDragging: flag=" + flag);
        inDragging = flag;
    }

    /**
     * Only the dragEnter, dragOver and dragLeave types are posted. Any other type is ignored after
     * its ClipDescription is built.
     */
    public void injectDragEvent(EsDragEvent dragEvent) {
        if (!initialized) {
            EasyLog.error("DragManager", "not init ");
            return;
        }
        if (dragEvent == null || dragEvent.getItems() == null || dragEvent.getItems().size() == 0) {
            EasyLog.error("DragManager", "dragEvent = null");
            return;
        }
        EasyLog.debug("DragManager", "injectDragEvent inject:" + dragEvent.getType());
        ClipDescription clipDes = buildClipDescription(dragEvent);
        if ("dragEnter".equals(dragEvent.getType())) {
            // Removing the queued message of the same type keeps at most one pending per type, so
            // a burst of over events collapses to the newest position.
            dragHandler.removeMessages(MSG_DRAG_ENTER);
            dragHandler.obtainMessage(MSG_DRAG_ENTER, dragEvent.getClient_x(),
                    dragEvent.getClient_y(), clipDes).sendToTarget();
        } else if ("dragOver".equals(dragEvent.getType())) {
            dragHandler.removeMessages(MSG_DRAG_OVER);
            dragHandler.obtainMessage(MSG_DRAG_OVER, dragEvent.getClient_x(),
                dragEvent.getClient_y(), clipDes).sendToTarget();
        } else if ("dragLeave".equals(dragEvent.getType())) {
            dragHandler.removeMessages(MSG_DRAG_LEAVE);
            dragHandler.obtainMessage(MSG_DRAG_LEAVE, dragEvent.getClient_x(),
                dragEvent.getClient_y(), clipDes).sendToTarget();
        }
    }

    //文字拖拽：以纯文本ClipData投递
    public void injectDragDropEventForText(DropTextInfo dropTextInfo) {
        if (!initialized) {
            return;
        }
        String text = dropTextInfo.getText();
        if (text == null) {
            EasyLog.error("DragManager", "injectDragDropEventForText: text is null");
            return;
        }
        EasyLog.debug("DragManager", "injectDragEvent: text=" + text);
        // Wraps the text as one plain-text item. The x/y posted with it only drive the window
        // lookup and the log in handleMessage.
        ClipData.Item item = new ClipData.Item(text);
        String[] mimeTypes = new String[]{ClipDescription.MIMETYPE_TEXT_PLAIN};
        ClipDescription clipDesc = new ClipDescription("drag file", mimeTypes);
        ClipData data = new ClipData(clipDesc, item);
        EasyLog.debug("DragManager", "injectDragEvent: data=" + data);
        dragHandler.removeMessages(MSG_DRAG_DROP_TEXT);
        dragHandler.obtainMessage(MSG_DRAG_DROP_TEXT, dropTextInfo.getX(),
            dropTextInfo.getY(), data).sendToTarget();
    }

    public void notifyStartDrop() {
        if (!initialized) {
            return;
        }
        EasyLog.debug("DragManager", "notifyStartDrop");
        // The message has no coordinates. The drop goes to the window and point recorded by the
        // last enter or over message.
        dragHandler.removeMessages(MSG_DRAG_DROP);

        dragHandler.obtainMessage(MSG_DRAG_DROP).sendToTarget();
    }

    public void notifyEndDrop() {
        if (!initialized) {
            return;
        }
        EasyLog.debug("DragManager", "notifyEndDrop");
        dragHandler.removeMessages(MSG_DRAG_END);

        dragHandler.obtainMessage(MSG_DRAG_END).sendToTarget();
    }

    /**
     * Drops each file item held by DragDataManager on the last target, one ACTION_DROP per item,
     * then sends ENDED to that window.
     */
    private void injectDragDropEvent() {
        EasyLog.debug("DragManager", "injectDragDropEvent");
        if (DragDataManager.getInstance().isEmpty()) {
            return;
        }

        // With no target window, the stored data is reset instead of being kept for a later drop.
        if (lastWindowTitle == null) {
            EasyLog.debug("DragManager", "injectDragDropEvent: target window is null");
            DragDataManager.getInstance().reset();
            return;
        }

        String[] mimeTypes = new String[1];
        // entries and items are index-aligned: entry i gives the MIME type for item i, so entries
        // must hold at least as many elements as items.
        ArrayList<DropTask.DropFileSaveInfo> entries = DragDataManager.getInstance().getEntries();
        mimeTypes[0] = entries.get(0).mimeType;
        ClipDescription clipDesc = new ClipDescription("drag file", mimeTypes);
        ArrayList<ClipData.Item> items = DragDataManager.getInstance().getItems();
        ClipData data = new ClipData(clipDesc, items.get(0));
        if (mDispatcher != null) {
            mDispatcher.dispatchDragEvent(
                DragEvent.ACTION_DROP, lastX, lastY, null, data, true, lastWindowTitle);
            EasyLog.debug("DragManager", "injectDragDropEvent: success to dispatch drop");
        }

        if (items.size() > 1) {
            for (int i = 1; i < items.size(); i++) {
                // The one-slot array is reused, and each item gets a new ClipDescription with its
                // own type. For example, three items produce three drops and then one ENDED.
                mimeTypes[0] = entries.get(i).mimeType;
                clipDesc = new ClipDescription("drag file", mimeTypes);
                data = new ClipData(clipDesc, items.get(i));
                if (mDispatcher != null) {
                    mDispatcher.dispatchDragEvent(
                        DragEvent.ACTION_DROP, lastX, lastY, null, data, true, lastWindowTitle);
                    EasyLog.debug("DragManager", "injectDragDropEvent: success to dispatch drop");
                }
            }
        }

        EasyLog.debug("DragManager", "injectDragDropEvent: clip data=" + data);

        mDispatcher.dispatchDragEvent(
            DragEvent.ACTION_DRAG_ENDED, lastX, lastY, null, null, true, lastWindowTitle);
        entries.clear();
        items.clear();
        DragDataManager.getInstance().reset();
    }

    public boolean isKeyguardLocked() {
        if (!initialized) {
            return false;
        }
        // Reports unlocked before init and when there is no KeyguardManager. Otherwise
        // inKeyguardRestrictedInputMode decides.
        return keyguardManager != null && keyguardManager.inKeyguardRestrictedInputMode();
    }

    public boolean isScreenOff() {
        if (!initialized) {
            return false;
        }
        return screenOff;
    }

    /**
     * On screen on, screen off or user present, re-sends the drag-enable flag computed from the
     * current screenOff field and the keyguard state.
     */
    private final class ScreenReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (intent == null || intent.getAction() == null) {
                    return;
                }
                EasyLog.debug("DragManager",
                    "ScreenBroadcastReceiver: action=" + intent.getAction());
                int canDrag = 0;
                if (!screenOff && !isKeyguardLocked()) {
                    canDrag = 1;
                }
                EasyLog.debug("DragManager", "ScreenBroadcastReceiver: canDrag=" + canDrag);
                // The message is the prefix plus 0 or 1, for example DRAG_ENABLE_STATE_CHANGED:1
                // when the screen is on and unlocked.
                SinkChannels.sendText(DRAG_ENABLE_STATE_CHANGED + canDrag);
            } catch (Exception ex) {
                EasyLog.debug("DragManager", "onReceive: e " + ex);
            }
        }
    }

    public static final String DRAG_ENABLE_STATE_CHANGED = "DRAG_ENABLE_STATE_CHANGED:";

    /**
     * Returns at once after the first complete run.
     */
    public void init() {
        if (initialized) {
            return;
        }
        EasyLog.debug("DragManager", "init");
        if (displayManager != null) {
            Display display = displayManager.getDisplay(Display.DEFAULT_DISPLAY);
            if (display != null) {
                // Any display state other than STATE_ON counts as screen off.
                screenOff = display.getState() != Display.STATE_ON;
            }

        }
        int canDrag = 0;
        if (!screenOff && !isKeyguardLocked()) {
            canDrag = 1;
        }
        EasyLog.debug("DragManager", "canDrag=" + canDrag);
        SinkChannels.sendText(DRAG_ENABLE_STATE_CHANGED + canDrag);
        registerScreenReceiver();
        // Set last, so calls made during init still see the uninitialized state.
        initialized = true;
    }
}
