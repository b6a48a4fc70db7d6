/*
 * Singleton with version-gate checks that decide whether input codes may be sent to a peer, based
 * on its compatible version code and, for one check, its Android SDK level. Each check compares
 * the code with a fixed threshold and logs its inputs.
 */
package com.vivo.castsdk.sdk.common;

import com.vivo.easy.logger.EasyLog;

/**
 * 设备版本类型管理
 */
public class DeviceVersionCompatibleManager {

    private static final String TAG = "DeviceVersionCompatibleManager";

    public static final int TABLET = 1;
    public static final int PHONE = 0;
    public static final int FOLDABLE = 2;
    public static final int FLIP = 3;

    public static final int COMPATIBLE_VERSION_CODE_AndroidR_INPUT = 1001;
    public static final int COMPATIBLE_VERSION_CODE_PHONE_INPUT = 1005;

    public static final int ANDROID_VERSION_SDK_INT_10 = 29;
    public static final int ANDROID_VERSION_SDK_INT_11 = 30;
    public static final int ANDROID_VERSION_SDK_INT_12 = 31;

    /**
     * Holder class idiom: the instance is built lazily and thread-safely on the first getInstance
     * call.
     */
    private static final class DeviceInfoHolder {
        private static final DeviceVersionCompatibleManager mDeviceInfoManager = new DeviceVersionCompatibleManager();
    }

    /**
     * 获取实例
     *
     * @return mDeviceInfoManager
     */
    public static DeviceVersionCompatibleManager getInstance() {
        return DeviceVersionCompatibleManager.DeviceInfoHolder.mDeviceInfoManager;
    }

    //android 10
    public boolean isAndroidQAddInputCode(int sdkInt, int compatibleVersionCode) {
        EasyLog.debug(TAG, "isAndroidQAddInputCode sdkInt:", sdkInt, ", compatibleCode:", compatibleVersionCode);
        // Only SDK 30 is gated. For example, (30, 1000) is false, (30, 1001) is true, and (29, 0)
        // is true because any other SDK level passes.
        if (sdkInt == DeviceVersionCompatibleManager.ANDROID_VERSION_SDK_INT_11) {
            if (compatibleVersionCode < COMPATIBLE_VERSION_CODE_AndroidR_INPUT) {
                return false;
            }
        }
        return true;

    }



    //手机设备
    public boolean isPhoneAddInputCode(int compatibleVersionCode) {
        EasyLog.debug(TAG, "isPhoneAddInputCode compatibleCode:", compatibleVersionCode);
        // Codes below 1005 are refused: 1004 is false and 1005 is true.
        if (compatibleVersionCode < COMPATIBLE_VERSION_CODE_PHONE_INPUT) {
            return false;
        }
        return true;
    }



    //pad设备
    public boolean isPadAddInputCode(int compatibleVersionCode) {
        EasyLog.debug(TAG, "isPadAddInputCode compatibleCode:", compatibleVersionCode);
        // Pads use the same 1005 threshold as phones.
        if (compatibleVersionCode < COMPATIBLE_VERSION_CODE_PHONE_INPUT) {
            return false;
        }
        return true;

    }


}
