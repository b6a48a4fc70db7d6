/*
 * Backup and restore callbacks that carry the cast switch states as a shared-preferences XML file.
 * onInit must run first, since it stores the context and mode that the other callbacks use. Mode 0
 * copies the current states from secure settings and CastManager through UpnpMediaShareUtils. Mode
 * 4 opens media_shared_sp.xml for onRead to stream out, and mode 5 opens media_shared_sp_new.xml
 * for onWrite to fill. Mode 3 reads that new file as preferences and applies each switch to
 * media_shared_sp, CastManager and secure settings. onBackup and onRestore only report progress.
 */
package com.vivo.upnpserver.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.vivo.castmodule.common.gson.MessageInfo;
import com.vivo.easytransfer.chunk.DataBackupRestore;
import com.vivo.easytransfer.chunk.ProgressCallBack;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import cast.connect.CastManager;

public class BackupRestoreDataChunk extends DataBackupRestore {

    private static final String TAG = "BackupRestoreDataChunk";

    /**
     * Set by onInit; restoreSwitchStates and onBackup dereference it, so onInit must have run
     * before them.
     */
    private Context context;

    /**
     * Last mode passed to onInit; onClose uses it to choose which stream to close.
     */
    int mode;
    /**
     * Opened only in mode 4 and consumed by onRead.
     */
    InputStream inputStream = null;
    /**
     * Opened only in mode 5 and filled by onWrite.
     */
    OutputStream outputStream = null;
    /**
     * Byte count from the latest onRead, or -1 at end of stream.
     */
    int bytesRead;

    /**
     * Reads the file that onWrite wrote as preferences and pushes each switch to where it takes
     * effect. A key absent from that file takes the default shown: false for the media-share
     * switch and true for all the others.
     */
    private void restoreSwitchStates() {
        if (context == null) Logger2.d(TAG, "restoreData mContext = null, return ");
        // MODE_MULTI_PROCESS makes Android recheck the file on disk, so bytes written straight
        // into the XML by onWrite are seen even if these preferences were loaded earlier in this
        // process.
        SharedPreferences sharedPreferences = context.getSharedPreferences("media_shared_sp_new", Context.MODE_MULTI_PROCESS);
        boolean sourceStatus = sharedPreferences.getBoolean("media_shared_switcher", false);
        boolean privacyStatus = sharedPreferences.getBoolean("privacy_switcher", true);
        boolean screenOffCastStatus = sharedPreferences.getBoolean("screenoff_cast_switcher", true);
        boolean fileRelayStatus = sharedPreferences.getBoolean("file_relay_switcher", true);
        boolean messageRelayQQStatus = sharedPreferences.getBoolean("message_relay_qq_switcher", true);
        boolean messageRelayVchatStatus = sharedPreferences.getBoolean("message_relay_vchat_switcher", true);
        boolean backgroundCastStatus = sharedPreferences.getBoolean("background_cast_switcher", true);

        Logger2.d(TAG, " sourceStatus = " + sourceStatus + ", privacyStatus = " + privacyStatus + ", screenOffCastStatus = " + screenOffCastStatus
                + ", fileRelayStatus = " + fileRelayStatus + ", messageRelayQQStatus = " + messageRelayQQStatus + ", messageRelayVchatStatus = " + messageRelayVchatStatus
                + ", backgroundCastStatus = " + backgroundCastStatus);
        // Each switch gets its own edit and apply; the media-share switch is only stored in
        // preferences and sets nothing else.
        SharedPreferences mMediaShareSharedPreferences = context.getSharedPreferences("media_shared_sp", Context.MODE_PRIVATE);
        mMediaShareSharedPreferences.edit().putBoolean("media_shared_switcher", sourceStatus).apply();
        mMediaShareSharedPreferences.edit().putBoolean("privacy_switcher", privacyStatus).apply();
        mMediaShareSharedPreferences.edit().putBoolean("screenoff_cast_switcher", screenOffCastStatus).apply();
        mMediaShareSharedPreferences.edit().putBoolean("file_relay_switcher", fileRelayStatus).apply();
        mMediaShareSharedPreferences.edit().putBoolean("message_relay_qq_switcher", messageRelayQQStatus).apply();
        mMediaShareSharedPreferences.edit().putBoolean("message_relay_vchat_switcher", messageRelayVchatStatus).apply();

        // On tablets, the relay lists and the background-cast secure setting are left alone, but
        // the background-cast preference below is still stored.
        if (!CommonUtils.isTabletDevice()) {
            //平板后台投屏无传送文件等功能
            CastManager.getInstance().setFileRelay2(fileRelayStatus);
            List<MessageInfo> messageInfoList = CastManager.getInstance().getMessageRelayList2();
            // Only the two matched packages change; setMessageRelay2 receives every other entry
            // unchanged.
            for (MessageInfo messageInfo : messageInfoList) {
                if (messageInfo.getPackageName().equals("com.tencent.mm")) {
                    Logger2.i(TAG, "data restore set MessageInfo packageName:" + messageInfo.getPackageName() + ", isOpen :" +
                            messageRelayVchatStatus);
                    messageInfo.setOpen(messageRelayVchatStatus);
                }
                if (messageInfo.getPackageName().equals("com.tencent.mobileqq")) {
                    Logger2.i(TAG, "data restore set MessageInfo packageName:" + messageInfo.getPackageName() + ", isOpen :" +
                            messageRelayQQStatus);
                    messageInfo.setOpen(messageRelayQQStatus);
                }
            }
            CastManager.getInstance().setMessageRelay2(messageInfoList);
            if (backgroundCastStatus) {
                // Stored as the strings "1" and "0", the form onInit mode 0 compares against.
                Settings.Secure.putString(context.getContentResolver(), "nfc_background_cast_on", "1");
            } else {
                Settings.Secure.putString(context.getContentResolver(), "nfc_background_cast_on", "0");
            }
        }
        mMediaShareSharedPreferences.edit().putBoolean("background_cast_switcher", backgroundCastStatus).apply();

        // Privacy is written as a string and screen-off below as an int, each in the form onInit
        // reads back.
        if (privacyStatus) {
            Settings.Secure.putString(context.getContentResolver(), "com.vivo.wifidisplay.privacy.enable", "1");
        } else {
            Settings.Secure.putString(context.getContentResolver(), "com.vivo.wifidisplay.privacy.enable", "0");
        }

        if (screenOffCastStatus) {
            Settings.Secure.putInt(context.getContentResolver(), "vscreen_always_on", 1);
        } else {
            Settings.Secure.putInt(context.getContentResolver(), "vscreen_always_on", 0);
        }
    }

    @Override
    public String getInfo(int i) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("package_name", "com.vivo.upnpserver");
        } catch (JSONException e) {
            Logger2.e(TAG, "getInfo error: " + e.toString());
            return null;
        }
        return jsonObject.toString();
    }

    @Override
    public boolean onBackup(ProgressCallBack progressCallBack) {
        Logger2.d(TAG, "onBackup() called with: progressCallBack = [" + progressCallBack + "]");
        progressCallBack.onStart(0);
        progressCallBack.onProgressCount(1, 1);
        progressCallBack.onProgressSize(1, 1);
        File file = new File(context.getDataDir() + "/shared_prefs/media_shared_sp.xml");
        if (!file.exists()) {
            progressCallBack.onFinish(-1);
        } else {
            progressCallBack.onFinish(0);
        }
        return true;
    }

    @Override
    public void onClose() {
        super.onClose();
        // Each branch closes one stream and nulls its field, so a later onRead returns -1 and
        // onWrite drops its bytes; a close failure is only logged.
        try {
            if (this.mode == 2 && this.inputStream != null) {
                this.inputStream.close();
                this.inputStream = null;
                return;
            }
            if (this.mode == 3 && this.outputStream != null) {
                this.outputStream.close();
                this.outputStream = null;
                return;
            }
            return;
        } catch (IOException e) {
            Logger2.i(TAG, "onClose() error: " + e.toString());
        }
    }

    @Override
    public boolean onInit(Context context, int mode) {
        Logger2.d(TAG, "onInit() called with: mode = [" + mode + "]");
        this.mode = mode;
        this.context = context;
        switch (mode) {
            case 0:
                // sourceStatus is only logged in this branch.
                boolean sourceStatus = UpnpMediaShareUtils.isMediaShareSwitchOn(context);
                // A null value, or any value other than "1", counts as off; screen-off below
                // defaults to 1, meaning on, when the setting is absent.
                String privacyStatus = Settings.Secure.getString(context.getContentResolver(), "com.vivo.wifidisplay.privacy.enable");
                int screenOffCastStatus = Settings.Secure.getInt(context.getContentResolver(), "vscreen_always_on", 1);
                String backgroundCastStatus = Settings.Secure.getString(context.getContentResolver(),
                        "nfc_background_cast_on");


                // Copies the open flag of the two matched relay packages into the preferences;
                // other entries are ignored.
                List<MessageInfo> messageInfoList = CastManager.getInstance().getMessageRelayList2();
                for (MessageInfo messageInfo : messageInfoList) {
                    if (messageInfo.getPackageName().equals("com.tencent.mobileqq")) {
                        UpnpMediaShareUtils.setMessageRelayQqSwitch(context, messageInfo.isOpen());
                    } else if (messageInfo.getPackageName().equals("com.tencent.mm")) {
                        UpnpMediaShareUtils.setMessageRelayVchatSwitch(context, messageInfo.isOpen());
                    }
                }

                // The file-relay switch is written only when this SDK check passes; otherwise its
                // stored value stays as it was.
                if (CommonUtils.isObveZoSdkAvailable()) {
                    UpnpMediaShareUtils.setFileRelaySwitch(context, CommonUtils.isObveZoSdkAvailable() && CastManager.getInstance().isFileReplyOpen2());
                }

                Logger2.d(TAG, "MODE_GET_INFO privacyStatus = " + privacyStatus + ", screenOffCastStatus = " + screenOffCastStatus
                        + ", backgroundStatus = " + backgroundCastStatus + ", sourceStatus = " + sourceStatus);
                UpnpMediaShareUtils.setPrivacySwitch(context, "1".equals(privacyStatus));
                UpnpMediaShareUtils.setScreenOffCastSwitch(context, screenOffCastStatus == 1);
                UpnpMediaShareUtils.setBackgroundCastSwitch(context, "1".equals(backgroundCastStatus));
                break;
            case 1:
            case 2:
                break;
            case 3:
                restoreSwitchStates();
                break;
            case 4:
                // A missing preferences file makes onInit return false, leaving inputStream null.
                try {
                    this.inputStream = new FileInputStream(new File(
                            context.getDataDir() + "/shared_prefs/media_shared_sp.xml"));
                } catch (FileNotFoundException e) {
                    Logger2.d(TAG, "onInit: " + e.getMessage());
                    return false;
                }
                break;
            case 5:
                // FileOutputStream creates or truncates media_shared_sp_new.xml; if it can't be
                // opened, onInit returns false.
                try {
                    this.outputStream = new FileOutputStream(new File(
                            context.getDataDir() + "/shared_prefs/media_shared_sp_new.xml"));
                } catch (FileNotFoundException e) {
                    Logger2.d(TAG, "onInit: " + e.getMessage());
                    return false;
                }
                break;
            default:
                // Any other mode is refused.
                return false;
        }
        return true;
    }

    @Override
    public int onRead(byte[] buffer) {
        InputStream inputStream = this.inputStream;
        if (inputStream == null) {
            return -1;
        }
        try {
            this.bytesRead = inputStream.read(buffer);
        } catch (IOException e) {
            Logger2.d(TAG, "onRead:  " + e.toString());
            return -1;
        }
        Logger2.d(TAG, "onRead: length = " + this.bytesRead);
        return this.bytesRead;
    }

    @Override
    public void onReadFinish(int code) {
        super.onReadFinish(code);
        Logger2.d(TAG, "onReadFinish() called with: code = [" + code + "]");
    }

    @Override
    public boolean onRestore(ProgressCallBack progressCallBack) {
        Logger2.d(TAG, "onRestore() called with: progressCallBack = [" + progressCallBack + "]");
        progressCallBack.onStart(10);
        progressCallBack.onProgressCount(11, 11);
        progressCallBack.onProgressSize(11, 11);
        progressCallBack.onFinish(10);
        return true;
    }

    @Override
    public void onWrite(byte[] bytes, int off, int len) {
        Logger2.d(TAG, "onWrite() called with: bytes = [" + Arrays.toString(bytes) + "], off = [" + off + "], len = [" + len + "]");
        OutputStream outputStream = this.outputStream;
        if (outputStream != null) {
            try {
                outputStream.write(bytes, off, len);
                this.outputStream.flush();
            } catch (IOException e) {
                Logger2.e(TAG, " onWrite " + e.toString());
            }
        }
    }

    @Override
    public void onWriteFinish(int code) {
        super.onWriteFinish(code);
        Logger2.d(TAG, "onWriteFinish() called with: code = [" + code + "]");
    }

}
