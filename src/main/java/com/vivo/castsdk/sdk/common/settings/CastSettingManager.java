/*
 * Process-wide singleton that writes integer flags into Android Settings, counts how often apps
 * and file types are opened during casting, and forwards UI and connection requests to a single
 * registered ISettingCallback. Writes go through updateSettingSystemOrSecureInt, which picks the
 * Secure or System table using the same test that getSettingSystemOrSecureInt uses for reads. A
 * write is skipped when the stored value already matches. Two sharing keys are also mirrored into
 * the cloned profile by reflection. The three usage lists are plain ArrayLists filled by the
 * set*List methods and emptied by release(), with no synchronization.
 */
package com.vivo.castsdk.sdk.common.settings;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.vivo.castmodule.ScreenCaptureManager;
import com.vivo.castmodule.VivoCommonApiUtil;
import com.vivo.castsdk.common.GlobalSettings;
import com.vivo.castsdk.sdk.common.gson.AppInfo;
import com.vivo.castsdk.sdk.common.gson.OpenFileInfo;
import com.vivo.easy.logger.EasyLog;

import java.util.ArrayList;
import java.util.List;

public class CastSettingManager {
    private static final String TAG = "CastSettingManager";
    public ISettingCallback mSettingCallback;
    /**
     * Equals 32768 and is used as the notifyChange flag on Android R and later.
     */
    public static final int NOTIFY_NO_DELAY = 1 << 15;

    /**
     * Per-package and per-file-type open counters. Each key gets one entry, created with count 1
     * and incremented on later calls.
     */
    private List<AppInfo> mAppInfoList = new ArrayList<>();
    private List<AppInfo> mMaxAppInfoList = new ArrayList<>();
    private List<OpenFileInfo> mFileInfoList = new ArrayList<>();

    public static String QQ_PACKAGE_NAME = "com.tencent.mobileqq";
    public static String WEIXIN_PACKAGE_NAME = "com.tencent.mm";
    public static String LINK_PACKAGE_NAME = "com.vivo.linkservice";

    private boolean mIsLinkOpen = false;

    private CastSettingManager() {
    }

    private static final class SingletonHolder {
        /**
         * Created when getInstance first loads the holder class, which the JVM does once and
         * thread-safely.
         */
        private static final CastSettingManager mSettingManager = new CastSettingManager();
    }

    public static CastSettingManager getInstance() {
        return SingletonHolder.mSettingManager;
    }

    /**
     * The lint check is suppressed because NOTIFY_NO_DELAY is a plain int rather than a declared
     * ContentResolver constant. Releases before R use NOTIFY_SYNC_TO_NETWORK instead.
     */
    @SuppressLint("WrongConstant")
    private void notifyContentResolver(@NonNull Context context, @NonNull Uri uri) {
        context.getApplicationContext().getContentResolver().notifyChange(uri,null,Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                ? NOTIFY_NO_DELAY : ContentResolver.NOTIFY_SYNC_TO_NETWORK);
    }

    /**
     * Mirrors a System setting into user 999 through the hidden getIntForUser and putIntForUser
     * methods, found by reflection, and only for the two sharing keys; any other key returns at
     * once. Any failure, such as a missing method or a denied permission, is logged and swallowed,
     * so the primary-user write that already happened stands.
     */
    private void updateSettingForClonedProFile(Context context, String key, int value) {
        if (!"easy_share_pc_sharing".equals(key) && !"easy_share_sink_sharing".equals(key)) {
            return;
        }
        EasyLog.c(TAG, "updateSettingForClonedProFile ", key, "=", value);
        try {
            // 999 is the user id of the cloned profile
            int oldProValue = (int) Settings.System.class.getMethod("getIntForUser", ContentResolver.class, String.class,
                    int.class).invoke(null, context.getApplicationContext().getContentResolver(), key, 999);
            if (oldProValue != value) { // 避免重复修改
                Settings.System.class.getMethod("putIntForUser", ContentResolver.class, String.class,
                        int.class, int.class).invoke(null, context.getApplicationContext().getContentResolver(), key, value, 999);
                notifyContentResolver(context, Settings.System.getUriFor(key));
            }
        } catch (Exception e) {
            EasyLog.d(TAG, "updateSettingForClonedProFile: e " + e);
        }
    }

    /**
     * Secure-table twin of the method above, with the same key filter, the same reflection and the
     * same swallowed errors.
     */
    private void updateSettingSecureForClonedProFile(Context context, String key, int value) {
        if (!"easy_share_pc_sharing".equals(key) && !"easy_share_sink_sharing".equals(key)) {
            return;
        }
        EasyLog.c(TAG, "updateSettingSecureForClonedProFile ", key, " = ", value);
        try {
            int oldProValue = (int) Settings.Secure.class.getMethod("getIntForUser", ContentResolver.class, String.class,
                    int.class).invoke(null, context.getApplicationContext().getContentResolver(), key, 999);
            if (oldProValue != value) { // 避免重复修改
                Settings.Secure.class.getMethod("putIntForUser", ContentResolver.class, String.class,
                        int.class, int.class).invoke(null, context.getApplicationContext().getContentResolver(), key, value, 999);
                notifyContentResolver(context, Settings.Secure.getUriFor(key));
            }
        } catch (Exception e) {
            EasyLog.d(TAG, "updateSettingForClonedProFile: e " + e);
        }
    }

    /**
     * Replaces any earlier callback, since only one is held. Every delegating method below does
     * nothing while it is null.
     */
    public void addMessageRelayCallback(ISettingCallback callback) {
        this.mSettingCallback = callback;
    }

    public List<AppInfo> getAppInfoList() {
        return mAppInfoList;
    }

    public List<OpenFileInfo> getOpenFileInfoList() {
        return mFileInfoList;
    }

    public List<AppInfo> getOpenMaxAppInfoList() {
        return mMaxAppInfoList;
    }

    /**
     * Must use the same condition as updateSettingSystemOrSecureInt; otherwise a value written to
     * one table would be read back from the other.
     */
    public int getSettingSystemOrSecureInt(ContentResolver resolver, String key, int defaultValue) {
        if (VivoCommonApiUtil.isFeatureSupported("settings_provider") && GlobalSettings.isUseScreenCoreSdkAndroidT()) {
            return Settings.Secure.getInt(resolver, key, defaultValue);
        } else {
            return Settings.System.getInt(resolver, key, defaultValue);
        }
    }

    /**
     * Returns -1 when no callback is registered.
     */
    public int getStyleId() {
        int ret = -1;
        if (mSettingCallback != null) {
            ret = mSettingCallback.getStyleId();
        }
        return ret;
    }

    public void inActive(int outState) {
        if (mSettingCallback != null) {
            mSettingCallback.inActive(outState);
        }
    }

    public boolean isLinkOpen() {
        return mIsLinkOpen;
    }

    public void refreshNotification() {
        if (mSettingCallback != null) {
            mSettingCallback.refreshNotification();
        }
    }

    public void release() {
        mFileInfoList.clear();
        mAppInfoList.clear();
        mMaxAppInfoList.clear();
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    public void setAppInfoList(String appPkg) {
        // The stream only decides whether an entry exists, and streams need API 24, hence the
        // annotation. Example: with [(A,2)], passing A makes it (A,3), while passing B appends
        // (B,1).
        boolean isContainList = !mAppInfoList.isEmpty() && mAppInfoList.stream().
                filter(item -> item.getPkg().equals(appPkg)).findAny().isPresent();
        if (isContainList) {
            for (int i = 0; i < mAppInfoList.size(); i++) {
                final AppInfo info = mAppInfoList.get(i);
                if (TextUtils.equals(appPkg, info.getPkg())) {
                    info.setTimes(info.getTimes() + 1);
                }
            }
        } else {
            mAppInfoList.add(new AppInfo(appPkg, 1));
            EasyLog.a(TAG, "mAppInfoList is null");
        }
        // The max list counts only opens that happen while screen capture reports prepared, so its
        // counts never exceed those in mAppInfoList.
        if (ScreenCaptureManager.getInstance().isPrepared()) {
            setMaxAppInfoList(appPkg);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    public void setFileInfoList(String fileType) {
        boolean isContainList = !mFileInfoList.isEmpty() && mFileInfoList.stream().
                filter(item -> item.getFile_type().equals(fileType)).findAny().isPresent();
        if (isContainList) {
            for (int i = 0; i < mFileInfoList.size(); i++) {
                final OpenFileInfo info = mFileInfoList.get(i);
                if (TextUtils.equals(fileType, info.getFile_type())) {
                    info.setFile_count(info.getFile_count() + 1);
                }
                EasyLog.c(TAG, "OpenFileInfo : ", info);
            }
        } else {
            mFileInfoList.add(new OpenFileInfo(fileType, 1));
            EasyLog.a(TAG, "mFileInfoList is null");
        }
    }

    public void setIsLinkOpen(boolean linkOpen) {
        mIsLinkOpen = linkOpen;
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    public void setMaxAppInfoList(String appPkg) {
        boolean isContainList = !mMaxAppInfoList.isEmpty() && mMaxAppInfoList.stream().
                filter(item -> item.getPkg().equals(appPkg)).findAny().isPresent();
        if (isContainList) {
            for (int i = 0; i < mMaxAppInfoList.size(); i++) {
                final AppInfo info = mMaxAppInfoList.get(i);
                if (TextUtils.equals(appPkg, info.getPkg())) {
                    info.setTimes(info.getTimes() + 1);
                }
                EasyLog.c(TAG, "maxappInfo : ", info);
            }
        } else {
            mMaxAppInfoList.add(new AppInfo(appPkg, 1));
            EasyLog.a(TAG, "mMaxAppInfoList is null");
        }
    }

    public void startPing() {
        if (mSettingCallback != null) {
            mSettingCallback.startPing();
        }
    }

    public void updateNotification() {
        if (mSettingCallback != null) {
            mSettingCallback.updateNotification();
        }
    }

    public void updateSettingSecureInt(Context context, String key, int value) {
        if (context == null) {
            EasyLog.a(TAG, "updateSettingSecureInt context is null.");
            return;
        }
        // An absent key reads as 0, so writing 0 to a key that was never set is skipped entirely.
        int oldValue = Settings.Secure.getInt(context.getApplicationContext().getContentResolver(), key, 0);
        EasyLog.c(TAG, "updateSettingSecureInt ", key, "=", value, "   oldValue=", oldValue);
        // Equal values skip both the write and the cloned-profile mirror, so repeated calls with
        // the same value cause no settings traffic.
        if (oldValue != value) {
            Settings.Secure.putInt(context.getApplicationContext().getContentResolver(), key, value);
            updateSettingSecureForClonedProFile(context, key, value);
        }
    }

    public void updateSettingSystemInt(Context context, String key, int value) {
        if (context == null) {
            EasyLog.a(TAG, "updateSettingSystemInt context is null.");
            return;
        }
        EasyLog.c(TAG, "updateSettingSystemInt ", key, "=", value);
        int oldValue = Settings.System.getInt(context.getApplicationContext().getContentResolver(), key, 0);
        if (oldValue != value) {
            Settings.System.putInt(context.getApplicationContext().getContentResolver(), key, value);
            // The System path sends its own change notification after putInt. The mirror below may
            // notify the same URI again if the cloned profile's value also differed.
            notifyContentResolver(context, Settings.System.getUriFor(key));
            updateSettingForClonedProFile(context, key, value);
        }
    }

    public void updateSettingSystemOrSecureInt(Context context, String key, int value) {
        if (context == null) {
            EasyLog.a(TAG, "updateSettingSystemOrSecureInt context is null.");
            return;
        }
        if (VivoCommonApiUtil.isFeatureSupported("settings_provider") && GlobalSettings.isUseScreenCoreSdkAndroidT()) {
            updateSettingSecureInt(context, key, value);
        } else {
            updateSettingSystemInt(context, key, value);
        }
    }

}
