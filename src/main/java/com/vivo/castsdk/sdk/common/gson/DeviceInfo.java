/*
 * Describes a device to its peer as a Gson object with the device type, the Android SDK level and
 * a compatibility version code. sinkInit and sourceInit fill all three from the running device and
 * return this for chaining. The is... helpers just compare deviceType with 0 to 3.
 */
package com.vivo.castsdk.sdk.common.gson;

import android.os.Build;

import com.google.gson.annotations.SerializedName;
import com.vivo.castmodule.VivoCommonApiUtil;
import com.vivo.castsdk.common.GlobalSettings;
import com.vivo.castsdk.sdk.common.utils.FtDeviceInfo;

public class DeviceInfo {
    private static final String TAG = "DeviceInfo";
    @SerializedName("sdk_int")
    private int sdkInt;

    @SerializedName("compatible_vcode")
    private int compatibleVersionCode;

    /**
     * Codes are 0 phone, 1 pad, 2 foldable and 3 flip, matching the checks below; any other value
     * makes all four checks false.
     */
    @SerializedName("device_type")
    private int deviceType = 0;// 设备型号 默认手机

    public int getCompatibleVersionCode() {
        return compatibleVersionCode;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public int getSdkInt() {
        return sdkInt;
    }

    /**
     * 翻盖类型设备
     *
     * @return true
     */
    public boolean isFlip() {
        return getDeviceType() == 3;
    }

    /**
     * 折叠屏类型设备
     *
     * @return true
     */
    public boolean isFoldable() {
        return getDeviceType() == 2;
    }

    /**
     * 平板类型设备
     *
     * @return true
     */
    public boolean isPad() {
        return getDeviceType() == 1;
    }

    /**
     * 手机类型设备
     *
     * @return true
     */
    public boolean isPhoneDevice() {
        return getDeviceType() == 0;
    }

    public void setCompatibleVersionCode(int compatibleVersionCode) {
        this.compatibleVersionCode = compatibleVersionCode;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public void setSdkInt(int sdkInt) {
        this.sdkInt = sdkInt;
    }

    /**
     * Always reports compatibility code 1005, with no feature checks.
     */
    public DeviceInfo sinkInit() {
        deviceType = FtDeviceInfo.getDeviceType();
        sdkInt = Build.VERSION.SDK_INT;
        setCompatibleVersionCode(1005);
        return this;
    }

    /**
     * Reports 1005 unless GlobalSettings.isUseScreenCoreSdk() is true and the "soft_keyboard"
     * feature is unsupported. In that case it drops to 1001, so the screen-core SDK without a soft
     * keyboard gives 1001 and every other combination gives 1005.
     */
    public DeviceInfo sourceInit() {
        deviceType = FtDeviceInfo.getDeviceType();
        sdkInt = Build.VERSION.SDK_INT;
        int versionCode = 1005;
        if (GlobalSettings.isUseScreenCoreSdk() && !VivoCommonApiUtil.isFeatureSupported("soft_keyboard")) {
            versionCode = 1001;
        }
        setCompatibleVersionCode(versionCode);

        return this;
    }

    @Override
    public String toString() {
        return "DeviceInfo{"
            + "deviceType="
            + deviceType
            + ", sdkInt="
            + sdkInt
            + ", compatibleVersionCode="
            + compatibleVersionCode
            + '}';
    }
}
