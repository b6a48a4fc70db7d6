package com.vivo.upnpserver.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.vivo.upnpserver.R;
import com.vivo.upnpserver.application.UpnpApplication;
import com.vivo.upnpserver.bean.SharedTypeBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes the media-sharing settings kept in two SharedPreferences files.
 * "media_shared_sp" holds the switches, orientations, shared folder, device name and first-start
 * marker. "media_shared_types" records which of music, image and video are shared, where a
 * non-empty stored name means enabled. getSharedTypes seeds all three types on first use and
 * clears the marker, so getSharedTypeFlags reports all false until it has run once. Writes use
 * apply(), which updates the in-memory values at once and saves them to disk in the background.
 */
public class UpnpMediaShareUtils {
    private static final String TAG = "UpnpMediaShareUtils";

    public static boolean isMediaShareSwitchOn(Context context) {
        SharedPreferences sp = context.getSharedPreferences("media_shared_sp", Context.MODE_PRIVATE);
        String sharedFolderPath = sp.getString("PreferenceKeySharedFolderPath", AppConstants.EXTERNAL_STORAGE_PATH);
        // Only media_shared_switcher decides the result, and it stays false until
        // setMediaShareSwitch stores true.
        boolean switchOn = sp.getBoolean("media_shared_switcher", false);
        return switchOn;
    }

    public static boolean isMediaShareOn(Context context) {
        return isMediaShareSwitchOn(context);
    }

    public static String getSharedFolderPath(Context context) {
        SharedPreferences sp = context.getSharedPreferences("media_shared_sp", Context.MODE_PRIVATE);
        // Falls back to the external storage root from AppConstants when no folder path has been
        // saved.
        String sharedFolderPath = sp.getString("PreferenceKeySharedFolderPath", AppConstants.EXTERNAL_STORAGE_PATH);
        return sharedFolderPath;
    }

    public static String getDeviceName(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("media_shared_sp", Context.MODE_PRIVATE);
        String name = sharedPreferences.getString("media_shared_device_name", "");
        // Fallback chain: a saved non-empty name wins, then the ro.vivo.market.name property, then
        // ro.product.model, then the literal "unknown". For example, with no saved name, the
        // market name unset and the model "X1", the result is "X1".
        String localeName = SystemPropertyUtils.get("ro.vivo.market.name", "unknown");
        if ("unknown".equals(localeName)) {
            localeName = SystemPropertyUtils.get("ro.product.model", "unknown");
        }
        if (TextUtils.isEmpty(name)) {
            name = localeName;
        }
        return name;
    }

    public static void setBackgroundCastSwitch(Context context, boolean isChecked) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("media_shared_sp", Context.MODE_PRIVATE);
        sharedPreferences.edit().putBoolean("background_cast_switcher", isChecked).apply();
    }

    public static void setScreenOffCastSwitch(Context context, boolean isChecked) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("media_shared_sp", Context.MODE_PRIVATE);
        sharedPreferences.edit().putBoolean("screenoff_cast_switcher", isChecked).apply();
    }

    public static void setFileRelaySwitch(Context context, boolean isChecked) {
        SharedPreferences.Editor editor = context.getSharedPreferences("media_shared_sp", Context.MODE_PRIVATE).edit();
        editor.putBoolean("file_relay_switcher", isChecked);
        editor.apply();
    }

    public static void setMessageRelayQqSwitch(Context context, boolean isChecked) {
        SharedPreferences.Editor editor = context.getSharedPreferences("media_shared_sp", Context.MODE_PRIVATE).edit();
        editor.putBoolean("message_relay_qq_switcher", isChecked);
        editor.apply();
    }

    public static void setPrivacySwitch(Context context, boolean isChecked) {
        SharedPreferences.Editor editor = context.getSharedPreferences("media_shared_sp", Context.MODE_PRIVATE).edit();
        editor.putBoolean("privacy_switcher", isChecked);
        editor.apply();
    }

    public static void setMediaShareSwitch(Context context, boolean isChecked) {
        SharedPreferences.Editor editor = context.getSharedPreferences("media_shared_sp", Context.MODE_PRIVATE).edit();
        editor.putBoolean("media_shared_switcher", isChecked);
        editor.apply();
    }

    public static void setMessageRelayVchatSwitch(Context context, boolean isChecked) {
        SharedPreferences.Editor editor = context.getSharedPreferences("media_shared_sp", Context.MODE_PRIVATE).edit();
        editor.putBoolean("message_relay_vchat_switcher", isChecked);
        editor.apply();
    }

    public static List<SharedTypeBean> getSharedTypes(Context context) {
        List<SharedTypeBean> sharedTypeBeans = new ArrayList<>();
        SharedPreferences sharedPreferences = context.getSharedPreferences("media_shared_types", Context.MODE_PRIVATE);
        Logger2.info(TAG, "isFirstOpenMediaShare(context)===>" + isFirstStart(context));
        // The resource array must hold at least three names, in music, image, video order, because
        // indexes 0 to 2 are read below.
        String[] mediaTypeNames = context.getResources().getStringArray(R.array.media_share_type_names);

        // clear() removes every key in the types file before the three names are written. The
        // marker in the other file is then set to false so later calls skip this seeding.
        if (isFirstStart(context)) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.clear();
            editor.putString("media_shared_type_music", mediaTypeNames[0]);
            editor.putString("media_shared_type_image", mediaTypeNames[1]);
            editor.putString("media_shared_type_video", mediaTypeNames[2]);
            editor.apply();

            context.getSharedPreferences("media_shared_sp", Context.MODE_PRIVATE)
                    .edit().putBoolean("first_start_mediashare", false).apply();
        }
        String musicTypeName = sharedPreferences.getString("media_shared_type_music", "");
        String imageTypeName = sharedPreferences.getString("media_shared_type_image", "");
        String videoTypeName = sharedPreferences.getString("media_shared_type_video", "");
        // 0 music, 1 photos, 2 videos
        if (!TextUtils.isEmpty(musicTypeName)) {
            // Bean ids follow 0 music, 1 image, 2 video. Each label comes from the current
            // resources, not the stored string, which only acts as an on/off marker. For example,
            // with only image and video stored, the result is beans (1, names[1]) and (2,
            // names[2]).
            sharedTypeBeans.add(new SharedTypeBean(0, mediaTypeNames[0]));
        }
        if (!TextUtils.isEmpty(imageTypeName)) {
            sharedTypeBeans.add(new SharedTypeBean(1, mediaTypeNames[1]));
        }
        if (!TextUtils.isEmpty(videoTypeName)) {
            sharedTypeBeans.add(new SharedTypeBean(2, mediaTypeNames[2]));
        }
        return sharedTypeBeans;
    }

    public static String joinTypeNames(List<SharedTypeBean> typeBeans) {
        // A list that CommonUtils.isListEmpty reports as empty gives null rather than an empty
        // string.
        if (CommonUtils.isListEmpty(typeBeans)) {
            return null;
        }
        StringBuffer typeNames = new StringBuffer();
        if (typeBeans.size() > 0) {
            for (int i = 0; i < typeBeans.size(); i++) {
                typeNames.append(typeBeans.get(i).getTypeName());
                if (i != typeBeans.size() - 1) {
                    // The separator is chosen from the application's locale: the Chinese
                    // enumeration comma for Chinese, ", " otherwise. For example, Music and Photos
                    // join to "Music, Photos" in English. No separator follows the last name.
                    if (CommonUtils.isChineseLocale(UpnpApplication.getInstance().getApplicationContext())) {
                        typeNames.append("、");
                    } else {
                        typeNames.append(", ");
                    }
                }
            }
        }
        return typeNames.toString();
    }

    public static boolean isFirstStart(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("media_shared_sp", Context.MODE_PRIVATE);
        // Defaults to true, so a fresh install counts as a first start until getSharedTypes writes
        // false.
        return sharedPreferences.getBoolean("first_start_mediashare", true);
    }

    public static void setOrientation(Context context, int orientation) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("media_shared_sp", Context.MODE_PRIVATE);
        sharedPreferences.edit().putInt("orientation", orientation).apply();
    }

    public static int getOrientation(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("media_shared_sp", Context.MODE_PRIVATE);
        // Returns 0 when nothing has been saved. The stored int is whatever setOrientation
        // received, with no range check.
        return sharedPreferences.getInt("orientation", 0);
    }

    /**
     * Names the reasons a renderer is treated as disconnected: the renderer no longer exists,
     * Wi-Fi is off, or there is no SD card.
     */
    public enum RendererEventisDisconnectedWhere {
        RendererIsNotExist, WifiIsDisabled, IsNoSdcard;
    }

    public static boolean[] getSharedTypeFlags(Context context) {
        boolean[] boolFlags = new boolean[3];
        boolFlags[0] = false;
        boolFlags[1] = false;
        boolFlags[2] = false;

        // Uses the same non-empty-value test as getSharedTypes, so flag index i matches bean id i
        // (0 music, 1 image, 2 video).
        SharedPreferences sharedPreferences = context.getSharedPreferences("media_shared_types", Context.MODE_PRIVATE);
        String musicTypeName = sharedPreferences.getString("media_shared_type_music", "");
        String imageTypeName = sharedPreferences.getString("media_shared_type_image", "");
        String videoTypeName = sharedPreferences.getString("media_shared_type_video", "");
        if (!TextUtils.isEmpty(musicTypeName)) {
            boolFlags[0] = true;
        } else {
            boolFlags[0] = false;
        }
        if (!TextUtils.isEmpty(imageTypeName)) {
            boolFlags[1] = true;
        } else {
            boolFlags[1] = false;
        }
        if (!TextUtils.isEmpty(videoTypeName)) {
            boolFlags[2] = true;
        } else {
            boolFlags[2] = false;
        }
        return boolFlags;
    }

    public static void setDisplayOrientation(Context context, int orientation) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("media_shared_sp", Context.MODE_PRIVATE);
        sharedPreferences.edit().putInt("display_orientation", orientation).apply();
    }

    public static int getDisplayOrientation(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("media_shared_sp", Context.MODE_PRIVATE);
        // Stored under its own key, separate from the orientation above, so the two values are
        // saved and read independently and each defaults to 0.
        return sharedPreferences.getInt("display_orientation", 0);
    }
}
