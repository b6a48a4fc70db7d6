/*
 * Bridges phone-side window, drag, clipboard, input-method and display events to the connected
 * sink. Each event is sent either as a binary message object or as prefixed JSON text, depending
 * on isNewMsgCmd. Events come from an IEasyShareController stub, a CastDragMonitor, and either a
 * CastActivityMonitor or an IVivoActivityObserver, chosen in register by GlobalSettings flags,
 * plus a CastSystemEventMonitor that register always starts. Most callbacks post to a main-looper
 * Handler after dropping any pending message of the same kind, so drop-support, password and
 * secure-page state change only on the main thread. Foreground package, pid and uid live in
 * volatile fields updated by activity callbacks and read by the secure-page and background-screen
 * logic; register must run before the gated getters report anything.
 */
package com.vivo.castsdk.source;

import android.app.ActivityManager;
import android.app.IDragController;
import android.app.IEasyShareController;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;
import android.view.MotionEvent;
import android.view.inputmethod.CursorAnchorInfo;

import com.google.gson.Gson;
import com.vivo.castmodule.SinkChannels;
import com.vivo.castmodule.AppNameUtils;
import com.vivo.castmodule.SerializableMessage;
import com.vivo.castmodule.InputMethodManagerProxy;
import com.vivo.castmodule.ScreenCaptureManager;
import com.vivo.castmodule.ServiceManager;
import com.vivo.castmodule.MimeTypeUtils;
import com.vivo.castmodule.BinaryEvent;
import com.vivo.castmodule.UserAttention;
import com.vivo.castmodule.DragDataManager;
import com.vivo.castmodule.VivoCommonApiUtil;
import com.vivo.castmodule.TextEvent2;
import com.vivo.castmodule.FileUtils2;
import com.vivo.castmodule.CastActivityMonitor;
import com.vivo.castmodule.CastDragMonitor;
import com.vivo.castmodule.CastSystemEventMonitor;
import com.vivo.castsdk.common.GlobalSettings;
import com.vivo.castsdk.common.utils.AppSwitchUtils;
import com.vivo.castsdk.common.utils.PcMirroringUtil;
import com.vivo.castsdk.sdk.common.CastContextProvider;
import com.vivo.castsdk.sdk.common.DisplayInfoManager;
import com.vivo.castsdk.sdk.common.ProgressManager;
import com.vivo.castsdk.sdk.common.SystemConfigAppWhiteManage;
import com.vivo.castsdk.sdk.common.eventbus.ScreenWakelockEvent;
import com.vivo.castsdk.sdk.common.gson.DisplayInfo;
import com.vivo.castsdk.sdk.common.gson.DropItem;
import com.vivo.castsdk.sdk.common.gson.DropItems;
import com.vivo.castsdk.sdk.common.gson.InputInfo;
import com.vivo.castsdk.sdk.common.gson.PhoneConfigInfo;
import com.vivo.castsdk.sdk.common.settings.CastSettingManager;
import com.vivo.castsdk.sdk.common.utils.ThreadPoolUtils;
import com.vivo.castsdk.sdk.common.vivoMedia.VideoMediaCheck;
import com.vivo.castsdk.sdk.source.CastSource;
import com.vivo.easy.logger.EasyLog;
import com.vivo.sdk.vivocastsdk.monitor.MonitorManager;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.io.File;
import java.util.ArrayList;

import eventbus.EventBusHolder;

import callback.ActivityMonitorCallback;
import callback.DragMonitorCallback;
import callback.SystemEventCallback;

import vivo.app.IVivoActivityObserver;

public class PCShareManager {
    private static final String TAG = "PCShareManager";
    /**
     * Keys for the ContentResolver call in isAppInXSpace: the provider authority, the method name,
     * the two request extras and the boolean result extra.
     */
    private static final String XSPACE_AUTHORITY = "com.vivo.xspace.dataprovider";
    private static final String XSPACE_METHOD = "method_xspace_drag_pri_staus";
    private static final String XSPACE_PKG = "xspace_drag_pkg";
    private static final String XSPACE_UID = "xspace_drag_uid";
    private static final String XSPACE_RESULT = "xspace_drag_pri_staus";

    /**
     * Message codes for mHandler. Each post method removes pending messages with its code before
     * sending, so only the newest request of a kind waits in the queue.
     */
    private static final int MSG_DRAG_START = 1;
    private static final int MSG_NOTIFY_DRAG_RESULT = 2;
    private static final int MSG_NOTIFY_PWD_MODE = 3;
    private static final int MSG_NOTIFY_TASK_SECURE = 4;
    private static final int MSG_NOTIFY_MOTION_EVENT = 5;
    private static final int MSG_NOTIFY_FORCE_BRIGHTNESS_OFF = 6;
    private static final int MSG_NOTIFY_PRIMARY_CLIP = 7;
    private static final int MSG_NOTIFY_DROP_START = 8;
    private static final int MSG_EXIT_BACKGROUND_SCREEN = 9;
    /**
     * Upper bound on ClipData items that postDragStart accepts for device types 1 and 2: 500 items
     * pass, 501 throw.
     */
    private static final int MAX_ITEM_COUNT = 500;
    private static final int MSG_VIVO_CUSTOM_ACTION_INSETS = 16;

    /**
     * Fetched once, when the singleton is built, so CastSource must already hold its
     * ServiceManager at the first getInstance call; it may be null, and register and unregister
     * check for that.
     */
    private com.vivo.castmodule.ActivityManagerWrapper easyShareService = CastSource.getInstance().getServiceManager().getActivityManagerWrapper();
    /**
     * Created in register; sendCursorPosition and handleClientReady call it, so they depend on
     * register having run first.
     */
    private InputMethodManagerProxy inputController;

    /**
     * Time of the previous status-bar visibility bundle in handleCustomBundle; a new bundle within
     * 750 ms of it is delayed.
     */
    private long lastStabarTime = 0;
    /**
     * Static and volatile so getRegisteredInstance can test it before touching instance state. It
     * keeps register and unregister from running twice and makes the gated getters return defaults
     * while unregistered.
     */
    private volatile static boolean registered;
    /**
     * Set on the main thread by setSupportState from drag-result action 2 and action 3
     * respectively; resetState clears both.
     */
    private boolean mIsSupportDrop;
    private boolean mIsSupportDropFromPc;
    /**
     * Package reported with the last accepted drag result; it is null after resetState.
     */
    private String mDropLastWindow;
    /**
     * Changed only through setLinkPullUp; isLinkPullUp reports false while unregistered, whatever
     * this holds.
     */
    private boolean linkPullUp = false;
    /**
     * Follows the ready flag of the latest client-ready callback and is cleared by unregister.
     */
    private boolean linkActive = false;
    /**
     * Becomes true at the first client-ready callback, whether ready or not; unregister does not
     * reset it.
     */
    private boolean displayPrepared = false;

    /**
     * Volatile because activity callbacks, the delayed keepChatForeground task and main-thread
     * handlers all read or write these. An empty package or -1 means not yet known.
     */
    private volatile String foregroundPackage = "";
    private volatile int foregroundUid = -1;
    private volatile int foregroundPid = -1;
    /**
     * Set on the Android T SDK variant when a link pull-up lands on the QQ_PACKAGE_NAME or
     * WEIXIN_PACKAGE_NAME app; cleared once handleLinkPullUpResult sees a matching launch
     * component.
     */
    private boolean linkPullUpWeChat = false;
    /**
     * Whether the sink was last told to show the secure page; notifySecurePage sends only when the
     * combined new state differs from it.
     */
    private boolean securePageShown;
    /**
     * Copy of securePageShown taken after each notification; it decides whether a hide goes out at
     * once or after 200 ms.
     */
    private boolean lastSecurePageShown;
    /**
     * Latest password-mode and secure-task flags. notifySecurePage shows the page when either is
     * true.
     */
    private boolean isPass;
    private boolean isSecure;
    /**
     * True only when the app found at the last check is the file manager inside that space, as
     * answered by isAppInXSpace; any other package leaves it false.
     */
    private boolean resumed = false;

    /**
     * Records whether a MOVE arrived since the last DOWN, which lets handleMotionEvent tell a tap
     * from a swipe.
     */
    private boolean hasMoved;

    /**
     * Private, so the only instance is the one InstanceHolder builds.
     */
    private PCShareManager() {

    }

    public boolean isResumed() {
        return resumed;
    }

    public boolean isDisplayPrepared() {
        return displayPrepared;
    }

    public boolean isLinkPullUpWeChat() {
        return linkPullUpWeChat;
    }

    public boolean isLinkPullUp() {
        if (!registered) {
            return false;
        }
        return linkPullUp;
    }

    public boolean isLinkActive() {
        return linkActive;
    }

    public boolean isSupportDrop() {
        if (!registered) {
            return false;
        }
        return mIsSupportDrop;
    }

    public void register() {
        EasyLog.debug(TAG, "register");

        if (registered) {
            return;
        }
        registered = true;

        // Seeds the foreground fields before any listener fires, so early secure-page labels and
        // pid lookups have values.
        initForegroundApp();
        inputController = new ServiceManager().createInputMethodProxy();

        // In core SDK mode, drag and activity events come from MonitorManager monitors. Otherwise
        // activity events come from the binder observer, and drag events arrive only through
        // easyShareController.
        if (GlobalSettings.isUseScreenCoreSdk()) {
            MonitorManager.getInstance().startMonitor(dragMonitor);
            MonitorManager.getInstance().startMonitor(activityMonitor);
        } else {
            if (easyShareService != null) {
                easyShareService.registerActivityObserver(mVivoActivityObserver);
            }
        }

        // The system event monitor starts in every mode; each of its callbacks decides for itself
        // whether its event applies.
        MonitorManager.getInstance().startMonitor(systemEventMonitor);

        // On the Android T SDK variant the controller is not installed. Drag start, drop and
        // result then arrive only through the drag monitor, which posts them under that same flag.
        if (easyShareService != null && !GlobalSettings.isUseScreenCoreSdkAndroidT()) {
            easyShareService.setEasyShareController(easyShareController);
        }
    }

    public void unregister() {
        EasyLog.debug(TAG, "unregister");
        if (!registered) {
            return;
        }
        registered = false;

        // Clears secure and foreground tracking so a later register starts fresh. The drop-support
        // flags are left for resetState.
        isPass = false;
        isSecure = false;
        securePageShown = false;
        linkActive = false;
        foregroundPackage = "";
        foregroundPid = -1;
        foregroundUid = -1;
        resumed = false;

        // The observer is unregistered whenever the service exists, including core SDK mode where
        // register never added it.
        if (easyShareService != null) {
            if (!GlobalSettings.isUseScreenCoreSdkAndroidT()) {
                easyShareService.setEasyShareController(null);
            }
            if (mVivoActivityObserver != null) {
                easyShareService.unregisterActivityObserver(mVivoActivityObserver);
            }
        }

        if (GlobalSettings.isUseScreenCoreSdk()) {
            if (dragMonitor != null) {
                MonitorManager.getInstance().stopMonitor(dragMonitor);
            }
            if (activityMonitor != null) {
                MonitorManager.getInstance().stopMonitor(activityMonitor);
            }
        }
        if (systemEventMonitor != null) {
            MonitorManager.getInstance().stopMonitor(systemEventMonitor);
        }
        // Drops the sticky wakelock event posted from handleCustomBundle, so subscribers that
        // attach later do not receive a value from this session.
        EventBusHolder.getBus().removeStickyEvent(ScreenWakelockEvent.class);
    }

    /**
     * Clears drop-support state between drags; does nothing while unregistered.
     */
    public void resetState() {
        if (!registered) {
            return;
        }
        mIsSupportDrop = false;
        mIsSupportDropFromPc = false;
        mDropLastWindow = null;
    }

    /**
     * Returns empty while unregistered, but returns null when registered and no drag result has
     * been stored since resetState.
     */
    public String getDropTargetPackage() {
        if (!registered) {
            return "";
        }
        return mDropLastWindow;
    }

    /**
     * Called on binder or monitor threads; the handler applies the result on the main thread. arg1
     * carries the action, arg2 carries success as 1 or 0, and obj carries the package name.
     */
    private void postDragResult(int action, boolean success, String message) {
        EasyLog.error(TAG, "notifyDragResult: easy_share_pc_sharing = " + CastSettingManager.getInstance().getSettingSystemOrSecureInt(MirrorService.getInstance().getContentResolver(), "easy_share_pc_sharing", 0));
        mHandler.removeMessages(MSG_NOTIFY_DRAG_RESULT);
        mHandler.obtainMessage(MSG_NOTIFY_DRAG_RESULT, action, success ? 1 : 0, message).sendToTarget();
    }

    private void postForceBrightnessOff(boolean isOff) {
        mHandler.removeMessages(MSG_NOTIFY_FORCE_BRIGHTNESS_OFF);
        mHandler.obtainMessage(MSG_NOTIFY_FORCE_BRIGHTNESS_OFF, isOff).sendToTarget();
    }

    private void postDragStart(int x, int y, ClipData data) {
        // device types 1 and 2 only accept a drag when no other drag is pending and the item count is limited
        if (CastSource.getInstance().mDeviceType == 1 || CastSource.getInstance().mDeviceType == 2) {
            // Throwing here means no MSG_DRAG_START is queued, and the exception propagates to the
            // caller of the callback. For example, a clip with 501 items is refused, while one
            // with 500 is accepted when no drag data is pending.
            if (!DragDataManager.getInstance().isEmpty()) {
                throw new NullPointerException();
            }
            if (data.getItemCount() > MAX_ITEM_COUNT) {
                throw new NullPointerException();
            }
        }

        // If several drag starts arrive before the main thread runs, only the newest one is
        // handled.
        mHandler.removeMessages(MSG_DRAG_START);
        mHandler.obtainMessage(MSG_DRAG_START, x, y, data).sendToTarget();
    }

    private void postDropStart(ClipData data) {
        mHandler.removeMessages(MSG_NOTIFY_DROP_START);
        mHandler.obtainMessage(MSG_NOTIFY_DROP_START, data).sendToTarget();
    }

    /**
     * Overrides the remembered state, which changes whether the next notifySecurePage call counts
     * as a change.
     */
    public void setSecurePageShown(boolean securePageShown) {
        this.securePageShown = securePageShown;
    }

    /**
     * Holder idiom: class initialization creates the instance once, on the first call.
     */
    public static PCShareManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * For callers that need live listeners: registers on first use. register checks the flag
     * itself as well.
     */
    public static PCShareManager getRegisteredInstance() {
        PCShareManager instance = getInstance();
        if (!registered) {
            instance.register();
        }
        return instance;
    }

    /**
     * Bound to the main looper, so every case below runs serially on the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_DRAG_START:
                    handleDragFromPc(msg.arg1, msg.arg2, (ClipData) msg.obj);
                    break;
                case MSG_NOTIFY_DRAG_RESULT:
                    // arg2 was encoded as 1 for success in postDragResult.
                    setSupportState(msg.arg1, msg.arg2 == 1, (String) msg.obj);
                    break;
                case MSG_NOTIFY_PWD_MODE:
                    setPassState(msg.arg1 == 1);
                    break;
                case MSG_NOTIFY_TASK_SECURE:
                    setSecureState((Boolean) msg.obj);
                    break;
                case MSG_NOTIFY_MOTION_EVENT:
                    handleMotionEvent((MotionEvent) msg.obj);
                    break;
                case MSG_NOTIFY_FORCE_BRIGHTNESS_OFF:
                    handleForceBrightnessOff((Boolean) msg.obj);
                    break;

                case MSG_NOTIFY_PRIMARY_CLIP:
                    handlePrimaryClip((ClipData) msg.obj);
                    break;
                case MSG_EXIT_BACKGROUND_SCREEN:
                    sendPhoneConfig();
                    break;
                case MSG_VIVO_CUSTOM_ACTION_INSETS:
                    // A status-bar value equal to the current screen type is ignored, so repeated
                    // bundles do not resend event 1019.
                    if (msg.arg1 == ScreenCaptureManager.getInstance().getScreenType()) {
                        EasyLog.debug(TAG, "getInsetsState === state", msg.arg1);
                        return;
                    }
                    EasyLog.debug(TAG, "MSG_VIVO_CUSTOM_ACTION_INSETS getInsetsState:", msg.arg1);
                    ScreenCaptureManager.getInstance().setScreenType(msg.arg1);
                    SinkChannels.sendMessageObject(new BinaryEvent((short) 1019, msg.arg1));

                    // With the pad OS2 adaptation on a full-app screen, the insets are refreshed
                    // after the type changes.
                    if (CastContextProvider.getInstance().isAdaptPadOS2() && (DisplayInfoManager.getInstance().isFullAppScreen())) {
                        ScreenCaptureManager.getInstance().updateInsetsState();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Handles MSG_EXIT_BACKGROUND_SCREEN. Without the pad OS2 adaptation, it sends the current
     * foreground package config and then an exit notice, in binary or text form. With the
     * adaptation, it stops the current app screen and removes all virtual app displays. In every
     * case a connect-success report follows.
     */
    private void sendPhoneConfig() {
        // Looked up fresh rather than read from foregroundPackage, so the config reflects the
        // package at the moment the message is handled.
        String packageName = PcMirroringUtil.getForegroundPackageName(CastContextProvider.getInstance().getContext());
        EasyLog.debug(TAG, "getForegroundPackageName:", packageName);

        if (!CastContextProvider.getInstance().isAdaptPadOS2()) {
            if (CastContextProvider.getInstance().isNewMsgCmd()) {
                CastSource.getInstance().sendBinaryEventToSink(new PhoneConfigInfo(packageName));
                SinkChannels.sendMessageObject(new TextEvent2((short) 1004));
            } else {
                CastSource.getInstance().sendTextMessageToSink("PHONE_TO_PC_UPLOAD_IS_LAUNCHER:" + new Gson().toJson(new PhoneConfigInfo(packageName)));
                SinkChannels.sendText("PHONE_TO_PAD_EXIT_BACKGROUND_SCREEN:");
            }
        } else {
            ScreenCaptureManager.getInstance().stopCurrentAppScreen();
            DisplayInfoManager.getInstance().toSinkRemoveAllVirtualAPPUpdateSourceDisplayInfo();
        }
        reportConnectSuccess();
    }

    /**
     * screenType is "1" for a full-screen display and "3" otherwise; the other report arguments
     * are fixed.
     */
    private void reportConnectSuccess() {
        DisplayInfo displayInfo = DisplayInfoManager.getInstance().getDisplayInfo();
        String screenType = "3";
        if (displayInfo.isFullScreen()) {
            screenType = "1";
        }
        CastSource.getInstance().putReportConnectSuccess("1", screenType, "2", "", true);
    }

    /**
     * Converts a drag's ClipData into DropItem descriptors for the sink on a pool thread, since
     * resolving URIs and reading file metadata touch storage. A null clip is reported as a
     * directory drag through the progress callback. Items with neither a URI nor text are skipped.
     * One unresolvable URI aborts the whole drag after a permission prompt.
     */
    private void handleDragFromPc(int x, int y, ClipData data) {
        ThreadPoolUtils.postOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                String filePath;

                if (data == null) {
                    EasyLog.info(TAG, "Drag from pc, data is null.");
                    ProgressManager.getInstance().getProgressCallback().dragDirectory();
                    return;
                }
                EasyLog.info(TAG, "Drag from pc, data:" + String.valueOf(data));
                EasyLog.info(TAG, "Drag from pc, data desc:" + data.getDescription());

                ArrayList<DropItem> items = new ArrayList<>();
                DropItem dropItem;
                File file;
                for (int i = 0; i < data.getItemCount(); i++) {
                    ClipData.Item item = data.getItemAt(i);
                    if (item.getUri() != null) {
                        // We assume that item contains only one URI
                        if (item.getUri().getPath() != null && (file = new File(item.getUri().getPath())).exists()) {
                            dropItem = createDropItem(file, item.getUri().toString());
                        } else {
                            filePath = FileUtils2.resolveFilePath(item.getUri(), MirrorService.getInstance(), true);
                            if (filePath == null || filePath == "image/*") {
                                // permission denied
                                String str = data.getItemCount() == 1 ? data.getDescription().getMimeType(0) : filePath;
                                EasyLog.error(TAG, "Can not acquire filePath:", str);
                                CastSource.getInstance().promptNoFilePermissions(str);
                                return;
                            }
                            file = new File(filePath);
                            dropItem = createDropItem(file, item.getUri().toString());
                        }
                        items.add(dropItem);
                    } else if (item.getText() != null) {
                        EasyLog.info(TAG, "drag text: " + item.getText());
                        if (CastContextProvider.getInstance().isNewMsgCmd()) {
                            SinkChannels.sendMessageObject(new TextEvent2((short) 1008, item.getText().toString()));
                        } else {
                            SinkChannels.sendText("NOTIFY_DRAG_START_FROM_PC_TEXT:" + item.getText());
                        }
                        // A text item ends processing at once, so file items collected from
                        // earlier positions in the clip are not sent.
                        return;
                    }
                }
                // Nothing is sent when no item produced a file, for example when every item lacked
                // both URI and text.
                if (items.size() == 0) {
                    EasyLog.debug(TAG, "handleDragStartedFromPC: items is empty");
                    return;
                }
                if (CastContextProvider.getInstance().isNewMsgCmd()) {
                    DropItems dropItems = new DropItems();
                    dropItems.mDropItems = items;
                    SinkChannels.sendMessageObject(dropItems);
                } else {
                    SinkChannels.sendText("NOTIFY_DRAG_START_FROM_PC:" + new Gson().toJson(items));
                }
            }
        });
    }

    /**
     * Fills a DropItem from file metadata. fileFrom is "2" for URIs under the media store's
     * external file collection, "1" for any other non-empty URI string, and left unset for an
     * empty one. For a file that does not exist, File.length and lastModified return 0.
     */
    private DropItem createDropItem(File file, String path) {
        DropItem item = new DropItem();
        item.fileName = file.getName();
        item.savePath = file.getAbsolutePath();
        item.mimeType = MimeTypeUtils.getMimeType(file);
        item.fileSize = file.length();
        item.date = file.lastModified();
        item.isDirectory = file.isDirectory();
        if (!TextUtils.isEmpty(path)) {
            item.fileFrom = path.contains("content://media/external/file/") ? "2" : "1";
        }
        return item;
    }

    /**
     * Action 2 updates mIsSupportDrop and action 3 updates mIsSupportDropFromPc. Any other action
     * is ignored and leaves mDropLastWindow unchanged. For example, (3, true, pkg) sets
     * mIsSupportDropFromPc and records pkg as the drop target.
     */
    private void setSupportState(int action, boolean success, String packageName) {
        if (action == 2) {
            EasyLog.debug(TAG, "mIsSupportDrop set " + success);
            mIsSupportDrop = success;
        } else if (action == 3) {
            mIsSupportDropFromPc = success;
        } else {
            return;
        }
        mDropLastWindow = packageName;
    }

    /**
     * The flag travels in arg1 as 1 or 0; the handler never reads the Integer obj.
     */
    private void postPwdMode(boolean isInPwd) {
        mHandler.removeMessages(MSG_NOTIFY_PWD_MODE);
        mHandler.obtainMessage(MSG_NOTIFY_PWD_MODE, isInPwd ? 1 : 0, 0, Integer.valueOf(0)).sendToTarget();
    }

    private void postTaskSecure(boolean isSecure) {
        mHandler.removeMessages(MSG_NOTIFY_TASK_SECURE);
        mHandler.obtainMessage(MSG_NOTIFY_TASK_SECURE, isSecure).sendToTarget();
    }

    private void postPrimaryClip(ClipData data) {
        mHandler.removeMessages(MSG_NOTIFY_PRIMARY_CLIP);
        mHandler.obtainMessage(MSG_NOTIFY_PRIMARY_CLIP, data).sendToTarget();
    }

    /**
     * Forwards the first clip item to the sink as a copy-text message: type 3 in binary form, or
     * the PC_SHARE_COPY_TEXT prefix as text. Plain text wins over HTML. An item with neither sends
     * nothing, and nothing is sent while the cast clipboard setting is off.
     */
    private void handlePrimaryClip(ClipData data) {
        if (!GlobalSettings.isVivoCastClipEnable()) {
            EasyLog.debug(TAG, "handleNotifyPrimaryClip clipboardEnable is true.");
            return;
        }
        if (data == null) return;
        ClipData.Item item = data.getItemAt(0);
        if (item == null) return;
        String text = null;
        if (item.getText() != null) {
            text = item.getText().toString();
            EasyLog.debug(TAG, "handleNotifyPrimaryClip: text=" + text);
            if (CastContextProvider.getInstance().isNewMsgCmd()) {
                TextEvent2 msg = new TextEvent2((short) 3, text);
                SinkChannels.sendMessageObject(msg);
            } else {
                SinkChannels.sendText("PC_SHARE_COPY_TEXT:" + text);
            }
        } else if (item.getHtmlText() != null) {
            text = item.getHtmlText();
            EasyLog.debug(TAG, "handleNotifyPrimaryClip: html text=" + text);
            if (CastContextProvider.getInstance().isNewMsgCmd()) {
                TextEvent2 msg = new TextEvent2((short) 3, text);
                SinkChannels.sendMessageObject(msg);
            } else {
                SinkChannels.sendText("PC_SHARE_COPY_TEXT:" + text);
            }
        }
    }

    private void handleForceBrightnessOff(boolean isOff) {
        ForceBrightnessOffManager.getInstance().notifyForceBrightnessOffStateChanged(isOff);
    }

    /**
     * A DOWN followed by an UP with no MOVE counts as a tap and asks for recovery from forced
     * brightness-off. Other actions, such as CANCEL, are ignored and leave hasMoved as it was.
     */
    private void handleMotionEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                hasMoved = false;
                break;
            case MotionEvent.ACTION_MOVE:
                hasMoved = true;
                break;
            case MotionEvent.ACTION_UP:
                if (!hasMoved) {
                    ForceBrightnessOffManager.getInstance().notifyRecoveryScreenState(TAG);
                }
                break;
        }
    }


    /**
     * Each of these two setters stores its own flag and re-evaluates together with the other
     * stored flag, so the sink sees their combined OR.
     */
    private void setSecureState(boolean isSecure) {
        this.isSecure = isSecure;
        notifySecurePage(isPass, isSecure);
    }

    private void setPassState(boolean isPass) {
        this.isPass = isPass;
        notifySecurePage(isPass, isSecure);
    }

    /**
     * Sends the text cursor location to the sink, hiding the phone keyboard first when attention
     * is 2. markerTop is placed one descent below the marker bottom: baseline 100 and bottom 120
     * give an offset of 20 and a markerTop of 140. Without a matrix, cursorX and cursorY keep
     * their defaults.
     */
    private void sendCursorPosition(CursorAnchorInfo cursorAnchorInfo) {
        if (UserAttention.getInstance().getAttention() == 2) {
            inputController.hideSoftInputIfAllowed();
        }

        InputInfo info = new InputInfo();
        info.horizontal = cursorAnchorInfo.getInsertionMarkerHorizontal();
        float baseline = cursorAnchorInfo.getInsertionMarkerBaseline();
        float bottom = cursorAnchorInfo.getInsertionMarkerBottom();
        float offset = bottom - baseline;
        info.markerTop = bottom + offset;

        Matrix matrix = cursorAnchorInfo.getMatrix();
        if (matrix != null) {
            float[] tmp = new float[9];
            float transX, transY;
            // only the translation values of the matrix are needed
            matrix.getValues(tmp);
            // Indices 2 and 5 of the 3x3 value array hold the X and Y translation.
            transX = tmp[2];
            transY = tmp[5];
            info.cursorX = transX;
            info.cursorY = transY;
        }
        if (CastContextProvider.getInstance().isNewMsgCmd()) {
            // 1013 is the message type the binary form uses for a cursor position.
            info.mType = 1013;
            SinkChannels.sendMessageObject(info);
        } else {
            SinkChannels.sendText("PHONE_TO_PAD_INPUT_CURSOR_POSITION:" + new Gson().toJson(info));
        }
    }

    /**
     * Only phase 100 with a non-null activity does anything. It always asks for a delayed app
     * move. Then, if a link pull-up flag is pending, it checks the started activity against the
     * two hard-coded launch components. On a match the flag is cleared, and the app is moved to
     * the virtual display if a QQ_PACKAGE_NAME or WEIXIN_PACKAGE_NAME app is foreground while the
     * background screen is shown.
     */
    public void handleLinkPullUpResult(ComponentName startupActivity, int phase) {
        switch (phase) {
            case 100:
                if (startupActivity == null) {
                    return;
                }
                ScreenCaptureManager.getInstance().notifyDelayMoveApp();
                // Going through getRegisteredInstance registers the manager as a side effect if it
                // was not registered yet.
                if (!PCShareManager.getRegisteredInstance().isLinkPullUpWeChat()) {
                    EasyLog.debug(TAG, "customAction isLinkPullUpWeChat is false.");
                    return;
                }
                if (TextUtils.equals(startupActivity.flattenToString(), "com.tencent.mm/com.tencent.mm.ui.LauncherUI")
                        || TextUtils.equals(startupActivity.flattenToString(), "com.tencent.mobileqq/com.tencent.mobileqq.activity.SplashActivity")) {
                    PCShareManager.getRegisteredInstance().setLinkPullUpWeChat(false);
                    if ((TextUtils.equals(foregroundPackage, CastSettingManager.QQ_PACKAGE_NAME) || TextUtils.equals(foregroundPackage, CastSettingManager.WEIXIN_PACKAGE_NAME)) && DisplayInfoManager.getInstance().isDisplayBackgroundScreen()) {
                        ScreenCaptureManager.getInstance().moveToDisplayForVirtualDisplay(true);
                    }
                } else {
                    EasyLog.debug(TAG, "customAction flattenToString not qq or wechat.");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Exits only when no app is mirrored, that is, when the mirror package name is empty; the exit
     * itself is queued on the handler.
     */
    public void exitBackgroundScreen() {
        if (TextUtils.isEmpty(ScreenCaptureManager.getInstance().getMirrorPackageName())) {
            EasyLog.debug(TAG, "exit BACKGROUND_SCREEN");
            requestExitBackground();
        }
    }

    public int getForegroundPid() {
        return foregroundPid;
    }

    /**
     * The running process record takes precedence. Its processName, which may carry a ":suffix",
     * replaces the package looked up first, and it also supplies pid and uid. Without a process
     * record, only foregroundPackage changes, and pid and uid keep their old values.
     */
    public void initForegroundApp() {
        foregroundPackage = PcMirroringUtil.getForegroundPackageName(CastContextProvider.getInstance().getContext());
        ActivityManager.RunningAppProcessInfo foreProcess = PcMirroringUtil.getForegroundRunningAppProcessInfo(CastContextProvider.getInstance().getContext());
        if (foreProcess != null) {
            foregroundPackage = foreProcess.processName;
            foregroundPid = foreProcess.pid;
            foregroundUid = foreProcess.uid;
            EasyLog.info(TAG, "init foregroundApp:", foregroundPackage, ", ", foregroundPid);
            VideoMediaCheck.getInstance().startVideoPlayCheck(foregroundPid, foregroundPackage);
            setResumed(isAppInXSpace(foregroundPackage, foregroundUid));
        }
    }

    /**
     * Refills an empty package lazily from the system lookup, so callers get a value even before
     * any activity callback.
     */
    public String getForegroundPackageName() {
        if (TextUtils.isEmpty(foregroundPackage)) {
            foregroundPackage = PcMirroringUtil.getForegroundPackageName(CastContextProvider.getInstance().getContext());
        }
        return foregroundPackage;
    }

    public void setResumed(boolean resumed) {
        this.resumed = resumed;
    }

    public void setDisplayPrepared(boolean isDisplayPrepared) {
        this.displayPrepared = isDisplayPrepared;
    }

    public void setLinkActive(boolean isActive) {
        this.linkActive = isActive;
    }

    public void setLinkPullUpWeChat(boolean linkPullUp) {
        this.linkPullUpWeChat = linkPullUp;
    }

    public void setLinkPullUp(boolean linkPullUp) {
        this.linkPullUp = linkPullUp;
    }

    /**
     * Activity callbacks for core SDK mode. They match mVivoActivityObserver, but also update
     * resumed and, on the Android U variant, double-check a launcher resume.
     */
    private final CastActivityMonitor activityMonitor = new CastActivityMonitor(new ActivityMonitorCallback() {
        public void onCallback(String mark, Object... values) {
            EasyLog.debug(TAG, "ActivityMonitor onCallback:", mark);
        }

        @Override
        public void activityDied(int pid, int uid, String pkgName) {
            EasyLog.debug(TAG, "ActivityMonitor activityDied:" + pid + "-", pkgName);
            handleActivityDied(pid, uid, pkgName);
        }

        @Override
        public void activityFinished(int pid, int uid, ComponentName info, int displayId) {
            EasyLog.debug(TAG, "ActivityMonitor activityFinished:" + info.getPackageName() + "-", displayId);
            handleActivityFinished(displayId);
        }

        @Override
        public void activityPaused(int pid, int uid, ComponentName info, int displayId) {
            EasyLog.debug(TAG, "ActivityMonitor activityPaused:" + info + "-", displayId);
            handleActivityPaused(info, displayId);
        }

        @Override
        public void activityResumed(int pid, int uid, ComponentName info, int displayId) {
            String packageName;

            EasyLog.debug(TAG, "ActivityMonitor activityResumed:", pid, "   uid:", uid);
            packageName = info.getPackageName();

            // For any package other than the file manager, resumed becomes false here.
            setResumed(isAppInXSpace(packageName, uid));

            // On Android U, a launcher resume is handled only when the system's current foreground
            // package is also the launcher; otherwise it is logged and ignored.
            if (GlobalSettings.isUseScreenCoreSdkAndroidU() && packageName.equals(AppSwitchUtils.LAUNCHER_PACKAGE)) {
                String resumePackageName = PcMirroringUtil.getForegroundPackageName(CastContextProvider.getInstance().getContext());
                EasyLog.debug(TAG, "ActivityMonitor resumePackageName:", packageName, " realPackageName : ", resumePackageName);
                if (packageName.equals(resumePackageName)) {
                    handleActivityResumed(pid, uid, info, displayId);
                    VideoMediaCheck.getInstance().startVideoPlayCheck(pid, info.getPackageName());
                } else {
                    EasyLog.debug(TAG, "ActivityMonitor package not same");
                }
            } else {
                handleActivityResumed(pid, uid, info, displayId);
                VideoMediaCheck.getInstance().startVideoPlayCheck(pid, info.getPackageName());
            }
        }

        @Override
        public void activityDisplayChanged(int pid, int uid, ComponentName info, int displayId, boolean fullscreen) {
            EasyLog.debug(TAG, "ActivityMonitor activityDisplayChanged:" + info + "-", displayId);
        }

        @Override
        public void activityStopped(int pid, int uid, ComponentName info, int displayId) {
            EasyLog.debug(TAG, " ActivityMonitor activityStopped " + info + " displayId " + displayId);
        }

    });

    /**
     * Binder observer used when the core SDK is off. Unlike activityMonitor, it never updates
     * resumed.
     */
    private final IVivoActivityObserver mVivoActivityObserver = new IVivoActivityObserver.Stub() {
        @Override
        public void activityDied(int pid, int uid, String pkgName) {
            handleActivityDied(pid, uid, pkgName);
        }

        @Override
        public void activityFinished(int pid, int uid, ComponentName info, int displayId) {
            EasyLog.debug(TAG, "activityFinished:" + info.getPackageName() + "-", displayId);
            handleActivityFinished(displayId);
        }

        @Override
        public void activityPaused(int pid, int uid, ComponentName info, int displayId) {
            EasyLog.debug(TAG, "activityPaused:" + info + "-", displayId);
            handleActivityPaused(info, displayId);
        }

        @Override
        public void activityResumed(int pid, int uid, ComponentName info, int displayId) {
            handleActivityResumed(pid, uid, info, displayId);
            VideoMediaCheck.getInstance().startVideoPlayCheck(pid, info.getPackageName());
        }

        @Override
        public void activityDisplayChanged(int pid, int uid, ComponentName info, int displayId, boolean fullscreen) {
            EasyLog.debug(TAG, "activityDisplayChanged:" + info + "-", displayId);
        }

        @Override
        public void activityStopped(int pid, int uid, ComponentName info, int displayId) {
            EasyLog.debug(TAG, " mVivoActivityObserver activityStopped " + info + " displayId " + displayId);
        }
    };
    /**
     * Replaces any pending exit request, so a burst of requests produces a single sendPhoneConfig.
     */
    public void requestExitBackground() {
        mHandler.removeMessages(MSG_EXIT_BACKGROUND_SCREEN);
        mHandler.obtainMessage(MSG_EXIT_BACKGROUND_SCREEN).sendToTarget();
    }

    /**
     * Installed in register unless the Android T SDK variant is active. Its drag callbacks always
     * post. Clipboard, cursor, client-ready, brightness and secure-state callbacks act only when
     * the core SDK is off, because the monitors deliver those events in core SDK mode.
     */
    private final IEasyShareController easyShareController = new IEasyShareController.Stub() {

        @Override
        public void setDragController(IDragController dragController) {
        }

        @Override
        public void notifyDragStartedFromPC(int x, int y, ClipData data) {
            EasyLog.debug(TAG, "notifyDragStartedFromPC: x=" + x + ", y=" + y + ", data=" + data);
            postDragStart(x, y, data);
        }

        @Override
        public void notifyDragResult(int action, boolean result, String message) {
            EasyLog.debug(TAG, "notifyDragResult: action=" + action + ", result=" + result + ", packageName=" + message);
            postDragResult(action, result, message);
        }

        @Override
        public void notifyPwdMode(boolean isInPwd) {
            // When the unhide_sec_imethod feature is present, password mode is not tracked at all.
            if (VivoCommonApiUtil.isFeatureSupported("unhide_sec_imethod")) {
                return;
            }
            if (GlobalSettings.isUseScreenCoreSdk()) {
                EasyLog.warn(TAG, "notifyMode: use Screen CoreSdk, so return");
                return;
            }
            if (!GlobalSettings.isUseScreenCoreSdk()) {
                postPwdMode(isInPwd);
            }
        }

        @Override
        public void notifyTaskSecure(boolean isSecure) {
            if (GlobalSettings.isUseScreenCoreSdk()) {
                EasyLog.warn(TAG, "notifyTaskSecure: use Screen CoreSdk, so return");
                return;
            }
            EasyLog.debug(TAG, "notifyTaskSecure: isSecure=" + isSecure);
            if (!GlobalSettings.isUseScreenCoreSdk()) {
                postTaskSecure(isSecure);
            }
        }

        @Override
        public boolean notifyShouldHandleDrop(int x, int y, ClipData data, String lastWindow) {
            EasyLog.debug(TAG, "notifyShouldHandleDrop x:" + x + " y:" + y + " data:" + data + " lastwindow:" + lastWindow);
            return false;
        }

        @Override
        public void notifyDropStartedFromPC(int x, int y, ClipData data, String lastWindow) {
            EasyLog.debug(TAG, "notifyDropStartedFromPC x:" + x + " y:" + y + " data:" + data + " lastwindow:" + lastWindow);
            EasyLog.error(TAG, "source side do not care about this and should never get this notification");
            postDropStart(data);
        }

        @Override
        public void notifyInterceptMotionEventInForceBrightnessOffState(MotionEvent event) {
            EasyLog.debug(TAG, "notifyInterceptMotionEventInForceBrightnessOffState: event=" + event);
            // Only the newest pending motion event is kept; handleMotionEvent updates the tap
            // state on the main thread.
            mHandler.removeMessages(MSG_NOTIFY_MOTION_EVENT);
            mHandler.obtainMessage(MSG_NOTIFY_MOTION_EVENT, event).sendToTarget();
        }

        @Override
        public void notifyForceBrightnessOffStateChanged(boolean isOff) {
            EasyLog.debug(TAG, "notifyForceBrightnessOffStateChanged: isOff=" + isOff);
            if (!GlobalSettings.isUseScreenCoreSdk()) {
                postForceBrightnessOff(isOff);
            }
        }

        @Override
        public void notifyPrimaryClip(ClipData data) {
            EasyLog.debug(TAG, "notifyPrimaryClip: data=" + data);
            if (!GlobalSettings.isUseScreenCoreSdk()) {
                postPrimaryClip(data);
            }
        }

        @Override
        public void notifyClientReady(boolean ready) {
            EasyLog.debug(TAG, "notifyClientReady:", ready);
            if (!GlobalSettings.isUseScreenCoreSdk()) {
                handleClientReady(ready);
            }
        }

        @Override
        public void notifyCursorAnchorInfo(CursorAnchorInfo cursorAnchorInfo) {
            EasyLog.debug(TAG, "notifyCursorAnchorInfo:", cursorAnchorInfo);
            if (!GlobalSettings.isUseScreenCoreSdk()) {
                sendCursorPosition(cursorAnchorInfo);
            }
        }

    };

    /**
     * Records an input client becoming ready or not. linkActive follows ready, while
     * displayPrepared becomes true either way. When ready with attention 2, the phone keyboard is
     * hidden; when ready with attention 1, the sink is not told. Otherwise InputInfo.isInput
     * carries ready, so a not-ready client is always reported.
     */
    private void handleClientReady(boolean ready) {
        EasyLog.debug(TAG, "notifyClientReady:", ready);
        setLinkActive(ready);
        setDisplayPrepared(true);

        if (ready && (UserAttention.getInstance().getAttention() == 2)) {
            inputController.hideSoftInputIfAllowed();
        }
        if ((UserAttention.getInstance().getAttention() == 1) && ready) {
            EasyLog.debug(TAG, "notifyClientReady ATTENTION_PHONE and ready = true");
            return;
        }

        InputInfo info = new InputInfo();
        info.isInput = ready;
        if (CastContextProvider.getInstance().isNewMsgCmd()) {
            SinkChannels.sendMessageObject(info);
        } else {
            SinkChannels.sendText("PHONE_TO_PAD_INPUT_READY:" + new Gson().toJson(info));
        }
    }

    /**
     * Core SDK drag monitor. Drag start, drop and result act only on the Android T SDK variant,
     * where easyShareController is not installed. Clipboard, cursor and client-ready act whenever
     * the core SDK is on, and custom-action bundles are always handled. The other callbacks only
     * log.
     */
    CastDragMonitor dragMonitor = new CastDragMonitor(new DragMonitorCallback() {

        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override
        public void notifyDragStartedFromRemote(float x, float y, ClipData mData) {
            if (GlobalSettings.isUseScreenCoreSdkAndroidT()) {
                // Coordinates are truncated from float to int.
                postDragStart((int) x, (int) y,  mData);
            }
        }

        @Override
        public boolean notifyShouldHandleDrop(int x, int y, ClipData data, boolean isInPwd, String packageName) {
            EasyLog.debug(TAG, "DragMonitor notifyShouldHandleDrop x-y:", x, "-", y, "     ", packageName);
            return false;
        }

        @Override
        public void notifyDropStartedFromRemote(int x, int y, ClipData data) {
            EasyLog.debug(TAG, "DragMonitor notifyDropStartedFromRemote x-y:", x, "-", y);
            if (GlobalSettings.isUseScreenCoreSdkAndroidT()) {
                postDropStart(data);
            }
        }

        @Override
        public void notifyTaskSecure(boolean isSecure) {
            EasyLog.debug(TAG, "DragMonitor notifyTaskSecure b:", isSecure);
        }

        @Override
        public void notifyPwdMode(boolean isInPwd) {
            EasyLog.debug(TAG, "DragMonitor notifyMode b:", isInPwd);
        }

        @Override
        public void notifyShouldHandleDrop(int x, int y, ClipData data, boolean isInPwd) {
            EasyLog.debug(TAG, "DragMonitor notifyShouldHandleDrop x-y:", x, "-", y);
        }

        @Override
        public void notifyForceBrightnessOffStateChanged(boolean b) {
            EasyLog.debug(TAG, "DragMonitor notifyForceBrightnessOffStateChanged b", b);
        }

        @Override
        public void notifyPrimaryClip(ClipData data) {
            EasyLog.debug(TAG, "DragMonitor notifyPrimaryClip");
            if (GlobalSettings.isUseScreenCoreSdk()) {
                postPrimaryClip(data);
            }
        }

        @Override
        public void notifyDragResult(int action, boolean success, String packageName) {
            EasyLog.debug(TAG, "DragMonitor notifyDragResult x-b-s:", success, "-", "-", packageName);
            if (GlobalSettings.isUseScreenCoreSdkAndroidT()) {
                postDragResult(action, success, packageName);
            }
        }

        @Override
        public void notifyCursorAnchorInfo(CursorAnchorInfo cursorAnchorInfo) {
            EasyLog.debug(TAG, "DragMonitor notifyCursorAnchorInfo:", cursorAnchorInfo);
            if (GlobalSettings.isUseScreenCoreSdk()) {
                sendCursorPosition(cursorAnchorInfo);
            }
        }

        @Override
        public void notifyInterceptMotionEventInForceBrightnessOffState(MotionEvent ev) {
            EasyLog.debug(TAG, "DragMonitor notifyInterceptMotionEventInForceBrightnessOffState");
        }

        @Override
        public void notifyDragState(int x, int y, int state, ClipData data) {
            EasyLog.debug(TAG, "DragMonitor notifyDragState x-y:", x, "-", y);
        }

        @Override
        public void notifyClientReady(boolean ready) {
            EasyLog.debug(TAG, "DragMonitor notifyClientReady:", ready);
            if (GlobalSettings.isUseScreenCoreSdk()) {
                handleClientReady(ready);
            }
        }

        @Override
        public void customAction(Bundle customActionBundle) {
            EasyLog.debug(TAG, "DragMonitor customAction");
            handleCustomBundle(customActionBundle);
        }

        public void onCallback(String mark, Object... values) {
        }

    });

    /**
     * Dispatches on custom_key, which defaults to -1 when absent. Key 0: status-bar visibility,
     * throttled through the handler. Key 1: logged only. Key 2: sticky wakelock event. Key 4:
     * target display ready. Keys 5 and 11: resume the screen. Key 12: a move from a source id of
     * at least 90000 to a different id, while the background screen shows, sends event 1024 and
     * refreshes insets. Key -1: sticky wakelock event unless on the Android V variant. Other keys
     * are ignored.
     */
    private void handleCustomBundle(Bundle customActionBundle) {
        int key = -1;
        EasyLog.debug(TAG, "customAction customKey:", (key = customActionBundle.getInt("custom_key", -1)));

        if (key == 0) {
            int stabarVis = customActionBundle.getInt("stabar_vis");
            EasyLog.debug(TAG, "customAction stabarVis:", stabarVis);

            mHandler.removeMessages(MSG_VIVO_CUSTOM_ACTION_INSETS);
            Message message = Message.obtain();
            message.what = MSG_VIVO_CUSTOM_ACTION_INSETS;
            message.arg1 = stabarVis;
            // If the previous bundle arrived less than 750 ms ago, the message waits 750 ms, and
            // the earlier removeMessages means only the newest value of a burst is applied. For
            // example, with bundles at t=0 and t=300 ms, the first goes at once and the second
            // runs near t=1050 ms.
            if (System.currentTimeMillis() - lastStabarTime < 750L) {
                mHandler.sendMessageDelayed(message, 750L);
            } else {
                mHandler.sendMessage(message);
            }
            // Updated on every bundle, so in a steady stream every bundle after the first stays
            // delayed.
            lastStabarTime = System.currentTimeMillis();
        } else if (key == 1) {
            EasyLog.debug(TAG, "customAction keyguardShow:", customActionBundle.getBoolean("keyguard_show"));
        } else if (key == 2) {
            EasyLog.debug(TAG, "customAction screenWake:", customActionBundle.getBoolean("screen_wake"));
            EventBusHolder.getBus().postSticky(new ScreenWakelockEvent(customActionBundle.getBoolean("screen_wake")));
        } else if (key == 4) {
            int targetDisplayId = customActionBundle.getInt("target_displayId");
            String windowName = customActionBundle.getString("win_name");
            ScreenCaptureManager.getInstance().onTargetDisplayReady(targetDisplayId, windowName);
        } else if (key == 5 || key == 11) {
            ScreenCaptureManager.getInstance().resumeScreen();
        } else if (key == 12) {
            int sourceId = customActionBundle.getInt("source_id");
            int targetId = customActionBundle.getInt("target_id");
            if (sourceId >= 90000 && sourceId != targetId) {
                if (DisplayInfoManager.getInstance().isDisplayBackgroundScreen()) {
                    EasyLog.debug(TAG, "sourceId:", sourceId, "   targetId:", targetId);
                    SinkChannels.sendMessageObject(new TextEvent2((short) 1024));
                    ScreenCaptureManager.getInstance().updateInsetsState();
                }
            }
        } else if (key == -1) {
            if (!GlobalSettings.isUseScreenCoreSdkAndroidV()) {
                // Bundles carrying a startup activity are not treated as wakelock changes.
                ComponentName targetActivity = customActionBundle.getParcelable("startup_activity");
                if (targetActivity != null) {
                    EasyLog.debug(TAG, "customActionBundle parcelable is not null ,so ignore");
                } else {
                    EasyLog.debug(TAG, "customActionBundle screenWake:", customActionBundle.getBoolean("screen_wake"));
                    EventBusHolder.getBus().postSticky(new ScreenWakelockEvent(customActionBundle.getBoolean("screen_wake")));
                }
            }
        }
    }

    /**
     * Always started. Display, password and secure-task changes are forwarded only in core SDK
     * mode or on the Android Q variant. Wakelock changes are posted as plain events. Custom
     * actions go through handleCustomBundle and, on device type 0, the startup-phase check.
     */
    private final CastSystemEventMonitor systemEventMonitor = new CastSystemEventMonitor(new SystemEventCallback() {

        @Override
        public void notifyDisplayStateChanged(boolean on) {
            EasyLog.debug(TAG, "SystemEventMonitor notifyDisplayStateChanged:", on);
            if (GlobalSettings.isUseScreenCoreSdk() || GlobalSettings.isUseScreenCoreSdkAndroidQ()) {
                // Display off maps to forced brightness off: on=false posts true.
                postForceBrightnessOff(!on);
            }
        }

        @Override
        public void notifyPwdMode(boolean isInPwd) {
            if (VivoCommonApiUtil.isFeatureSupported("unhide_sec_imethod")) {
                return;
            }
            EasyLog.debug(TAG, "SystemEventMonitor notifyPwdMode:", isInPwd);
            if (GlobalSettings.isUseScreenCoreSdk() || GlobalSettings.isUseScreenCoreSdkAndroidQ()) {
                postPwdMode(isInPwd);
            }
        }

        @Override
        public void notifyTaskSecure(boolean isSecure) {
            EasyLog.debug(TAG, "SystemEventMonitor notifyTaskSecure:", isSecure);
            if (GlobalSettings.isUseScreenCoreSdk() || GlobalSettings.isUseScreenCoreSdkAndroidQ()) {
                postTaskSecure(isSecure);
            }
        }

        @Override
        public void notifyPowerModeChanged(boolean active) {
            EasyLog.debug(TAG, "SystemEventMonitor notifyPowerModeChanged:", active);
        }

        @Override
        public void onWakeTimeout(long duration) {
            EasyLog.debug(TAG, "SystemEventMonitor onWakeTimeout");
        }

        @Override
        public void onTransitionEvent(int transType, int event, int screenDuration, int flag, int fadeinTime, Bundle bundle) {
            EasyLog.debug(TAG, "SystemEventMonitor onTransitionEvent");
        }

        @Override
        public void notifyScreenWakelock(boolean show) {
            EasyLog.debug(TAG, "SystemEventMonitor notifyScreenWakelock:", show);
            // Unlike the custom-action path, this post is not sticky, so only current subscribers
            // receive it.
            EventBusHolder.getBus().post(new ScreenWakelockEvent(show));
        }

        @Override
        public void notifySnapshots() {
            EasyLog.debug(TAG, "SystemEventMonitor notifySnapshots:");
        }

        @Override
        public void customAction(Bundle customActionBundle) {
            EasyLog.debug(TAG, "SystemEventMonitor customAction");
            handleCustomBundle(customActionBundle);
            // The startup-phase handling runs only for device type 0.
            if (CastSource.getInstance().mDeviceType != 0) {
                return;
            }
            // Any exception while reading the bundle or handling the phase is logged and
            // swallowed.
            try {
                ComponentName startupActivity = customActionBundle.getParcelable("startup_activity");
                // A missing startup_phase reads as 0, which handleLinkPullUpResult ignores.
                int customAction = customActionBundle.getInt("startup_phase");
                EasyLog.debug(TAG, "customAction SystemEventMonitor customAction puase = ", customAction, "     startup_activity:", startupActivity);
                handleLinkPullUpResult(startupActivity, customAction);
            } catch (Exception e) {
                EasyLog.debug(TAG, "customAction Exception");
            }
        }

    });

    /**
     * Asks the data provider whether the package and uid run in that space. Only
     * com.android.filemanager is queried; every other package gets false. A null context, a null
     * result bundle or a failed provider call also yields false.
     */
    private boolean isAppInXSpace(String packageName, int uid) {
        Context context = CastContextProvider.getInstance().getContext();
        if (context == null) {
            return false;
        }
        boolean appInXSpace = false;
        if ("com.android.filemanager".equals(packageName)) {
            try {
                Bundle arg = new Bundle();
                arg.putString(XSPACE_PKG, packageName);
                arg.putInt(XSPACE_UID, uid);
                Uri uri = Uri.parse("content://" + XSPACE_AUTHORITY);
                Bundle res = context.getContentResolver().call(uri, XSPACE_METHOD, null, arg);
                if (res != null) {
                    appInXSpace = res.getBoolean(XSPACE_RESULT);
                }
                if (appInXSpace) {
                    EasyLog.debug(TAG, "appInXSpace is true", "  pkg:", packageName, "  uid:", uid);
                }
            } catch (Exception e) {
                EasyLog.error(TAG, "checkAppInXSpace exception:", e);
            }
        }
        return appInXSpace;
    }

    /**
     * True only when all of these hold: the paused activity belongs to the launcher, the launcher
     * is the package recorded in DisplayInfo, the background screen is not shown, and the pad OS2
     * adaptation is on.
     */
    private boolean shouldUpdatePackage(ComponentName info) {
        if (!TextUtils.equals(info.getPackageName(), AppSwitchUtils.LAUNCHER_PACKAGE)) {
            return false;
        }

        if (!TextUtils.equals(info.getPackageName(), DisplayInfoManager.getInstance().getDisplayInfo().getPackageName())) {
            return false;
        }

        if (DisplayInfoManager.getInstance().isDisplayBackgroundScreen()) {
            return false;
        }

        if (!CastContextProvider.getInstance().isAdaptPadOS2()) {
            return false;
        }
        return true;

    }

    /**
     * Reacts to a process death: it may leave the background screen, and for certain package names
     * it updates settings.
     */
    private void handleActivityDied(int pid, int uid, String pkgName) {
        DisplayInfo displayInfo = DisplayInfoManager.getInstance().getDisplayInfo();
        EasyLog.debug(TAG, "activityDied:" + pkgName + "-", uid, displayInfo);
        if (DisplayInfoManager.getInstance().isDisplayBackgroundScreen()) {
            // Exit is skipped only when the display holds a moved app and no virtual display
            // package is recorded.
            if (!displayInfo.isMoveApp() || !TextUtils.isEmpty(displayInfo.getVirtualDisplayPackageName())) {
                exitBackgroundScreen();
            }
        }

        // A name containing either constant turns the link-open setting off, so later resumes no
        // longer treat the launch as a link pull-up.
        if (pkgName.contains(CastSettingManager.QQ_PACKAGE_NAME) || pkgName.contains(CastSettingManager.WEIXIN_PACKAGE_NAME)) {
            CastSettingManager.getInstance().setIsLinkOpen(false);
        }

        // The death of this one hard-coded package calls inActive with the fixed code 2022.
        if ("com.vivo.obvezo".equals(pkgName)) {
            EasyLog.info(TAG, "obvezo has been kill");
            CastSettingManager.getInstance().inActive(2022);
        }
    }

    /**
     * Only activities finishing on a capture virtual display matter; if the background screen is
     * shown, an exit is attempted.
     */
    private void handleActivityFinished(int displayId) {
        if (!ScreenCaptureManager.getInstance().isVirtualDisplay(displayId)) {
            return;
        }

        if (DisplayInfoManager.getInstance().isDisplayBackgroundScreen()) {
            exitBackgroundScreen();
        }
    }

    /**
     * Every pause marks the move time. The launcher case from shouldUpdatePackage also refreshes
     * the foreground package and sends it with the display id.
     */
    private void handleActivityPaused(ComponentName info, int displayId) {
        ScreenCaptureManager.getInstance().markMoveTime();
        if (shouldUpdatePackage(info)) {
            foregroundPackage = PcMirroringUtil.getForegroundPackageName(CastContextProvider.getInstance().getContext());
            DisplayInfoManager.getInstance().toSinkUpdatePackageName(displayId, foregroundPackage);
        }
    }

    /**
     * Reports cast state: 2 for a virtual display while the background screen shows, 1 whenever
     * the background screen is not shown, and nothing for other displays. It then records the app
     * as foreground. On the default display it decides whether to leave the background screen or
     * to keep a link-launched app there.
     */
    private void handleActivityResumed(int pid, int uid, ComponentName info, int displayId) {
        String packageName;
        EasyLog.debug(TAG, "activityResumed:" + info + "-", displayId);
        DisplayInfo displayInfo;

        if (DisplayInfoManager.getInstance().isDisplayBackgroundScreen()) {
            if (ScreenCaptureManager.getInstance().isVirtualDisplay(displayId)) {
                CastSource.getInstance().notifyCastStateChange(info.getPackageName(), 2);
            }
        } else {
            CastSource.getInstance().notifyCastStateChange(info.getPackageName(), 1);
        }

        packageName = info.getPackageName();
        foregroundPackage = packageName;
        foregroundPid = pid;
        foregroundUid = uid;
        displayInfo = DisplayInfoManager.getInstance().getDisplayInfo();

        // With the pad OS2 adaptation, every resume sends its display's package to the sink.
        if (CastContextProvider.getInstance().isAdaptPadOS2()) {
            DisplayInfoManager.getInstance().toSinkUpdatePackageName(displayId, foregroundPackage);
        }

        if (displayId == Display.DEFAULT_DISPLAY) {
            if (!CastContextProvider.getInstance().isAdaptPadOS2()) {
                if (CastContextProvider.getInstance().isNewMsgCmd()) {
                    CastSource.getInstance().sendBinaryEventToSink(new PhoneConfigInfo(foregroundPackage));
                } else {
                    CastSource.getInstance().sendTextMessageToSink("PHONE_TO_PC_UPLOAD_IS_LAUNCHER:" + new Gson().toJson(new PhoneConfigInfo(foregroundPackage)));
                }
            }
            CastSettingManager.getInstance().setAppInfoList(foregroundPackage);
            if (displayInfo != null) {
                // A link pull-up into the QQ_PACKAGE_NAME or WEIXIN_PACKAGE_NAME app, while the
                // background screen shows and attention is 2, keeps that app on the virtual
                // display instead of exiting. Any other foreground package in that state exits.
                if ((DisplayInfoManager.getInstance().isDisplayBackgroundScreen()) && displayInfo.isLinkPullUp() && CastSettingManager.getInstance().isLinkOpen() && (UserAttention.getInstance().getAttention() == 2)) {
                    if (TextUtils.equals(foregroundPackage, CastSettingManager.QQ_PACKAGE_NAME) || TextUtils.equals(foregroundPackage, CastSettingManager.WEIXIN_PACKAGE_NAME)) {
                        // Android T variant: only sets the flag, which handleLinkPullUpResult
                        // consumes when the startup phase arrives. Core SDK or Q: rechecks after
                        // 2000 ms in keepChatForeground. Otherwise: moves the app at once.
                        if (GlobalSettings.isUseScreenCoreSdkAndroidT()) {
                            getRegisteredInstance().setLinkPullUpWeChat(true);
                        } else if (GlobalSettings.isUseScreenCoreSdk() || GlobalSettings.isUseScreenCoreSdkAndroidQ()) {
                            ThreadPoolUtils.postOnBackgroundThread(() -> keepChatForeground(), 2000L);
                        } else {
                            ScreenCaptureManager.getInstance().moveToDisplayForVirtualDisplay(true);
                        }
                        return;
                    }
                    EasyLog.debug(TAG, "exit BACKGROUND_SCREEN isDisplayBackgroundScreen is true");
                    exitBackgroundScreen();
                } else if (DisplayInfoManager.getInstance().isDisplayFullScreen() && TextUtils.equals(packageName, AppSwitchUtils.LAUNCHER_PACKAGE) && !CastContextProvider.getInstance().isAdaptPadOS2()) {
                    EasyLog.debug(TAG, "exit BACKGROUND_SCREEN displayFullScreen and LUNCH_PACKAGE");
                    requestExitBackground();
                } else {
                    EasyLog.debug(TAG, "activityResumed displayInfo is not null");
                    if (!DisplayInfoManager.getInstance().isDisplayBackgroundScreen()) {
                        return;
                    }

                    // The background screen is shown here; returning to the mirrored app on the
                    // default display ends it. equals is called on getMirrorPackageName, so that
                    // value must be non-null on this path.
                    String moveApp = ScreenCaptureManager.getInstance().getMirrorPackageName();
                    // A pending task start for the mirrored package is cleared once that package
                    // is back in front.
                    if (moveApp.equals(DisplayInfoManager.getInstance().getTaskPackageName()) && DisplayInfoManager.getInstance().ismTaskStartFlag()) {
                        DisplayInfoManager.getInstance().setTaskPackageName("");
                        DisplayInfoManager.getInstance().setTaskStartFlag(false);
                    }
                    if (!packageName.equals(moveApp)) {
                        return;
                    } else {
                        requestExitBackground();
                    }
                }
            }
        } else {
            if (ScreenCaptureManager.getInstance().isVirtualDisplay(displayId)) {
                if (SystemConfigAppWhiteManage.isExitBackgroundScreenApp(foregroundPackage)) {
                    EasyLog.debug(TAG, "Pulled up the not app casting projection app.  ", foregroundPackage);
                }
            }
        }
    }

    /**
     * Runs 2000 ms after the resume on a pool thread. It moves the app only if it is still
     * foreground and the background screen still shows, so switching away within that time means
     * no move.
     */
    private void keepChatForeground() {
        if ((TextUtils.equals(foregroundPackage, CastSettingManager.QQ_PACKAGE_NAME) || TextUtils.equals(foregroundPackage, CastSettingManager.WEIXIN_PACKAGE_NAME)) && DisplayInfoManager.getInstance().isDisplayBackgroundScreen()) {
            ScreenCaptureManager.getInstance().moveToDisplayForVirtualDisplay(true);
        }
    }


    /**
     * Shows the secure page when either flag is set. Nothing is sent when the combined value
     * equals the recorded one or when there is no context. Nothing is sent either when attention
     * is 1 and the page would be shown on the background screen; the state then stays unrecorded,
     * so a later call tries again.
     */
    private void notifySecurePage(boolean isPass2, boolean isSecure2) {
        boolean isPass3 = isPass2 || isSecure2;
        Context context = CastContextProvider.getInstance().getContext();
        if (this.securePageShown == isPass3 || context == null) {
            EasyLog.info(TAG, "notifyShowSecurePage context: " + context + " show: " + isPass3);
            return;
        } else if (UserAttention.getInstance().getAttention() == 1 && isPass3 && DisplayInfoManager.getInstance().isDisplayBackgroundScreen()) {
            EasyLog.debug(TAG, "notifyShowSecurePage ATTENTION_PHONE and show = true, and DisplayScreenType.BACKGROUND_SCREEN");
            return;
        } else {
            this.securePageShown = isPass3;
            String appName = "";
            if (this.securePageShown) {
                String foreground = getForegroundPackageName();
                // Process names such as "pkg:remote" are cut to "pkg" before the label lookup; a
                // colon at index 0 leaves the string whole.
                if (foreground.contains(":")) {
                    int index = foreground.indexOf(":");
                    if (index > 0) {
                        foreground = foreground.substring(0, index);
                    }
                }

                appName = AppNameUtils.getAppLabel(context, foreground);
            }
            EasyLog.debug(TAG, "notifyShowSecurePage isPass:" + isPass3 + " appName:" + appName, " isPass:", isPass2, " isSecure:", isSecure2);
            // The constructor takes isSecure first. type becomes 1 for password mode, 2 for a
            // secure task alone, and 0 for neither.
            final NotifyPass notifyPass = new NotifyPass(isSecure2, isPass2, appName);
            notifyPass.isPass = isPass3;
            notifyPass.appName = appName;
            // Sent at once unless this call hides the page right after it was shown. That hide
            // waits 200 ms and is dropped if the page was shown again meanwhile, so a quick
            // hide-then-show sends only the show.
            if (!this.lastSecurePageShown || this.securePageShown) {
                if (CastContextProvider.getInstance().isNewMsgCmd()) {
                    SinkChannels.sendMessageObject(notifyPass);
                } else {
                    SinkChannels.sendText("NOTIFY_PASS:" + new Gson().toJson(notifyPass));
                }
            } else {
                this.mHandler.postDelayed(new Runnable() {
                    public void run() {
                        EasyLog.debug(PCShareManager.TAG, "Delay 200 to send NOTIFY_PASS.  ", Boolean.valueOf(notifyPass.isPass));
                        if (!PCShareManager.this.securePageShown) {
                            if (CastContextProvider.getInstance().isNewMsgCmd()) {
                                SinkChannels.sendMessageObject(notifyPass);
                            } else {
                                SinkChannels.sendText("NOTIFY_PASS:" + new Gson().toJson(notifyPass));
                            }
                        }
                    }
                }, 200);
            }
            this.lastSecurePageShown = this.securePageShown;
        }
    }

    public void setForegroundPackage(String foregroundPackage) {
        this.foregroundPackage = foregroundPackage;
    }

    /**
     * Never instantiated; it exists only to hold the lazily created instance.
     */
    private static abstract class InstanceHolder {
        private static final PCShareManager instance = new PCShareManager();
    }

    /**
     * Secure-page message for the sink, sent either as a binary object with messageType 1009 or as
     * JSON after the NOTIFY_PASS: prefix.
     */
    public static class NotifyPass implements SerializableMessage {
        private short messageType = 1009;
        private byte version = version();
        public boolean isPass;
        public String appName;
        /**
         * 0 means neither flag, 1 password mode, 2 secure task; the three-argument constructor
         * sets it.
         */
        public int type;

        public NotifyPass() {
        }

        /**
         * Password mode takes precedence in type, while isPass is true for either flag.
         */
        public NotifyPass(boolean isSecure, boolean isPass, String appName) {
            this.isPass = isPass || isSecure;
            this.appName = appName;
            if (isPass) {
                type = 1;
            } else if (isSecure) {
                type = 2;
            } else {
                type = 0;
            }
        }

        /**
         * Reads the layout toBinary writes: short message type, byte version, boolean, int type,
         * then the name bytes. The name length is taken as capacity minus the 8-byte header, which
         * matches toBinary buffers, whose capacity is 8 plus the name length. Both directions use
         * the platform default charset.
         */
        public static NotifyPass fromBinary(ByteBuf buffer) {
            NotifyPass msg = new NotifyPass();
            msg.messageType = buffer.readShort();
            msg.version = buffer.readByte();
            msg.isPass = buffer.readBoolean();
            msg.type = buffer.readInt();
            byte[] bytes = new byte[buffer.capacity() - 8];
            buffer.readBytes(bytes);
            msg.appName = new String(bytes);
            return msg;
        }

        /**
         * The header is 2 + 1 + 1 + 4 = 8 bytes, followed by the app name; a null or empty name
         * writes no name bytes. For example, appName "Notes" gives a 13-byte buffer.
         */
        @Override
        public ByteBuf toBinary() {
            final byte[] bytes = (TextUtils.isEmpty(appName)?"":appName).getBytes();
            final ByteBuf buffer = Unpooled.buffer(8 + bytes.length);
            buffer.writeShort(messageType);
            buffer.writeByte(version);
            buffer.writeBoolean(isPass);
            buffer.writeInt(this.type);
            buffer.writeBytes(bytes);
            return buffer;
        }

        @Override
        public String toString() {
            return "NotifyPass{" +
                    "isPass=" + isPass +
                    ", appName='" + appName + '\'' +
                    ", type=" + type +
                    ", mType=" + messageType +
                    ", mVersion=" + version +
                    '}';
        }
    }
}
