/*
 * Lazily looks up android.content.SmartShowContext by reflection, calls its static getInstance and
 * caches the result as ISmartShowContext.
 */
package com.vivo.castsdk.common.utils;

import com.vivo.easy.logger.EasyLog;

import java.lang.reflect.Method;

public class SmartShowContext {
    static ISmartShowContext mContext;
    public static ISmartShowContext getInstance() {
        if (mContext == null) {
            try {
                String className = "android.content.SmartShowContext";
                Class clazz = Class.forName(className);
                Method method = clazz.getMethod("getInstance");
                Object obj = method.invoke(null);
                mContext = (ISmartShowContext) obj;
            } catch (Exception e) {
                EasyLog.d("SmartShowContext", "ISmartShowContext error:" + e.getMessage());
            }
        }
        return mContext;
    }
}
