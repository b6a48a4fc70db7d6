/*
 * Builds small string maps that describe cast session events and hands each one to the
 * CastCallbacks given at construction through reportFFPMLogData. The events are connection start
 * and end, ping results, P2P mode, privacy page, brightness buttons, document relay downloads and
 * filtered crashes. Creating an instance registers a KeyNodeLogger with the shared
 * CastConfigHolder, so other code can reach several of the save methods through that holder
 * without holding this object. Every save method fills a fresh HashMap per call and passes it to
 * putKeyNodeLog, which reports nothing when no callbacks object was supplied.
 */
package com.vivo.castmodule.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.vivo.castmodule.CastConfigHolder;
import com.vivo.castmodule.CastNetworkManager;
import com.vivo.castmodule.KeyNodeLogger;
import com.vivo.castmodule.VivoCommonApiUtil;
import com.vivo.castmodule.common.p2p.P2PCmdManager;
import com.vivo.castsdk.common.GlobalSettings;
import com.vivo.castsdk.sdk.common.CastContextProvider;
import com.vivo.castsdk.sdk.common.SystemProperties;
import com.vivo.easy.logger.EasyLog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class ReportKeyNodeLog {
    public static final String TAG = "ReportKeyNodeLog";
    /**
     * Receiver of every report; may be null, in which case all save calls build their map and then
     * discard it.
     */
    private CastCallbacks mCastCallbacks = null;

    /**
     * Shared singleton holder; this field keeps the reference used to install the logger below.
     */
    private CastConfigHolder mReportKeyNodeLogCallBackManager = null;

    public ReportKeyNodeLog(CastCallbacks castCallbacks) {
        mCastCallbacks = castCallbacks;
        mReportKeyNodeLogCallBackManager = CastConfigHolder.getInstance();
        // The anonymous KeyNodeLogger only forwards each callback to the matching public save
        // method here, so the maps it produces are identical to calling those methods directly.
        mReportKeyNodeLogCallBackManager.setConfig(new KeyNodeLogger() {
            @Override
            public void onSaveP2PNodeLog(int p2pType) {
                saveP2PNodeLog(p2pType);
            }

            @Override
            public void onSaveCommonKeyNodeLog(String key, String value) {
                saveCommonKeyNodeLog(key, value);
            }

            @Override
            public void onSaveAudioSwitchTypeBooleanKeyNodeLog(boolean isPad) {
                saveSwitchTypeKeyNodeLog(isPad);
            }

            @Override
            public void onSaveCommonBooleanKeyNodeLog(String key, boolean b) {
                saveCommonBooleanKeyNodeLog(key, b);
            }

            @Override
            public void onSaveForceBrightnessOffNodeLog(boolean isScreenOn, String dType, boolean isForceBrightnessOff, int transitionStyle, boolean isXRGBCast) {
                saveForceBrightnessOffNodeLog(isScreenOn, dType, isForceBrightnessOff, transitionStyle, isXRGBCast);
            }

            @Override
            public void onSaveDocumentRelayDownloadNodeLog(String filePath,long fileSize,String dType,boolean isEdit,boolean isSuccess,int errorCode){
                saveDocumentRelayDownloadNodeLog( filePath, fileSize, dType, isEdit,isSuccess,errorCode);
            }

            @Override
            public void onSaveCrashFilterNodeLog(String exceptionStr){
                saveCrashFilterNodeLog(exceptionStr);
            }
        });
    }

    /**
     * Returns the installed package's versionName, or an empty string when the package is not
     * found, so the map never gets an exception from this lookup.
     */
    private String getApkVersionName(Context context, String packageName) {
        try {
            PackageInfo info =
                    context.getPackageManager().getPackageInfo(packageName, 0);
            return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            EasyLog.debug(TAG, "getApkVersionName PackageManager.NameNotFoundException");
        }
        return "";
    }

    /**
     * Reads the "ro.build.version.bbk" system property through the hidden
     * android.os.SystemProperties.get(String) method found by reflection. Access and invocation
     * errors are logged at info level and leave the result null.
     */
    private String getSystemVersion() {
        String retObj = null;
        Method get = null;
        try {
            Class<?> sysProClass = Class.forName("android.os.SystemProperties");
            get = sysProClass.getMethod("get", String.class);
        } catch (NoSuchMethodException e1) {
            EasyLog.info(TAG, "NoSuchMethodException error");
        }catch (ClassNotFoundException e1) {
            EasyLog.info(TAG, "ClassNotFoundException error");
        }
        try {
            retObj = (String) get.invoke(null, "ro.build.version.bbk");
        } catch (IllegalAccessException e) {
            EasyLog.info(TAG, "IllegalAccessException error");
        } catch (InvocationTargetException e) {
            EasyLog.info(TAG, "InvocationTargetException error");
        }

        return retObj;

    }

    /**
     * A null map is replaced by an empty one, so the callback always receives a non-null map.
     */
    private void putKeyNodeLog(Map<String, String> map) {
        if (map == null) {
            map = new HashMap<>();
        }
        if (mCastCallbacks != null) {
            EasyLog.debugArgs(TAG, "putKeyNodeLog map:", map);
            mCastCallbacks.reportFFPMLogData(map);
        }
    }

    /**
     * stay_time is stringified as-is. channel_strategy is read from CastNetworkManager at call
     * time, not at session start.
     */
    public void saveDisconnectionScreenCastNodeLog(String dType, long stay_time, String error_code) {
        Map<String, String> map = new HashMap<>();
        map.put("stay_time", String.valueOf(stay_time));
        map.put("dType", dType);
        map.put("channel_strategy", CastNetworkManager.getInstance().getChannelTypeName());
        map.put("error_code", error_code);
        putKeyNodeLog(map);
    }

    public void savePingNodeLog(int pingCount, float averageTime) {
        Map<String, String> map = new HashMap<>();
        map.put("ping_times", String.valueOf(pingCount));
        // The key is spelled "avarage" as written. averageTime goes through String.valueOf(float),
        // so 12.5f becomes "12.5".
        map.put("avarage", String.valueOf(averageTime));
        putKeyNodeLog(map);
    }

    public void saveStartConnectKeyNodeLog(boolean isStartConnect, String dType) {
        Map<String, String> map = new HashMap<>();
        // The boolean is encoded as "1" or "0" rather than "true" or "false".
        map.put("is_start_connect", isStartConnect ? "1" : "0");
        map.put("c_type", dType);
        map.put("upnp_vCode",getApkVersionName(CastContextProvider.getInstance().getContext(), "com.vivo.upnpserver"));
        map.put("cast_vCode",  P2PCmdManager.getInstance().getRemoteCastModuleVersion());
        // The commit id and build time are fixed literals, so they stay the same for every report
        // this build sends.
        map.put("cast_vCommitId", "c6d1b7b3");
        map.put("cast_bTime", "202510281928");
        map.put("sys_vCode", GlobalSettings.getDevicesName());
        // Concatenating with an empty string converts the platform constant to its string form
        // whatever its type.
        map.put("chip_type", "" +SystemProperties.VIVO_FLATFROM);
        map.put("frame_vCode",VivoCommonApiUtil.describeFeatures());
        putKeyNodeLog(map);
    }

    /**
     * P2P数据处理
     *
     * @param p2pType 获取连接类型标记
     */
    public void saveP2PNodeLog(int p2pType) {
        Map<String, String> map = new HashMap<>();
        String type;
        // Maps the numeric connection type to a label: 1 gives "DBS", 2 gives "MCC", 3 gives
        // "SCC". Any other value, such as 0 or -1, is reported as "P2P error" rather than
        // rejected.
        switch (p2pType) {
            case 1:
                type = "DBS";
                break;
            case 2:
                type = "MCC";
                break;
            case 3:
                type = "SCC";
                break;
            default:
                type = "P2P error";
                break;
        }
        map.put("p2p_type", type);
        putKeyNodeLog(map);
    }

    public void saveKeyBoardNodeLog(int type) {
        Map<String, String> map = new HashMap<>();
        map.put("key_board", String.valueOf(type));
        putKeyNodeLog(map);
    }

    public void saveSafeViewNodeLog(int privacyPage) {
        Map<String, String> map = new HashMap<>();
        String type;
        // Same pattern as the P2P switch: 1 to 4 map to PWD, SAFETY, LOCKV and FLIPFOLD. Anything
        // else becomes "SafeView error".
        switch (privacyPage) {
            case 1:
                type = "PWD";
                break;
            case 2:
                type = "SAFETY";
                break;
            case 3:
                type = "LOCKV";
                break;
            case 4:
                type = "FLIPFOLD";
                break;
            default:
                type = "SafeView error";
                break;
        }
        map.put("PrivacyPage", type);
        putKeyNodeLog(map);
    }

    /**
     * 切换pad输出模式
     */
    public void saveSwitchTypeKeyNodeLog(Boolean isPad) {
        Map<String, String> map = new HashMap<>();
        // Records the output target under "p2p_type": true gives "pad", false gives "phone".
        map.put("p2p_type", isPad ? "pad" : "phone");
        putKeyNodeLog(map);
    }

    /**
     * 保存 Common KeyNode Log
     */
    public void saveCommonKeyNodeLog(String key, String value) {
        Map<String, String> map = new HashMap<>();
        // Sends exactly one caller-chosen entry. Both the key and the value come straight from the
        // caller.
        map.put(key, value);
        putKeyNodeLog(map);
    }

    /**
     * 保存 Common Boolean KeyNode Log
     */
    public void saveCommonBooleanKeyNodeLog(String key, Boolean value) {
        Map<String, String> map = new HashMap<>();
        // The Boolean is unboxed here, and the value is written as the text "true" or "false".
        map.put(key, value ? "true" : "false");
        putKeyNodeLog(map);
    }

    /**
     * 强制亮屏下按钮操作
     * @param isScreenOn 屏幕是否亮屏
     * @param dType 具体操作按钮
     */
    public void saveForceBrightnessOffNodeLog(boolean isScreenOn, String dType, boolean isForceBrightnessOff, int transitionStyle,boolean isXRGBCast) {
        // Raw Map and HashMap types let mixed expressions be stored without generic checks. Every
        // value put here is still a String.
        Map map = new HashMap();
        map.put("isScreenStatus", isScreenOn ? "1" :"0");
        // isOff is written inverted relative to the flag: isForceBrightnessOff true yields "0",
        // and false yields "1".
        map.put("isOff", isForceBrightnessOff ? "0" : "1");
        map.put("action", dType);
        // "from" and "rotationLock" are added only when the screen is on. For a screen-off event
        // the map has just three keys.
        if (isScreenOn) {
            // isXRGBCast selects "2", otherwise "1"; transitionStyle 3, for example, is stored as
            // "3".
            map.put("from", isXRGBCast ? "2" : "1");
            map.put("rotationLock", transitionStyle + "");
        }
        putKeyNodeLog(map);
    }

    /**
     * 文档接力下载
     * @param filePath 下载目标路径
     * @param fileSize 文件大小byte
     * @param dType 文件类型
     * @param isEdit 操作/编辑
     * @param isSuccess 是否下载成功
     * @param errorCode 失败时返回错误信息
     */

    public void saveDocumentRelayDownloadNodeLog(String filePath,long fileSize,String dType,boolean isEdit,boolean isSuccess,int errorCode){
        // Numbers and booleans are turned into strings by concatenation, so a failed 2048-byte
        // download with code 5 gives size "2048", isSuccess "false" and errorCode "5".
        Map map = new HashMap();
        map.put("filePath", filePath);
        map.put("size", fileSize+"");
        map.put("type", dType);
        map.put("isEdit", isEdit+"");
        map.put("isSuccess", isSuccess+"");
        map.put("errorCode", errorCode+"");
        putKeyNodeLog(map);
    }

    public void saveCrashFilterNodeLog(String exceptionStr) {
        Map<String, String> map = new HashMap<>();
        // The exception text is sent unchanged under "exception_str", with no trimming or length
        // limit.
        map.put("exception_str", exceptionStr);
        putKeyNodeLog(map);
    }
}
