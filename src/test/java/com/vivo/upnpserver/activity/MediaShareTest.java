package com.vivo.upnpserver.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;

import com.torviria.widget.components.switches.VLoadingMoveBoolButton;
import com.torviria.widget.listitem.VListContent;
import com.torviria.widget.toolbar.VToolbar;
import com.vivo.upnpserver.R;
import com.vivo.upnpserver.utils.CommonUtils;
import com.vivo.upnpserver.utils.UpnpMediaShareUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.TimeUnit;

/**
 * J05 (the screen half): the media-share screen turns sharing on and off, and its folder row picks
 * the shared folder in the folder picker and keeps it.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaShareTest {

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
    public void switchSharesAndFolderIsPicked() {
        Application app = RuntimeEnvironment.getApplication();
        CommonUtils.markNewNetworkAccess(app);
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        ShadowEnvironment.addExternalDir("sdcard");
        File movies = new File(Environment.getExternalStorageDirectory(), "Movies");
        assertTrue(movies.mkdirs() || movies.isDirectory());

        MediaShareActivity share = Robolectric.buildActivity(MediaShareActivity.class).setup().get();
        VListContent folderRow = share.findViewById(R.id.folder_new);
        assertEquals(View.GONE, folderRow.getVisibility());

        share.findViewById(R.id.share_switch).performClick();
        settle();
        assertTrue(UpnpMediaShareUtils.isMediaShareSwitchOn(app));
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

        // Off again: the switch and the stored flag are off.
        share.findViewById(R.id.share_switch).performClick();
        settle();
        assertFalse(UpnpMediaShareUtils.isMediaShareSwitchOn(app));
        assertFalse(((VLoadingMoveBoolButton) ((VListContent) share.findViewById(R.id.share_switch)).getSwitchView()).k());
    }
}
