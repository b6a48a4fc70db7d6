/*
 * Replays drag events received as EsDragEvent and DropTextInfo objects onto this device's windows
 * through WindowManagerProxy.dispatchDragEvent. The public entry points only post messages to a
 * main-looper Handler, which looks up the window at each point and sends the dispatch calls. The
 * Handler keeps the last window title and point so that later over, leave, drop and end messages
 * can address the window the drag was last over. Every public method returns early until init has
 * run, and getInstance runs init on first access. The sink is told DRAG_ENABLE_STATE_CHANGED:1 or
 * :0 at init and on each screen broadcast, and release undoes all of this.
 */
package com.vivo.castsdk.source.drag;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.display.DisplayManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Display;

import vivo.cast.api.CommonApi;

import com.vivo.castsdk.common.GlobalSettings;
import com.vivo.castmodule.WindowManagerProxy;
import com.vivo.castsdk.sdk.common.gson.DragItem;
import com.vivo.castsdk.sdk.common.gson.DropTextInfo;
import com.vivo.castsdk.sdk.common.gson.EsDragEvent;
import com.vivo.castsdk.sdk.source.CastSource;
import com.vivo.castsdk.source.MirrorService;
import com.vivo.castsdk.source.PCShareManager;
import com.vivo.castsdk.source.transport.ChannelHandler;
import com.vivo.easy.logger.EasyLog;

import io.netty.util.internal.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 和拖拽相关管理类
 */
public class DragManager {
    /**
     * Static gate for every public method; init sets it as its last step and release clears it, so
     * after release the next getInstance call runs init again.
     */
    private static boolean mIsInit = false;
    private static final String TAG = "DragManager";
    private static final String DRAG_ENTER = "dragEnter";
    private static final String DRAG_OVER = "dragOver";
    private static final String DRAG_LEAVE = "dragLeave";
    /** Mime type */
    private static final String MIME_TYPE_TEXT_PLAIN = "text/plain";
    /** 拖文件的标签 */
    private static final String DESCRIPTION_DRAG = "drag file";
    /**
     * Handler message codes; only their distinctness matters, and msgToString maps each one to its
     * name for logs.
     */
    private static final int MSG_DRAG_LEAVE = 3;
    private static final int MSG_DRAG_DROP = 5;
    private static final int MSG_DRAG_END = 6;
    private static final int MSG_DRAG_ENTER = 1;
    private static final int MSG_DRAG_OVER = 2;
    private static final int MSG_DRAG_DROP_TEXT = 4;
    /**
     * Title of the window found at the last enter or over point. The handler resets it to null,
     * while release resets it to an empty string. injectDragDropEvent treats null as "no target"
     * and discards the pending drop.
     */
    private String mLastWindowTitle = "";
    /**
     * The last point is reused by the leave, drop and end dispatches in place of the coordinates
     * those messages carry.
     */
    private int mLastX;
    private int mLastY;
    private ScreenBroadcastReceiver mScreenBroadcastReceiver;
    private boolean mIsRegistered;

    /**
     * Set from the display state in init and from notifyScreenStateChanged; the broadcast receiver
     * reads it but never writes it.
     */
    private boolean mIsScreenOff;
    // 该标记表示当前是否在拖拽，true-正在拖拽，false-结束拖拽
    private boolean mIsInDragging;
    /**
     * All dispatches run on the main thread in posting order. Each sender removes pending messages
     * of its own kind before posting, so a burst of over events collapses to the newest one still
     * queued.
     */
    private final Handler mDragHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // With no proxy, every message is dropped, including end, so mIsInDragging keeps its
            // value.
            if (mWindowManager == null) {
                return;
            }
            String curWindowTitle = null;
            // The window title at (arg1, arg2) comes from one of two lookups, chosen by the
            // GlobalSettings flag; the result is compared with and stored as mLastWindowTitle.
            if (GlobalSettings.isUseScreenCoreSdkAndroidT()) {
                curWindowTitle = CommonApi.queryString(msg.arg1, msg.arg2);
            } else {
                curWindowTitle =
                    mWindowManager.getTouchableWindowTitleAtPoint(msg.arg1, msg.arg2);
            }

            EasyLog.a(TAG, "last window=" + mLastWindowTitle + ", cur window=" + curWindowTitle + ",atpoint:" + msg.arg1 + "," + msg.arg2);
            switch (msg.what) {
                case MSG_DRAG_ENTER:
                    EasyLog.a(TAG, "receive MSG_DRAG_ENTER");
                    // 拖拽进入，表明现在是正在拖拽的状态
                    setIsInDragging(true);
                    // 重置拖拽的结果
                    PCShareManager.getInstance().resetState();
                    // Code 1 goes to the entry point with the ClipDescription built by
                    // convertToClipData, and then the title and point are remembered for the
                    // following messages.
                    mWindowManager.dispatchDragEvent(1,
                        msg.arg1, msg.arg2, (ClipDescription) msg.obj, null,
                        false, null);
                    mLastWindowTitle = curWindowTitle;
                    mLastX = msg.arg1;
                    mLastY = msg.arg2;
                    break;
                case MSG_DRAG_OVER:
                    EasyLog.a(TAG, "receive MSG_DRAG_OVER");
                    EasyLog.a(TAG, "curWindowTitle:" + curWindowTitle + ",mLastWindowTitle:" + mLastWindowTitle + ","
                        + mLastX + "," + mLastY);
                    // No window under the point: code 4 goes to the last window at the last point,
                    // and the last title then becomes null. For example, with "A" at (100,200),
                    // null at (300,400) and then "B" at (350,420), the last over takes the else
                    // branch, since "B" does not equal null: code 4 goes to (300,400) with a null
                    // title, then code 1 goes to (350,420).
                    if (curWindowTitle == null) {
                        mWindowManager.dispatchDragEvent(4,
                            mLastX, mLastY, null, null,
                            true, mLastWindowTitle);
                    } else if (curWindowTitle.equals(mLastWindowTitle)) {
                        // Same window as before, so only code 2 is sent with the new point.
                        mWindowManager.dispatchDragEvent(2,
                            msg.arg1, msg.arg2, null, null,
                            false, null);
                    } else {
                        // The window changed, so code 4 goes to the old window at the old point
                        // and then code 1 goes to the new one with this message's description.
                        mWindowManager.dispatchDragEvent(4,
                            mLastX, mLastY, null,
                            null, true, mLastWindowTitle);
                        mWindowManager.dispatchDragEvent(1,
                            msg.arg1, msg.arg2, (ClipDescription) msg.obj, null,
                            false, null);
                    }
                    // All three branches end here, so the next over compares against this
                    // message's window.
                    mLastWindowTitle = curWindowTitle;
                    mLastX = msg.arg1;
                    mLastY = msg.arg2;
                    break;
                case MSG_DRAG_LEAVE:
                    // Also drops any further leave queued behind this one, so back-to-back leaves
                    // are handled once.
                    removeMessages(MSG_DRAG_LEAVE);
                    EasyLog.a(TAG, "receive MSG_DRAG_LEAVE");
                    // 重置拖拽的结果
                    PCShareManager.getInstance().resetState();
                    // A null window sends code 4 to the last window by title. A different window
                    // sends code 4 at the last point without a title. The same window sends
                    // nothing extra before the unconditional code 4 below.
                    if (curWindowTitle == null) {
                        mWindowManager.dispatchDragEvent(4,
                                mLastX, mLastY, null,
                                null, true, mLastWindowTitle);
                    } else if (!curWindowTitle.equals(mLastWindowTitle)) {
                        mWindowManager.dispatchDragEvent(4,
                                mLastX, mLastY, null,
                                null, false, null);
                    }

                    mWindowManager.dispatchDragEvent(4, msg.arg1, msg.arg2, null, null, false, null);

                    // Leave ends the drag. The null title means a later file drop finds no target
                    // and is discarded.
                    mLastWindowTitle = null;
                    mLastX = 0;
                    mLastY = 0;
                    setIsInDragging(false);
                    break;
                case MSG_DRAG_DROP_TEXT:
                    EasyLog.a(TAG, "receive MSG_DRAG_DROP_TEXT");
                    // Text is dropped at the remembered point and window, not at the DropTextInfo
                    // coordinates; those only feed the title lookup above. The dragging flag is
                    // left set.
                    mWindowManager.dispatchDragEvent(3, mLastX, mLastY, null, (ClipData) msg.obj, true, mLastWindowTitle);
                    mWindowManager.dispatchDragEvent(4,
                            mLastX, mLastY, null, null,
                            true, mLastWindowTitle);
                    mLastWindowTitle = null;
                    mLastX = 0;
                    mLastY = 0;
                    break;
                case MSG_DRAG_DROP:
                    EasyLog.a(TAG, "receive MSG_DRAG_DROP");
                    // injectDragDropEvent reads mLastWindowTitle and the last point, so the reset
                    // must come after the call. The dragging flag is left set here too.
                    injectDragDropEvent();
                    mLastWindowTitle = null;
                    mLastX = 0;
                    mLastY = 0;
                    break;
                case MSG_DRAG_END:
                    EasyLog.a(TAG, "receive MSG_DRAG_END");
                    // End only tells the last window and clears the flag. It is posted by
                    // notifyEndDrop, by a screen-off during a drag and by release.
                    mWindowManager.dispatchDragEvent(4,
                            mLastX, mLastY, null, null,
                            true, mLastWindowTitle);
                    mLastWindowTitle = null;
                    mLastX = 0;
                    mLastY = 0;
                    setIsInDragging(false);
                    break;
                default:
                    break;
            }
        }
    };
    private DisplayManager mDisplayManager;
    private WindowManagerProxy mWindowManager;
    private KeyguardManager mKeyguardManager;

    /**
     * Runs once, through the Instance holder. The proxy and the two system services are fetched
     * here and never refreshed.
     */
    private DragManager() {
        mWindowManager = CastSource.getInstance().getServiceManager().getWindowManager();
        mDisplayManager =
            (DisplayManager) MirrorService.getInstance().getSystemService(Context.DISPLAY_SERVICE);
        mKeyguardManager =
                (KeyguardManager) MirrorService.getInstance().getApplicationContext().getSystemService(Context.KEYGUARD_SERVICE);
    }

    /**
     * Lazily initialises the single instance, so the first caller triggers init, including the
     * receiver registration and the state report to the sink.
     */
    public static DragManager getInstance() {
        DragManager manager = Instance.sDragManager;
        if (!mIsInit) {
            manager.init();
        }
        return manager;
    }

    /**
     * Builds one MIME type per item and substitutes text/plain for null or empty ones, e.g. items
     * "image/png" and "" give {"image/png", "text/plain"}. injectDragEvent has already rejected a
     * null or empty item list.
     */
    private ClipDescription convertToClipData(EsDragEvent event) {
        List<DragItem> dragItems = event.getItems();
        String[] mimeTypes = new String[dragItems.size()];
        for (int i = 0; i < dragItems.size(); i++) {
            mimeTypes[i] = dragItems.get(i).getMimetype();
            if (StringUtil.isNullOrEmpty(mimeTypes[i])) {
                mimeTypes[i] = MIME_TYPE_TEXT_PLAIN;
            }
        }

        return new ClipDescription(DESCRIPTION_DRAG, mimeTypes);
    }

    /**
     * Returns quietly when no drop task exists and discards the task when no target window is
     * known. Otherwise it sends code 3 once per clip item to the same point and window, then one
     * code 4, then clears the task. Item i is paired by index with save info i, so the save-info
     * list must hold at least as many entries as the item list, and both need at least one.
     */
    private void injectDragDropEvent() {
        EasyLog.a(TAG, "injectDragDropEvent");
        if (DropTaskManager.getInstance().dropTaskIsNull()) {
            return;
        }
        if (mLastWindowTitle == null) {
            EasyLog.a(TAG, "injectDragDropEvent: target window is null");
            DropTaskManager.getInstance().clear();
            return;
        }
        ArrayList<DropTask.DropFileSaveInfo> dropFileSaveInfos = DropTaskManager.getInstance().getDropFileSaveInfoList();
        // One single-slot array is reused for every item; each ClipDescription is built from it.
        String[] itemMimeType = new String[1];
        itemMimeType[0] = dropFileSaveInfos.get(0).mimeType;
        ClipDescription clipDescription = new ClipDescription(DESCRIPTION_DRAG, itemMimeType);
        ArrayList<ClipData.Item> clipDataItems = DropTaskManager.getInstance().getClipDataItemList();
        ClipData data = new ClipData(clipDescription, clipDataItems.get(0));
        if (mWindowManager != null) {
            mWindowManager.dispatchDragEvent(
                    3,
                    mLastX, mLastY, null, data,
                    true, mLastWindowTitle);
            EasyLog.a(TAG, "injectDragDropEvent: success to dispatch drop");
        }
        for (int i = 1; i < clipDataItems.size(); ++i) {
            itemMimeType[0] = dropFileSaveInfos.get(i).mimeType;
            clipDescription = new ClipDescription(DESCRIPTION_DRAG, itemMimeType);
            data = new ClipData(clipDescription, clipDataItems.get(i));
            if (mWindowManager != null) {
                mWindowManager.dispatchDragEvent(
                        3,
                        mLastX, mLastY, null, data,
                        true, mLastWindowTitle);
                EasyLog.a(TAG, "injectDragDropEvent: success to dispatch drop");
            }
        }
        EasyLog.a(TAG, "injectDragDropEvent: clip data=" + data);
        mWindowManager.dispatchDragEvent(4,
                mLastX, mLastY, null, null,
                true, mLastWindowTitle);
        // The lists returned by DropTaskManager are emptied in place before the manager itself is
        // cleared.
        dropFileSaveInfos.clear();
        clipDataItems.clear();
        DropTaskManager.getInstance().clear();
    }

    private String msgToString(int msg) {
        switch (msg) {
            case MSG_DRAG_ENTER:
                return "MSG_DRAG_ENTER";
            case MSG_DRAG_OVER:
                return "MSG_DRAG_OVER";
            case MSG_DRAG_LEAVE:
                return "MSG_DRAG_LEAVE";
            case MSG_DRAG_DROP_TEXT:
                return "MSG_DRAG_DROP_TEXT";
            case MSG_DRAG_DROP:
                return "MSG_DRAG_DROP";
            case MSG_DRAG_END:
                return "MSG_DRAG_END";
            default:
                break;
        }
        // Unknown codes map to an empty string.
        return "";
    }

    private void registerScreenReceiver() {
        // Guards against a second registration when init runs again; release unregisters the
        // receiver and clears the flag.
        if (mIsRegistered) {
            return;
        }
        mScreenBroadcastReceiver = new ScreenBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        MirrorService.getInstance().registerReceiver(mScreenBroadcastReceiver, filter);
        mIsRegistered = true;
    }

    public void init() {
        if (mIsInit) {
            return;
        }
        EasyLog.a(TAG, "init");
        // If the display manager or the default display is unavailable, mIsScreenOff keeps its
        // previous value.
        if (mDisplayManager != null) {
            Display display = mDisplayManager.getDisplay(Display.DEFAULT_DISPLAY);
            if (display != null) {
                mIsScreenOff = display.getState() != Display.STATE_ON;
            }
        }

        // mIsInit is still false here, so isScreenLocked returns false, and this first report
        // depends only on the screen state.
        boolean canDrag = !mIsScreenOff && !isScreenLocked();
        EasyLog.a(TAG, "canDrag=" + (canDrag ? 1 : 0));
        ChannelHandler.sendTextMessageToSink(
                "DRAG_ENABLE_STATE_CHANGED:" + (canDrag ? 1 : 0));
        registerScreenReceiver();
        mIsInit = true;
    }

    public void injectDragDropEventForText(DropTextInfo textInfo) {
        if (!mIsInit) {
            return;
        }
        // Null text is logged and ignored, while an empty string is still dropped. The coordinates
        // ride in arg1 and arg2 only for the window lookup.
        String dropText = textInfo.getText();
        if (dropText != null) {
            EasyLog.a(TAG, "injectDragEvent: text=" + dropText);
            ClipData.Item item = new ClipData.Item(dropText);
            String[] mimeTypes = {MIME_TYPE_TEXT_PLAIN};
            ClipDescription clipDescription = new ClipDescription(DESCRIPTION_DRAG, mimeTypes);
            ClipData data = new ClipData(clipDescription, item);
            EasyLog.a(TAG, "injectDragEvent: data=" + data);
            mDragHandler.removeMessages(MSG_DRAG_DROP_TEXT);
            mDragHandler.obtainMessage(
                    MSG_DRAG_DROP_TEXT, textInfo.getX(), textInfo.getY(), data).sendToTarget();
        } else {
            EasyLog.d(TAG, "injectDragDropEventForText: text is null");
        }
    }

    public void injectDragEvent(EsDragEvent dragEvent) {
        if (!mIsInit) {
            EasyLog.d(TAG, "not init ");
            return;
        }

        // A drag with no items is rejected before convertToClipData, which indexes the items.
        // Types other than enter, over and leave build a description and are then ignored.
        if (dragEvent == null || dragEvent.getItems() == null || dragEvent.getItems().size() == 0) {
            EasyLog.d(TAG, "dragEvent = null");
            return;
        }

        EasyLog.a(TAG, "injectDragEvent inject:" + dragEvent.getType());
        ClipDescription clipDescription = convertToClipData(dragEvent);
        if (DRAG_ENTER.equals(dragEvent.getType())) {
            mDragHandler.removeMessages(MSG_DRAG_ENTER);
            mDragHandler
                    .obtainMessage(
                            MSG_DRAG_ENTER,
                            dragEvent.getClient_x(),
                            dragEvent.getClient_y(),
                            clipDescription)
                    .sendToTarget();
        } else if (DRAG_OVER.equals(dragEvent.getType())) {
            mDragHandler.removeMessages(MSG_DRAG_OVER);
            mDragHandler
                    .obtainMessage(
                            MSG_DRAG_OVER,
                            dragEvent.getClient_x(),
                            dragEvent.getClient_y(),
                            clipDescription)
                    .sendToTarget();
        } else if (DRAG_LEAVE.equals(dragEvent.getType())) {
            mDragHandler.removeMessages(MSG_DRAG_LEAVE);
            mDragHandler
                    .obtainMessage(
                            MSG_DRAG_LEAVE,
                            dragEvent.getClient_x(),
                            dragEvent.getClient_y(),
                            clipDescription)
                    .sendToTarget();
        }
    }

    public boolean isScreenLocked() {
        if (!mIsInit) {
            return false;
        }
        // Before init this reports unlocked. Afterwards it depends only on the keyguard's
        // restricted-input state.
        return mKeyguardManager != null && mKeyguardManager.inKeyguardRestrictedInputMode();
    }

    public boolean isScreenOff() {
        if (!mIsInit) {
            return false;
        }
        return mIsScreenOff;
    }

    public void notifyEndDrop() {
        if (!mIsInit) {
            return;
        }
        EasyLog.a(TAG, "notifyEndDrop");
        mDragHandler.removeMessages(MSG_DRAG_END);
        mDragHandler.obtainMessage(MSG_DRAG_END).sendToTarget();
    }

    public void notifyScreenStateChanged(int screenState) {
        if (!mIsInit) {
            return;
        }
        // Any state other than STATE_ON, such as doze, counts as off. An off screen during a drag
        // posts an end message. This method sends nothing to the sink; only init and the receiver
        // do.
        mIsScreenOff = screenState != Display.STATE_ON;
        EasyLog.a(TAG, "notifyScreenStateChanged: mIsScreenOff=" + mIsScreenOff);
        if (mIsInDragging && mIsScreenOff) {
            EasyLog.a(TAG, "notifyScreenStateChanged: screen off and in dragging");
            notifyEndDrop();
        }
    }

    public void notifyStartDrop() {
        if (!mIsInit) {
            return;
        }
        EasyLog.a(TAG, "notifyStartDrop");
        // Drops any unhandled drop request, so a repeated call dispatches the pending files once.
        mDragHandler.removeMessages(MSG_DRAG_DROP);
        mDragHandler.obtainMessage(MSG_DRAG_DROP).sendToTarget();
    }

    /**
     * Resets the drag fields, removes all pending handler messages, clears the drop-task lists,
     * unregisters the receiver and finally clears the init gate.
     */
    public void release() {
        if (!mIsInit) {
            return;
        }
        EasyLog.a(TAG, "release");
        // 结束拖拽事件
        if (mIsInDragging) {
            notifyEndDrop();
        }
        mLastWindowTitle = "";
        mLastX = 0;
        mLastY = 0;
        mIsScreenOff = false;
        mIsInDragging = false;
        mDragHandler.removeCallbacksAndMessages(null);
        DropTaskManager.getInstance().clear();
        DropTaskManager.getInstance().clearDropFileSaveInfo();
        if (mScreenBroadcastReceiver != null && mIsRegistered) {
            MirrorService.getInstance().unregisterReceiver(mScreenBroadcastReceiver);
        }
        mIsRegistered = false;
        mIsInit = false;
    }

    /**
     * Ignored before init, so a leave or end message handled after release cannot set the flag.
     */
    public synchronized void setIsInDragging(boolean flag) {
        if (!mIsInit) {
            return;
        }
        EasyLog.a(TAG, "setIsInDragging: flag=" + flag);
        this.mIsInDragging = flag;
    }

    /**
     * On screen on, screen off and user present, it recomputes canDrag from mIsScreenOff as last
     * set and from the keyguard, and reports it to the sink. Exceptions are logged and swallowed.
     */
    private final class ScreenBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (intent == null || intent.getAction() == null) {
                    return;
                }

                EasyLog.a(TAG, "ScreenBroadcastReceiver: action=" + intent.getAction());
                boolean canDrag = !mIsScreenOff && !isScreenLocked();
                EasyLog.a(TAG, "ScreenBroadcastReceiver: canDrag=" + (canDrag ? 1 : 0));
                ChannelHandler.sendTextMessageToSink(
                        "DRAG_ENABLE_STATE_CHANGED:" + (canDrag ? 1 : 0));
            } catch (Exception e) {
                EasyLog.a(TAG, "onReceive: e " + e);
            }
        }
    }

    /**
     * Holder class: the JVM creates the instance on first access to sDragManager, once.
     */
    private static final class Instance {
        private static final DragManager sDragManager = new DragManager();
    }
}
