/*
 * Stores cast-module preferences in one private SharedPreferences file and converts structured
 * values to and from JSON with Gson. initSharedPf has to run first: until it does, every getter
 * returns a fixed fallback and every setter returns without writing. Message-relay entries are
 * kept as a set of JSON strings and the source-device info as one JSON object string. The app
 * whitelist is kept as its raw JSON, which is also handed to SystemConfigAppWhiteManage when its
 * versionCode is newer than the one already loaded. Writes go through apply(), so they reach disk
 * asynchronously.
 */
package com.vivo.castmodule.common.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.vivo.castmodule.common.gson.MessageInfo;
import com.vivo.castmodule.common.gson.ServerReadyInfo;
import com.vivo.castsdk.sdk.common.SystemConfigAppWhiteManage;
import com.vivo.castsdk.sdk.common.gson.AppWhiteGroupBean;
import com.vivo.castsdk.sdk.common.gson.Size;
import com.vivo.easy.logger.EasyLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CastSettings {
    private static final String TAG = "CastSettings";

    private static final String CAST_PREFERENCE_NAME = "CastSettings";
    private static final String KEY_FILE_RELAY = "fileRelay";
    private static final String KEY_SOURCE_DEVICE_RELAY_SET = "sourceDeviceRelaySet";
    private static final String KEY_MESSAGE_RELAY_SET = "messageRelaySet";
    private static final String QQ_PACKAGE_NAME = "com.tencent.mobileqq";
    private static final String WEIXIN_PACKAGE_NAME = "com.tencent.mm";
    private static final String SOURCE_DEVICE_WIDTH = "sourceDeviceWidth";
    private static final String SOURCE_DEVICE_HEIGHT = "sourceDeviceHeight";
    private static final String SOURCE_NAVIGATION_GESTURE_ON = "sourceNavigationGestureOn";
    public static final String VIVO_COMM_SHARE_CAPABILITY_CHECK_BOX_STATE = "vivo_comm_share_capability_check_box_state";
    public static final String PRE_SCREEN_OFF_DIALOG = "cast_pre_screen_off_dialog";
    /**
     * systemConfigApp白名单
     */
    private static final String SYSTEM_CONFIG_APP_WHITE_LIST = "systemConfigAppWhiteListAll";
    private static final String VIGOUR_TIPS_APP_SCREEN = "VigourTipsAppScreen";

    /**
     * Null until initSharedPf is given a context; each accessor checks it and falls back instead
     * of failing.
     */
    private SharedPreferences mSharedPf;

    /**
     * Builds the fallback relay set: two entries, one per hard-coded package name, each serialized
     * with its flag set to true.
     */
    private Set<String> getDefaultMessageRelay() {
        String qqInfoJson = new Gson().toJson(new MessageInfo(QQ_PACKAGE_NAME, true));
        String wxInfoJson = new Gson().toJson(new MessageInfo(WEIXIN_PACKAGE_NAME, true));
        return new HashSet<>(Arrays.asList(qqInfoJson, wxInfoJson));
    }

    /**
     * Reads the stored JSON strings and parses each into a MessageInfo; the list order follows set
     * iteration, not the order in which entries were saved.
     */
    public List<MessageInfo> getMessageRelayList() {
        Set<String> stringSet = mSharedPf != null ? mSharedPf.getStringSet(KEY_MESSAGE_RELAY_SET, getDefaultMessageRelay())
                : getDefaultMessageRelay();
        // A stored but empty set is treated like a missing one, so the two defaults come back
        // instead of an empty list.
        if (stringSet.isEmpty()) {
            stringSet = getDefaultMessageRelay();
        }
        List<MessageInfo> messageInfoList = new ArrayList<>(2);
        Gson gson = new Gson();
        for (String jsonString : stringSet) {
            messageInfoList.add(gson.fromJson(jsonString, MessageInfo.class));
        }

        return messageInfoList;
    }

    public boolean getShareCapabilityCheckBoxState() {
        if (mSharedPf == null) {
            EasyLog.debug(TAG, "mSharedPf is null.");
            return false;
        }
        return mSharedPf.getBoolean(VIVO_COMM_SHARE_CAPABILITY_CHECK_BOX_STATE, false);
    }

    /**
     * Each failure path yields the same fallback object (false, a 0x0 size, false), so callers get
     * a usable value instead of null.
     */
    public ServerReadyInfo getSourceDeviceInfo() {
        if (mSharedPf == null) {
            EasyLog.debug(TAG, "mSharedPf is null.");
            return new ServerReadyInfo(false, new Size(0, 0), false);
        }
        String jsonString = mSharedPf.getString(KEY_SOURCE_DEVICE_RELAY_SET, "");
        if (TextUtils.isEmpty(jsonString)) {
            return new ServerReadyInfo(false, new Size(0, 0), false);
        }
        ServerReadyInfo serverReadyInfo;
        try {
            Gson gson = new Gson();
            serverReadyInfo = gson.fromJson(jsonString, ServerReadyInfo.class);
        } catch (JsonSyntaxException e) {
            serverReadyInfo = new ServerReadyInfo(false, new Size(0, 0), false);
        }
        if (serverReadyInfo == null) {
            return new ServerReadyInfo(false, new Size(0, 0), false);
        }
        return serverReadyInfo;
    }

    /**
     * 获取systemConfigApp白名單
     */
    public String getSystemConfigAppWhiteListStr() {
        // Returns "" both before initialization and when nothing is cached, so
        // updateSinkAppWhiteList stops at the empty-input check in that case.
        if (mSharedPf == null) {
            EasyLog.debug(TAG, "mSharedPf is null.");
            return "";
        }
        String appWhiteJson = mSharedPf.getString(SYSTEM_CONFIG_APP_WHITE_LIST, "");
        if (TextUtils.isEmpty(appWhiteJson)) {
            return "";
        }
        return appWhiteJson;
    }

    public boolean getVigourTipsAppScreen() {
        if (mSharedPf == null) {
            EasyLog.debug(TAG, "mSharedPf is null.");
            return false;
        }
        return mSharedPf.getBoolean(VIGOUR_TIPS_APP_SCREEN, false);
    }

    public void initSharedPf(@NonNull Context context) {
        // Only the first call with a non-null context takes effect; later calls keep the instance
        // already opened.
        if (context != null && mSharedPf == null) {
            mSharedPf = context.getSharedPreferences(CAST_PREFERENCE_NAME, Context.MODE_PRIVATE);
        }
    }

    /**
     * Unlike the other flags, file relay defaults to on, both when no value is stored and when
     * preferences are not yet initialized.
     */
    public boolean isFileReplyOpen() {
        if (mSharedPf == null) {
            EasyLog.debug(TAG, "mSharedPf is null.");
            return true;
        }
        return mSharedPf.getBoolean(KEY_FILE_RELAY, true);
    }

    /**
     * Reads false when preferences are missing or the flag was never saved.
     */
    public boolean isShownScreenOffDialog() {
        return mSharedPf != null ? mSharedPf.getBoolean(PRE_SCREEN_OFF_DIALOG, false) : false;
    }

    public void saveShownScreenOffDialog(boolean shownOffDialog) {
        if (mSharedPf != null) {
            mSharedPf.edit().putBoolean(PRE_SCREEN_OFF_DIALOG, shownOffDialog).apply();
        }
    }

    public void setFileRelay(boolean isOpen) {
        if (mSharedPf == null) {
            EasyLog.debug(TAG, "mSharedPf is null.");
            return;
        }
        SharedPreferences.Editor editor = mSharedPf.edit();
        editor.putBoolean(KEY_FILE_RELAY, isOpen);
        editor.apply();
    }

    public void setMessageRelay(List<MessageInfo> messageInfoList) {
        // A null or empty list is ignored, so this method never stores an empty set;
        // getMessageRelayList would map one back to the defaults anyway.
        if (messageInfoList == null || messageInfoList.isEmpty() || mSharedPf == null) {
            return;
        }
        SharedPreferences.Editor editor = mSharedPf.edit();
        List<String> jsonList = new ArrayList<>(2);
        Gson gson = new Gson();
        for (MessageInfo messageInfo : messageInfoList) {
            jsonList.add(gson.toJson(messageInfo));
        }
        // The whole stored set is replaced; MessageInfo objects that serialize to the same string
        // collapse into one entry.
        editor.putStringSet(KEY_MESSAGE_RELAY_SET, new HashSet<>(jsonList));
        editor.apply();
    }

    public void setShareCapabilityCheckBoxState(boolean isShared) {
        if (mSharedPf == null) {
            EasyLog.debug(TAG, "mSharedPf is null.");
            return;
        }
        SharedPreferences.Editor editor = mSharedPf.edit();
        editor.putBoolean(VIVO_COMM_SHARE_CAPABILITY_CHECK_BOX_STATE, isShared);
        editor.apply();
    }

    public void setSourceDeviceRelay(ServerReadyInfo serverReadyInfo, String deviceId) {
        if (serverReadyInfo == null || mSharedPf == null) {
            return;
        }

        SharedPreferences.Editor editor = mSharedPf.edit();
        // The deviceId is written into the caller's object before serializing, so the caller sees
        // that change too.
        serverReadyInfo.setDeviceId(deviceId);
        Gson gson = new Gson();
        editor.putString(KEY_SOURCE_DEVICE_RELAY_SET, gson.toJson(serverReadyInfo));
        editor.apply();
    }

    /**
     * 设置systemConfigApp白名單
     * @param appWhiteJson 白名單json
     */
    public void setSystemConfigAppWhiteList(String appWhiteJson) {
        if (TextUtils.isEmpty(appWhiteJson)) {
            EasyLog.debug(TAG, "setSystemConfigAppWhiteList json is null.");
            return;
        }
        // Stays null if parsing throws, and the null check below then ends the call.
        AppWhiteGroupBean appWhiteGroupBean = null;
        Gson gson = new Gson();
        try {
            appWhiteGroupBean = gson.fromJson(appWhiteJson, AppWhiteGroupBean.class);
        } catch (JsonSyntaxException e) {
            EasyLog.debug(TAG, "updateSinkAppWhiteList JsonSyntaxException");
        }
        if (appWhiteGroupBean == null) {
            EasyLog.debug(TAG, "setSystemConfigAppWhiteList appWhiteGroupBean is null.");
            return;
        }
        // Only a strictly higher version goes on: with a current version code of 5, an incoming 5
        // is skipped and a 6 is applied.
        if (appWhiteGroupBean.versionCode <= SystemConfigAppWhiteManage.getInstance().CURRENT_VERSION_CODE) {
            EasyLog.debug(TAG, "setSystemConfigAppWhiteList Already the latest version.");
            return;
        }
        // This check comes before the manager update, so without preferences the in-memory
        // whitelist is left unchanged as well.
        if (mSharedPf == null) {
            EasyLog.debug(TAG, "mSharedPf is null.");
            return;
        }
        // The manager is updated before the cache is written, so the cached JSON is one that
        // passed the version check above.
        SystemConfigAppWhiteManage.getInstance().updateSinkAppWhiteList(appWhiteGroupBean);
        //更新本地缓存
        SharedPreferences.Editor editor = mSharedPf.edit();
        editor.putString(SYSTEM_CONFIG_APP_WHITE_LIST, appWhiteJson);
        editor.apply();
    }

    /**
     * Only ever stores true; no method here sets the flag back to false.
     */
    public void setVigourTipsAppScreen() {
        if (mSharedPf == null) {
            EasyLog.debug(TAG, "mSharedPf is null.");
            return;
        }
        SharedPreferences.Editor editor = mSharedPf.edit();
        EasyLog.debug(TAG, "setVigourTipsAppScreen "  + true);
        editor.putBoolean(VIGOUR_TIPS_APP_SCREEN, true);
        editor.apply();
    }

    /**
     * 用本地缓存的白名单重新更新
     */
    public void updateSinkAppWhiteList() {
        // Replays the cached JSON through the same checks: an empty cache stops at the first
        // check, and a cached version not above the manager's current version code is skipped.
        setSystemConfigAppWhiteList(getSystemConfigAppWhiteListStr());
    }
}
