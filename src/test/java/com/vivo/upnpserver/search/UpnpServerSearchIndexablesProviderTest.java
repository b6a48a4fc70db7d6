/*
 * Queries the app's search index provider through the application's content resolver, the way
 * settings search reads it. It maps each raw entry's title to the class name the entry opens. The
 * checks need Cast centre to open UpnpMainActivity and an entry titled Screen off while casting to
 * exist.
 */
package com.vivo.upnpserver.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.net.Uri;
import android.provider.SearchIndexablesContract;

import com.vivo.upnpserver.activity.UpnpMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

/** J28: the settings search reads the app's entries from the manifest's index provider. */
@RunWith(RobolectricTestRunner.class)
public class UpnpServerSearchIndexablesProviderTest {

    @Test
    public void settingsSearchReadsTheCastCentreEntries() {
        Uri raw = Uri.parse("content://com.vivo.upnpserver.search/" + SearchIndexablesContract.INDEXABLES_RAW_PATH);
        Map<String, String> hostByTitle = new HashMap<>();
        // try-with-resources closes the cursor. A null cursor, for example from an unregistered
        // authority, fails at getColumnIndexOrThrow.
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver()
                .query(raw, SearchIndexablesContract.INDEXABLES_RAW_COLUMNS, null, null, null)) {
            int title = cursor.getColumnIndexOrThrow(SearchIndexablesContract.RawData.COLUMN_TITLE);
            int host = cursor.getColumnIndexOrThrow(SearchIndexablesContract.RawData.COLUMN_CLASS_NAME);
            while (cursor.moveToNext()) {
                // A title that appears twice keeps the class name of its last row.
                hostByTitle.put(cursor.getString(title), cursor.getString(host));
            }
        }
        // The whole map is the failure message, so a mismatch prints every entry found.
        assertEquals(hostByTitle.toString(), UpnpMainActivity.class.getName(), hostByTitle.get("Cast centre"));
        assertTrue(hostByTitle.toString(), hostByTitle.containsKey("Screen off while casting"));
    }
}
