/*
 * Wraps a display manager interface and calls methods on it by reflection. One reads the logical
 * width, height and rotation into a DisplayInfo. One queries a force-brightness-off flag and
 * records it through the configured key-node logger. One sets that flag with a tag. The two
 * brightness methods cache their Method objects in fields after the first lookup.
 */
package com.vivo.castmodule;

import android.os.IInterface;

import com.vivo.castsdk.sdk.common.gson.DisplayInfo;
import com.vivo.castsdk.sdk.common.gson.Size;
import com.vivo.easy.logger.EasyLog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 获取显示信息工具类
 */
public final class DisplayManagerExtension {

    private final IInterface displayManager;
    private Method getDisplayInfoMethod; // isForceBrightnessOff 方法
    private Method setBrightnessOffMethod; // 设置亮度关闭方法

    public DisplayManagerExtension(IInterface displayManager) {
        this.displayManager = displayManager;
    }

    /**
     * 获取显示信息
     *
     * @return 显示信息
     */
    public DisplayInfo getDisplayInfo() {
        try {
            Class<?> clazz = displayManager.getClass();
            // 调用getDisplayInfo方法
            Method method = clazz.getMethod("getDisplayInfo", int.class);
            // The method is looked up on every call rather than cached, and it is invoked with the
            // int argument 0; the three fields are then read from the class of the returned
            // object.
            Object displayInfo = method.invoke(displayManager, 0);
            clazz = displayInfo.getClass();
            // 获取显示信息字段
            Field widthField = clazz.getDeclaredField("logicalWidth");
            Field heightField = clazz.getDeclaredField("logicalHeight");
            Field orientationField = clazz.getDeclaredField("rotation");
            int width = widthField.getInt(displayInfo);
            int height = heightField.getInt(displayInfo);
            int orientation = orientationField.getInt(displayInfo);
            return new DisplayInfo(new Size(width, height), orientation);
        } catch (Exception e) {
            // Any failure, such as a missing method or field, is rethrown as an AssertionError,
            // which callers catching Exception will not catch.
            throw new AssertionError(e);
        }
    }

    /**
     * 是否强制关闭屏幕亮度
     *
     * @return 是否强制关闭
     */
    public boolean isForceBrightnessOff() {
        try {
            // The lookup is cached after its first success; if it throws, the field stays null and
            // the next call tries again.
            if (getDisplayInfoMethod == null) {
                Class<?> clazz = displayManager.getClass();
                getDisplayInfoMethod = clazz.getDeclaredMethod("isForceBrightnessOff");
            }
            boolean retValue = (boolean) getDisplayInfoMethod.invoke(displayManager);
            // The value is logged under a key only when a logger is configured; the returned
            // result does not depend on the logger.
            KeyNodeLogger keyNodeLogger = CastConfigHolder.getInstance().getConfig();
            if (keyNodeLogger != null) {
                keyNodeLogger.onSaveCommonBooleanKeyNodeLog(
                        "force_fright_off", retValue);
            }
            return retValue;
        } catch (Exception e) {
            EasyLog.error("DisplayManagerEx", "isForceBrightnessOff error", e);
        }
        // Any failure, including a missing method or a null or non-boolean result, is logged and
        // reported as false.
        return false;
    }

    /**
     * 设置强制关闭屏幕亮度
     *
     * @param disabled 是否禁用
     * @param tag 标签
     */
    public void setForceBrightnessOff(boolean disabled, String tag) {
        try {
            if (setBrightnessOffMethod == null) {
                Class<?> clazz = displayManager.getClass();
                setBrightnessOffMethod = clazz.getDeclaredMethod("setForceDisplayBrightnessOff",
                        boolean.class, String.class);
            }
            // Failures are logged and swallowed, so the caller cannot tell whether the flag was
            // applied.
            setBrightnessOffMethod.invoke(displayManager, disabled, tag);
        } catch (Exception e) {
            EasyLog.error("DisplayManagerEx", "setForceDisplayBrightnessOff error", e);
        }
    }
}
