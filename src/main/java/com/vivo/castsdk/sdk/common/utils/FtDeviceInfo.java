/*
 * Works out the device form factor once, when the class loads, by calling a platform device-info
 * class through reflection and mapping the string it returns to one of four int constants held in
 * shared static state. The query methods only compare that cached value, so their answers stay the
 * same for the life of the process. isFoldOpen adds a shape test on a given size to tell an
 * unfolded foldable from a folded one.
 */
package com.vivo.castsdk.sdk.common.utils;

import com.vivo.castsdk.sdk.common.gson.Size;
import com.vivo.easy.logger.EasyLog;

import java.lang.reflect.Method;

public class FtDeviceInfo {

    public static final int PHONE = 0;
    public static final int TABLET = 1;
    public static final int FOLDABLE = 2;
    public static final int FLIP = 3;
    private static final String PHONE_STR = "phone";
    private static final String TABLET_STR = "tablet";
    private static final String FOLDABLE_STR = "foldable";
    private static final String FLIP_STR = "flip";

    /**
     * Keeps its default of 0, which equals PHONE, when the reflective lookup throws, returns
     * something other than a String, or returns a string that matches none of the four names.
     */
    private static int TYPE;

    private static final String TAG = "FtDeviceInfo";

    static {
        try {
            // Any failure here, such as the class or the method being absent, is caught below and
            // leaves TYPE at its default.
            Class<?> cls = Class.forName("android.util.FtDeviceInfo");
            Method getDeviceType = cls.getDeclaredMethod("getDeviceType");
            Object instance = cls.newInstance();
            Object result = getDeviceType.invoke(instance);
            if (result instanceof String){
                String type = (String) result;
                if (PHONE_STR.equals(type)){
                    TYPE = PHONE;
                }else if (TABLET_STR.equals(type)){
                    TYPE = TABLET;
                }else if (FOLDABLE_STR.equals(type)){
                    TYPE = FOLDABLE;
                }else if (FLIP_STR.equals(type)){
                    TYPE = FLIP;
                }
                EasyLog.info(TAG, "type: " + type);
            }
        } catch (Exception e) {
            EasyLog.error(TAG, "reflect error.", e);
        }
    }

    /**
     * 是否是手机
     *
     * @return boolean
     */
    public static boolean isPhoneDevice() {
        return TYPE == PHONE;
    }

    /**
     * 是否是平板
     *
     * @return boolean
     */
    public static boolean isPad() {
        return TYPE == TABLET;
    }

    /**
     * 是否是普通翻盖
     *
     * @return boolean
     */
    public static boolean isFlip(){
        EasyLog.debug(TAG, "isFlip TYPE", TYPE);
        return TYPE == FLIP;
    }

    /**
     * 是否是折叠屏
     *
     * @return boolean
     */
    public static boolean isFoldable() {
        return TYPE == FOLDABLE;
    }

    /**
     * 获取设备类型
     *
     * @return int
     */
    public static int getDeviceType() {
        return TYPE;
    }

    /**
     * 是否是折叠屏且打开
     *
     * @return boolean
     */
    public static boolean isFoldOpen(Size size) {
        boolean foldOpen = false;
        if(isFoldable()){
            int width = size.getWidth();
            int height = size.getHeight();
            // Open means the short side is more than 85% of the long side. For 1916x2160 the ratio
            // is about 0.89, so the device counts as open; 1080x2520 gives about 0.43, so it
            // counts as folded. The float multiply avoids integer division, and a 0x0 size gives
            // NaN, which compares false.
            if(Math.min(width, height) / (Math.max(width, height) * 1.0f) > 0.85f){
                foldOpen = true;
            }
        }

        EasyLog.info(TAG, "isFoldOpen : ", foldOpen, "  ,Size : ", size);
        return foldOpen;
    }

}
