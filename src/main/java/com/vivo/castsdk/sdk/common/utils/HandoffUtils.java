/*
 * Reads and watches handoff switches exposed by a settings content provider, plus one global
 * system setting. A query builds a URI from the provider's setting path and a key, and returns
 * true only when the provider's row is on and its extras grant the base permission. The observer
 * methods register one ContentObserver on several such URIs and return a HandOffDisposable that
 * holds the distinct observers, so a single dispose call unregisters them all.
 */
package com.vivo.castsdk.sdk.common.utils;

import android.content.ContentProviderClient;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Settings;

import androidx.annotation.NonNull;

import com.vivo.easy.logger.EasyLog;

import java.util.ArrayList;
import java.util.List;

public class HandoffUtils {

    private static final String CLIPBOARD_REMOTE_SUPPORT = "com_vivo_clipboard_remote";

    private static final String BUNDLE_KEY_CONNECT_BASE_PERMISSION = "key_connect_base_permission";

    private static final String TAG = "HandoffUtils";

    private static final String AUTHORITIES = "com.vivo.handoff.settings";
    /**
     * Per-key URIs add the setting key as a final path segment after handoff_setting or
     * handoff_app_setting under this authority.
     */
    private static final String QUERY_HANDOFF_SETTING_URI =
            String.format("content://%s/%s", AUTHORITIES, "handoff_setting");
    private static final String QUERY_HANDOFF_APP_SETTING_URI =
            String.format("content://%s/%s", AUTHORITIES, "handoff_app_setting");
    private static final String COLUMN_ENABLE = "enable";
    private static final String KEY_HANDOFF_APP = "hoffsetting_app";
    public static final String KEY_CLIPBOARD = "handoff_clipboard";
    private static final int VALUE_ON = 1;


    public static boolean isClipboardEnable(Context context) {
        return queryHandOffSettingEnable(context, KEY_CLIPBOARD);
    }

    public static boolean isSupportSuperClip(Context context) {
        // Reads an integer global setting with a default of 0, so an absent setting counts as
        // unsupported; only the value 1 returns true.
        return VALUE_ON == Settings.Global.getInt(context.getContentResolver(),
                CLIPBOARD_REMOTE_SUPPORT, 0);
    }

    private static HandOffDisposable observableHandOffSettingEnable(@NonNull Context context, @NonNull String settingKey, @NonNull ContentObserver contentObserver) {
        Uri uri = Uri.parse(String.format("%s/%s", QUERY_HANDOFF_SETTING_URI, settingKey));
        // Passing true for notifyForDescendants also delivers changes to URIs nested below this
        // key's path.
        context.getApplicationContext().getContentResolver().registerContentObserver(uri, true, contentObserver);
        return new HandOffDisposable(contentObserver);
    }

    public static HandOffDisposable observerAppHandOffEnable(@NonNull Context context, String settingKey, @NonNull ContentObserver contentObserver) {
        Uri uri = Uri.parse(String.format("%s/%s", QUERY_HANDOFF_APP_SETTING_URI, settingKey));
        context.getContentResolver().registerContentObserver(uri, true, contentObserver);
        HandOffDisposable handOffDisposable = new HandOffDisposable(contentObserver);
        // Also watches the hoffsetting_app key under the general setting path with the same
        // observer, so the returned handle covers both registrations.
        handOffDisposable.merge(observerSyncEnable(context, contentObserver));
        return handOffDisposable;
    }

    public static HandOffDisposable observerClipboardEnable(@NonNull Context context, @NonNull ContentObserver contentObserver) {
        // Registers the same observer on three URIs: the app-setting and general-setting paths for
        // hoffsetting_app, then the general path for handoff_clipboard. After merging, the
        // observer list holds that one observer a single time.
        HandOffDisposable handOffDisposable = observerAppHandOffEnable(context, KEY_HANDOFF_APP, contentObserver);
        HandOffDisposable handOffDisposable1 = observableHandOffSettingEnable(context, KEY_CLIPBOARD, contentObserver);
        handOffDisposable1.merge(handOffDisposable);
        return handOffDisposable1;
    }

    private static HandOffDisposable observerSyncEnable(@NonNull Context context, @NonNull ContentObserver contentObserver) {
        return observableHandOffSettingEnable(context, KEY_HANDOFF_APP, contentObserver);
    }

    private static boolean queryHandOffSettingEnable(Context context, String settingKey) {
        Uri uri = Uri.parse(String.format("%s/%s", QUERY_HANDOFF_SETTING_URI, settingKey));
        // Both flags start false, so a missing provider, an empty cursor or any exception thrown
        // while querying gives false.
        boolean connectBaseHasPermission = false;
        boolean enable = false;
        // try-with-resources closes the provider client once the query is done.
        try (ContentProviderClient settingProvider =
                     context.getApplicationContext().getContentResolver()
                             .acquireUnstableContentProviderClient(uri)) {
            if (settingProvider != null) {
                Cursor cursor = null;
                try {
                    cursor = settingProvider.query(uri, null, null, null, null);
                    if (cursor != null && cursor.moveToNext()) {
                        // The permission comes in the cursor's extras bundle rather than in a
                        // column, and it defaults to false when absent.
                        connectBaseHasPermission = cursor.getExtras().getBoolean(BUNDLE_KEY_CONNECT_BASE_PERMISSION, false);
                        EasyLog.debug(TAG, "queryHandOffSettingEnable connectBaseHasPermission :"
                                , connectBaseHasPermission);
                        // Only the first row is read; its enable column must equal 1 and the
                        // permission must be true.
                        enable = (cursor.getInt(cursor.getColumnIndex(COLUMN_ENABLE)) == VALUE_ON)
                                && connectBaseHasPermission;
                    }
                } catch (Exception e) {
                    EasyLog.debug(TAG, "queryHandOffSettingEnable e:", e);
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            } else {
                EasyLog.debug(TAG, "queryHandOffSettingEnable client is null");
            }
        }
        EasyLog.debug(TAG, "queryHandOffSettingEnable enable:", enable);
        return enable;
    }

    public static class HandOffDisposable {

        /**
         * Set after the first dispose that unregisters anything, so later calls do nothing.
         */
        private boolean isDisposable;

        private final List<ContentObserver> mContentObserver = new ArrayList<>();

        private HandOffDisposable(ContentObserver contentObserver) {
            mContentObserver.add(contentObserver);
        }

        /**
         * Adds the other handle's observers but skips any already present, so a shared observer is
         * unregistered only once.
         */
        private void merge(HandOffDisposable other) {
            for (ContentObserver contentObserver : other.mContentObserver) {
                if (!this.mContentObserver.contains(contentObserver)) {
                    this.mContentObserver.add(contentObserver);
                }
            }
        }

        public void dispose(Context context) {
            // A null context makes this a no-op and leaves isDisposable false, so a later call can
            // still unregister.
            if (context == null) return;

            if (!mContentObserver.isEmpty() && !isDisposable) {
                for (ContentObserver contentObserver : mContentObserver) {
                    // A single unregister call removes the observer from every URI it was
                    // registered on.
                    context.getApplicationContext().getContentResolver().unregisterContentObserver(contentObserver);
                }
                isDisposable = true;
            }
        }

        public boolean isDisposable() {
            return isDisposable;
        }
    }
}
