/*
 * Process-wide singleton holding what is known about the remote cast peer in the current session:
 * its cast module version, a capability bitmask and its build time, plus the cast type and
 * context. setRemoteCastModuleVersion fills this in from the peer's version code, splitting packed
 * values into version and capabilities. On the first version of a session it also counts down the
 * connect latch that starts the channel. The is* predicates compare the stored version with fixed
 * thresholds, treating 0 as not yet received. release returns the peer fields to that unknown
 * state for the next session.
 */
package com.vivo.castsdk.sdk.common;

import android.content.Context;

import com.vivo.castmodule.CastConfigHolder;
import com.vivo.castmodule.KeyNodeLogger;
import com.vivo.castmodule.VivoCommonApiUtil;
import com.vivo.castsdk.common.GlobalSettings;
import com.vivo.castsdk.sdk.common.utils.FtDeviceInfo;
import com.vivo.castsdk.sdk.sink.CastSink;
import com.vivo.castsdk.sdk.source.CastSource;
import com.vivo.easy.logger.EasyLog;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 投屏上下文数据提供者
 */
public class CastContextProvider {

    private static final String TAG = "CastContextProvider";

    public static final int CAST_PAD = 0;
    public static final int CAST_PC = 1;
    public static final int CAST_WEB = 2;

    /**
     * Defaults to CAST_PAD until setCastType is called.
     */
    private int mCastType = CAST_PAD;
    private Context mContext;
    /**
     * Null until initConnectSourceLatch runs; setRemoteCastModuleVersion skips the countdown while
     * it is null.
     */
    private AtomicInteger mReadyConnectSource;
    private int mRemoteVersion;
    /**
     * Bitmask of DeviceStateType flags, set only from packed version codes.
     */
    private int mSourceDeviceState;
    private boolean isOS20FrameworkSupportState = false;
    private boolean isOverrideMultipleWindowConfig = true;
    private boolean mOPVersion;
    private String mRemoteDeviceBuildTime;
    private static final int VIVO_CAST_SDK_EXPERIENCE_OPTIMIZATION_VERSION = 10014;
    private static final int VIVOCASTSDK_KEYCODE_BACK_VERSION = 10039;
    private static final int VIVOCASTSDK_AUDIO_PCM_VERSION = 10037;
    private static final int VIVOCASTSDK_ROM_15_VERSION = 10050;
    private static final int VIVOCASTSDK_ROM_15_ALL_VERSION = 15001;
    private static final int VIVOCASTSDK_VERSION = 10017;
    private static final int VIVOCASTSDK_OPTIMIZATION_PERFORMANCE_VERSION = 10032;
    private static final int VIVOCASTSDK_FQA_VERSION = 10047;
    private static final int VIVOCASTSDK_MULTIPLE_WINDOW_VERSION = 10048;
    /**
     * Version codes above this are packed as version * 10000 + capabilities. For example,
     * 100480012 gives version 10048 and state 12, which is 4 | 8: multiple windows and wide colour
     * gamut.
     */
    private static final int VIVOCASTSDK_DEMARCATION = 100000000;
    private static final int VIVOCASTSDK_ADAPT_PAD_OS2_VERSION = 10020;
    private static final int VIVOCASTSDK_SOURCE_SUPPORT_DPD2424 = 15710;
    private static final int VIVOCASTSDK_SOURCE_ROM_14_SUPPORT_DPD2424 = 15730;

    private CastContextProvider() {
    }

    public static CastContextProvider getInstance() {
        return CastContextProviderHolder.sInstance;
    }

    /**
     * Holder class idiom: the instance is built on first getInstance call, and class
     * initialisation makes that thread-safe.
     */
    private static class CastContextProviderHolder {
        private static final CastContextProvider sInstance = new CastContextProvider();
    }

    /**
     * 检查设备能力
     */
    public boolean checkSourceDeviceStateType(int type) {
        // True only when every bit in type is set. A type of 0 is always true.
        return (mSourceDeviceState & type) == type;
    }

    /**
     * 获取投屏类型
     *
     * @return 当前投屏类型
     */
    public int getCastType() {
        EasyLog.debug(TAG, "getCastType: ", mCastType);
        return mCastType;
    }

    /**
     * 获取上下文
     *
     * @return 上下文对象
     */
    public Context getContext() {
        return mContext;
    }

    /**
     * 获取开启镜像投屏连接监听
     */
    public AtomicInteger getReadyConnectSource() {
        return mReadyConnectSource;
    }

    /**
     * 建立连接,等待信道和版本回调的监听器
     */
    public void initConnectSourceLatch() {
        // Starts at 3. The decrement that moves it from 1 to 0 triggers
        // CastSink.onStartConnectChannel inside setRemoteCastModuleVersion.
        mReadyConnectSource = new AtomicInteger(3);
    }

    /**
     * source 设备是否适配折叠pad os2 （兼容老版本"VIVOCASTSDK_ADAPT_PAD_OS2_VERSION"）
     */
    public boolean isAdaptPadOS2() {
        // Also requires the OS20 framework flag, which in this class is set from capability bit 2
        // when a packed version arrives on a pad, or by the setter.
        if (!isOS20FrameworkSupportState) {
            return false;
        }
        if (mRemoteVersion == 0){
            EasyLog.debug(TAG, "isAdaptPadOS2 mRemoteVersion == 0");
            return false;
        }
        if (mRemoteVersion < VIVOCASTSDK_ADAPT_PAD_OS2_VERSION) {
            EasyLog.debug(TAG, "isAdaptPadOS2 mRemoteVersion:", mRemoteVersion, "<", VIVOCASTSDK_ADAPT_PAD_OS2_VERSION);
            return false;
        }
        return true;
    }

    /**
     * source 设备是否适配折叠pad os2 （不需要framework兼容）
     */
    public boolean isAdaptPadOS2WithoutFramework() {
        if (mRemoteVersion == 0) {
            EasyLog.debug(TAG, "isAdaptPadOS2 mRemoteVersion == 0");
            return false;
        }
        if (mRemoteVersion < VIVOCASTSDK_ADAPT_PAD_OS2_VERSION) {
            EasyLog.debug(TAG, "isAdaptPadOS2 mRemoteVersion:", mRemoteVersion, "<", VIVOCASTSDK_ADAPT_PAD_OS2_VERSION);
            return false;
        }
        return true;
    }

    /**
     * 是否支持切换声源
     */
    public boolean isAddSwitchAudio() {
        // 指定构建时间的设备默认支持切换声源
        if (("202210130902".equals(mRemoteDeviceBuildTime)) || "202210130903".equals(mRemoteDeviceBuildTime)) {
            return true;
        }
        if (mRemoteVersion == 0) {
            return false;
        }
        // Strictly greater than 10014, so a peer reporting exactly 10014 is not supported.
        boolean isSwitchAudio = mRemoteVersion > VIVO_CAST_SDK_EXPERIENCE_OPTIMIZATION_VERSION;
        EasyLog.info(TAG, "isSwitchAudio: " + isSwitchAudio);
        return isSwitchAudio;
    }

    /**
     * 是否为FQA版本
     *
     * @return true：支持，false：不支持
     */
    public boolean isFQAVersion() {
        if (mRemoteVersion == 0) {
            return false;
        }
        return mRemoteVersion >= VIVOCASTSDK_FQA_VERSION;
    }

    /**
     * 是否为返回键切换为中键的版本
     *
     * @return true：sink/source已支持，false：暂不支持
     */
    public boolean isKeycodeBackVersion() {
        if (mRemoteVersion == 0) {
            return false;
        }
        return mRemoteVersion >= VIVOCASTSDK_KEYCODE_BACK_VERSION;
    }

    /**
     * 是否已支持多窗口特性
     */
    public boolean isMultipleWindowVersion() {
        if (mRemoteVersion == 0) {
            return false;
        }
        // On a non-pad device the local virtual pad support decides. On a pad the peer's
        // capability bit 4 must be present.
        if (!FtDeviceInfo.isPad()) {
            if (!VivoCommonApiUtil.isVirtualPadSupported()) {
                EasyLog.debug(TAG, "isFeatureSupportMultipleWindows is false.");
                return false;
            }
        } else {
            if (!checkSourceDeviceStateType(DeviceStateType.SOURCE_FEATURE_SUPPORT_MULTIPLE_WINDOWS)) {
                EasyLog.debug(TAG, "isFeatureSupportMultipleWindows is false.");
                return false;
            }
        }
        // Reset to true by release and by each packed version received on a pad.
        if (!isOverrideMultipleWindowConfig) {
            EasyLog.debug(TAG, "isOverrideMultipleWindowConfig is false.");
            return false;
        }
        return mRemoteVersion >= VIVOCASTSDK_MULTIPLE_WINDOW_VERSION;
    }


    /**
     * 是否支持新的消息协议
     *
     * @return true：sink/source已支持，false：暂不支持
     */
    public boolean isNewMsgCmd() {
        if (mRemoteVersion == 0) {
            return false;
        }
        return mRemoteVersion >= VIVOCASTSDK_VERSION;
    }

    /**
     * 是否已接收VERSION_CMD
     */
    public boolean isNotGetRemoteVersion() {
        if (mRemoteVersion == 0) {
            return true;
        }
        return false;
    }


    /**
     * 是否是op版本
     *
     * @return true代表是OP，false代表不是OP
     */
    public boolean isOPVersion() {
        // A true result is cached until release, while false is recomputed on each call. Once set,
        // a later lower version does not clear it.
        if (mOPVersion) {
            return true;
        }
        if (mRemoteVersion == 0) {
            return false;
        }
        mOPVersion = mRemoteVersion >= VIVOCASTSDK_OPTIMIZATION_PERFORMANCE_VERSION;
        return mOPVersion;
    }

    /**
     * 是否可多窗口配置配置
     */
    public boolean isOverrideMultipleWindowConfig() {
        return isOverrideMultipleWindowConfig;
    }

    /**
     * 是否支持pcm数据回调
     *
     * @return true: 支持， false，不支持
     */
    public boolean isPcmVersion() {
        if (mRemoteVersion == 0) {
            return false;
        }
        return mRemoteVersion >= VIVOCASTSDK_AUDIO_PCM_VERSION;
    }

    /**
     * 是否为rom15版本
     *
     * @return true: 是，则进行适配，false，不进行适配
     */
    public boolean isSourceVersionRom15() {
        // For example, 10050 gives true, 10051 gives false, and 15001 or higher gives true except
        // 15730.
        return (mRemoteVersion == VIVOCASTSDK_ROM_15_VERSION || mRemoteVersion >= VIVOCASTSDK_ROM_15_ALL_VERSION) && mRemoteVersion != VIVOCASTSDK_SOURCE_ROM_14_SUPPORT_DPD2424;
    }

    /**
     * 当前source版本是否支持DPD2424 legacy 投屏流程
     */
    public boolean isSourceVersionSupportDPD2424() {
        // No zero guard is needed, since an unknown version of 0 is below the threshold.
        return mRemoteVersion >= VIVOCASTSDK_SOURCE_SUPPORT_DPD2424;
    }

    /**
     * 是否支持广色域
     * 1. source device能力类型是否支持广色域
     * 2. 本地是否支持广色域
     */
    public boolean isWideColorGamutSupportVersion() {
        boolean need = mRemoteVersion != 0;
        if (!need) {
            return false;
        }
        // Needs both the peer's capability bit 8 and local colour management support.
        if (!checkSourceDeviceStateType(DeviceStateType.SINK_SOURCE_FEATURE_SUPPORT_WIDE_COLOR_GAMUT)) {
            EasyLog.debug(TAG, "isWideColorGamutSupportVersion counterpart is false.");
            return false;
        }
        if (!GlobalSettings.isVdsColorManagementSupport()) {
            EasyLog.debug(TAG, "isWideColorGamutSupportVersion local is false.");
            return false;
        }
        return true;
    }

    /**
     * 资源释放
     */
    public void release() {
        EasyLog.debug(TAG, "release");
        mRemoteVersion = 0;
        mSourceDeviceState = 0;
        // Clearing the build time ends the build-time exception in isAddSwitchAudio. Cast type,
        // context, connect latch and the OS20 framework flag are left unchanged.
        mRemoteDeviceBuildTime = "";
        mOPVersion = false;
        setOverrideMultipleWindowConfig(true);
    }

    /**
     * 设置投屏类型
     *
     * @param castType 投屏类型
     */
    public void setCastType(int castType) {
        mCastType = castType;
    }

    /**
     * 设置上下文
     * 上下文可能存在泄露，要求业务侧在该对象合法范围内使用，不需要时及时做空处理
     *
     * @param context 上下文对象(可以是application，避免泄露)
     */
    public void setContext(Context context) {
        // A null argument is ignored, so this setter cannot clear the stored context.
        if (context != null) {
            mContext = context;
        }
    }

    /**
     * 设置是否为OS20 framework适配版本
     */
    public void setOS20FrameworkSupportState(boolean OS2FrameworkSupportState) {
        isOS20FrameworkSupportState = OS2FrameworkSupportState;
    }

    public void setOverrideMultipleWindowConfig(boolean overrideMultipleWindowConfig) {
        isOverrideMultipleWindowConfig = overrideMultipleWindowConfig;
    }

    /**
     * 设置远端投屏版本号
     */
    public void setRemoteCastModuleVersion(int versionCode) {
        EasyLog.info(TAG, "setRemoteCastModuleVersion: " + versionCode);
        // Checks the value from before this call, so the latch is decremented only for the first
        // version received after construction or release.
        if (mRemoteVersion == 0) {
            if (mReadyConnectSource != null) {
                int i = mReadyConnectSource.getAndDecrement();
                if (i == 1) {
                    EasyLog.debug(TAG, "readyConnectSource number has been decremented to 0");
                    CastSink.getInstance().onStartConnectChannel();
                } else {
                    EasyLog.debug(TAG, "readyConnectSource number " + i + " so ignore");
                }
            } else {
                EasyLog.info(TAG, "readyConnectSource is null , so ignore");
            }
        } else {
            EasyLog.info(TAG, "mRemoteVersion is not 0 , so ignore");
        }
        if (versionCode > VIVOCASTSDK_DEMARCATION) {
            // 拆分投屏版本号与设备能力Type
            mRemoteVersion = versionCode / 10000;
            mSourceDeviceState = versionCode % 10000;
            // On a pad, each packed version resets the multiple-window override and takes the OS20
            // framework flag from capability bit 2.
            if (FtDeviceInfo.isPad()) {
                setOverrideMultipleWindowConfig(true);
                setOS20FrameworkSupportState(checkSourceDeviceStateType(DeviceStateType.SOURCE_FEATURE_SUPPORT_OS20_FRAMEWORK));
            }
            EasyLog.info(TAG, "mRemoteVersion: ", mRemoteVersion,
                    "        mDeviceState:", mSourceDeviceState);
        } else {
            // Unpacked codes leave mSourceDeviceState as it was, which is 0 after release.
            mRemoteVersion = versionCode;
        }
        // Only non-pad devices notify CastSource that the remote version has arrived.
        if (!FtDeviceInfo.isPad()) {
            CastSource.getInstance().getRemoteVersionCountDown();
        }

        KeyNodeLogger keyNodeLogger = CastConfigHolder.getInstance().getConfig();
        if (keyNodeLogger != null) {
            // Logs the parsed version, not the raw packed code.
            keyNodeLogger.onSaveCommonKeyNodeLog("remote_version1", mRemoteVersion + "");
        }
    }

    /**
     * 设置远端设备的构建时间
     */
    public void setRemoteDeviceBuildTime(String buildTime) {
        this.mRemoteDeviceBuildTime = buildTime;
    }

}
