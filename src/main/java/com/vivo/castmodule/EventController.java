/*
 * Drains a queue of ControlEvent objects on whatever thread calls runLoop and turns each one into
 * injected Android input: key events, touch and mouse-scroll motion events, input-method text
 * edits, drag events and a few commands. putEvent fills the queue from any thread. stop sets the
 * stopped flag and then enqueues an empty event, so the blocking take returns and the loop sees
 * the flag. Touch and key injection share a background-screen branch that retargets the event to a
 * second display id, either through DisplayApiUtil or by calling setDisplayId through reflection.
 * Text goes through an input-method proxy when the PC-share property is set; otherwise it is put
 * on the clipboard and followed by a paste key press.
 */
package com.vivo.castmodule;

import android.content.Context;
import android.graphics.Point;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.telecom.TelecomManager;
import android.view.InputDevice;
import android.view.InputEvent;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.google.gson.Gson;
import com.vivo.castsdk.common.GlobalSettings;
import com.vivo.castsdk.common.bean.Device;
import com.vivo.castsdk.common.utils.PcMirroringUtil;
import com.vivo.castsdk.sdk.common.CastContextProvider;
import com.vivo.castsdk.sdk.common.DisplayInfoManager;
import com.vivo.castsdk.sdk.common.SystemProperties;
import com.vivo.castsdk.sdk.common.gson.EsDragEvent;
import com.vivo.castsdk.sdk.common.gson.InputInfo;
import com.vivo.castsdk.sdk.common.gson.Size;
import com.vivo.castsdk.sdk.common.settings.CastSettingManager;
import com.vivo.castsdk.sdk.common.utils.ThreadPoolUtils;
import com.vivo.castsdk.sdk.source.CastSource;
import com.vivo.castsdk.source.ForceBrightnessOffManager;
import com.vivo.castsdk.source.MirrorService;
import com.vivo.castsdk.source.PCShareManager;
import com.vivo.castsdk.source.encode.AudioRecordManager;
import com.vivo.castsdk.source.encode.AudioThread;
import com.vivo.easy.logger.EasyLog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

public class EventController {

    private static final String TAG = "EventController";

    /**
     * Motion-event flag bits resolved once in the static block below and ORed into the flags
     * argument of MotionEvent.obtain by the touch and mouse paths.
     */
    public static int pcShareEventFlag;
    public static int openFileInPcFlag;
    public static int specificFromPadFlag;

    static {
        // Each value is read by reflection from a hidden MotionEvent constant. When the field is
        // missing, a fixed fallback is used instead, so the static fields are always set to a
        // usable int.
        int flag;
        try {
            Class clazz = Class.forName("android.view.MotionEvent");
            Field field = clazz.getDeclaredField("FLAG_IS_PC_SHARE_EVENT");
            flag = field.getInt(null);
        } catch (Exception e) {
            EasyLog.info(TAG, "ignore， get FLAG_IS_PC_SHARE_EVENT error", e);
            flag = 0x00080000;
        }
        pcShareEventFlag = flag;
        try {
            Class clazz = Class.forName("android.view.MotionEvent");
            Field field = clazz.getDeclaredField("FLAG_OPEN_FILE_IN_PC_EVENT");
            flag = field.getInt(null);
        } catch (Exception e) {
            EasyLog.info(TAG, "ignore， get FLAG_OPEN_FILE_IN_PC_EVENT error ", e);
            flag = 0x00040000;
        }
        openFileInPcFlag = flag;
        // Preset before the try because this catch does not assign anything; if the reflective
        // lookup fails, this value is the one kept.
        flag = 0x00020000;
        try {
            Class clazz = Class.forName("android.view.MotionEvent");
            Field field = clazz.getDeclaredField("FLAG_SPECIFIC_FROM_PAD");
            flag = field.getInt(null);
            EasyLog.info(TAG, "flag3=" + flag);
        } catch (Exception e) {
            EasyLog.info(TAG, "ignore， get FLAG_SPECIFIC_FROM_PAD error ", e);
        }
        specificFromPadFlag = flag;
    }

    private final KeyCharacterMap keyCharacterMap = KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD);
    /**
     * Local uptime at which the current touch gesture started. injectTouchEvent resets it whenever
     * a new remote down time arrives.
     */
    private long downTime;
    private long mouseDownTime;
    private final Device device;
    private boolean stopped;
    /**
     * Local uptime minus the remote down time, captured at gesture start. It is added to each
     * later remote event time to move that time onto this device's clock.
     */
    private long eventTimeOffset;
    /**
     * Last remote down time seen. A different value marks the start of a new gesture.
     */
    private long lastSequence = 0;


    /**
     * Single-pointer scratch arrays reused by mouse-scroll injection. resetPointerData fills the
     * fixed fields once, and each scroll overwrites only x, y and the scroll axes.
     */
    private final MotionEvent.PointerProperties[] pointerProperties = {new MotionEvent.PointerProperties()};
    private final MotionEvent.PointerCoords[] pointerCoords = {new MotionEvent.PointerCoords()};
    /**
     * No capacity is given, so put does not block on a full queue and take blocks until an event
     * arrives.
     */
    private LinkedBlockingQueue eventQueue = new LinkedBlockingQueue<>();
    /**
     * Passed to ControlEvent.toMotionEvent for the mapped-event type.
     */
    private Map keyMappings = new HashMap<Integer, Integer>();

    private AudioManager audioManager;
    private TelecomManager telecomManager;
    private BinderWrapper sourceService;
    private InputMethodManagerProxy inputMethod;

    /**
     * Looks up the input-method proxy, binder wrapper, telecom service and audio service once. The
     * injection paths below read the input-method proxy, and pointer defaults are set before any
     * event is handled.
     */
    public EventController(Device device) {
        this.device = device;
        resetPointerData();
        inputMethod = CastSource.getInstance().getServiceManager().getInputMethodManagerProxy();
        sourceService = CastSource.getInstance().getServiceManager().getBinderWrapper();
        telecomManager = (TelecomManager) MirrorService.getInstance().getSystemService(Context.TELECOM_SERVICE);
        audioManager = (AudioManager) MirrorService.getInstance().getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Blocks until an event is available, then dispatches on its numeric type. A failed take logs
     * and returns, so runLoop re-checks stopped before waiting again. Types with no case are
     * dropped.
     */
    private void handleNextEvent() {
        ControlEvent event = null;
        try {
            event = (ControlEvent) eventQueue.take();
        } catch (Exception e) {
            EasyLog.error(TAG, "event queue take error.", e);
        }
        if (event == null) {
            return;
        }
        switch (event.getType()) {
            case 105:
                injectMappedEvent(event);
                break;
            case 100:
                injectKey(event.getAction(), event.getKeycode(), event.getMetaState());
                break;
            case 106:
                // Only the first touch point is used, and the event's start x and start y are
                // passed as the horizontal and vertical scroll amounts.
                injectMouseEvent(event.getTouchPoints()[0], event.getStartX(), event.getStartY(), event.getScale());
                break;
            case 108:
                injectTouchEvent(event);
                break;
            case 101:
                injectText(event.getKey());
                break;
            case 102:
                injectCommitText(event.getKey(), event.getDelta());
                break;
            case 103:
                injectSetComposingText(event.getKey(), event.getDelta());
                break;
            case 104:
                // Position x and y are passed as the number of characters to delete before and
                // after the cursor.
                injectDeleteSurroundingText(event.getPositionX(), event.getPositionY());
                break;
            case 107:
                handleCommand(event);
                break;
            default:
                break;
        }
    }


    /**
     * Fixes pointer id 0 as a finger with pressure and size 1. Only the coordinates and axes
     * change per event afterwards.
     */
    private void resetPointerData() {
        MotionEvent.PointerProperties properties = pointerProperties[0];
        properties.id = 0;
        properties.toolType = MotionEvent.TOOL_TYPE_FINGER;

        MotionEvent.PointerCoords coords = pointerCoords[0];
        coords.orientation = 0;
        coords.pressure = 1;
        coords.size = 1;
    }

    private boolean injectBackOrPowerKey() {
        // Sends a back press when the device service is ready, otherwise a power press.
        return injectKeyPress(device.isServiceReady() ? KeyEvent.KEYCODE_BACK : KeyEvent.KEYCODE_POWER);
    }

    private boolean injectPowerKey() {
        // Short-circuits: when the service is ready, nothing is injected and true is returned; a
        // power press is sent only when it is not ready.
        return device.isServiceReady() || injectKeyPress(KeyEvent.KEYCODE_POWER);
    }

    /**
     * The flag is set before the wake-up event is queued, so the loop cannot take the empty event
     * and go back to waiting while the flag is still false.
     */
    public void stop() {
        synchronized (this) {
            stopped = true;
        }
        putEvent(ControlEvent.createEmptyEvent());
        EasyLog.info(TAG, "stopping event controller");
    }

    private boolean injectMappedEvent(ControlEvent event) {
        // toMotionEvent may return null; that case is reported as false without injecting
        // anything.
        MotionEvent motionEvent = event.toMotionEvent(keyMappings, device);
        if (motionEvent != null) {
            return injectInputEvent(motionEvent);
        }
        return false;
    }

    /**
     * Rebases remote timestamps onto local uptime. For example, a remote down time of 5000
     * arriving at local uptime 120000 gives an offset of 115000, so a later move with remote event
     * time 5040 is injected at 120040. A remote down time of 0 skips the rebasing, and the event
     * is stamped with the local now.
     */
    private boolean injectTouchEvent(ControlEvent event) {
        long now = SystemClock.uptimeMillis();
        final int action = event.getAction();
        if (lastSequence != event.getDownTime()) {
            lastSequence = event.getDownTime();
            downTime = now;
            eventTimeOffset = now - event.getDownTime();
        }
        boolean executeTime = false;
        if (event.getDownTime() != 0) {
            event.setEventTime(event.getEventTime() + eventTimeOffset);
            executeTime = true;
        }

        // Each remote point is mapped to physical screen coordinates and written into the
        // PointerCoords returned by getPointerCoords. obtain below reads getPointerCoords again,
        // so the mapped values are the ones injected.
        MotionEvent.PointerCoords[] pointerCoords = event.getPointerCoords();
        int length = pointerCoords.length;
        for (int index = 0; index < length; ++index) {
            Position touchPoint = event.getTouchPoints()[index];
            Point point = device.toPhysicalPoint(touchPoint);
            MotionEvent.PointerCoords pointerCoord = pointerCoords[index];
            pointerCoord.x = point.x;
            pointerCoord.y = point.y;
        }
        // The flag starts with the PC-share bit only when both ends support PC share. The
        // open-file bit is added only when the display is neither background nor full-screen, the
        // link is pulled up, file reply is on, the share window is not resumed, and the chosen
        // foreground package equals the file-manager name.
        int flag = PcMirroringUtil.isPcAndPhoneAllSupportPcShare() ? pcShareEventFlag : 0;
        if (!DisplayInfoManager.getInstance().isDisplayBackgroundOrFullScreen()) {
            if (PCShareManager.getRegisteredInstance().isLinkPullUp() && CastSettingManager.getInstance().mSettingCallback.isFileReplyOpen()) {
                //检测有无拉出文件窗口,注入打开文件flag（添加焦点，点开文件）
                if (!PCShareManager.getRegisteredInstance().isResumed()) {
                    String mirrorPackageName;
                    if (DisplayInfoManager.getInstance().isDisplayBackgroundScreen()) {
                        //background screen
                        mirrorPackageName = ScreenCaptureManager.getInstance().getMirrorPackageName();
                    } else {
                        //screen share
                        mirrorPackageName = PCShareManager.getRegisteredInstance().getForegroundPackageName();
                    }

                    //只有前台是文件管理的描包名才注入flag
                    if ("com.android.filemanager".equals(mirrorPackageName)) {
                        flag |= openFileInPcFlag;
                    }
                }

            }
        }
        if (!GlobalSettings.sSourceConfig.isHideSoftInput()) {
            // The specific-from-pad bit is ORed into flag inside this log call's argument list, so
            // the flag change depends on this statement running, not only on the log output.
            EasyLog.debug(TAG, "FLAG_SPECIFIC_FROM_PAD:", flag |= specificFromPadFlag);
            notifySoftKeyboard(action);
        }

        // The event time is the rebased remote time when a nonzero down time was given, otherwise
        // the local now.
        MotionEvent motionEvent = MotionEvent.obtain(downTime, executeTime ? event.getEventTime() : now, action, event.getPointerCount(),
                event.getPointerProperties(), event.getPointerCoords(), event.getMetaState(), event.getButtonState(),
                event.getScaleX(), event.getScaleY(), event.getReserved(),
                event.getEdgeFlags(), InputDevice.SOURCE_TOUCHSCREEN, flag);

        if (action == KeyEvent.ACTION_UP) {
            EasyLog.info(TAG, "inject flag = ", flag, ", MotionEvent event:", motionEvent.toString());
        }
        // Background-screen events are sent to the display id from ScreenCaptureManager instead of
        // being injected unchanged.
        if (DisplayInfoManager.getInstance().isDisplayBackgroundScreen()) {
            if (action == KeyEvent.ACTION_UP) {
                EasyLog.debug(TAG, "SDK_INT ", Build.VERSION.SDK_INT, " BACKGROUND_SCREEN setDisplayId：", motionEvent.getX(), "-", motionEvent.getY());
            }
            // Runs only on ACTION_DOWN with a hook handler present. Without the dispatch-event
            // method and on the Android V core SDK, a DOWN followed by a CANCEL with the same data
            // is first sent to display 0, and then dispatchInject is called.
            if (action == MotionEvent.ACTION_DOWN && InputEventHookManager.getInstance().getInputEventHandler() != null) {
                if (!InputEventHookManager.getInstance().getInputEventHandler().useDispatchEventMethod() && GlobalSettings.isUseScreenCoreSdkAndroidV()) {
                    DisplayApiUtil.handleMotionEvent(0,
                            MotionEvent.obtain(downTime, executeTime ? event.getEventTime() : now, MotionEvent.ACTION_DOWN, event.getPointerCount(),
                                    event.getPointerProperties(), event.getPointerCoords(), event.getMetaState(), event.getButtonState(),
                                    event.getScaleX(), event.getScaleY(), event.getReserved(),
                                    event.getEdgeFlags(), InputDevice.SOURCE_TOUCHSCREEN, flag));
                    DisplayApiUtil.handleMotionEvent(0,
                            MotionEvent.obtain(downTime, executeTime ? event.getEventTime() : now, MotionEvent.ACTION_CANCEL, event.getPointerCount(),
                                    event.getPointerProperties(), event.getPointerCoords(), event.getMetaState(), event.getButtonState(),
                                    event.getScaleX(), event.getScaleY(), event.getReserved(),
                                    event.getEdgeFlags(), InputDevice.SOURCE_TOUCHSCREEN, flag));
                }
                InputEventHookManager.getInstance().getInputEventHandler().dispatchInject();
            }
            // With the core SDK, its result is returned and injectInputEvent is skipped. Otherwise
            // setDisplayId is invoked by reflection; if that throws, the failure is only logged
            // and the event is still injected with its default display.
            if (GlobalSettings.isUseScreenCoreSdk()) {
                return DisplayApiUtil.handleMotionEvent(ScreenCaptureManager.getInstance().getDisplayId2(), motionEvent);
            } else {
                try {
                    Method setDisplayId = MotionEvent.class.getMethod("setDisplayId", int.class);// 要反射的方法名字
                    setDisplayId.invoke(motionEvent, ScreenCaptureManager.getInstance().getDisplayId2());
                } catch (Exception e) {
                    EasyLog.debug(TAG, "BACKGROUND_SCREEN injectTouchEvent setDisplayId Exception:", e);
                }
            }
        }
        return injectInputEvent(motionEvent);
    }

    /**
     * Returns at once for a null device. It resets stopped to false before looping, so a stop()
     * that completes before this point is overridden; stop must be called after the loop has
     * started.
     */
    public void runLoop() {
        if (device == null) {
            EasyLog.warn(TAG, "device is null");
            return;
        }
        this.injectPowerKey();
        synchronized (this) {
            stopped = false;
        }
        while (!stopped) {
            handleNextEvent();
        }
        EasyLog.info(TAG, "event controller has stopped!");
    }

    /**
     * Synchronized so that concurrent producers enqueue one at a time; with an unbounded queue,
     * put returns without waiting for space.
     */
    public synchronized void putEvent(ControlEvent event) {
        try {
            eventQueue.put(event);
        } catch (Exception e) {
            EasyLog.error(TAG, "putEvent error", e);
        }
    }

    /**
     * Uses the device from ScreenCaptureManager, not this controller's device. It maps the client
     * point from the sender's screen size to physical coordinates, then clamps it into the content
     * rect. For example, with width 1080, x of -5 becomes 0 and x of 2000 becomes 1080. If the
     * mapping returns null, the raw coordinates are still clamped.
     */
    private void clampDragEvent(EsDragEvent event) {
        // 根据偏移量确定真实坐标
        Device device = ScreenCaptureManager.getInstance().getDevice();
        if (device != null) {
            Position pos = new Position(new Point(event.getClient_x(), event.getClient_y()), new Size(event.getScreen_w(), event.getScreen_h()));
            Point mappedPoint = device.toPhysicalPoint(pos);
            if (mappedPoint != null) {
                event.setClient_x(mappedPoint.x);
                event.setClient_y(mappedPoint.y);
            }
            int clientHeight = device.getScreenInfo().getContentRect().height();
            int clientWidth = device.getScreenInfo().getContentRect().width();
            if (event.getClient_x() < 0) {
                event.setClient_x(0);
            } else if (event.getClient_x() > clientWidth) {
                event.setClient_x(clientWidth);
            }
            if (event.getClient_y() < 0) {
                event.setClient_y(0);
            } else if (event.getClient_y() > clientHeight) {
                event.setClient_y(clientHeight);
            }
        } else {
            EasyLog.error(TAG, "get device got null");
        }

    }

    /**
     * On the PC-share path, the soft input is hidden, the brightness-off countdown is started, and
     * the text is committed through the core SDK or the proxy. Otherwise the text goes to the
     * clipboard and a paste key is pressed. Below P, the clipboard write is posted to the main
     * looper and the paste is sent right away without waiting for it. The method returns true in
     * every case.
     */
    private boolean injectCommitText(final String text, int newCursorPosition) {
        EasyLog.debug(TAG, "injectText length:", text == null ? 0 : text.length());
        if (SystemProperties.isSupportPCShare) {
            inputMethod.hideSoftInputIfAllowed();
            ForceBrightnessOffManager.getInstance().startForceBrightnessOffCountDownIfNeed();
            if (GlobalSettings.isUseScreenCoreSdk()) {
                VivoCommonApiUtil.commitInputText(text, newCursorPosition);
            } else {
                if (inputMethod != null) {
                    inputMethod.setCommitText(text, newCursorPosition);
                }
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                device.setClipboardText(text);
            } else {
                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        device.setClipboardText(text);
                    }
                });
            }
            injectKeyPress(KeyEvent.KEYCODE_PASTE);
        }
        return true;
    }

    /**
     * The deletion is done only on the PC-share path; otherwise it just logs. The method returns
     * true in every case.
     */
    private boolean injectDeleteSurroundingText(int beforeLength, int afterLength) {
        EasyLog.debug(TAG, "beforeLength:", beforeLength, "  afterLength:", afterLength);
        if (SystemProperties.isSupportPCShare) {
            ForceBrightnessOffManager.getInstance().startForceBrightnessOffCountDownIfNeed();
            if (GlobalSettings.isUseScreenCoreSdk()) {
                VivoCommonApiUtil.deleteSurroundingText(beforeLength, afterLength);
            } else {
                if (inputMethod != null) {
                    inputMethod.deleteSurroundingText(beforeLength, afterLength);
                }
            }
        } else {
            EasyLog.debug(TAG, "injectComposingText mInputMethodManager is null");
        }
        return true;
    }

    /**
     * Does nothing while the share link is inactive. DOWN clears displayPrepared. UP schedules a
     * background task that, after a delay of 30, sends a close-soft-keyboard InputInfo unless the
     * display was marked prepared in the meantime or the link dropped. The message is sent as an
     * object or as prefixed JSON text, depending on isNewMsgCmd.
     */
    private void notifySoftKeyboard(int action) {
        if (!PCShareManager.getRegisteredInstance().isLinkActive()) {
            return;
        }
        if (action == KeyEvent.ACTION_DOWN) {
            PCShareManager.getRegisteredInstance().setDisplayPrepared(false);
        } else if (action == KeyEvent.ACTION_UP) {
            // 通知对端关闭软键盘
            ThreadPoolUtils.postOnBackgroundThread(new Runnable() {
                @Override
                public void run() {
                    if (PCShareManager.getRegisteredInstance().isDisplayPrepared() || !PCShareManager.getRegisteredInstance().isLinkActive()) {
                        return;
                    }
                    InputInfo inputInfo = new InputInfo();
                    inputInfo.isInput = false;
                    inputInfo.closeSoftKeyboard = true;
                    if (CastContextProvider.getInstance().isNewMsgCmd()) {
                        SinkChannels.sendMessageObject(inputInfo);
                    } else {
                        SinkChannels.sendText("PHONE_TO_PAD_INPUT_READY:" + new Gson().toJson(inputInfo));
                    }
                }
            }, 30);
        }
    }

    /**
     * Dispatches on the event action. Only action 0 returns a real result, from the back-or-power
     * press; every other action returns false.
     */
    private boolean handleCommand(ControlEvent event) {
        switch (event.getAction()) {
            case 0:
                return injectBackOrPowerKey();
            case 1:
                String packName = String.valueOf(event.getId());
                ScreenCaptureManager.getInstance().startApp(packName);
                break;
            case 2:
                // Id 0 routes audio to the PC. Any running record thread is stopped first, and a
                // new one is started only for id 0; any other id just stops recording.
                int outputType = event.getId();
                AudioRecordManager.getInstance().setOutputToPc(outputType == 0);
                AudioThread audioThread = AudioRecordManager.getInstance().getAudioThread();
                if (audioThread != null) {
                    audioThread.stopRecord();
                }
                if (outputType == 0) {
                    new AudioThread().startRecord();
                }
                break;
            case 3:
                // Drag is accepted only on a background device with the screen on and unlocked,
                // and with a non-empty JSON payload that Gson parses to an EsDragEvent. The event
                // is clamped to the screen before it is injected.
                if (!device.isBackground()) {
                    EasyLog.error(TAG, "device do not support drag,return");
                    return false;
                }
                if (DragManager.getInstance().isScreenOff() || DragManager.getInstance().isKeyguardLocked()) {
                    return false;
                }
                String dragData = event.getKey();
                if (dragData != null && !dragData.equals("")) {
                    EsDragEvent dragEvent = new Gson().fromJson(dragData, EsDragEvent.class);
                    if (dragEvent != null) {
                        EasyLog.info(TAG, "before mouse drag: " + dragEvent);
                        clampDragEvent(dragEvent);
                        EasyLog.info(TAG, "after mouse drag: " + dragEvent);
                        DragManager.getInstance().injectDragEvent(dragEvent);
                    } else {
                        EasyLog.error(TAG, "EsDragEvent is null!");
                    }
                }
                break;
            case 4:
            case 5:
                break;
            case 6:
                VideoFrameUtil.requestKeyFrame();
                break;
            default:
                EasyLog.warn(TAG, "Unsupported command: " + event.getAction());
        }

        return false;
    }

    /**
     * Like injectCommitText, but sets composing text and does nothing on the non-PC-share path.
     * The method returns true in both branches.
     */
    private boolean injectSetComposingText(String text, int newCursorPosition) {
        EasyLog.debug(TAG, "injectComposingText length:", text == null ? 0 : text.length(), "  newCursorPosition:", newCursorPosition);
        if (SystemProperties.isSupportPCShare) {
            inputMethod.hideSoftInputIfAllowed();
            ForceBrightnessOffManager.getInstance().startForceBrightnessOffCountDownIfNeed();

            if (GlobalSettings.isUseScreenCoreSdk()) {
                VivoCommonApiUtil.setComposingText(text, newCursorPosition);
            } else {
                if (inputMethod != null) {
                    inputMethod.setComposingText(text, newCursorPosition);
                }
            }
            return true;
        } else {
            EasyLog.debug(TAG, "injectComposingText mInputMethodManager is null");
        }
        return true;
    }

    private boolean injectInputEvent(InputEvent inputEvent) {
        // All injection paths end here, passing mode 0 to the device.
        return device.injectEvent(inputEvent, 0);
    }

    /**
     * Builds a virtual-keyboard KeyEvent whose down and event times are both now. In
     * background-screen mode, it calls dispatchInject on DOWN and retargets the display exactly as
     * injectTouchEvent does.
     */
    private boolean injectKeyEvent(int action, int keyCode, int repeat, int metaState) {
        long now = SystemClock.uptimeMillis();
        KeyEvent keyEvent = new KeyEvent(now, now, action, keyCode, repeat, metaState,
                KeyCharacterMap.VIRTUAL_KEYBOARD, 0, 0, InputDevice.SOURCE_KEYBOARD);
        if (SystemProperties.isSupportPCShare) {
            ForceBrightnessOffManager.getInstance().startForceBrightnessOffCountDownIfNeed();
        }
        if (DisplayInfoManager.getInstance().isDisplayBackgroundScreen()) {
            EasyLog.debug(TAG, "SDK_INT ", Build.VERSION.SDK_INT, " BACKGROUND_SCREEN KeyCode-Action：", keyEvent.getKeyCode(), "-", keyEvent.getAction());
            if (action == MotionEvent.ACTION_DOWN && InputEventHookManager.getInstance().getInputEventHandler() != null) {
                InputEventHookManager.getInstance().getInputEventHandler().dispatchInject();
            }

            if (GlobalSettings.isUseScreenCoreSdk()) {
                return DisplayApiUtil.handleKeyEvent(ScreenCaptureManager.getInstance().getDisplayId2(), keyEvent);
            } else {
                try {
                    Method setDisplayId = KeyEvent.class.getMethod("setDisplayId", int.class);
                    setDisplayId.invoke(keyEvent, ScreenCaptureManager.getInstance().getDisplayId2());
                } catch (Exception e) {
                    EasyLog.debug(TAG, "BACKGROUND_SCREEN injectKeyEvent setDisplayId Exception:", e);
                }
            }

        }

        return injectInputEvent(keyEvent);

    }

    /**
     * The UP event is sent only if the DOWN event was injected successfully.
     */
    private boolean injectKeyPress(int keyCode) {
        return injectKeyEvent(KeyEvent.ACTION_DOWN, keyCode, 0, 0)
                && injectKeyEvent(KeyEvent.ACTION_UP, keyCode, 0, 0);
    }

    private boolean injectKey(int action, int keyCode, int metaState) {
        return injectKeyEvent(action, keyCode, 0, metaState);
    }

    /**
     * Returns false without injecting when the point cannot be mapped. Scroll amounts are
     * multiplied by scale; for example, h 2, v -1 and scale 1.5 give axis values 3.0 and -1.5. The
     * event uses the shared single-pointer arrays, with the PC-share flag added when that property
     * is set.
     */
    private boolean injectMouseEvent(Position position, int hScroll, int vScroll, float scale) {
        long now = SystemClock.uptimeMillis();

        Point point = device.toPhysicalPoint(position);
        if (point == null) {
            return false;
        }
        setPointerPosition(point);
        setPointerAxis(hScroll, vScroll, scale);
        MotionEvent event = MotionEvent.obtain(mouseDownTime, now, MotionEvent.ACTION_SCROLL,
                1, pointerProperties, pointerCoords, 0, 0, 1f, 1f,
                0, 0, InputDevice.SOURCE_MOUSE, SystemProperties.isSupportPCShare ? pcShareEventFlag : 0);
        return injectInputEvent(event);
    }


    /**
     * The input-method path needs both the PC-share property and a non-null proxy. On the core SDK
     * it commits with cursor 0. Without them, it falls back to clipboard plus paste, as
     * injectCommitText does, and returns true.
     */
    private boolean injectText(final String text) {
        EasyLog.debug(TAG, "injectText length:", text == null ? 0 : text.length());
        if (SystemProperties.isSupportPCShare && inputMethod != null) {
            inputMethod.hideSoftInputIfAllowed();
            ForceBrightnessOffManager.getInstance().startForceBrightnessOffCountDownIfNeed();
            if (GlobalSettings.isUseScreenCoreSdk()) {
                VivoCommonApiUtil.commitInputText(text, 0);
            } else {
                if (inputMethod != null) {
                    inputMethod.commitText(text);
                }
            }
            return true;
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                device.setClipboardText(text);
            } else {
                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        device.setClipboardText(text);
                    }
                });
            }
            injectKeyPress(KeyEvent.KEYCODE_PASTE);


            return true;
        }
    }

    /**
     * Overwrites only x and y of the shared pointer; the other fields come from resetPointerData.
     */
    private void setPointerPosition(Point point) {
        MotionEvent.PointerCoords coords = pointerCoords[0];
        coords.x = point.x;
        coords.y = point.y;
    }

    private void setPointerAxis(int hScroll, int vScroll, float scala) {
        MotionEvent.PointerCoords coord = pointerCoords[0];

        coord.setAxisValue(MotionEvent.AXIS_HSCROLL, hScroll * scala);
        coord.setAxisValue(MotionEvent.AXIS_VSCROLL, vScroll * scala);
    }
}
