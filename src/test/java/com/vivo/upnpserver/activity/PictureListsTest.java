package com.vivo.upnpserver.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.vivo.common.BbkTitleView;
import com.vivo.upnpserver.R;
import com.vivo.upnpserver.bean.ImageDirBean;
import com.vivo.upnpserver.utils.NetworkUtils;
import com.vivo.upnpserver.utils.ResourceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.cast.ImagePushBiz;
import app.renderer.PlainDevice;
import app.upnp.UpnpDeviceManager;
import media.SelectedImageManager;

/**
 * J07, pictures: the albums of the pictures the test puts in MediaStore, an album's grid, a
 * picture picked there goes to the picture push and its play list pages through the album; the
 * picker keeps a selection only when it is confirmed and hands it to the preview.
 */
@RunWith(RobolectricTestRunner.class)
public class PictureListsTest {
    /** _id, _data, bucket_id, bucket_display_name, date_modified; newest first. */
    private static final Object[][] PICTURES = {
            {11, "/storage/emulated/0/DCIM/Camera/a.jpg", 100L, "Camera", 30L},
            {12, "/storage/emulated/0/DCIM/Camera/b.jpg", 100L, "Camera", 20L},
            {13, "/storage/emulated/0/Pictures/Trip/c.jpg", 200L, "Trip", 10L},
    };

    /** The media store's image table: the rows above (none once emptied), with a bucket_id = ? selection honoured. */
    public static class FakeMediaStore extends ContentProvider {
        static boolean emptied;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (Object[] p : emptied ? new Object[0][] : PICTURES) {
                if (selection != null && selection.contains(MediaStore.Images.Media.BUCKET_ID)
                        && !String.valueOf(p[2]).equals(args[0])) {
                    continue;
                }
                Object[] row = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    row[i] = column(p, projection[i]);
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        private static Object column(Object[] p, String name) {
            switch (name) {
                case MediaStore.Images.Media._ID: return p[0];
                case MediaStore.Images.Media.DATA: return p[1];
                case MediaStore.Images.Media.BUCKET_ID: return p[2];
                case MediaStore.Images.Media.BUCKET_DISPLAY_NAME: return p[3];
                case MediaStore.Images.Media.DATE_MODIFIED: return p[4];
                case MediaStore.Images.Media.DISPLAY_NAME: return new File((String) p[1]).getName();
                case MediaStore.Images.Media.MIME_TYPE: return "image/jpeg";
                default: return 100;
            }
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        NetworkUtils.acceptDisclaimer(app);
        Robolectric.setupContentProvider(FakeMediaStore.class, MediaStore.AUTHORITY);
        FakeMediaStore.emptied = false;
        // A TV is connected (pushed with none, an item waits for the device search).
        UpnpDeviceManager.getInstance().setCurrentSelectDevice(new PlainDevice("tv-1", 1));
    }

    /** Runs the main looper until the condition holds (the loaders read on worker threads). */
    private static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue(what, condition.getAsBoolean());
    }

    @Test
    public void albumsListedThenPictureOfAnAlbumPushed() throws Exception {
        ImageListActivity list = Robolectric.buildActivity(ImageListActivity.class).setup().get();
        ListView listView = list.findViewById(R.id.list_view);
        waitFor("albums listed", () -> listView.getAdapter().getCount() > listView.getHeaderViewsCount());

        // The camera album (2 pictures), then one row for the other albums (1 picture).
        int first = listView.getHeaderViewsCount();
        assertEquals(first + 2, listView.getAdapter().getCount());
        ImageDirBean camera = (ImageDirBean) listView.getAdapter().getItem(first);
        ImageDirBean others = (ImageDirBean) listView.getAdapter().getItem(first + 1);
        assertEquals(app.getString(R.string.m_st_camera_name), camera.getLabel());
        assertEquals(2, camera.getCount());
        assertEquals(ImageDirBean.TYPE_OTHERS, others.getType());
        assertEquals(1, others.getCount());

        listView.performItemClick(listView.getAdapter().getView(first, null, listView), first, 0);
        Intent grid = shadowOf(list).getNextStartedActivity();
        assertEquals(ImageGridActivity.class.getName(), grid.getComponent().getClassName());
        assertEquals(100, grid.getIntExtra("bucket_id", -1));

        ImageGridActivity gridActivity = Robolectric.buildActivity(ImageGridActivity.class, grid).setup().get();
        AdapterView<?> gridView = gridActivity.findViewById(R.id.gridview);
        waitFor("album pictures in the grid", () -> gridView.getAdapter().getCount() > 0
                && gridView.getAdapter().getItem(gridView.getAdapter().getCount() - 1) instanceof Integer);
        int last = gridView.getAdapter().getCount() - 1;
        assertEquals(1, gridView.getAdapter().getItem(last));

        // The second picture of the album, newest first, goes to the push.
        gridView.performItemClick(null, last, 0);
        ImagePushBiz push = ImagePushBiz.getInstance(app);
        assertTrue(push.isImagePushing());
        assertEquals("b.jpg", push.getMediaName());

        // The push's play list opens the album as pages, at the pushed picture.
        push.showPlayListActivity3();
        Intent pagerIntent = shadowOf(app).getNextStartedActivity();
        assertEquals(SelectedImagePagerActivity.class.getName(), pagerIntent.getComponent().getClassName());
        SelectedImagePagerActivity pager =
                Robolectric.buildActivity(SelectedImagePagerActivity.class, pagerIntent).setup().get();
        TextView position = pager.findViewById(R.id.position_label);
        waitFor("pager at the pushed picture", () -> "2/2".equals(String.valueOf(position.getText())));

        // Stopping the push ends it and closes the play list.
        push.stopImagePush();
        assertFalse(push.isImagePushing());
        assertTrue(pager.isFinishing());
    }

    @Test
    public void pickerKeepsOnlyConfirmedSelection() throws Exception {
        SelectImageEditActivity picker = Robolectric.buildActivity(SelectImageEditActivity.class).setup().get();
        AdapterView<?> grid = picker.findViewById(R.id.gv_imagePickerGrid);
        waitFor("picker shows the camera album", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);

        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        TextView confirm = picker.findViewById(R.id.btn_imagePickerConfirm);
        assertTrue(confirm.isEnabled());
        assertEquals(app.getString(R.string.m_shared_confirm_text) + "(1)", String.valueOf(confirm.getText()));
        confirm.performClick();

        assertEquals(1, SelectedImageManager.getInstance().getCount());
        Intent preview = shadowOf(picker).getNextStartedActivity();
        assertEquals(SelectImagePreviewActivity.class.getName(), preview.getComponent().getClassName());
        SelectImagePreviewActivity previewActivity =
                Robolectric.buildActivity(SelectImagePreviewActivity.class, preview).setup().get();
        assertFalse(previewActivity.isFinishing());

        // With every picture gone from the store, Add opens the picker on the empty camera album;
        // pictures that come while it is open show in it.
        FakeMediaStore.emptied = true;
        ((View) ResourceUtils.getFieldValue(previewActivity.findViewById(R.id.sochen_title), "mRightIconFirst")).performClick();
        SelectImageEditActivity again = Robolectric.buildActivity(SelectImageEditActivity.class,
                shadowOf(previewActivity).getNextStartedActivity()).setup().get();
        AdapterView<?> grid2 = again.findViewById(R.id.gv_imagePickerGrid);
        TextView title = ((BbkTitleView) again.findViewById(R.id.imagePickerTitle)).getCenterView();
        waitFor("picker on the empty camera album", () -> grid2.getAdapter().getCount() == 0
                && app.getString(R.string.m_st_camera_name).equals(String.valueOf(title.getText())));
        // Its none of none selected reads as cancel; cancel, then Select all, keep it open and empty.
        Button selectAll = ((BbkTitleView) again.findViewById(R.id.imagePickerTitle)).getLeftButton();
        String cancel = app.getString(R.string.video_local_general_cancel_select_text);
        waitFor("empty album loaded", () -> cancel.equals(String.valueOf(selectAll.getText())));
        selectAll.performClick();
        selectAll.performClick();
        assertEquals(cancel, String.valueOf(selectAll.getText()));
        assertEquals(0, grid2.getAdapter().getCount());
        FakeMediaStore.emptied = false;
        again.getContentResolver().notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);

        // A second pick that is cancelled leaves the kept selection as it was.
        waitFor("picker reloaded", () -> grid2.getAdapter() != null && grid2.getAdapter().getCount() == 2);
        grid2.performItemClick(grid2.getAdapter().getView(1, null, grid2), 1, 0);
        assertEquals(2, SelectedImageManager.getInstance().getSelectedCount());
        again.onBackPressed();
        assertEquals(1, SelectedImageManager.getInstance().getCount());
        assertEquals(1, SelectedImageManager.getInstance().getSelectedCount());
        assertNotNull(SelectedImageManager.getInstance().getImageList().get(0));
        assertEquals(11, SelectedImageManager.getInstance().getImageList().get(0).getId());
    }
}
