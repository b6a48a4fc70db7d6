/*
 * Keeps package-name lists and answers, by package name, whether an app counts as a
 * background-screen, music, rely or multi-window app, combining hard-coded static sets with sets
 * loaded at runtime. At startup, init fetches an XML blob from the unified config content provider
 * through getConfig. parseXMLWithPull then sorts its package entries into three instance sets, and
 * a registered broadcast receiver repeats that load when the provider signals an update. All lists
 * can also be replaced through updateSinkAppWhiteList. getSystemConfigAppWhite builds such a bean
 * when the caller's version code is below CURRENT_VERSION_CODE. The static query methods reach the
 * runtime sets through the singleton and fall back to the static sets when a runtime set is null
 * or empty; several also depend on CastContextProvider's multiple-window flag.
 */
package com.vivo.castsdk.sdk.common;

import android.content.BroadcastReceiver;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Xml;

import com.vivo.castsdk.sdk.common.gson.AppWhiteGroupBean;
import com.vivo.easy.logger.EasyLog;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

/**
 * Used as a singleton through getInstance; instance fields hold the runtime lists, while the
 * static sets serve as the built-in fallback.
 */
public class SystemConfigAppWhiteManage {
    public static final String TAG = "SystemConfigAppWhiteManage";

    /**
     * These four values are passed to getConfig and become the provider query's selection
     * arguments, in the order module name, type, version, identifier.
     */
    private static final String CAST_CONFIG_IDENTIFIER = "common";
    private static final String CAST_CONFIG_MODULE_NAME = "upnpTest_for_backgroundScreen";
    private static final String CAST_CONFIG_TYPE = "1";
    private static final String CAST_CONFIG_VERSION = "1.4";
    /**
     * The text content of a package element in the remote XML picks its list: 1 adds the name to
     * appWhiteList, 2 to appRelyWhiteList, 3 to appMusicWhiteList; any other text is ignored.
     */
    private static final String BACKGROUND_SCREEN_APP_WHITE_TYPE = "1";
    private static final String BACKGROUND_SCREEN_APP_RELY_WHITE_TYPE = "2";
    private static final String BACKGROUND_SCREEN_APP_MUSIC_TYPE = "3";
    /**
     * Provider address and the broadcast action it sends after updating this module; the receiver
     * below reacts only to that action.
     */
    private static final String CAST_CONFIG_URI = "content://com.vivo.abe.unifiedconfig.provider/configs";
    private static final String CAST_UPDATE_MODULE_BROADCAST = "com.vivo.daemonService.unifiedconfig.update_finish_broadcast_upnpTest_for_backgroundScreen";
    /**
     * Version of the lists in use. It starts at 5, is compared with the remote versionCode entry
     * in parseXMLWithPull and with the caller's code in getSystemConfigAppWhite, and is
     * overwritten by updateSinkAppWhiteList.
     */
    public static int CURRENT_VERSION_CODE = 5;
    /**
     * Value of the name attribute that marks the version element rather than a package.
     */
    private static final String VERSION_CODE_NAME = "versionCode";
    /**
     * Last version code read from the remote config; stays -1 until a versionCode element with
     * text is parsed.
     */
    private int mSystemConfigVersionCode = -1;

    /**
     * Runtime lists, null until parseXMLWithPull or updateSinkAppWhiteList fills them; the getters
     * report an empty set as null, so callers fall back to the static sets.
     */
    public HashSet<String> appWhiteList;
    public HashSet<String> appMusicWhiteList;
    public HashSet<String> appRelyWhiteList;
    /**
     * Built-in music apps; isMusicApp and getSupportAppScreen check this set after the runtime
     * music list.
     */
    public static HashSet<String> BACKGROUND_SCREEN_MUSIC_APP_WHITELIST = new HashSet<String>() {
        private static final long serialVersionUID = 1L;
        {
            add("com.tencent.qqmusic");
            add("com.android.bbkmusic");
        }
    };

    /**
     * Extra music app that counts only when CastContextProvider reports the multiple-window
     * version.
     */
    public static HashSet<String> ADD_MUSIC_APP_WHITELIST = new HashSet<String>() {
        private static final long serialVersionUID = 1L;
        {
            add("com.netease.cloudmusic");
        }
    };

    /**
     * Built-in background-screen list, consulted after the runtime appWhiteList. Some packages
     * here are also in the music sets, and getSupportAppScreen checks music first, so those rank 3
     * rather than 2.
     */
    public static HashSet<String> BACKGROUND_SCREEN_APP_WHITELIST = new HashSet<String>() {
        private static final long serialVersionUID = 1L;
        {
            add("com.android.VideoPlayer");
            add("com.qiyi.video");
            add("com.youku.phone");
            add("com.tencent.qqlive");
            add("tv.danmaku.bili");
            add("com.yozo.vivo.office");
            add("cn.wps.moffice_eng");
            add("com.microsoft.office.officehub");
            add("com.android.filemanager");
            add("com.vivo.gallery");
            add("com.vivo.browser");
            add("com.vivo.email");
            add("com.android.notes");
            add("com.tencent.mobileqq");
            add("com.tencent.mm");
            add("com.ss.android.ugc.aweme");
            add("com.smile.gifmaker");
            add("com.kuaishou.nebula");
            add("com.ss.android.ugc.aweme.lite");
            add("com.xingin.xhs");
            add("com.tencent.qqmusic");
            add("com.zhihu.android");
            add("com.dragon.read");
            add("com.vivo.smartoffice");
            add("com.android.bbkmusic");
            add("com.tencent.news");
            add("com.chaozh.iReader");
            add("com.kmxs.reader");
            add("com.miHoYo.Yuanshen");
            add("com.tencent.tmgp.sgame");
            add("com.kiloo.subwaysurf");
            add("com.tencent.tmgp.pubgmhd");
            add("com.tencent.jkchess");
            add("com.netease.party.vivo");
            add("com.tencent.tmgp.cod");
            add("com.tencent.mf.uam");
            add("com.netease.sky.vivo");
            add("com.tencent.toaa");
            add("com.wepie.snake.vivo");
            add("com.tencent.KiHan");
            add("com.qqgame.hlddz");
            add("com.tencent.tmgp.cf");
            add("com.outfit7.talkingtomgoldrun.vivo");
            add("com.to.yinlu");
            add("com.bairimeng.dmmdzz.vivo");
            add("com.qqgame.happymj");
            add("com.easygame2022.sheepmatchcn.vivo");
            add("com.netease.aceracer.vivo");
            add("com.miHoYo.bh3.vivo");
            add("com.aligames.kuang.kybc.vivo");
            add("com.netease.mrzh.vivo");
            add("com.playgame.havefun");
            add("com.imangi.templerun2");
            add("com.hypergryph.arknights");
            add("cn.jj");
            add("com.outfit7.herodash.vivo");
            add("com.gzxq.yhxysn.gdfs.vivo");
            add("com.ztgame.bob");
            add("com.gzgx.gxmnnn.vivoad.vivo");
            add("com.sy.dldlhsdj.vivo");
            add("com.tencent.tmgp.djsy");
            add("com.love.fantasy");
            add("com.netease.cloudmusic");
            add("com.tencent.qqmusic");
            add("com.baidu.searchbox");
            add("com.ss.android.article.news");
            add("com.jingdong.app.mall");
            add("com.xunmeng.pinduoduo");
        }
    };

    /**
     * System and permission packages for which isExitBackgroundScreenApp returns false;
     * isOpenBackgroundScreenApp does not consult this set.
     */
    public static HashSet<String> BACKGROUND_SCREEN_RELY_APP_WHITELIST = new HashSet<String>() {
        private static final long serialVersionUID = 1L;
        {
            add("com.vivo.permissionmanager");
            add("android");
            add("com.android.permissioncontroller");
            add("com.android.systemui");
        }
    };

    /**
     * Packages for which needCheckPermission returns true; no runtime list overrides it.
     */
    public static HashSet<String> CHECKPERMISSION_APP_LIST = new HashSet<String>() {
        private static final long serialVersionUID = 1L;
        {
            add("com.android.notes");
            add("com.tencent.mobileqq");
            add("com.tencent.mm");
            add("com.vivo.vhome");
        }
    };

    /**
     * Built-in multi-window list, used only when the multiple-window version flag is set;
     * readMultipleWindowWhiteListXmlFromAssets writes these same seventeen packages.
     */
    public static HashSet<String> MULTIPLE_WINDOW_APP_WHITELIST = new HashSet<String>() {
        private static final long serialVersionUID = 1L;

        {
            add("com.qiyi.video");
            add("com.youku.phone");
            add("tv.danmaku.bili");
            add("com.ss.android.ugc.aweme.lite");
            add("com.kuaishou.nebula");
            add("com.tencent.mm");
            add("com.tencent.mobileqq");
            add("com.tencent.news");
            add("com.xingin.xhs");
            add("com.zhihu.android");
            add("com.kmxs.reader");
            add("com.netease.cloudmusic");
            add("com.tencent.qqmusic");
            add("com.baidu.searchbox");
            add("com.ss.android.article.news");
            add("com.jingdong.app.mall");
            add("com.xunmeng.pinduoduo");
        }
    };

    /**
     * Runtime multi-window list; only updateSinkAppWhiteList assigns it, parseXMLWithPull never
     * does.
     */
    public HashSet<String> multipleWindowWhiteList;
    /**
     * Reloads the remote config whenever the provider's update broadcast arrives; registered by
     * registerAppWhiteConfigReceiver and removed by unregisterReceiver.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            EasyLog.debug(TAG, "CAST_UPDATE_MODULE_BROADCAST mReceiver action: " + action);
            if (CAST_UPDATE_MODULE_BROADCAST.equals(action)) {
                updateConfig(context);
            }
        }
    };

    /**
     * Private, so the instance held by the Instance holder is the only one.
     */
    private SystemConfigAppWhiteManage() {
    }

    /**
     * Writes one package element with the attributes name, main (always empty), enable, mode,
     * double_resume, video_auto_fullscreen, is_scale, need_relaunch and draggable. Parameters map
     * by position, e.g. isResume is written as is_scale and isInit as need_relaunch.
     */
    private void addPackage(XmlSerializer serializer, String packageName, boolean isSupport, int orientation,
            boolean isMultiResume, boolean isVideoFullscreen, boolean isResume, boolean isInit, boolean isOpenDrag,
            boolean isMainNav) throws IOException {
        serializer.startTag("", "package");
        serializer.attribute("", "name", packageName);
        serializer.attribute("", "main", "");
        serializer.attribute("", "enable", String.valueOf(isSupport));
        serializer.attribute("", "mode", String.valueOf(orientation));
        serializer.attribute("", "double_resume", String.valueOf(isMultiResume));
        serializer.attribute("", "video_auto_fullscreen", String.valueOf(isVideoFullscreen));
        serializer.attribute("", "is_scale", String.valueOf(isResume));
        serializer.attribute("", "need_relaunch", String.valueOf(isInit));
        serializer.attribute("", "draggable", String.valueOf(isOpenDrag));
        serializer.endTag("", "package");
    }

    /**
     * Queries the unified config provider for this module's XML; returns an empty string when the
     * query fails or finds no row.
     */
    private String getCastBackgroundScreenConfig(Context context) {
        return getConfig(context, Uri.parse(CAST_CONFIG_URI), CAST_CONFIG_MODULE_NAME,
                CAST_CONFIG_TYPE, CAST_CONFIG_VERSION, CAST_CONFIG_IDENTIFIER);
    }

    /**
     * Returns the instance created when the Instance holder class is first loaded.
     */
    public static SystemConfigAppWhiteManage getInstance() {
        return Instance.sAppWhiteManage;
    }

    /**
     * Returns false when the package is on any list, checked in this order: runtime white, music
     * and rely sets, then the three static sets, then the multi-window set if that flag is on.
     * Returns true otherwise, including for an empty name. For example, "com.android.systemui"
     * gives false through the static rely set, and an unlisted package gives true.
     */
    public static boolean isExitBackgroundScreenApp(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return true;
        }
        // The getters return null for both unset and empty sets, hence the null checks.
        HashSet<String> whiteList = getInstance().getAppWhiteList();
        if (whiteList != null && whiteList.contains(packageName)) {
            return false;
        }
        HashSet<String> musicWhiteList = getInstance().getAppMusicWhiteList();
        if (musicWhiteList != null && musicWhiteList.contains(packageName)) {
            return false;
        }
        HashSet<String> relyWhiteList = getInstance().getAppRelyWhiteList();
        if (relyWhiteList != null && relyWhiteList.contains(packageName)) {
            return false;
        }
        if (BACKGROUND_SCREEN_APP_WHITELIST.contains(packageName) || BACKGROUND_SCREEN_RELY_APP_WHITELIST.contains(packageName)
                || BACKGROUND_SCREEN_MUSIC_APP_WHITELIST.contains(packageName)) {
            return false;
        } else {
            if (CastContextProvider.getInstance().isMultipleWindowVersion()
                    && MULTIPLE_WINDOW_APP_WHITELIST.contains(packageName)) {
                return false;
            }
            return true;
        }
    }

    /**
     * True only on the multiple-window version, and only if the package is in the runtime
     * multi-window list or the built-in one; an empty name gives false.
     */
    public static boolean isMultipleWindowApp(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            EasyLog.debug(TAG, "isMultipleWindowApp packageName is null." );
            return false;
        }
        if (CastContextProvider.getInstance().isMultipleWindowVersion()) {
            HashSet<String> multipleWindowWhiteList = getInstance().getMultipleWindowWhiteList();
            if (multipleWindowWhiteList != null && multipleWindowWhiteList.contains(packageName)) {
                return true;
            }
            if (MULTIPLE_WINDOW_APP_WHITELIST.contains(packageName)) {
                return true;
            }
            return false;
        } else {
            EasyLog.debug(TAG, "multipleWindowVersion is false." );
            return false;
        }
    }

    /**
     * Checks the runtime music list, then the built-in one, then the extra entry guarded by the
     * multiple-window flag. With the flag off, "com.netease.cloudmusic" is not a music app unless
     * the runtime list has it.
     */
    public static boolean isMusicApp(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        HashSet<String> appMusicWhiteList = getInstance().getAppMusicWhiteList();

        if (appMusicWhiteList != null && appMusicWhiteList.contains(packageName)) {
            return true;
        }

        if (BACKGROUND_SCREEN_MUSIC_APP_WHITELIST.contains(packageName)) {
            return true;
        }

        if (CastContextProvider.getInstance().isMultipleWindowVersion()
                && ADD_MUSIC_APP_WHITELIST.contains(packageName)) {
            return true;
        }

        return false;
    }

    /**
     * Unlike isExitBackgroundScreenApp, this ignores the rely lists, so the two are not exact
     * opposites: "android" gives false in both, and an empty name gives false here but true there.
     */
    public static boolean isOpenBackgroundScreenApp(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        HashSet<String> whiteList = getInstance().getAppWhiteList();
        if (whiteList != null && whiteList.contains(packageName)) {
            return true;
        }
        HashSet<String> musicWhiteList = getInstance().getAppMusicWhiteList();
        if (musicWhiteList != null && musicWhiteList.contains(packageName)) {
            return true;
        }

        if (BACKGROUND_SCREEN_APP_WHITELIST.contains(packageName)) {
            return true;
        } else if (BACKGROUND_SCREEN_MUSIC_APP_WHITELIST.contains(packageName)) {
            return true;
        } else {
            // Multi-window lists are consulted only on the multiple-window version; otherwise a
            // package missing from the white and music lists is rejected.
            if (CastContextProvider.getInstance().isMultipleWindowVersion()) {
                HashSet<String> multipleWindowWhiteList = getInstance().getMultipleWindowWhiteList();
                if (multipleWindowWhiteList != null && multipleWindowWhiteList.contains(packageName)) {
                    return true;
                }
                if (MULTIPLE_WINDOW_APP_WHITELIST.contains(packageName)) {
                    return true;
                }
                return false;
            }
            return false;
        }
    }

    /**
     * Uses only the built-in set; a null name yields false, since HashSet accepts a null lookup.
     */
    public static boolean needCheckPermission(String packageName) {
        return CHECKPERMISSION_APP_LIST.contains(packageName);
    }

    /**
     * Sorts the remote XML's package elements into the three runtime sets by their text content.
     * The sets are cleared before parsing, so an early return on an old version leaves them empty,
     * and the getters then send callers to the built-in lists. Empty input returns before the
     * clearing, keeping the previous lists.
     */
    private void parseXMLWithPull(String xmlData) {
        EasyLog.info(TAG, "parseXMLWithPull xmlData= ", xmlData);
        if (TextUtils.isEmpty(xmlData)) {
            return;
        }

        if (appWhiteList == null) {
            appWhiteList = new HashSet<>();
        } else {
            appWhiteList.clear();
        }

        if (appRelyWhiteList == null) {
            appRelyWhiteList = new HashSet<>();
        } else {
            appRelyWhiteList.clear();
        }

        if (appMusicWhiteList == null) {
            appMusicWhiteList = new HashSet<>();
        } else {
            appMusicWhiteList.clear();
        }

        try {
            // Any parse error, including non-numeric versionCode text, is caught below and keeps
            // whatever was added so far.
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser xmlPullParser = factory.newPullParser();
            xmlPullParser.setInput(new StringReader(xmlData));

            int eventType = xmlPullParser.getEventType();
            // Only the first versionCode element with non-empty text is compared; once it passes,
            // later elements of that name go through the ordinary type checks.
            boolean checkMaxVersionCode = true;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    String nodeName = xmlPullParser.getName();
                    if ("package".equals(nodeName)) {
                        String name = xmlPullParser.getAttributeValue(null, "name");
                        // nextText moves to the element's end tag and returns its text, e.g.
                        // <package name="com.a">3</package> gives name com.a and type 3.
                        String type = xmlPullParser.nextText();
                        if (checkMaxVersionCode && !TextUtils.isEmpty(name) && VERSION_CODE_NAME.equals(name)) {
                            if (!TextUtils.isEmpty(type)) {
                                // Skip the remote config unless it is newer than the built-in lists
                                mSystemConfigVersionCode = Integer.parseInt(type);
                                // Example: a remote versionCode of 6 against CURRENT_VERSION_CODE
                                // 5 continues parsing; 5 or lower returns with the cleared sets
                                // left empty.
                                if (mSystemConfigVersionCode <= CURRENT_VERSION_CODE) {
                                    return;
                                }
                                checkMaxVersionCode = false;
                            }
                        }

                        // With CURRENT_VERSION_CODE at 5, a version element that passed has text 6
                        // or more, so it matches no type and is not added.
                        if (type.equals(BACKGROUND_SCREEN_APP_WHITE_TYPE)) {
                            appWhiteList.add(name);
                        } else if (type.equals(BACKGROUND_SCREEN_APP_RELY_WHITE_TYPE)) {
                            appRelyWhiteList.add(name);
                        } else if (type.equals(BACKGROUND_SCREEN_APP_MUSIC_TYPE)) {
                            appMusicWhiteList.add(name);
                        }
                    }
                }
                eventType = xmlPullParser.next();
            }
        } catch (Exception e) {
            EasyLog.error(TAG, " parseInputStream Exception " + e.toString());
        }
    }

    /**
     * The four getters return null both when the set was never assigned and when it is empty, so
     * an empty remote list means the built-in set is used.
     */
    public HashSet<String> getAppMusicWhiteList() {
        if (appMusicWhiteList == null) {
           return null;
        }
        if (appMusicWhiteList.size() == 0) {
            return null;
        }
        return appMusicWhiteList;
    }

    public HashSet<String> getAppRelyWhiteList() {
        if (appRelyWhiteList == null) {
            return null;
        }
        if (appRelyWhiteList.size() == 0) {
            return null;
        }
        return appRelyWhiteList;
    }

    public HashSet<String> getAppWhiteList() {
        if (appWhiteList == null) {
            return null;
        }
        if (appWhiteList.size() == 0) {
            return null;
        }
        return appWhiteList;
    }

    public HashSet<String> getMultipleWindowWhiteList() {
        if (multipleWindowWhiteList == null) {
            return null;
        }
        if (multipleWindowWhiteList.size() == 0) {
            return null;
        }
        return multipleWindowWhiteList;
    }


    /**
     * Returns 3 for a music app, 2 for a background-screen app and 1 otherwise, checking runtime
     * lists first, then the multiple-window extras, then the built-in sets. With no runtime lists,
     * "com.netease.cloudmusic" gives 3 on the multiple-window version but 2 without it, via
     * BACKGROUND_SCREEN_APP_WHITELIST; "com.vivo.gallery" gives 2, and an empty name gives 1.
     */
    public int getSupportAppScreen(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return 1;
        }

        HashSet<String> appMusicWhiteList = getAppMusicWhiteList();
        HashSet<String> appWhiteList = getAppWhiteList();

        if (appMusicWhiteList != null
                && appMusicWhiteList.contains(packageName)
                && appMusicWhiteList.contains(packageName)) {
            return 3;
        }

        if (appWhiteList != null
                && appWhiteList.contains(packageName)
                && appWhiteList.contains(packageName)) {
            return 2;
        }

        if (appWhiteList != null && appWhiteList.contains(packageName)
                && appMusicWhiteList != null && appMusicWhiteList.contains(packageName)) {
            return 1;
        }

        // On the multiple-window version these checks come before the built-in sets, e.g.
        // "com.jingdong.app.mall" gives 2 from MULTIPLE_WINDOW_APP_WHITELIST.
        if (CastContextProvider.getInstance().isMultipleWindowVersion()) {
            if (ADD_MUSIC_APP_WHITELIST.contains(packageName)) {
                return 3;
            }

            if (MULTIPLE_WINDOW_APP_WHITELIST.contains(packageName)) {
                return 2;
            }
        }

        if (BACKGROUND_SCREEN_MUSIC_APP_WHITELIST.contains(packageName)) {
            return 3;
        } else if (BACKGROUND_SCREEN_APP_WHITELIST.contains(packageName)) {
            return 2;
        } else {
            return 1;
        }
    }

    /**
     * Builds a bean of the current lists for a holder of an older version, returning null when the
     * given code is already at or above CURRENT_VERSION_CODE (e.g. 5 against 5). Unset runtime
     * sets are replaced by the built-in ones. The multi-window list is filled only on the
     * multiple-window version and stays null otherwise.
     */
    public AppWhiteGroupBean getSystemConfigAppWhite(int versionCode) {
        if (versionCode >= CURRENT_VERSION_CODE) {
            EasyLog.info(TAG, "versionCode:", versionCode, "       CURRENT_VERSION_CODE:", CURRENT_VERSION_CODE);
            return null;
        }
        AppWhiteGroupBean bean = new AppWhiteGroupBean();
        bean.versionCode = CURRENT_VERSION_CODE;
        // Tests the field rather than the getter, so a non-null empty set is put into the bean as
        // it is.
        bean.appWhiteList = appWhiteList == null ? BACKGROUND_SCREEN_APP_WHITELIST : appWhiteList;
        if (appMusicWhiteList == null) {
            bean.appMusicWhiteList = BACKGROUND_SCREEN_MUSIC_APP_WHITELIST;
            if (CastContextProvider.getInstance().isMultipleWindowVersion()) {
                bean.appMusicWhiteList.addAll(ADD_MUSIC_APP_WHITELIST);
            }
        } else {
            bean.appMusicWhiteList = appMusicWhiteList;
        }
        bean.appRelyWhiteList = appRelyWhiteList == null ? BACKGROUND_SCREEN_RELY_APP_WHITELIST : appRelyWhiteList;
        if (CastContextProvider.getInstance().isMultipleWindowVersion()) {
            bean.multipleWindowWhiteList =
                    multipleWindowWhiteList == null ? MULTIPLE_WINDOW_APP_WHITELIST : multipleWindowWhiteList;
        }
        return bean;
    }

    /**
     * Loads the remote config once, then registers for update broadcasts so later changes reload
     * it.
     */
    public void init(Context context) {
        EasyLog.debug(TAG, "SystemConfigAppWhiteManage init");
        updateConfig(context);
        //注册监听配置刷新广播
        registerAppWhiteConfigReceiver(context);
    }

    /**
     * Consults only the built-in rely set, not appRelyWhiteList.
     */
    public boolean isBackgroundScreenRelyApp(String packageName) {
        return BACKGROUND_SCREEN_RELY_APP_WHITELIST.contains(packageName);
    }

    /**
     * Unlike isMultipleWindowApp, this ignores the runtime multi-window list and checks only the
     * built-in sets, and only on the multiple-window version.
     */
    public boolean isSupportMultiWindow(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        if (!CastContextProvider.getInstance().isMultipleWindowVersion()) {
            return false;
        }
        if (ADD_MUSIC_APP_WHITELIST.contains(packageName)) {
            return true;
        }

        if (MULTIPLE_WINDOW_APP_WHITELIST.contains(packageName)) {
            return true;
        }
        return false;
    }

    /**
     * Turns multi-window XML, like the output of readMultipleWindowWhiteListXmlFromAssets, into a
     * map from package name to a Bundle holding draggable and a fixed mode of 1; other attributes
     * are not read. Empty input returns an empty map, and a parse error returns the entries read
     * so far.
     */
    public Map<String, Bundle> parseMultipleWindowWhiteListXmlWithPull(String xmlData) {
        Map<String, Bundle> overrideConfig = new HashMap<>();

        if (TextUtils.isEmpty(xmlData)) {
            return overrideConfig;
        }

        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser xmlPullParser = factory.newPullParser();
            xmlPullParser.setInput(new StringReader(xmlData));
            int eventType = xmlPullParser.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    String nodeName = xmlPullParser.getName();
                    if ("package".equals(nodeName)) {
                        Bundle bundle = new Bundle();
                        // A repeated package name replaces the earlier bundle; a missing draggable
                        // attribute parses as false.
                        String packageName = xmlPullParser.getAttributeValue(null, "name");
                        String draggable = xmlPullParser.getAttributeValue(null, "draggable");
                        bundle.putBoolean("draggable", Boolean.parseBoolean(draggable));
                        bundle.putInt("mode", 1);
                        overrideConfig.put(packageName, bundle);
                    }
                }
                eventType = xmlPullParser.next();
            }
            // Added after the loop, so the "spec" entry is present only when the whole document
            // parsed.
            Bundle bundle = new Bundle();
            bundle.putInt("minWidthForVirtualMlands", -1);
            overrideConfig.put("spec", bundle);
        } catch (Exception e) {
            EasyLog.error(TAG, " parseInputStream Exception " + e.toString());
        }
        EasyLog.info(TAG, "overrideConfig size:", overrideConfig.size());
        return overrideConfig;
    }

    /**
     * 生成内置的分屏白名单 XML
     */
    public String readMultipleWindowWhiteListXmlFromAssets(Context context) {
        // Builds the XML in memory without reading any asset file; on IOException the partial text
        // written so far is returned.
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        try {
            serializer.setOutput(writer);
            serializer.startDocument("utf-8", true);
            serializer.startTag("", "application_config");

            // Arguments follow addPackage's order: name, enable, mode, double_resume,
            // video_auto_fullscreen, is_scale, need_relaunch, draggable, then a last flag.
            // draggable is false for every entry here, so each bundle the parser builds gets
            // draggable false.
            addPackage(serializer, "com.qiyi.video", true, 1, false, true, false, false, false, false);
            addPackage(serializer, "com.youku.phone", true, 1, false, true, false, false, false, false);
            addPackage(serializer, "tv.danmaku.bili", true, 1, false, true, false, false, false, false);
            addPackage(serializer, "com.ss.android.ugc.aweme.lite", true, 1, false, true, false, false, false, true);
            addPackage(serializer, "com.kuaishou.nebula", true, 1, false, true, false, false, false, true);

            addPackage(serializer, "com.netease.cloudmusic", true, 1, true, true, false, false, false, true);
            addPackage(serializer, "com.tencent.qqmusic", true, 1, false, true, false, false, false, true);

            addPackage(serializer, "com.tencent.mm", true, 1, false, true, false, false, false, false);
            addPackage(serializer, "com.tencent.mobileqq", true, 1, false, true, false, false, false, true);

            addPackage(serializer, "com.baidu.searchbox", true, 1, true, true, false, false, false, true);
            addPackage(serializer, "com.ss.android.article.news", true, 1, true, true, false, false, false, true);
            addPackage(serializer, "com.tencent.news", true, 1, false, true, false, false, false, true);
            addPackage(serializer, "com.xingin.xhs", true, 1, false, true, false, false, false, false);
            addPackage(serializer, "com.zhihu.android", true, 1, false, true, false, false, false, true);
            addPackage(serializer, "com.kmxs.reader", true, 1, false, true, false, false, false, true);

            addPackage(serializer, "com.jingdong.app.mall", true, 2, true, true, false, false, false, false);
            addPackage(serializer, "com.xunmeng.pinduoduo", true, 2, false, true, false, true, false, false);

            serializer.endTag("", "application_config");
            serializer.endDocument();
        } catch (IOException e) {
            EasyLog.debug(TAG, "IOException e");
        }
        return writer.toString();
    }

    /**
     * On API 34 and above the receiver is registered as not exported, since apps targeting that
     * level must state whether a runtime-registered receiver is exported.
     */
    public void registerAppWhiteConfigReceiver(Context context) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(CAST_UPDATE_MODULE_BROADCAST);
        if (Build.VERSION.SDK_INT >= 34) {
            context.registerReceiver(mReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(mReceiver, intentFilter);
        }
    }

    /**
     * Android throws IllegalArgumentException for a receiver that is not registered; it is only
     * logged, so repeated or early calls have no further effect.
     */
    public void unregisterReceiver(Context context) {
        if (mReceiver != null) {
            try {
                context.unregisterReceiver(mReceiver);
            } catch (IllegalArgumentException e) {
                EasyLog.warn(TAG, " unRegisterReceiver ", e);
            }
        }
    }

    /**
     * Runs the provider query synchronously on the calling thread and refreshes the runtime sets
     * as parseXMLWithPull describes; also called from the broadcast receiver.
     */
    public void updateConfig(Context context) {
        String config = getCastBackgroundScreenConfig(context);
        parseXMLWithPull(config);
    }

    /**
     * Adopts a bean wholesale, including any null list. Its version code becomes the bar for both
     * parseXMLWithPull and getSystemConfigAppWhite, so after a bean with code 7 a remote
     * versionCode of 6 is skipped.
     */
    public void updateSinkAppWhiteList(AppWhiteGroupBean bean) {
        CURRENT_VERSION_CODE = bean.versionCode;
        appWhiteList = bean.appWhiteList;
        appMusicWhiteList = bean.appMusicWhiteList;
        appRelyWhiteList = bean.appRelyWhiteList;
        multipleWindowWhiteList = bean.multipleWindowWhiteList;
    }

    /**
     * 获取统一配置文件数据
     *
     * @param context    Context
     * @param uri        Uri
     * @param moduleName String
     * @param type       String
     * @param version    String
     * @param identifier String
     * @return String
     */
    public String getConfig(Context context, Uri uri, String moduleName, String type, String version, String identifier) {
        // Returns the data blob of the last row the provider returns, decoded with the platform
        // default charset. Returns an empty string when the client or cursor is null or no row
        // matches; on any exception it logs and returns the value read so far.
        EasyLog.info(TAG, "getConfig ", moduleName, "-", version);
        String content = "";
        // The provider receives module, type, version and identifier as selection arguments with
        // no selection string; columns are read by position: 0 id, 1 identifier, 2 version, 3
        // data.
        String[] selectArgs = {moduleName, type, version, identifier};
        ContentProviderClient providerClient = null;
        Cursor cursor = null;
        try {
            // An unstable client is acquired, and the finally block closes it on every path,
            // including the early return for a null cursor.
            providerClient = context.getContentResolver().acquireUnstableContentProviderClient(uri);
            if (providerClient != null) {
                try {
                    cursor = providerClient.query(uri, null, null, selectArgs, null);
                    if (cursor == null) {
                        EasyLog.debug(TAG, "cursor is null, lock failed, continue checking for update!");
                        return content;
                    }
                    // Each row overwrites content, so with several matching rows only the last
                    // row's data is kept.
                    if (cursor.moveToFirst() && (cursor.getCount() > 0)) {
                        while (!cursor.isAfterLast()) {
                            int id = cursor.getInt(0);
                            String configIdentifier = cursor.getString(1);
                            String configVersion = cursor.getString(2);
                            byte[] data = cursor.getBlob(3);
                            EasyLog.debug(TAG, "id:" + id);
                            EasyLog.debug(TAG, "targetIdentifier:" + configIdentifier);
                            EasyLog.debug(TAG, "fileVersion:" + configVersion);
                            content = new String(data);
                            cursor.moveToNext();
                        }
                    } else {
                        EasyLog.debug(TAG, "no data!");
                    }
                    if (cursor != null) {
                        cursor.close();
                    }
                } catch (Exception ignored) {
                    EasyLog.debug(TAG, "open database error!");
                }
            } else {
                EasyLog.debug(TAG, "调用统一配置接口失败1");
            }
        } catch (Exception ignored) {
            EasyLog.debug(TAG, "调用统一配置接口失败2");
        } finally {
            if (providerClient != null) {
                providerClient.close();
            }
        }
        return content;
    }

    /**
     * Holder class; the JVM creates the instance when this class is first loaded, which happens on
     * the first getInstance call.
     */
    private static final class Instance {
        private static final SystemConfigAppWhiteManage sAppWhiteManage = new SystemConfigAppWhiteManage();
    }
}
