/*
 * Reads device and ROM information once, in the static initializer, from Build fields and from
 * system properties, and keeps it in static fields that other code reads directly. System
 * properties are read through reflection on android.os.SystemProperties by getString, getInt and
 * getBoolean. Each of these returns the caller's default, or "unknown" for the one-argument
 * getString, when the call fails. The IS_TEST and IS_FILE_SAVE field initializers run before the
 * static block because they appear earlier in the text. The remaining helpers derive values from
 * the cached fields: a hardware solution code, a parsed ROM version, and a trimmed phone model.
 */
package com.vivo.castsdk.sdk.common;

import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.vivo.castmodule.VivoCommonApiUtil;
import com.vivo.castsdk.common.GlobalSettings;
import com.vivo.castsdk.sdk.common.utils.FtDeviceInfo;
import com.vivo.easy.logger.EasyLog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SystemProperties {
    public static final String TAG = "SystemProperties";

    /**
     * Property read by getVirtualStorageSpace; VALUE_VIRTUAL_STORAGE_SPACE_NONE (-1) is what it
     * returns when the property is missing, "unknown" or not a number.
     */
    public static final String KEY_VIRTUAL_STORAGE_SPACE = "EasyLog.tag.easyshare.vss";
    public static final int VALUE_VIRTUAL_STORAGE_SPACE_NONE = -1;

    /**
     * isVivo is matched case-insensitively against Build.MANUFACTURER, while the other brand flags
     * below are matched against Build.BRAND.
     */
    public static final boolean isVivo;

    public static final boolean isOPPO;
    public static final boolean isHuawei;
    public static final boolean isGoogle;
    public static final boolean isMi;
    public static final boolean isSamsung;
    
    public static String PhoneProperties = "com.vivo.vivocastserver.source.gson.PhoneProperties";

    public static final String UNKNOWN = "unknown";
    // only vivo supports U-Disk Mode.
    public static final int U_DISK_MODE;
    // Test version switch of easyshare.
    public static final boolean IS_TEST = getBoolean("EasyLog.tag.easyshare");
    // Whether to save the files in easyshare dir.
    public static final boolean IS_FILE_SAVE = getBoolean("EasyLog.tag.easyshare.file_save");
    /**
     * Left non-final because the static block may overwrite it with the ro.vivo.product.model
     * fallback.
     */
    public static String MODEL_BBK;
    public static final String CUSTOMIZE_BBK;
    public static final String VERSION_BBK;
    // marketname
    public static String MARKET_NAME;
    // the displayed ROM version.
    public static final String VERSION_ROM_DISPLAY;
    public static final boolean IS_SUPPORT_SDCARD;

    public static final String HARDWARE;

    public static final String VERSION_ROM;
    public static final String DOUBLE_INSTANCE;

    public static final String VIVO_FLATFROM;
    /**
     * 是否支持跨设备共享
     */
    public static final boolean isSupportPCShare;

    /**
     * These values are the same numbers that getHardWare returns as literals.
     */
    public static final class HARDWARE_SOLUTION {
        public static final int UNKNOWN = 0;
        public static final int QCOM = 1;
        public static final int MTK = 2;
        public static final int SUMSUNG = 3;
        public static final int INTEL = 4;
    }

    static {
        isVivo = Build.MANUFACTURER.compareToIgnoreCase("bbk") == 0 || Build.MANUFACTURER.compareToIgnoreCase("vivo") == 0;
        isGoogle = Build.BRAND.compareToIgnoreCase("google") == 0;
        isHuawei = Build.BRAND.compareToIgnoreCase("honor") == 0 || Build.BRAND.compareToIgnoreCase("huawei") == 0;
        isMi = Build.BRAND.compareToIgnoreCase("xiaomi") == 0;
        isOPPO = Build.BRAND.compareToIgnoreCase("oppo") == 0;
        isSamsung = Build.BRAND.compareToIgnoreCase("samsung") == 0;
        // Is 0 only on a vivo device whose external storage is not emulated; every other device
        // gets 1.
        U_DISK_MODE = (isVivo && !Environment.isExternalStorageEmulated()) ? 0 : 1;

        MODEL_BBK = getString("ro.product.model.bbk");
        // Falls back to a second property when the first is empty or comes back as the "unknown"
        // default.
        if (TextUtils.isEmpty(MODEL_BBK) || TextUtils.equals(UNKNOWN, MODEL_BBK)) {
            MODEL_BBK = getString("ro.vivo.product.model");
        }
        CUSTOMIZE_BBK = getString("ro.product.customize.bbk");
        VERSION_BBK = getString("ro.build.version.bbk");
        VERSION_ROM = getString("ro.vivo.rom.version");

        if (isVivo) {
            MARKET_NAME = getString("ro.vivo.market.name");
        } else if (isHuawei) {
            MARKET_NAME = getString("ro.config.marketing_name");
        } else if (isOPPO) {
            MARKET_NAME = getString("ro.oppo.market.name");
        }
        // 如果竞品ROM版本二者都不是，取出来的字符会是null，所以这里做一个取默认值的操作
        if (UNKNOWN.equals(MARKET_NAME) || TextUtils.isEmpty(MARKET_NAME)) {
            MARKET_NAME = Build.MODEL;
        }
        
        String versionName;
        // VERSION_ROM_DISPLAY is final, so each branch assigns it exactly once; Samsung reads
        // ro.build.version.incremental, and brands not matched here read the vivo display-id
        // property.
        if (!isVivo) {
            if (isHuawei) {
                versionName = "emui";
                VERSION_ROM_DISPLAY = getString("ro.build.version." + versionName);
            } else {
                versionName = "incremental";
                if (isMi) {
                    VERSION_ROM_DISPLAY = "MIUI " + getString("ro.miui.ui.version.name") + " " + getString("ro.build.version.incremental");
                } else if (isOPPO) {
                    VERSION_ROM_DISPLAY = "ColorOS " + getString("ro.build.version.opporom");
                }  else if (isSamsung) {
                    VERSION_ROM_DISPLAY = getString("ro.build.version." + versionName);
                }else {
                    VERSION_ROM_DISPLAY = getString("ro.vivo.os.build.display.id");
                }
            }
        } else {
            VERSION_ROM_DISPLAY = getString("ro.vivo.os.build.display.id");
        }
        IS_SUPPORT_SDCARD = getBoolean("persist.sys.sd_card_support");
        HARDWARE = Build.HARDWARE;
        DOUBLE_INSTANCE = getString("persist.vivo.doubleinstance");
        VIVO_FLATFROM = getString("ro.vivo.product.platform");
        // On the screen-core SDK Android T path, on a device that is not a pad, the value comes
        // from VivoCommonApiUtil.isWindowActive(); otherwise it is true only when the property
        // equals "1".
        isSupportPCShare = (GlobalSettings.isUseScreenCoreSdkAndroidT() && !FtDeviceInfo.isPad()) ? VivoCommonApiUtil.isWindowActive() : "1".equals(getString("persist.vivo.support.pcshare"));
        EasyLog.info(TAG, "static initializer:  isSupportPCShare = " + isSupportPCShare);
    }

    public static int getHardWare() {
        if (HARDWARE == null) {
            // 默认值 0 表示未知方案
            return 0;
        }
        // The checks run in order and the first match wins. For example, "qcom" returns 1 before
        // the broad "mt" test is reached, and "mt6765" returns 2.
        if (HARDWARE.contains("qcom") || HARDWARE.contains("QCOM")) {
            return 1;
        }
        if (HARDWARE.contains("mtk") || HARDWARE.contains("mt")) {
            return 2;
        }
        if (HARDWARE.contains("intel")) {
            return 4;
        }
        if (HARDWARE.toLowerCase().contains("s5e") || HARDWARE.toLowerCase().contains("exynos")) {
            return 3;
        }
        return 0;
    }


    /**
     * Calls the static getInt by reflection; the class object passed as receiver is ignored for a
     * static method. On any exception, or if the result is not an Integer, def is returned.
     */
    public static int getInt(String key, int def) {
        int value = def;
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("getInt", String.class, int.class);
            Object object = get.invoke(c, key, def);
            if (null != object && object instanceof Integer) {
                value = (int) object;
            }
        } catch (Exception e) {
            EasyLog.e(TAG, "getInt failed: ", e);
        }
        return value;
    }

    /**
     * Errors thrown by the setter itself arrive wrapped in InvocationTargetException and are
     * logged separately from reflection lookup failures; nothing is rethrown.
     */
    protected static void set(String key, String val) {
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method set = c.getMethod("set", String.class, String.class);
            set.invoke(c, key, val);
        } catch (InvocationTargetException e) {
            EasyLog.e(TAG, "set failed InvocationTargetException: ", e);
        } catch (Exception e) {
            EasyLog.e(TAG, "set failed: ", e);
        }
    }

    /**
     * An absent property therefore comes back as "unknown", which is why callers compare against
     * UNKNOWN as well as checking for empty.
     */
    protected static String getString(String key) {
        return getString(key, UNKNOWN);
    }

    protected static String getString(String key, String def) {
        String value = def;
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class, String.class);
            Object object = get.invoke(c, key, def);
            if (null != object && object instanceof String) {
                value = (String) object;
            }
        } catch (Exception e) {
            EasyLog.e(TAG, "getString failed", e);
        }
        return value;
    }

    /**
     * Passes false as the property default, so a missing key, a null result or any reflection
     * failure all give false.
     */
    protected static boolean getBoolean(String key) {
        boolean value = false;
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("getBoolean", String.class, boolean.class);
            Object object = get.invoke(c, key, false);
            if (null != object) {
                value = (boolean) object;
            }
        } catch (Exception e) {
            EasyLog.e(TAG, "getBoolean failed", e);
        }
        return value;
    }

    /**
     * Unlike the isVivo field, this match is case-sensitive, so "VIVO" returns false; empty or
     * null input returns false.
     */
    public static boolean isvivo(String brand) {
        if (TextUtils.isEmpty(brand)) {
            return false;
        }
        return brand.equals("bbk") || brand.equals("vivo");
    }


    public static boolean isGreaterThanRom1() {
         return parseRomVersion() >= 1.0f;
    }

    public static boolean isGreaterThanRom2() {
        return parseRomVersion() >= 2.0f;
    }

    public static boolean isGreaterThanRom3() {
        return parseRomVersion() >= 3.0f;
    }

    public static boolean isGreaterThanRom4() {
        return parseRomVersion() >= 4.0f;
    }

    public static float parseRomVersion() {
        // 用正则表达式从 rom_x.y 中取出版本号，取不到返回 -1
        String pattern = "^rom_(\\d{1}\\.\\d{1})";
        Pattern p = Pattern.compile(pattern);
        // matches() requires the whole lower-cased string to fit. "rom_3.0" gives 3.0f, while
        // "rom_3.0.1", "rom_12.0" and "unknown" give -1.0f, which makes every isGreaterThanRom
        // check false.
        Matcher m = p.matcher(VERSION_ROM.toLowerCase());
        if (m.matches()) {
            String strNum = m.group(1);
            EasyLog.info(TAG, "VERSION_ROM strNum " + strNum);
            try {
                return Float.parseFloat(strNum);
            } catch (Exception e) {
                EasyLog.i(TAG, "parseDouble failed", e);
                return -1.0f;
            }
        }
        return -1.0f;
    }

    /**
     * qemu.hw.mainkeys defaults to 1 here, so an unset property gives false and a value of 0 gives
     * true.
     */
    public static boolean isNavigationBarEnable() {
        // 1代表关闭，0代表开启，默认值为1
        return 1 != getInt("qemu.hw.mainkeys", 1);
    }

    /**
     * For example, "1024" gives 1024; an empty value, "unknown" or "abc" gives -1.
     */
    public static long getVirtualStorageSpace() {
        String value = getString(KEY_VIRTUAL_STORAGE_SPACE);
        if (!TextUtils.isEmpty(value) && !TextUtils.equals(UNKNOWN, value)) {
            try {
                return Long.parseLong(value);
            } catch (NumberFormatException e) {
                EasyLog.e(TAG, "getVirtualStorageSpace error", e);
                return VALUE_VIRTUAL_STORAGE_SPACE_NONE;
            }
        }
        return VALUE_VIRTUAL_STORAGE_SPACE_NONE;
    }

    /**
     * True only for the Chinese or English default locale language; any other language gives
     * false.
     */
    public static boolean isSimpleLanguage() {
        String lang = Locale.getDefault().getLanguage();
        if ("zh".equals(lang) || "en".equals(lang)) {
            return true;
        } else {
            return false;
        }
    }

    public static String getPhoneModel() {
        // Removes every "vivo " and "HUAWEI" from the market name, so "vivo X80" becomes "X80";
        // neither pattern contains regex metacharacters.
        return SystemProperties.MARKET_NAME.replaceAll("vivo ", "").replaceAll("HUAWEI", "");
    }
}
