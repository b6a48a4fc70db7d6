/*
 * Robolectric tests of the local video and audio lists, backed by an in-memory SQLite content
 * provider that is registered under the media store's authority. The put helper inserts rows
 * through the content resolver, and each activity's loaders then query them. settle pumps the main
 * looper until the lists fill. row, name, searchBox and withText read or find views in the built
 * screens. setUp connects a PlainDevice through the shared UpnpDeviceManager so taps push media at
 * once, and tearDown closes the database so the next test starts empty.
 */
package com.vivo.upnpserver.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.vivo.upnpserver.R;
import com.vivo.upnpserver.bean.MediaBaseBean;
import com.vivo.upnpserver.player.UpnpVideoPlayer;
import com.vivo.upnpserver.view.UpnpListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

import app.cast.AudioPushBiz;
import app.renderer.PlainDevice;
import app.upnp.UpnpDeviceManager;
import cache.MediaListHolder;

/**
 * J07 (local media lists): videos and songs put in the media store are listed, with the recordings
 * behind their header row; "Play here" opens the player on the item, a tap pushes it and marks it
 * as playing, and a pushed video comes back as the recently played one; search and sort work on
 * the same rows.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaListsTest {

    /** The media store: one SQLite table per media kind, queried with the loaders' own selections. */
    public static class FakeMediaStore extends ContentProvider {
        /**
         * One database per provider instance, created in onCreate and closed in shutdown.
         */
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // A null path gives an in-memory database, so nothing persists between tests.
            db = SQLiteDatabase.create(null);
            // Both tables share one column set, which covers whatever the video and audio loaders
            // project or select; columns that put leaves unset stay NULL.
            for (String table : new String[]{"video", "audio"}) {
                db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT,"
                        + " mime_type TEXT, _size INTEGER, duration INTEGER, date_modified INTEGER, resolution TEXT,"
                        + " orientation INTEGER, artist TEXT, album_id INTEGER, title TEXT, title_key TEXT)");
            }
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return db.query(uri.getPathSegments().get(1), projection, selection, args, null, null, order);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // db.insert returns the new row id, or -1 on failure, which would then be appended to
            // the returned URI.
            return ContentUris.withAppendedId(uri, db.insert(uri.getPathSegments().get(1), null, values));
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // Updates change nothing and report zero rows.
            return 0;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Deletes change nothing and report zero rows.
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            // No MIME type is given for any URI.
            return null;
        }

        @Override
        public void shutdown() {
            db.close();
        }
    }

    private FakeMediaStore mediaStore;

    @Before
    public void setUp() {
        // Registering under MediaStore.AUTHORITY routes the activities' media store queries to the
        // in-memory provider.
        mediaStore = Robolectric.setupContentProvider(FakeMediaStore.class, MediaStore.AUTHORITY);
        // A TV is connected (pushed with none, an item waits for the device search).
        UpnpDeviceManager.getInstance().setCurrentSelectDevice(new PlainDevice("tv-1", 1));
    }

    @After
    public void tearDown() {
        mediaStore.shutdown();
    }

    /**
     * Display name and title are both taken from after the last slash, so
     * "/storage/emulated/0/Movies/holiday.mp4" gives "holiday.mp4". The duration is fixed at 65000
     * for every item.
     */
    private static void put(Uri table, int id, String path, long modified, long size) {
        ContentValues values = new ContentValues();
        values.put("_id", id);
        values.put("_data", path);
        values.put("_display_name", path.substring(path.lastIndexOf('/') + 1));
        values.put("title", path.substring(path.lastIndexOf('/') + 1));
        values.put("_size", size);
        values.put("duration", 65000);
        values.put("date_modified", modified);
        RuntimeEnvironment.getApplication().getContentResolver().insert(table, values);
    }

    /** Lets the loaders' background reads finish and their results reach the main thread. */
    private static void settle(BooleanSupplier done) throws InterruptedException {
        // Up to 300 rounds of about 10 ms each, roughly three seconds. It does not fail on
        // timeout; the assertions that follow report it.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // One last idle, so results that arrive in the final round still reach the views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A null convertView makes the adapter inflate a fresh row, so it reflects the adapter's
     * current data. When the list has a header, getAdapter returns the wrapping adapter and
     * position 0 is the header.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private static String name(View row) {
        return ((TextView) row.findViewById(R.id.media_item_name)).getText().toString();
    }

    /**
     * Depth-first search that returns the first EditText under the view, or null if there is none.
     */
    private static EditText searchBox(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = searchBox(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Depth-first search for the first TextView whose text matches exactly, or null if there is
     * none.
     */
    private static View withText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void videoListPreviewsPushesAndOpensRecordings() throws Exception {
        Uri videos = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        put(videos, 11, "/storage/emulated/0/Movies/holiday.mp4", 2000, 5000);
        put(videos, 12, "/storage/emulated/0/DCIM/Camera/VID_01.mp4", 1000, 7000);

        VideoListActivity activity = Robolectric.buildActivity(VideoListActivity.class).setup().get();
        UpnpListView list = activity.findViewById(R.id.media_list);
        // A count of 2 is the header plus one video row; VID_01 under DCIM/Camera appears only
        // behind the header.
        settle(() -> list.getHeaderViewsCount() == 1 && list.getAdapter().getCount() == 2);
        View header = row(list, 0);
        assertEquals("1 recorded videos",
                ((TextView) header.findViewById(R.id.videolist_header_count)).getText().toString());
        View video = row(list, 1);
        assertEquals("holiday.mp4", name(video));

        video.findViewById(R.id.media_item_preview).performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(UpnpVideoPlayer.class.getName(), play.getComponent().getClassName());
        // Position 0 indexes the holder's list, whose first entry is id 11, the non-recording
        // video.
        assertEquals(0, play.getIntExtra("position", -1));
        assertEquals(11, ((MediaBaseBean) MediaListHolder.getMediaList().get(0)).getId());
        UpnpVideoPlayer player = Robolectric.buildActivity(UpnpVideoPlayer.class, play).setup().get();
        assertTrue(((TextView) player.findViewById(R.id.vbutton_title)).getText().toString().endsWith("holiday.mp4"));

        // Position 1 skips the header row.
        list.performItemClick(video, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(11, AudioPushBiz.getInstance(activity).getCurrentMedia().getId());
        // The row is rebuilt so its text color shows the playing state after the push.
        assertEquals(activity.getColor(R.color.screens_accent),
                ((TextView) row(list, 1).findViewById(R.id.media_item_name)).getCurrentTextColor());

        list.performItemClick(header, 0, 0);
        Intent records = shadowOf(activity).getNextStartedActivity();
        assertEquals(RecordVideoListActivity.class.getName(), records.getComponent().getClassName());
        RecordVideoListActivity recordings = Robolectric.buildActivity(RecordVideoListActivity.class, records).setup().get();
        UpnpListView recordList = recordings.findViewById(R.id.lv_videolist);
        // The recordings page lists only the camera file.
        settle(() -> recordList.getAdapter().getCount() == 1);
        assertEquals("VID_01.mp4", name(row(recordList, 0)));
    }

    @Test
    public void audioListSearchesAndPushesTheFoundSong() throws Exception {
        Uri audio = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        put(audio, 21, "/storage/emulated/0/Music/song.mp3", 2000, 3000);
        put(audio, 22, "/storage/emulated/0/Recordings/memo.m4a", 1000, 1000);

        AudioListActivity activity = Robolectric.buildActivity(AudioListActivity.class).setup().get();
        UpnpListView list = activity.findViewById(R.id.media_list);
        settle(() -> list.getHeaderViewsCount() == 1 && list.getAdapter().getCount() == 2);
        // The header counts memo.m4a under Recordings, leaving song.mp3 as the only regular row.
        assertEquals("1 recordings", ((TextView) row(list, 0).findViewById(R.id.summarys)).getText().toString());
        assertEquals("song.mp3", name(row(list, 1)));

        ListView results = activity.findViewById(R.id.media_search_list);
        // The search field sits somewhere inside holding_layout, so it is found by type rather
        // than by id.
        searchBox(activity.findViewById(R.id.holding_layout)).setText("memo");
        settle(() -> results.getAdapter().getCount() == 1);
        assertEquals(View.VISIBLE, results.getVisibility());
        View found = row(results, 0);
        assertEquals("memo.m4a", name(found));
        // Tapping the search result pushes song 22, not a row of the main list.
        results.performItemClick(found, 0, 0);
        assertEquals(22, AudioPushBiz.getInstance(activity).getCurrentMedia().getId());
    }

    @Test
    public void sortByNameReordersAndIsKept() throws Exception {
        Uri audio = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        put(audio, 31, "/storage/emulated/0/Music/beta.mp3", 2000, 3000);
        put(audio, 32, "/storage/emulated/0/Music/alpha.mp3", 1000, 1000);

        AudioListActivity activity = Robolectric.buildActivity(AudioListActivity.class).setup().get();
        UpnpListView list = activity.findViewById(R.id.media_list);
        settle(() -> list.getAdapter().getCount() == 2);
        // Before sorting, beta.mp3 (modified at 2000) comes before alpha.mp3 (modified at 1000).
        assertEquals("beta.mp3", name(row(list, 0)));

        activity.showSortDialog();
        Dialog dialog = ShadowDialog.getLatestDialog();
        View byName = withText(dialog.getWindow().getDecorView(), "By name");
        assertNotNull(byName);
        byName.performClick();
        // The click reorders the open list without reloading the activity.
        assertEquals("alpha.mp3", name(row(list, 0)));

        // A fresh activity still lists alpha first, so the chosen order outlives the activity.
        AudioListActivity reopened = Robolectric.buildActivity(AudioListActivity.class).setup().get();
        UpnpListView again = reopened.findViewById(R.id.media_list);
        settle(() -> again.getAdapter().getCount() == 2);
        assertEquals("alpha.mp3", name(row(again, 0)));
    }

    @Test
    public void pushedVideoComesBackAsRecentlyPlayed() throws Exception {
        put(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, 51, "/storage/emulated/0/Movies/trip.mp4", 2000, 5000);
        VideoListActivity first = Robolectric.buildActivity(VideoListActivity.class).setup().get();
        UpnpListView list = first.findViewById(R.id.media_list);
        // The adapter may still be null before the first load; with nothing pushed yet there is no
        // header, so the count is 1.
        settle(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        list.performItemClick(row(list, 0), 0, 0);

        VideoListActivity again = Robolectric.buildActivity(VideoListActivity.class).setup().get();
        UpnpListView relisted = again.findViewById(R.id.media_list);
        // After the push, the count of 2 is the recently-played header plus the video row.
        settle(() -> relisted.getHeaderViewsCount() == 1 && relisted.getAdapter().getCount() == 2);
        View recent = row(relisted, 0);
        assertEquals("trip.mp4", ((TextView) recent.findViewById(R.id.videolist_header_name)).getText().toString());
        assertEquals(View.VISIBLE, recent.findViewById(R.id.videolist_header_aniview_area).getVisibility());

        // The panel's playlist button leads back to this list, scrolled to the playing video.
        AudioPushBiz.getInstance(again).showPlayListActivity2();
        // This launch goes through the application context, so it is read from the application's
        // shadow rather than the activity's.
        Intent playlist = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(VideoListActivity.class.getName(), playlist.getComponent().getClassName());
        assertEquals(true, playlist.getBooleanExtra("open_from_playlist", false));
    }
}
