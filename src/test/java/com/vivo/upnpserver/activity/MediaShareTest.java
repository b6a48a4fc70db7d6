package com.vivo.upnpserver.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;

import com.torviria.widget.components.switches.VLoadingMoveBoolButton;
import com.torviria.widget.listitem.VListContent;
import com.torviria.widget.toolbar.VToolbar;
import com.vivo.upnpserver.R;
import com.vivo.upnpserver.cling.devicesearch.UpnpDeviceService;
import com.vivo.upnpserver.utils.CommonUtils;
import com.vivo.upnpserver.utils.UpnpMediaShareUtils;

import org.jupnp.android.AndroidUpnpService;
import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.message.UpnpResponse;
import org.jupnp.model.meta.RemoteDevice;
import org.jupnp.model.meta.Service;
import org.jupnp.model.types.UDAServiceType;
import org.jupnp.support.contentdirectory.callback.Browse;
import org.jupnp.support.model.BrowseFlag;
import org.jupnp.support.model.DIDLContent;
import org.jupnp.support.model.item.Item;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import app.cast.LoopbackRenderer;
import app.cast.UpnpServerManager;

/**
 * J05: the media-share screen turns sharing on and its folder row picks the shared folder; a TV (a
 * loopback UPnP control point) finds the phone's media server, browses the folder's videos and fetches
 * one from the phone's HTTP server; an ObjectID that is not shared is refused. Unticking a type in the
 * types dialog drops that type only. Off again, sharing stops.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaShareTest {
    private MediaListsTest.FakeMediaStore mediaStore;
    private LoopbackRenderer tv;

    @Before
    public void setUp() throws Exception {
        System.setProperty(UpnpDeviceService.BIND_ADDRESS_PROPERTY, "127.0.0.1");
        mediaStore = Robolectric.setupContentProvider(MediaListsTest.FakeMediaStore.class, MediaStore.AUTHORITY);
        tv = new LoopbackRenderer("Loopback TV");
    }

    @After
    public void tearDown() {
        tv.shutdown();
        mediaStore.shutdown();
    }

    /** A video in the media store, as the scanner puts it there. */
    private static void putVideo(int id, File file) {
        ContentValues values = new ContentValues();
        values.put("_id", id);
        values.put("_data", file.getPath());
        values.put("_display_name", file.getName());
        values.put("mime_type", "video/mp4");
        values.put("_size", file.length());
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
    }

    /** The TV's ContentDirectory Browse of an object's children: their DIDL, or null with the failure set. */
    private DIDLContent browse(Service directory, String id, AtomicReference<String> failure) throws Exception {
        return browse(directory, id, BrowseFlag.DIRECT_CHILDREN, failure);
    }

    private DIDLContent browse(Service directory, String id, BrowseFlag flag, AtomicReference<String> failure)
            throws Exception {
        AtomicReference<DIDLContent> result = new AtomicReference<>();
        tv.service().getControlPoint().execute(new Browse(directory, id, flag) {
            @Override
            public void received(ActionInvocation invocation, DIDLContent didl) {
                result.set(didl);
            }

            @Override
            public void updateStatus(Status status) {
            }

            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                failure.set(defaultMsg);
            }
        }).get(60, TimeUnit.SECONDS);
        return result.get();
    }

    /** Runs what the screens post, and the folder listing done off the main thread. */
    private static void settle() {
        for (int i = 0; i < 10; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    @Test
    public void sharedFolderIsBrowsedAndFetchedByATv() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CommonUtils.markNewNetworkAccess(app);
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        ShadowEnvironment.addExternalDir("sdcard");
        File movies = new File(Environment.getExternalStorageDirectory(), "Movies");
        File download = new File(Environment.getExternalStorageDirectory(), "Download");
        assertTrue(movies.mkdirs() && download.mkdirs());
        File holiday = new File(movies, "holiday.mp4");
        Files.write(holiday.toPath(), "not really a movie".getBytes(StandardCharsets.UTF_8));
        putVideo(7, holiday);
        putVideo(8, new File(download, "other.mp4"));

        MediaShareActivity share = Robolectric.buildActivity(MediaShareActivity.class).setup().get();
        VListContent folderRow = share.findViewById(R.id.folder_new);
        assertEquals(View.GONE, folderRow.getVisibility());

        share.findViewById(R.id.share_switch).performClick();
        settle();
        assertTrue(UpnpMediaShareUtils.isMediaShareSwitchOn(app));
        int[] switchAt = new int[2], bar = new int[2];
        share.findViewById(R.id.share_switch).getLocationInWindow(switchAt);
        share.findViewById(R.id.toolbar).getLocationInWindow(bar);
        assertTrue("the switch lies below the toolbar", switchAt[1] >= bar[1] + share.findViewById(R.id.toolbar).getHeight());
        assertEquals(View.VISIBLE, folderRow.getVisibility());

        // The folder row opens the picker; it goes into Movies and confirms.
        folderRow.performClick();
        ShadowActivity.IntentForResult pick = shadowOf(share).getNextStartedActivityForResult();
        assertEquals(SetSharedFolderActivity.class.getName(), pick.intent.getComponent().getClassName());
        SetSharedFolderActivity picker = Robolectric.buildActivity(SetSharedFolderActivity.class, pick.intent)
                .setup().get();
        settle();
        ListView files = picker.findViewById(R.id.lv_files);
        int row = -1;
        for (int i = 0; i < files.getAdapter().getCount(); i++) {
            if (movies.equals(files.getAdapter().getItem(i))) {
                row = i;
            }
        }
        assertTrue("the storage root lists Movies", row >= 0);
        files.performItemClick(null, row, row);
        settle();
        ((VToolbar) picker.findViewById(R.id.vtoolbar3)).getRightButton().performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent chosen = shadowOf(picker).getResultIntent();
        assertEquals(Uri.fromFile(movies), chosen.getData());

        shadowOf(share).receiveResult(pick.intent, Activity.RESULT_OK, chosen);
        settle();
        assertEquals(movies.getPath(), UpnpMediaShareUtils.getSharedFolderPath(app));
        assertTrue(folderRow.getSummaryView().getText().toString().endsWith("/Movies"));

        // The TV finds the phone's media server and browses the shared videos: the Movies folder's only.
        AndroidUpnpService upnp = UpnpServerManager.getInstance().getUpnpService();
        RemoteDevice server = tv.discover(upnp.get(), upnp.getRegistry().getLocalDevices().iterator().next());
        assertEquals("MediaServer", server.getType().getType());
        Service directory = server.findService(new UDAServiceType("ContentDirectory"));
        AtomicReference<String> failure = new AtomicReference<>();
        List<String> titles = new ArrayList<>();
        String url = null;
        for (int i = 0; i < 50 && !titles.equals(List.of("holiday.mp4")); i++) {
            settle();
            DIDLContent videos = browse(directory, "1", failure);
            titles.clear();
            for (Item item : videos == null ? List.<Item>of() : videos.getItems()) {
                titles.add(item.getTitle());
                url = item.getFirstResource().getValue();
            }
        }
        assertEquals(List.of("holiday.mp4"), titles);
        try (InputStream in = new URL(url).openStream()) {
            assertEquals("not really a movie", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        // The root's own metadata, which TVs ask for before its children.
        DIDLContent root = browse(directory, "0", BrowseFlag.METADATA, failure);
        assertNotNull(failure.get(), root);
        assertEquals("0", root.getContainers().get(0).getId());
        assertNull(browse(directory, "unshared", failure));
        assertTrue(failure.get(), failure.get().contains("ObjectID is invalid"));

        // Unticking Videos in the types dialog stops sharing videos only.
        share.findViewById(R.id.type_settings).performClick();
        ArrayList<View> videosRow = new ArrayList<>();
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(videosRow, "Videos", View.FIND_VIEWS_WITH_TEXT);
        videosRow.get(0).performClick();
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        settle();
        assertEquals(Set.of("media_shared_type_music", "media_shared_type_image"),
                app.getSharedPreferences("media_shared_types", Context.MODE_PRIVATE).getAll().keySet());

        // Off again: the switch and the stored flag are off, and the media server is gone.
        share.findViewById(R.id.share_switch).performClick();
        settle();
        assertFalse(UpnpMediaShareUtils.isMediaShareSwitchOn(app));
        assertFalse(((VLoadingMoveBoolButton) ((VListContent) share.findViewById(R.id.share_switch)).getSwitchView()).k());
        assertTrue(upnp.getRegistry().getLocalDevices().isEmpty());
    }
}
