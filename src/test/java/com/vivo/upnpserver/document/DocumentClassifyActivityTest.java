/*
 * Runs DocumentClassifyActivity against a fake media store. FakeFiles, registered under
 * MediaStore.AUTHORITY, keeps an in-memory SQLite table and runs each query with the screen's own
 * projection, selection and order, so the screen's filtering really executes. setUp inserts four
 * files: three documents and a JPEG. The tests check tab labels and counts, the per-tab list, a
 * tap that casts and highlights an item and its un-highlighting when the push stops, and the
 * search box. settle mixes looper idling with short real sleeps because the screen reads the store
 * off the main thread and posts its results back.
 */
package com.vivo.upnpserver.document;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.vivo.common.animation.SearchView;
import com.vivo.upnpserver.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import app.cast.DocumentPushBiz;
import player.PlayerManager;

/**
 * J07 (documents): the document screen lists the media store's documents by category with their
 * counts, a search finds them by name, and a tap casts the document and marks it until its push
 * stops.
 */
@RunWith(RobolectricTestRunner.class)
public class DocumentClassifyActivityTest {

    /** The media store's files table, queried with the screen's own selection. */
    public static class FakeFiles extends ContentProvider {
        /**
         * Created in onCreate; since setUp builds a new provider for each test, every test starts
         * from an empty table.
         */
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // A null path gives an in-memory database.
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE file (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT,"
                    + " mime_type TEXT, _size INTEGER, date_modified INTEGER)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The uri is ignored and every query goes to the one table; grouping and having are
            // left null.
            return db.query("file", projection, selection, args, null, null, order);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The id returned by the insert is appended to the uri, and it equals the _id that put
            // supplied.
            return ContentUris.withAppendedId(uri, db.insert("file", null, values));
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }

    /**
     * Size and date grow with the id: id 3 gives _data "/sdcard/Documents/notes.txt", _size 3000
     * and date_modified 1700000003.
     */
    private static void put(FakeFiles files, int id, String name, String mime) {
        ContentValues values = new ContentValues();
        values.put("_id", id);
        values.put("_data", "/sdcard/Documents/" + name);
        values.put("_display_name", name);
        values.put("mime_type", mime);
        values.put("_size", 1000L * id);
        values.put("date_modified", 1700000000L + id);
        files.insert(MediaStore.Files.getContentUri("external"), values);
    }

    private FakeFiles files;

    @Before
    public void setUp() {
        // Registering under the media store's authority means the screen's resolver queries on
        // MediaStore URIs reach FakeFiles.
        files = Robolectric.setupContentProvider(FakeFiles.class, MediaStore.AUTHORITY);
        put(files, 1, "report.docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
        put(files, 2, "budget.xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
        put(files, 3, "notes.txt", "text/plain");
        // The JPEG is not a document, so the All tab counts 3 rather than 4.
        put(files, 4, "photo.jpg", "image/jpeg");
    }

    /** Waits for the media-store read off the main thread, then runs what it posted. */
    private static void settle() {
        // 20 rounds of 50 ms of looper time plus 20 ms of real sleep, about 400 ms of real time;
        // the final idle then runs whatever was posted last.
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
        ShadowLooper.idleMainLooper();
    }

    private static ListView pageList(DocumentClassifyActivity activity) {
        ViewGroup pager = activity.findViewById(R.id.document_pager);
        // Takes the view with id full_fun_button from the pager's first child; the test relies on
        // that child being the page shown after each tab change.
        return (ListView) pager.getChildAt(0).findViewById(R.id.full_fun_button);
    }

    @Test
    public void documentsListedByCategoryAndTapCasts() {
        DocumentClassifyActivity activity = Robolectric.buildActivity(DocumentClassifyActivity.class).setup().get();
        settle();

        ViewGroup tabs = activity.findViewById(R.id.document_tabs);
        // The label format is name plus count in brackets; index 4 is the PDF tab, and it shows 0
        // because no PDF was inserted.
        assertEquals("All(3)", ((TextView) tabs.getChildAt(0)).getText().toString());
        assertEquals("Word(1)", ((TextView) tabs.getChildAt(1)).getText().toString());
        assertEquals("PDF(0)", ((TextView) tabs.getChildAt(4)).getText().toString());
        ListView all = pageList(activity);
        assertEquals(3, all.getAdapter().getCount());

        // The Excel tab shows only the spreadsheet.
        tabs.getChildAt(2).performClick();
        settle();
        ListView excel = pageList(activity);
        assertEquals(1, excel.getAdapter().getCount());
        assertEquals("budget.xlsx", ((com.vivo.upnpserver.bean.MediaBaseBean) excel.getAdapter().getItem(0)).getDiaplayName());

        // A tap casts the document and marks it as the one on the TV.
        excel.performItemClick(excel.getChildAt(0), 0, 0);
        settle();
        // 2 is the _id that put gave budget.xlsx, so the cast item is the tapped row.
        assertEquals(2, PlayerManager.getInstance(activity).getCurrentItem().getId());
        // A null convertView makes the adapter build a fresh row, so its colour reflects the
        // current cast state instead of a recycled view.
        TextView name = excel.getAdapter().getView(0, null, excel).findViewById(R.id.media_item_name);
        assertEquals(activity.getColor(R.color.screens_accent), name.getCurrentTextColor());

        // The document push stops: the mark goes and no document is current.
        DocumentPushBiz.getInstance(activity).stopPushMedia2();
        ShadowLooper.idleMainLooper();
        name = excel.getAdapter().getView(0, null, excel).findViewById(R.id.media_item_name);
        assertEquals(activity.getColor(R.color.screens_text), name.getCurrentTextColor());
        assertNull(PlayerManager.getInstance(activity).getCurrentItem());
    }

    @Test
    public void searchFindsDocumentsByName() {
        DocumentClassifyActivity activity = Robolectric.buildActivity(DocumentClassifyActivity.class).setup().get();
        settle();
        SearchView search = activity.findViewById(R.id.document_search_view);
        ((EditText) search.getChildAt(0)).setText("note");
        settle();

        ListView results = activity.findViewById(R.id.document_search_list);
        assertEquals(View.VISIBLE, results.getVisibility());
        // Only notes.txt contains "note".
        assertEquals(1, results.getAdapter().getCount());
        assertEquals(View.GONE, activity.findViewById(R.id.document_search_empty).getVisibility());

        ((EditText) search.getChildAt(0)).setText("photo");
        settle();
        assertEquals(0, results.getAdapter().getCount());
        assertTrue(activity.findViewById(R.id.document_search_empty).getVisibility() == View.VISIBLE);
    }
}
