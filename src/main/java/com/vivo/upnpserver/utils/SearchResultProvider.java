/*
 * Supplies the app's entries to the system search index. PROVIDER chooses the overseas list or the
 * default list. Each list builder calls an item factory once per entry, and the factory fills in
 * the title, keywords, host class, target package and a payload with an explicit intent for the
 * destination activity. The default list adds some entries only for certain hardware, device types
 * or installed apps; the overseas list is fixed and gives every entry a summary. Errors are logged
 * and the entries built so far are returned.
 */
package com.vivo.upnpserver.utils;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.vivo.upnpserver.R;
import com.vivo.upnpserver.activity.MediaShareActivity;
import com.vivo.upnpserver.activity.MoreActivity;
import com.vivo.upnpserver.activity.NfcTouchPushActivity;
import com.vivo.upnpserver.activity.UpnpMainActivity;
import com.vivo.upnpserver.search.ResultPayload;

import com.vivo.upnpserver.activity.Os11UpnpMainActivity;
import com.vivo.upnpserver.activity.AudioListActivity;
import com.vivo.upnpserver.activity.ImageListActivity;
import com.vivo.upnpserver.activity.VideoListActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import vivo.restrictedusage.annotation.RestrictedUsage;

public class SearchResultProvider {

    private static final String TAG = "UpnpServerSearchResult";

    /**
     * The enabled flag passed in does not change which entries are returned.
     */
    public static final searchindex.SearchProvider PROVIDER = new searchindex.SearchProviderBase() {

        /**
         * get data to index in search
         */
        @Override
        public List<searchindex.IndexableEntry> getRawDataToIndex(Context context, boolean enabled) {
            // isOverseas alone picks the list; both lists share the main, screen_off and
            // privacy_protect keys.
            if (CommonUtils.isOverseas()) {
                return SearchResultProvider.listRegionResults(context);
            }
            return SearchResultProvider.listDefaultResults(context);
        }
    };

    /**
     * Package-private entry points used by PROVIDER; each one forwards to its builder.
     */
    static List listDefaultResults(Context context) {
        return buildFullResults(context);
    }

    static List listRegionResults(Context context) {
        return buildLimitedResults(context);
    }

    /**
     * Builds the search entries, some of them depending on device features and installed apps.
     */
    @RestrictedUsage(supportRegions = 1)
    private static List<searchindex.IndexableEntry> buildFullResults(Context context) {
        List<searchindex.IndexableEntry> itemList = new ArrayList<>();
        try {
            // The first three entries are always added: "main" opens UpnpMainActivity itself, and
            // the other two go to MoreActivity.
            itemList.add(createItem(context, R.string.app_name, R.string.app_name,
                    UpnpMainActivity.class, UpnpMainActivity.class, "main"));
            itemList.add(createItem(context, R.string.more_settings_auto_off_title,
                    R.string.app_name, UpnpMainActivity.class, MoreActivity.class,
                    "screen_off"));
            itemList.add(createItem(context, R.string.more_settings_privacy_protect_title,
                    R.string.app_name, UpnpMainActivity.class, MoreActivity.class,
                    "privacy_protect"));
            // NFC touch is listed when NFC is available, or on a tablet that passes
            // isNtagDeviceAvailable.
            if (CommonUtils.isNfcAvailable(context) || (CommonUtils.isTabletDevice() && CommonUtils.isNtagDeviceAvailable())) {
                itemList.add(createItem(context, R.string.nfc_touch_screen,
                        R.string.app_name, UpnpMainActivity.class,
                        NfcTouchPushActivity.class, "nfc_touch"));
            }
            // Mirror cast is added on every device type.
            itemList.add(createItem(context, R.string.menu_mirror_cast,
                    R.string.app_name, UpnpMainActivity.class, MoreActivity.class,
                    "mirror_service"));
            // This whole block is skipped on tablets, so a tablet list holds at most five entries.
            if (!CommonUtils.isTabletDevice()) {
                itemList.add(createItem(context, R.string.media_share_slice_title,
                        R.string.app_name, UpnpMainActivity.class, MediaShareActivity.class,
                        "media_share"));
                itemList.add(createItem(context, R.string.home_scan_computer,
                        R.string.app_name, UpnpMainActivity.class, MoreActivity.class,
                        "scan_computer"));
                itemList.add(createItem(context, R.string.home_relay,
                        R.string.app_name, UpnpMainActivity.class, MoreActivity.class,
                        "file_relay"));
                // Message relay appears only when at least one of the two listed packages is
                // installed.
                if (CommonUtils.isPackageInstalled(context, "com.tencent.mobileqq") || CommonUtils.isPackageInstalled(context, "com.tencent.mm")) {
                    itemList.add(createItem(context, R.string.text_relay,
                            R.string.app_name, UpnpMainActivity.class, MoreActivity.class,
                            "message_relay"));
                }
                // This second NFC entry, keyed background_cast, needs NFC itself, since tablets
                // never reach this block.
                if (CommonUtils.isNfcAvailable(context)) {
                    itemList.add(createItem(context, R.string.nfc_touch_title,
                            R.string.app_name, UpnpMainActivity.class, NfcTouchPushActivity.class,
                            "background_cast"));
                }
            }
        } catch (Exception e) {
            // An exception ends the list at the failing entry, and the entries already added are
            // returned.
            LogUtils2.e(TAG, " UpnpServerSearchResult getRawDataToIndex " + e.toString());
            return itemList;
        }
        return itemList;
    }

    /**
     * Builds the reduced list of search entries, each with its own summary.
     */
    @RestrictedUsage(supportRegions = 6)
    private static List<searchindex.IndexableEntry> buildLimitedResults(Context context) {
        List<searchindex.IndexableEntry> itemList = new ArrayList<>();
        try {
            // Every entry here uses one string for both title and summary, app_name as keywords
            // and UpnpMainActivity as host; no device or app checks apply.
            itemList.add(
                    createItemWithSummary(
                            context,
                            R.string.app_name,
                            R.string.app_name,
                            R.string.app_name,
                            UpnpMainActivity.class,
                            UpnpMainActivity.class,
                            "main"));
            itemList.add(
                    createItemWithSummary(
                            context,
                            R.string.more_settings_auto_off_title,
                            R.string.more_settings_auto_off_title,
                            R.string.app_name,
                            UpnpMainActivity.class,
                            MoreActivity.class,
                            "screen_off"));
            itemList.add(
                    createItemWithSummary(
                            context,
                            R.string.more_settings_privacy_protect_title,
                            R.string.more_settings_privacy_protect_title,
                            R.string.app_name,
                            UpnpMainActivity.class,
                            MoreActivity.class,
                            "privacy_protect"));
            itemList.add(
                    createItemWithSummary(
                            context,
                            R.string.search_device,
                            R.string.search_device,
                            R.string.app_name,
                            UpnpMainActivity.class,
                            UpnpMainActivity.class,
                            "search_device_activity"));
            // Unlike the default list, the destinations here include Os11UpnpMainActivity and the
            // video, audio and image list activities.
            itemList.add(
                    createItemWithSummary(
                            context,
                            R.string.local_file_push,
                            R.string.local_file_push,
                            R.string.app_name,
                            UpnpMainActivity.class,
                            Os11UpnpMainActivity.class,
                            "local_file_push"));
            itemList.add(
                    createItemWithSummary(
                            context,
                            R.string.online_video,
                            R.string.online_video,
                            R.string.app_name,
                            UpnpMainActivity.class,
                            VideoListActivity.class,
                            "push_video"));
            itemList.add(
                    createItemWithSummary(
                            context,
                            R.string.online_audio,
                            R.string.online_audio,
                            R.string.app_name,
                            UpnpMainActivity.class,
                            AudioListActivity.class,
                            "push_audio"));
            itemList.add(
                    createItemWithSummary(
                            context,
                            R.string.online_image,
                            R.string.online_image,
                            R.string.app_name,
                            UpnpMainActivity.class,
                            ImageListActivity.class,
                            "push_image"));
        } catch (Exception e) {
            // On failure the list built so far is returned, as in buildFullResults.
            LogUtils2.e(TAG, " UpnpServerSearchResult getRawDataToIndex " + e.toString());
        }
        return itemList;
    }

    /**
     * Builds a search entry; the summary is read from the entry's own context when it has one.
     * Returns null if the entry cannot be created, or the partly filled entry on later errors.
     */
    private static searchindex.IndexableEntry createItemWithSummary(
            Context context,
            int titleId,
            int summaryId,
            int keywordsId,
            @NonNull Class<?> hostDest,
            @NonNull Class<?> dest,
            String key) {
        searchindex.IndexableEntry item = null;
        try {
            item = new searchindex.IndexableEntry(context);
            item.key = key;
            item.title = context.getString(titleId);
            if (item.entryContext != null) {
                item.summaryOn = item.entryContext.getString(summaryId);
            } else {
                item.summaryOn = context.getString(summaryId);
            }
            item.keywords = context.getString(keywordsId);
            // className is the host class, while the intent below targets dest; in the shown
            // callers they are the same class only for the keys main and search_device_activity.
            item.className = hostDest.getName();
            item.intentTargetPackage = "com.vivo.upnpserver";
            Intent intent = new Intent();
            intent.setClass(context, dest);
            HashMap<String, String> destClassName = null;
            // The map is built only when host and dest differ, and its one key is the host's
            // qualified name plus key. For host UpnpMainActivity, dest MoreActivity and key
            // screen_off, it maps com.vivo.upnpserver.activity.UpnpMainActivityscreen_off to
            // com.vivo.upnpserver.activity.MoreActivity. For key main it stays null.
            if (hostDest != dest) {
                destClassName = new HashMap<String, String>();
                destClassName.put(hostDest.getName() + key, dest.getName());
            }
            item.payload = new ResultPayload(intent, destClassName);
        } catch (Exception e) {
            LogUtils2.e(TAG, " UpnpServerSearchResult getRawItem " + e.toString());
        }
        return item;
    }

    /**
     * Builds a search entry without a summary.
     * Returns null if the entry cannot be created, or the partly filled entry on later errors.
     */
    private static searchindex.IndexableEntry createItem(
            Context context,
            int titleId,
            int keywordsId,
            @NonNull Class<?> hostDest,
            @NonNull Class<?> dest,
            String key) {
        searchindex.IndexableEntry item = null;
        try {
            item = new searchindex.IndexableEntry(context);
            item.key = key;
            item.title = context.getString(titleId);
            // Every shown caller passes app_name as keywords, and no summary is set.
            item.keywords = context.getString(keywordsId);
            item.className = hostDest.getName();
            item.intentTargetPackage = "com.vivo.upnpserver";
            Intent intent = new Intent();
            // The intent names only dest; the host class is kept in className.
            intent.setClass(context, dest);
            HashMap<String, String> destClassName = null;
            // Same one-pair map as in createItemWithSummary: host class name plus key mapped to
            // dest when the classes differ, otherwise null.
            if (hostDest != dest) {
                destClassName = new HashMap<String, String>();
                destClassName.put(hostDest.getName() + key, dest.getName());
            }
            item.payload = new ResultPayload(intent, destClassName);
        } catch (Exception e) {
            LogUtils2.e(TAG, " UpnpServerSearchResult getRawItem " + e.toString());
        }
        return item;
    }
}
