/*
 * Runs the receiving side of a screen-cast session as one process-wide object: it holds the
 * session config, passes lifecycle, decoder and audio commands to CastSinkManager, and turns local
 * touch, drag, text and key input into events sent to the source device. Each input event goes out
 * in one of two encodings, chosen per send by CastContextProvider.isNewMsgCmd(): a binary
 * SerializableMessage, or text made of a prefix such as "TOUCH_EVENT:" followed by Gson JSON.
 * Touch coordinates are rescaled from the displayed frame to the source frame and filtered by two
 * edge flags that persist across events until an up or cancel arrives. Device info reported by the
 * source is cached and drives the version compatibility checks.
 */
package com.vivo.castsdk.sdk.sink;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.DragEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.MotionEvent.PointerCoords;
import android.view.MotionEvent.PointerProperties;
import android.view.View;

import com.google.gson.Gson;
import com.vivo.castmodule.BinaryEvent;
import com.vivo.castmodule.CastSinkManager;
import com.vivo.castmodule.CastNetworkManager;
import com.vivo.castmodule.ControlEvent;
import com.vivo.castmodule.VideoDecoderListener;
import com.vivo.castmodule.MimeTypeUtils;
import com.vivo.castmodule.SerializableMessage;
import com.vivo.castmodule.TextEvent2;
import com.vivo.castmodule.VivoCommonApiUtil;
import com.vivo.castsdk.common.GlobalSettings;
import com.vivo.castsdk.sdk.common.CastContextProvider;
import com.vivo.castsdk.sdk.common.DeviceVersionCompatibleManager;
import com.vivo.castsdk.sdk.common.SystemConfigAppWhiteManage;
import com.vivo.castsdk.sdk.common.gson.AppWhiteGroupBean;
import com.vivo.castsdk.sdk.common.gson.DeviceInfo;
import com.vivo.castsdk.sdk.common.gson.KeyCodeEvent;
import com.vivo.castsdk.sdk.common.gson.ReportEventConnectInfo;
import com.vivo.castsdk.sdk.common.gson.Size;
import com.vivo.castsdk.sdk.common.gson.SourceConnectWaitTimeInfo;
import com.vivo.castsdk.sdk.common.gson.TextEvent;
import com.vivo.castsdk.sdk.common.gson.TouchEvent;
import com.vivo.castsdk.sdk.common.utils.ThreadPoolUtils;
import com.vivo.castsdk.sink.SinkFrameworkMonitor;
import com.vivo.easy.logger.EasyLog;

/**
 * Singleton facade. Most methods delegate straight to CastSinkManager, and results from the
 * decoder and network are relayed to whatever ICastSinkCallback is currently set.
 */
public class CastSink {
    private static final String TAG = "CastSink";
    /**
     * Width of the band around the frame in which a touch still counts as near the frame; touches
     * farther out than this are treated as outside.
     */
    private static final int OFFSET_X = 50;
    private static final int OFFSET_Y = 50;

    public static final int DEVICE_PAD = 0;
    public static final int DEVICE_PC = 1;
    public static final int DEVICE_WEB = 2;
    public static final int PHONE = 0;
    public static final int TABLET = 1;
    public static final int FOLDABLE = 2;

    private Context mContext;
    private ICastSinkCallback mCallback;
    /**
     * Last synthetic move built from a drag. It is kept so that sendDragTouchEvent(int) can later
     * close the same gesture with an up or cancel at the same point.
     */
    private TouchEvent mTempDragTouchEvent;
    private DeviceInfo mDeviceInfo;
    private Gson gson = new Gson();

    /**
     * Default config used until init replaces it with the caller's config.
     */
    private CastSinkConfig mCastSinkConfig = new CastSinkConfig();
    private int unReadCount = 0;

    /**
     * These two flags carry gesture state from one touch event to the next. Only
     * getPointerCoordsArray sets them, and it clears both on ACTION_UP or ACTION_CANCEL.
     */
    private boolean mFrameWindowActionDown = false;  // 标记手指按在frame内
    private boolean mOutWindowActionDown = false;  // 标记手指按在frame外

    /**
     * Last channel type known for the source. It is passed on as the "previous" value when the
     * source reports a new channel type.
     */
    private int mSourceChannelType;
    /**
     * Volatile so that a write on one thread is seen by reads on another.
     */
    private volatile boolean isUpFileCancelled = false;

    /**
     * Together these two flags allow at most one drop-frame report per start(): the report needs
     * the first flag set and the second still clear, and sending the report sets the second.
     */
    private boolean isSinkDropFrame = false;
    private boolean isSinkReportDropFrame = false;
    private int mSoundDevice = 1;


    /**
     * Holder idiom: INSTANCE is created lazily on the first getInstance() call, and the JVM's
     * class initialisation makes that creation thread-safe without explicit locking.
     */
    private static final class CastSinkHolder {
        private static final CastSink INSTANCE = new CastSink();
    }


    public static CastSink getInstance() {
        return CastSinkHolder.INSTANCE;
    }

    /**
     * Saves the new endpoint in the current config and also pushes it to CastSinkManager straight
     * away, so a live session uses the new address without re-applying the whole config.
     */
    public void updateAddressAndPort(String address, int port) {
        if (mCastSinkConfig == null) {
            EasyLog.log(TAG, "updateAddressAndPort mConfig is null.");
            return;
        }

        mCastSinkConfig.setSourceIp(address);
        mCastSinkConfig.setSourcePort(port);
        CastSinkManager.getInstance().updateSourceAddress(address, port);
    }

    /**
     * Stores the value, then calls updateNotification, which refreshes the connection through
     * CastSinkManager.refreshConnection.
     */
    public void setSoundDevice(int mSoundDevice) {
        this.mSoundDevice = mSoundDevice;
        updateNotification();
    }

    public int getSoundDevice() {
        return mSoundDevice;
    }

    /**
     * Overwrites the frame size and video MIME type in the current config and re-applies the whole
     * config to CastSinkManager.
     */
    public void updateSourceDeviceInfo(int deviceWidth, int deviceHeight, String mineTypeVideo) {
        if (mCastSinkConfig == null) {
            EasyLog.log(TAG, "updateSourceDeviceInfo mConfig is null.");
            return;
        }

        EasyLog.debug(TAG, "updateSourceDeviceInfo:", deviceWidth, "-", deviceHeight);

        mCastSinkConfig.setDeviceWidth(deviceWidth);
        mCastSinkConfig.setDeviceHeight(deviceHeight);
        mCastSinkConfig.setMimeTypeVideo(mineTypeVideo);
        // The device type is always reset to DEVICE_PAD here, whatever value the config held
        // before.
        mCastSinkConfig.setDeviceType(DEVICE_PAD);

        CastSinkManager.getInstance().applyConfig(mCastSinkConfig);
    }

    /**
     * Must be called before any decoder callback can reach mCallback. The listener reads mCallback
     * when each callback fires, not when init runs, so setCallback may be called before or after
     * init.
     */
    public void init(final Context context, final CastSinkConfig config) {
        EasyLog.log(TAG, "init");

        // Keeping the application context instead of the given one means the singleton does not
        // hold on to an Activity.
        mContext = context.getApplicationContext();
        // Each decoder callback is forwarded only when a callback is set and is otherwise dropped.
        // Source device info is always cached through setDeviceInfo, even when no callback is set.
        CastSinkManager.getInstance().init(mContext, config, new VideoDecoderListener() {

            @Override
            public void invalidate() {
                if (mCallback != null) {
                    mCallback.invalidate();
                }
            }

            public void onMediaCodecStart() {
                if (mCallback != null) {
                    mCallback.onMediaCodecStart();
                }
            }

            @Override
            public void onFrameSizeChanged(int width, int height) {
                if (mCallback != null) {
                    mCallback.onFrameSizeChanged(width, height);
                }
            }

            @Override
            public void onMediaCodecValidCode() {
                if (mCallback != null) {
                    mCallback.onMediaCodecValidCode();
                }
            }

            @Override
            public void onMediaCodecException() {
                if (mCallback != null) {
                    mCallback.onMediaCodecException();
                }
            }

            @Override
            public void onSourceDeviceInfo(DeviceInfo deviceInfo) {
                setDeviceInfo(deviceInfo);
            }
        });

        // The config is replaced after CastSinkManager is initialised. Calls to updateAddressAndPort
        // or updateSourceDeviceInfo made before init write to the default config created in the
        // field.
        mCastSinkConfig = config;
    }

    /**
     * Reconnects, then clears both drop-frame flags, so the next session can raise its own single
     * drop-frame report.
     */
    public void start() {
        EasyLog.log(TAG, "start");
        CastSinkManager.getInstance().reconnect();
        isSinkDropFrame = false;
        isSinkReportDropFrame = false;
    }

    public void startDecoder() {
        CastSinkManager.getInstance().resetVideoDecoder();
    }

    public void startVideoDecoder() {
        CastSinkManager.getInstance().pauseDecoding();
    }

    /**
     * Tells the source to start audio through whichever message encoding is active, then starts
     * the local audio decoder.
     */
    public void startAudioRecord() {
        if (CastContextProvider.getInstance().isNewMsgCmd())
            CastSinkManager.getInstance().sendBinaryToSource(new TextEvent2((short) 2));
        else
            CastSinkManager.getInstance().sendTextToSource("SEND_AUDIO_START_ENCODER:");
        CastSinkManager.getInstance().startAudioDecoder();
    }

    public void stopAudioRecord() {
        if (CastContextProvider.getInstance().isNewMsgCmd())
            CastSinkManager.getInstance().sendBinaryToSource(new TextEvent2((short) 1));
        else
            CastSinkManager.getInstance().sendTextToSource("SEND_AUDIO_STOP_ENCODER:");
        CastSinkManager.getInstance().stopAudioDecoder();
    }

    public void stopDecoder() {
        CastSinkManager.getInstance().stopDecoders();
    }

    public void stopScreenWebSocket() {
        CastSinkManager.getInstance().releaseScreenChannel();
    }

    public void stopVideoDecoder() {
        CastSinkManager.getInstance().saveVideoSize();
    }

    public void sendCachedDataByteStringMessage() {
        CastSinkManager.getInstance().stopCallbacks();
    }

    /**
     * Sets both clipboard states to -1, then releases the context provider, disconnects, and
     * releases the shared thread pool last.
     */
    public void deInit() {
        updateSinkClipboardState(-1);
        updateSourceClipboardState(-1);
        CastContextProvider.getInstance().release();
        CastSinkManager.getInstance().disconnect();
        ThreadPoolUtils.release();
    }

    public void sendTouchEvent(MotionEvent event, Size realFrameSize, Size currentFrameSize) {
        sendTouchEvent(event, realFrameSize, currentFrameSize, 0, 0);
    }

    public DeviceInfo getDeviceInfo() {
        return mDeviceInfo;
    }

    public void setSinkDropFrame(boolean sinkDropFrame) {
        isSinkDropFrame = sinkDropFrame;
    }

    /**
     * Reports only when a callback is set, setSinkDropFrame(true) has been called, and nothing has
     * been reported since the last start(). Any later calls only log.
     */
    public void reportCastScreenDropFrame(float dropPercentage) {
        if (null != mCallback && !isSinkReportDropFrame && isSinkDropFrame) {
            mCallback.reportCastScreenDropFrame(dropPercentage);
            isSinkReportDropFrame = true;
        } else {
            EasyLog.debug(TAG, "reportCastScreenDropFrame callback is null or ", isSinkReportDropFrame, "-", isSinkDropFrame);
        }
    }

    /**
     * getPointerCoordsArray runs first and updates the edge flags even when the event ends up
     * dropped. An event is dropped while a gesture that began outside the frame is active, or when
     * the action is ACTION_OUTSIDE.
     */
    public void sendTouchEvent(MotionEvent event, Size realFrameSize, Size currentFrameSize, int offsetX, int offsetY) {
        PointerBean pointerBean = getPointerCoordsArray(event, realFrameSize, currentFrameSize, offsetX, offsetY);

        // Because the flags are cleared only after isStopTouchEvent has been set, the ACTION_UP
        // that ends an outside gesture is dropped too.
        if (pointerBean.isStopTouchEvent || event.getAction() == MotionEvent.ACTION_OUTSIDE) {
            EasyLog.log(TAG, "sendTouchEvent isStopTouchEvent true.");
            return;
        }

        // The TouchEvent carries the rescaled coordinates together with the real frame size, which
        // the source uses as its coordinate space.
        TouchEvent touchEvent = getTouchEvent(event, pointerBean.pointerCoordsArray, realFrameSize);
        sendTouchEvent(touchEvent);
    }

    private void sendTouchEvent(TouchEvent touchEvent) {
        // Binary mode converts the TouchEvent into a ControlEvent. Text mode sends the Gson JSON
        // of the TouchEvent behind the "TOUCH_EVENT:" prefix.
        if (CastContextProvider.getInstance().isNewMsgCmd()) {
            ControlEvent controlEvent = ControlEvent.fromTouchEvent(touchEvent);
            CastSinkManager.getInstance().sendBinaryToSource(controlEvent);
        } else {
            String jsonMessage = "TOUCH_EVENT:" + gson.toJson(touchEvent);
            CastSinkManager.getInstance().sendTextToSource(jsonMessage);
        }
    }

    public Bitmap getBitMap() {
        return CastSinkManager.getInstance().takeBitmap();
    }

    public void saveSystemConfigAppWhite(String appWhiteData) {
        mCallback.saveSystemConfigAppWhite(appWhiteData);
    }

    /**
     * Copies the MotionEvent's state field by field into a serialisable TouchEvent, using the
     * given coordinates in place of the event's own.
     */
    private TouchEvent getTouchEvent(MotionEvent event, PointerCoords[] pointerCoords, Size realFrameSize) {
        PointerProperties[] pointerProperties = getPointerProperties(event);
        TouchEvent touchEvent = new TouchEvent(event.getAction(), event.getPointerCount(),
                pointerProperties, pointerCoords, event.getMetaState(),
                event.getButtonState(), event.getXPrecision(),
                event.getYPrecision(), -1, event.getEdgeFlags(),
                event.getSource(), event.getFlags(), realFrameSize.getWidth(),
                realFrameSize.getHeight(), event.getEventTime(), event.getDownTime());

        return touchEvent;
    }

    /**
     * Maps each pointer into the real frame and sorts it by where it falls. Outside the 50-pixel
     * band: on ACTION_DOWN this marks the gesture as outside. In the band but not strictly inside:
     * on ACTION_DOWN it clamps the point to the edge, and on ACTION_UP after such a down it turns
     * the event into a cancel. Inside: it is used as is.
     */
    public PointerBean getPointerCoordsArray(MotionEvent event,
                                             Size realFrameSize, Size currentFrameSize, int offsetX, int offsetY) {

        int pointerCount = event.getPointerCount();
        PointerBean pointerBean = new PointerBean(new PointerCoords[pointerCount], false);

        for (int i = 0; i < pointerCount; i++) {
            PointerCoords pointerCoords = new PointerCoords();
            event.getPointerCoords(i, pointerCoords);

            // Example: offset 0, real width 1080, shown width 540, touch x 100 gives x = 100 *
            // 1080 / 540 = 200.
            float x = (pointerCoords.x - offsetX) * realFrameSize.getWidth() / currentFrameSize.getWidth();
            float y = (pointerCoords.y - offsetY) * realFrameSize.getHeight() / currentFrameSize.getHeight();

            // The bounds are tested against the current (shown) frame size, with 50 pixels of
            // slack on every side. Example: shown width 540, x = -60 gives -60 + 50 = -10 < 0, so
            // the pointer is outside.
            if ((x + OFFSET_X < 0)
                    || (y + OFFSET_Y < 0)
                    || (x - OFFSET_X > currentFrameSize.getWidth())
                    || (y - OFFSET_Y > currentFrameSize.getHeight())) {

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mOutWindowActionDown = true;
                }

            } else if (!((x > 0) && (y > 0) && (x < currentFrameSize.getWidth()) && (y < currentFrameSize.getHeight()))) {

                // This branch is reached when the pointer is in the band or exactly on an edge.
                // Example: shown 540x960 and a down at x 500, y -10. Since 500 > 540 - 49 = 491, x
                // is snapped to 539, and y is clamped to 0.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mFrameWindowActionDown = true;

                    if (x < 0) {
                        x = 0;
                    } else if (x > ((currentFrameSize.getWidth() - 49))) {
                        x = currentFrameSize.getWidth() - 1;
                    }
                    if (y < 0) {
                        y = 0;
                    } else if (y > ((currentFrameSize.getHeight() - 49))) {
                        y = currentFrameSize.getHeight() - 1;
                    }
                }

                // This calls setAction on the caller's MotionEvent, so the caller also sees
                // ACTION_CANCEL afterwards, and the cancel is then what gets sent.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (mFrameWindowActionDown) {
                        event.setAction(MotionEvent.ACTION_CANCEL);
                    }
                }
            }

            // Any negative coordinate left after the checks above is clamped to 0, whatever the
            // action. This also applies to moves in the band and to outside pointers.
            if (x < 0) {
                x = 0;
            }
            if (y < 0) {
                y = 0;
            }

            pointerCoords.x = x;
            pointerCoords.y = y;

            pointerBean.pointerCoordsArray[i] = pointerCoords;
        }

        // Once a down lands outside, every following event in the gesture is marked to stop,
        // because the flag stays set until an up or cancel.
        if (mOutWindowActionDown) {
            pointerBean.isStopTouchEvent = true;
        }

        // The flags are reset here, after the stop decision has been made, so the next gesture
        // starts with clean state.
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            mFrameWindowActionDown = false;
            mOutWindowActionDown = false;
        }

        return pointerBean;
    }

    /**
     * Copies each pointer's id and tool type into new objects, so the TouchEvent does not share
     * state with the MotionEvent.
     */
    public PointerProperties[] getPointerProperties(MotionEvent event) {
        int pointerCount = event.getPointerCount();
        PointerProperties[] pointerProperties = new PointerProperties[pointerCount];

        for (int i = 0; i < pointerCount; i++) {
            PointerProperties properties = new PointerProperties();
            event.getPointerProperties(i, properties);
            pointerProperties[i] = properties;
        }

        return pointerProperties;
    }

    public void sendEventToSource(String event) {
        CastSinkManager.getInstance().sendTextToSource(event);
    }

    /**
     * Composing text and committed text (sendTextEvent) use the same TextEvent type with different
     * type codes. Both go out as binary or as "TEXT_EVENT:" JSON.
     */
    public void sendComposingTextEvent(String mComposing, int newCursorPosition) {
        TextEvent composingEvent = new TextEvent(103, mComposing, newCursorPosition);

        if (CastContextProvider.getInstance().isNewMsgCmd())
            CastSinkManager.getInstance().sendBinaryToSource(composingEvent);
        else {
            String eventJson = "TEXT_EVENT:" + gson.toJson(composingEvent);
            CastSinkManager.getInstance().sendTextToSource(eventJson);
        }
    }

    public void sendTextEvent(String newText, int newCursorPosition) {
        TextEvent commitEvent = new TextEvent(102, newText, newCursorPosition);
        if (CastContextProvider.getInstance().isNewMsgCmd())
            CastSinkManager.getInstance().sendBinaryToSource(commitEvent);
        else {
            String eventJson = "TEXT_EVENT:" + gson.toJson(commitEvent);
            CastSinkManager.getInstance().sendTextToSource(eventJson);
        }
    }

    public void sendDeleteSurroundingTextEvent(int beforeLength, int afterLength) {
        TextEvent textEvent = new TextEvent(beforeLength, afterLength);
        if (CastContextProvider.getInstance().isNewMsgCmd())
            CastSinkManager.getInstance().sendBinaryToSource(textEvent);
        else {
            String eventJson = "TEXT_EVENT:" + gson.toJson(textEvent);
            CastSinkManager.getInstance().sendTextToSource(eventJson);
        }
    }

    /**
     * Sends a full key press as a down followed by an up, with meta state 0. The down must go
     * first so the source sees a complete press.
     */
    public void sendKeyEvent(int keyCode) {
        KeyCodeEvent keyCodeEventDown = new KeyCodeEvent(KeyEvent.ACTION_DOWN, keyCode,
                0);
        KeyCodeEvent keyCodeEventUp = new KeyCodeEvent(KeyEvent.ACTION_UP, keyCode,
                0);

        if (CastContextProvider.getInstance().isNewMsgCmd()) {
            CastSinkManager.getInstance().sendBinaryToSource(keyCodeEventDown);
            CastSinkManager.getInstance().sendBinaryToSource(keyCodeEventUp);
        } else {
            String keyCodeEventJson = "KEYCODE_EVENT:" + gson.toJson(keyCodeEventDown);
            CastSinkManager.getInstance().sendTextToSource(keyCodeEventJson);
            keyCodeEventJson = "KEYCODE_EVENT:" + gson.toJson(keyCodeEventUp);
            CastSinkManager.getInstance().sendTextToSource(keyCodeEventJson);
        }
    }

    /**
     * Sends a single key event with the caller's action and meta state, so the caller decides how
     * down and up are paired.
     */
    public void sendKeyEvent(int keyCode, int eventAction, int metaState) {
        KeyCodeEvent keyCodeEvent = new KeyCodeEvent(eventAction, keyCode, metaState);

        if (CastContextProvider.getInstance().isNewMsgCmd())
            CastSinkManager.getInstance().sendBinaryToSource(keyCodeEvent);
        else {
            String keyCodeEventJson = "KEYCODE_EVENT:" + gson.toJson(keyCodeEvent);
            CastSinkManager.getInstance().sendTextToSource(keyCodeEventJson);
        }
    }

    public void cancel() {
        CastSinkManager.getInstance().cancel();
    }

    public void setInputCallback(ISinkAppInputCallback callback) {
        CastSinkManager.getInstance().setInputCallback(callback);
    }

    public void setConnectionCallback(ISinkConnectionCallback callback) {
        CastSinkManager.getInstance().setConnectionCallback(callback);
    }

    public void setPrivacyCallback(ISinkAppPrivacyCallback callback) {
        CastSinkManager.getInstance().setPrivacyCallback(callback);
    }

    public void setReceiveNotificationCallback(IReceiveNotificationCallback callback) {
        CastSinkManager.getInstance().setNotificationCallback(callback);
    }

    /**
     * Turns a local drag into a one-finger touch move at the drag position. Coordinates are not
     * rescaled, and the view's size is sent as the frame size.
     */
    public void sendDragTouchEvent(View view, DragEvent event) {
        TouchEvent touchEvent = null;
        PointerBean pointerBean = new PointerBean(new PointerCoords[1], false);

        PointerCoords pointerCoords = new PointerCoords();
        pointerCoords.x = event.getX();
        pointerCoords.y = event.getY();
        // Points on or beyond the top or left edge return before the action is checked, so a drag
        // at those points sends nothing and leaves the stored event as it was.
        if (pointerCoords.x <= 0 || pointerCoords.y <= 0) {
            return;
        }

        pointerBean.pointerCoordsArray[0] = pointerCoords;

        PointerProperties[] pp = new PointerProperties[1];
        PointerProperties pointerProperties = new PointerProperties();
        pp[0] = pointerProperties;
        pointerProperties.id = 0;
        pointerProperties.toolType = MotionEvent.TOOL_TYPE_FINGER;

        // The drag-start action itself is never forwarded.
        if (event.getAction() == DragEvent.ACTION_DRAG_STARTED) {
            return;
        }

        // Every other drag action is forwarded as a move at the current drag position
        long uptimeMillis = SystemClock.uptimeMillis();
        // Event time and down time both use the current uptime, so each forwarded move looks like
        // a fresh down time to the source.
        touchEvent = new TouchEvent(MotionEvent.ACTION_MOVE, 1,
                pp, pointerBean.pointerCoordsArray, 0,
                0, 10f,
                10f, MotionEvent.INVALID_POINTER_ID, 0,
                0, 0, view.getWidth(),
                view.getHeight(), uptimeMillis,
                uptimeMillis);

        // Each move replaces the stored event, so the later up or cancel is sent at the last
        // forwarded position.
        mTempDragTouchEvent = touchEvent;
        sendTouchEvent(touchEvent);
    }

    /**
     * Ends the drag gesture begun by sendDragTouchEvent(View, DragEvent). It does nothing if no
     * move has been stored since the last call.
     */
    public void sendDragTouchEvent(int action) {
        if (mTempDragTouchEvent == null) {
            EasyLog.log(TAG, "sendDragTouchEvent mTempDragTouchEvent is null.");
            return;
        }

        // Any action other than ACTION_UP is sent as ACTION_CANCEL, so the source always receives
        // an up or a cancel to close the gesture.
        mTempDragTouchEvent.setAction(action != MotionEvent.ACTION_UP ? MotionEvent.ACTION_CANCEL : action);

        sendTouchEvent(mTempDragTouchEvent);
        // The stored event is cleared, so a second call for the same drag only logs.
        mTempDragTouchEvent = null;
    }

    public boolean notifyOnDrag(View v, DragEvent event) {
        return CastSinkManager.getInstance().onDrag(v, event);
    }

    public ISinkAppDragCallback getDragCallback() {
        return CastSinkManager.getInstance().getDragCallback();
    }

    public void setDragCallback(ISinkAppDragCallback callback) {
        CastSinkManager.getInstance().setDragCallback(callback);
    }

    public void sendBinaryEventToSource(SerializableMessage message) {
        CastSinkManager.getInstance().sendBinaryToSource(message);
    }

    /**
     * Called from the decoder listener when the source reports its device info. The three
     * compatibility getters below read this value.
     */
    public void setDeviceInfo(DeviceInfo deviceInfo) {
        mDeviceInfo = deviceInfo;
    }

    /**
     * Returns 0 until device info has arrived.
     */
    public int getCompatibleVersionCode() {
        if (mDeviceInfo == null) {
            return 0;
        }

        return mDeviceInfo.getCompatibleVersionCode();
    }

    /**
     * With no device info this defaults to true, while isPhoneAddInputCode defaults to false.
     */
    public boolean isAndroidQAddInputCode() {
        if (mDeviceInfo == null) {
            return true;
        }

        return DeviceVersionCompatibleManager.getInstance().isAndroidQAddInputCode(
                mDeviceInfo.getSdkInt(), mDeviceInfo.getCompatibleVersionCode());
    }

    public boolean isPhoneAddInputCode() {
        if (mDeviceInfo == null) {
            return false;
        }

        return DeviceVersionCompatibleManager.getInstance().isPhoneAddInputCode(
                mDeviceInfo.getCompatibleVersionCode());
    }

    public void sendReportEventConnect(ReportEventConnectInfo reportEventConnect) {
        CastSinkManager.getInstance().reportConnectEvent(reportEventConnect);
    }

    public void sendPowerSavingEvent() {
        CastSinkManager.getInstance().notifyPowerSaving();
    }

    public boolean isRecordingPlaying() {
        return CastSinkManager.getInstance().isAudioDecoding();
    }

    public boolean isReDecode() {
        return CastSinkManager.getInstance().isScreenChannelActive();
    }

    public void audioFeatureCallback(int audioFeature) {
        mCallback.audioFeatureCallback(audioFeature);
    }

    /**
     * Records the new sink clipboard state locally first, then tells the source: binary
     * BinaryEvent when isOPVersion() is true, otherwise the "CAST_CLIPBOARD_STATE:" text message.
     */
    public void updateSinkClipboardEnable(int state) {
        updateSinkClipboardState(state);

        if (CastContextProvider.getInstance().isOPVersion()) {
            CastSinkManager.getInstance().sendBinaryToSource(new BinaryEvent((short) 5, state));
        } else {
            sendEventToSource("CAST_CLIPBOARD_STATE:" + state);
        }
    }

    /**
     * The state is kept in a static field of GlobalSettings, so every reader in the process sees
     * it. deInit resets it to -1.
     */
    public void updateSinkClipboardState(int state) {
        EasyLog.info(TAG, "update sink clip state: " + state);

        GlobalSettings.sinkClipboardState = state;
    }

    public void updateSourceClipboardState(int state) {
        EasyLog.info(TAG, "update source clip state: " + state);

        GlobalSettings.sourceClipboardState = state;
    }

    public void handleWindowFull() {
        mCallback.handleWindowFull();
    }

    public void appScreenSettingState(int state) {
        mCallback.appScreenSettingState(state);
    }

    public void customActionInsets(int insets) {
        mCallback.customActionInsets(insets);
    }

    public void handleWindowMinimize() {
        mCallback.handleWindowMinimize();
    }

    public void setCallback(ICastSinkCallback callback) {
        mCallback = callback;
    }

    public void setUnReadCount(int unReadCount) {
        this.unReadCount = unReadCount;
    }

    public int getUnReadCount() {
        return unReadCount;
    }

    public CastSinkConfig getCastSinkConfig() {
        return mCastSinkConfig;
    }

    /**
     * Looks up the app list for the given version. If none exists it logs and sends nothing.
     * Otherwise it always sends the Gson JSON as a binary TextEvent2, whichever encoding
     * isNewMsgCmd selects.
     */
    public void sendSystemConfigAppWhiteToSource(int version) {
        AppWhiteGroupBean appWhiteGroupBean = SystemConfigAppWhiteManage.getInstance().getSystemConfigAppWhite(version);
        if (appWhiteGroupBean == null) {
            EasyLog.debug(TAG, "sendSystemConfigAppWhiteToSource appWhiteGroupBean is null. versionCode = ", version);
            return;
        }
        String jsonStr = new Gson().toJson(appWhiteGroupBean, AppWhiteGroupBean.class);
        sendBinaryEventToSource(new TextEvent2((short) 122, jsonStr));
    }

    public void setShowLoading(boolean showLoading, boolean showLocalPlay, boolean forcePauseSource) {
        CastSinkManager.getInstance().setVideoFlags(showLoading, showLocalPlay, forcePauseSource);
    }

    public void openDocumentFile() {
        CastSinkManager.getInstance().pauseSourceRendering();
    }

    /**
     * The flag is only stored here and read back through isUpFileCancelled.
     */
    public void setUpFileCancelled(boolean cancelled) {
        isUpFileCancelled = cancelled;
    }

    public void cancelSinkFrameworkMonitor() {
        SinkFrameworkMonitor.getInstance().cancelDownload();
    }

    public void putScreenCastingDelayStatistics(long decodeDuration, long drawTime, long renderFps, long bitStreamFps, int bandWidth) {
        if (mCallback != null) {
            mCallback.putScreenCastingDelayStatistics(decodeDuration, drawTime, renderFps, bitStreamFps, bandWidth);
        }
    }

    public void onConnectScreenChannelStart() {
        if (mCallback != null) {
            mCallback.onConnectScreenChannelStart();
        }
    }

    public void onConnectScreenChannelSuccess() {
        if (mCallback != null) {
            mCallback.onConnectScreenChannelSuccess();
        }
    }

    public void onMediaCodecValidCode() {
        if (mCallback != null) {
            mCallback.onMediaCodecValidCode();
        }
    }

    /**
     * The source's channel type is recorded only when a callback is set to receive the report.
     */
    public void reportConnectWaitTime(SourceConnectWaitTimeInfo info) {
        if (mCallback != null) {
            mCallback.reportConnectWaitTime(info);
            mSourceChannelType = info.getChannelType();
        }
    }

    public void onStartConnectChannel() {
        if (mCallback != null) {
            mCallback.onStartConnectChannel();
        }
    }

    public void onUpdatePanelMenuView() {
        if (mCallback != null) {
            mCallback.onUpdatePanelMenuView();
        }
    }

    /**
     * The stored source channel type is passed as both the previous and the current source value,
     * because only the sink side changed.
     */
    public void onSinkUpdateWifiChannelType(int sinkChannelType, int connectChannelType) {
        if (mCallback != null) {
            mCallback.onUpdateWifiChannelType(sinkChannelType, connectChannelType, mSourceChannelType, mSourceChannelType);
        }
    }

    /**
     * The sink's channel type is refreshed from the network manager and also used as the
     * connection type. The callback gets the old source type before the new one replaces it.
     */
    public void onSourceUpdateWifiChannelType(int sourceChannelType) {
        int sinkChannelType = CastNetworkManager.getInstance().refreshWifiChannelType();
        int connectChannelType = sinkChannelType;
        if (mCallback != null) {
            mCallback.onUpdateWifiChannelType(sinkChannelType, connectChannelType, mSourceChannelType, sourceChannelType);
        }
        // Updated after the callback so the callback above still sees the previous value.
        mSourceChannelType = sourceChannelType;

    }

    public void hideSoftInput() {
        CastSinkManager.getInstance().toggleInputMethod();
    }

    /**
     * Only whether the MIME type is a video reaches the callback. Nothing is logged or done when
     * no callback is set.
     */
    public void promptNoFilePermissions(String mineType) {
        if (mCallback != null) {
            EasyLog.debug(TAG, "promptNoFilePermissions mimeType:", mineType);
            boolean isVideo = MimeTypeUtils.isVideo(mineType);
            mCallback.promptNoFilePermissions(isVideo);
        }

    }

    public void updateNotification() {
        CastSinkManager.getInstance().refreshConnection();
    }

    public void cancelOpenDocumentFile() {
        CastSinkManager.getInstance().setSourceMuted(false);
    }

    public void hideSoftInputFromCast() {
        VivoCommonApiUtil.checkDisplayState();
    }

    public boolean isUpFileCancelled() {
        return isUpFileCancelled;
    }

    /**
     * Result of getPointerCoordsArray: the rescaled coordinates, one entry per pointer index, plus
     * whether the whole event must be dropped.
     */
    public class PointerBean {
        PointerCoords[] pointerCoordsArray;
        boolean isStopTouchEvent;

        public PointerBean(PointerCoords[] pointerCoordsArray, boolean isStopTouchEvent) {
            this.pointerCoordsArray = pointerCoordsArray;
            this.isStopTouchEvent = isStopTouchEvent;
        }


    }
}
