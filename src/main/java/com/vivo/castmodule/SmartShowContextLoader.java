/*
 * Loads a platform class by name and calls its static getInstance reflectively. The result is only
 * checked, and the method returns null in every case.
 */
package com.vivo.castmodule;

import com.vivo.easy.logger.EasyLog;

/**
 * 通过反射获取 SmartShowContext 实例
 */
public abstract class SmartShowContextLoader {

    public static MarkerInterface getSmartShowContext() {
        try {
            Class<?> clazz = Class.forName("android.content.SmartShowContext");
            // invoke ShowContext 的getInstance函数
            Object showContext = clazz.getMethod("getInstance").invoke(null);
            // A non-null instance makes this check throw, and the catch below logs it along with
            // any lookup failure.
            AssertUtil.assertNull(showContext);
        } catch (Exception ex) {
            EasyLog.error("SmartShowContext", "ISmartShowContext error:" + ex.getMessage());
        }
        return null;
    }
}
