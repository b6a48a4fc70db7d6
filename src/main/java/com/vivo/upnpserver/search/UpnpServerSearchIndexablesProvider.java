/*
 * Serves this app's entries to the platform settings search index as raw rows. queryRawData asks
 * SearchResultProvider.PROVIDER for the current results. It turns each IndexableEntry into one
 * MatrixCursor row laid out by IndexColumns.COLUMNS and encodes the entry's payload through
 * IndexUtils. The XML-resource and non-indexable-key queries return null, so only raw data adds
 * entries.
 */
package com.vivo.upnpserver.search;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Handler;
import android.provider.SearchIndexablesProvider;
import android.util.ArraySet;

import searchindex.IndexColumns;
import searchindex.IndexUtils;
import searchindex.IndexableEntry;

import com.vivo.upnpserver.utils.Logger2;
import com.vivo.upnpserver.utils.SearchResultProvider;
import com.vivo.upnpserver.utils.UpnpUtils;

import java.util.Collection;
import java.util.List;

public class UpnpServerSearchIndexablesProvider extends SearchIndexablesProvider {
    private static final Collection<String> nonIndexableKeys;
    private Handler handler = new Handler();

    static {
        ArraySet arraySet = new ArraySet();
        nonIndexableKeys = arraySet;
        arraySet.add(null);
        arraySet.add("");
    }

    @Override // android.provider.SearchIndexablesProvider
    public boolean onCreate() {
        Logger2.debug("UpnpServerSearchIndexablesProvider", "onCreate");
        // Returning true reports the provider as loaded; no state is set up here.
        return true;
    }

    @Override // android.provider.SearchIndexablesProvider
    public Cursor queryNonIndexableKeys(String[] projection) {
        Logger2.debug("UpnpServerSearchIndexablesProvider", "queryNonIndexableKeys");
        return null;
    }

    @Override // android.provider.SearchIndexablesProvider
    public Cursor queryXmlResources(String[] projection) {
        Logger2.debug("UpnpServerSearchIndexablesProvider", "queryXmlResources");
        return null;
    }

    @Override // android.provider.SearchIndexablesProvider
    public Cursor queryRawData(String[] projection) {
        // Created before the try, so a null list or an exception still returns a cursor with the
        // expected columns, holding any rows added before a failure.
        MatrixCursor cursor = new MatrixCursor(IndexColumns.COLUMNS);
        try {
            Logger2.info("UpnpServerSearchIndexablesProvider", "queryRawData");
            List<IndexableEntry> list = SearchResultProvider.PROVIDER.listResults(getContext(), true);
            if (list == null) {
                return cursor;
            }
            Logger2.info("UpnpServerSearchIndexablesProvider", " queryRawData list size " + list.size());
            for (IndexableEntry entry : list) {
                // Sized to COLUMNS.length, so any column not set below stays null; the indexes
                // must follow the order of IndexColumns.COLUMNS.
                Object[] values = new Object[IndexColumns.COLUMNS.length];
                // Every row gets the same fixed value -1700 in column 0, and column 14 is always
                // 0.
                values[0] = -1700;
                values[1] = entry.title;
                values[2] = entry.summaryOn;
                values[3] = entry.summaryOff;
                values[4] = entry.entries;
                values[5] = entry.keywords;
                values[6] = entry.screenTitle;
                values[7] = entry.className;
                values[8] = entry.iconResId;
                values[9] = entry.intentAction;
                values[10] = entry.intentTargetPackage;
                values[11] = entry.intentTargetClass;
                values[12] = entry.key;
                values[13] = entry.userId;
                values[14] = 0;
                values[15] = IndexUtils.encodePayload(entry.payload);
                // Column 16 gets the overseas title only when isOverseas() is true and stays null
                // otherwise; writing it needs COLUMNS to have at least 17 entries.
                if (UpnpUtils.isOverseas()) {
                    values[16] = entry.overseasTitle;
                }
                cursor.addRow(values);
            }
        } catch (Exception e) {
            // Any failure, including one from listResults or encodePayload, is logged and
            // swallowed, and the caller gets the partial cursor instead of an error.
            Logger2.error("UpnpServerSearchIndexablesProvider", "queryRawData exception" + e.toString());
        }
        return cursor;
    }
}
