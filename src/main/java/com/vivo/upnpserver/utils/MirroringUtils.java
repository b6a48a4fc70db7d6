/*
 * Works out from two secure-settings JSON strings and the application's current push type which
 * package is casting and what cast code a package gets. readCastingStatus and readPlayStatus parse
 * "CastingStatus" and "PlaybackStatus" into CastingInfo and PlayInfo lists on every call, with no
 * caching. findCastingInfo and getAppPlayState look up one package in those lists, and getCastCode
 * combines both results. getCastingThirdPartyAppName checks isVivoMusicCasting, then
 * isGalleryCasting, then the casting list, then the playback list, and returns the first package
 * it finds.
 */
package com.vivo.upnpserver.utils;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.vivo.upnpserver.application.UpnpApplication;

import dalrolor.DalroLorManager;
import app.cast.AudioPushBiz;
import app.cast.ImagePushBiz;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class MirroringUtils {
    /**
     * One Gson instance is shared by both settings parsers.
     */
    private static final Gson gson = new Gson();

    // Maps the casting and playback state of a package to a cast code (301, 103 or 102).
    public static int getCastCode(String packageName) {
        // The context comes from the application singleton, so callers need not pass one.
        Context context = UpnpApplication.getInstance().getApplicationContext();
        int appState = getAppPlayState(context, packageName);
        CastingInfo foundCastingInfo;
        // For the two music package names, casting is read from the in-process push state, not
        // from "CastingStatus", so foundCastingInfo is never null on this branch.
        if (isVivoMusicPackage(packageName)) {
            foundCastingInfo = new CastingInfo();
            foundCastingInfo.setPackageName(packageName);
            foundCastingInfo.setAppCasting(isVivoMusicCasting());
        } else {
            foundCastingInfo = findCastingInfo(context, packageName);
        }
        if (foundCastingInfo != null) {
            if (foundCastingInfo.isAppCasting()) {
                return 301;
            } else {
                // Example: a listed package that is not casting, with state 7, gives 103, and with
                // state 5 it gives 102.
                if (appState == 3 || appState == 7 || appState == 11 || appState == 15) {
                    return 103;
                } else {
                    return 102;
                }
            }
        } else {
            // With no casting entry, state 11 gives 103, state 9 gives 301, and a missing state
            // (0) gives 102. State 9 gives 102 when an entry exists but is not casting.
            if (appState == 3 || appState == 7 || appState == 11 || appState == 15) {
                return 103;
            }
            if (appState == 1 || appState == 4 || appState == 5 || appState == 9 || appState == 13) {
                return 301;
            } else {
                return 102;
            }
        }
    }

    /**
     * Mirrors one element of the "CastingStatus" array. A missing key leaves packageName null and
     * appCasting false.
     */
    public static final class CastingInfo {

        @SerializedName("packageName")
        private String packageName;

        @SerializedName("isAppCasting")
        private boolean appCasting;

        public String getPackageName() {
            return packageName;
        }

        public boolean isAppCasting() {
            return appCasting;
        }

        public void setAppCasting(boolean appCasting) {
            this.appCasting = appCasting;
        }

        public void setPackageName(String packageName) {
            this.packageName = packageName;
        }
    }

    /**
     * A null or empty setting gives an empty list. Malformed JSON makes Gson throw, and
     * getCastCode does not catch it.
     */
    private static List<CastingInfo> readCastingStatus(Context context) {
        String castStatusJson = Settings.Secure.getString(
                context.getContentResolver(), "CastingStatus");
        Logger2.debug("MirroringUtils", "castStatusJson = " + castStatusJson);
        if (!TextUtils.isEmpty(castStatusJson)) {
            // Parsing into a JsonArray first means a value that is not a JSON array fails here,
            // before the typed conversion.
            JsonArray jsonArray = gson.fromJson(castStatusJson, JsonArray.class);
            return gson.fromJson(jsonArray, new TypeToken<List<CastingInfo>>() {}.getType());
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * Mirrors one element of the "PlaybackStatus" array. A missing "state" key reads as 0.
     */
    public static final class PlayInfo {

        @SerializedName("packageName")
        private String packageName;

        @SerializedName("state")
        private int state;

        public String getPackageName() {
            return packageName;
        }

        public int getState() {
            return state;
        }
    }

    /**
     * Returns 0 for an empty pkg, an unset setting or an unlisted package. If pkg is listed more
     * than once, the first entry wins.
     */
    public static int getAppPlayState(Context context, String pkg) {
        if (TextUtils.isEmpty(pkg)) {
            return 0;
        }
        List<PlayInfo> playInfoList = readPlayStatus(context);
        int state = 0;
        for (PlayInfo playInfo : playInfoList) {
            if (pkg.equals(playInfo.getPackageName())) {
                state = playInfo.getState();
                break;
            }
        }
        Logger2.debug("MirroringUtils", "getAppPlayState: state = " + state);
        return state;
    }

    private static List<PlayInfo> readPlayStatus(Context context) {
        String playStatusJson = Settings.Secure.getString(
                context.getContentResolver(), "PlaybackStatus");
        Logger2.debug("MirroringUtils", "playStatusJson = " + playStatusJson);
        if (!TextUtils.isEmpty(playStatusJson)) {
            JsonArray jsonArray = gson.fromJson(playStatusJson, JsonArray.class);
            return gson.fromJson(jsonArray, new TypeToken<List<PlayInfo>>() {}.getType());
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * Only exact matches on these two names count. A null pkg gives false.
     */
    private static boolean isVivoMusicPackage(String pkg) {
        if ("com.android.bbkmusic".equals(pkg)) {
            return true;
        }
        return "com.android.bbkmusic.local".equals(pkg);
    }

    /**
     * Returns the first entry whose packageName equals pkg, or null when pkg is empty or unlisted.
     */
    public static CastingInfo findCastingInfo(Context context, String pkg) {
        if (TextUtils.isEmpty(pkg)) {
            return null;
        }
        List<CastingInfo> castingInfoList = readCastingStatus(context);
        for (CastingInfo castingInfo : castingInfoList) {
            if (pkg.equals(castingInfo.getPackageName())) {
                return castingInfo;
            }
        }
        return null;
    }

    /**
     * Only push type 1 checks the audio push. Any other type reports false without querying it.
     */
    public static boolean isVivoMusicCasting() {
        boolean isCasting = false;
        int currentPushType = UpnpApplication.getInstance().getCurrentPushType();
        if (currentPushType == 1) {
            isCasting = AudioPushBiz.getInstance(UpnpApplication.getInstance()).isPushActive();
        }
        Logger2.info("MirroringUtils", "isVivoMusicCasting isCasting:" + isCasting);
        return isCasting;
    }

    public static boolean isGalleryCasting() {
        int currentPushType = UpnpApplication.getInstance().getCurrentPushType();
        boolean isGalleryCasting = false;
        // Type 0 counts as gallery casting only when the audio push is active and DalroLorManager
        // has not started. Type 2 needs an image push that is pushing outside media-router mode.
        switch (currentPushType) {
            case 0:
                boolean isCasting = AudioPushBiz.getInstance(UpnpApplication.getInstance()).isPushActive();
                boolean started = DalroLorManager.getInstance().isStarted();
                if (isCasting && !started) {
                    isGalleryCasting = true;
                }
                break;
            case 2:
                ImagePushBiz imagePushBiz = ImagePushBiz.getInstance(UpnpApplication.getInstance());
                isGalleryCasting = !imagePushBiz.isMediaRouterMode() && imagePushBiz.isPushing();
                break;
            default:
                break;
        }
        Logger2.info("MirroringUtils", "currentPushType = " + currentPushType
                + ", isGalleryCasting = " + isGalleryCasting);
        return isGalleryCasting;
    }

    public static String getCastingThirdPartyAppName() {
        if (isVivoMusicCasting()) {
            return "com.android.bbkmusic";
        }
        if (isGalleryCasting()) {
            return "com.vivo.gallery";
        }
        Context context = UpnpApplication.getInstance().getApplicationContext();
        List<CastingInfo> castingInfoList = readCastingStatus(context);
        // The loop returns at the first casting entry. So if it finishes, the set holds every
        // package in "CastingStatus", and the playback loop below skips all of them.
        Set<String> set = new HashSet<>();
        for (CastingInfo castingInfo : castingInfoList) {
            set.add(castingInfo.getPackageName());
            if (castingInfo.isAppCasting()) {
                String pkg = castingInfo.getPackageName();
                Logger2.info("MirroringUtils", "getCastingThirdPartyAppName:" + pkg);
                return pkg;
            }
        }
        List<PlayInfo> playInfoList = readPlayStatus(context);
        // These are the same states that getCastCode maps to 301 when a package has no casting
        // entry.
        List<Integer> playState = Arrays.asList(1, 4, 5, 9, 13);
        for (PlayInfo playInfo : playInfoList) {
            // Music packages are skipped because their casting was already decided by
            // isVivoMusicCasting above.
            if (isVivoMusicPackage(playInfo.getPackageName())) {
                continue;
            }
            if (set.contains(playInfo.getPackageName())) {
                continue;
            }
            if (!playState.contains(playInfo.getState())) {
                continue;
            }
            String pkg = playInfo.getPackageName();
            Logger2.info("MirroringUtils", "getCastingThirdPartyAppName:" + pkg);
            return pkg;
        }
        // When no source matches, an empty string is returned instead of null.
        Object pkg = "";
        Logger2.warn("getCastingThirdPartyAppName:" + pkg);
        return (String) pkg;
    }
}
