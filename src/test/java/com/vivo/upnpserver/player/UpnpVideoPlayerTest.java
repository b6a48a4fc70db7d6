package com.vivo.upnpserver.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.widget.TextView;

import com.torviria.widget.dialog.h_2;
import com.vivo.upnpserver.R;
import com.vivo.upnpserver.bean.VideoBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import cache.MediaListHolder;

/**
 * J07 (play here): without a network the player's cast button asks for one instead of pushing; the
 * player stays on its video through a turn and dark mode (it asks for landscape for a landscape video).
 */
@RunWith(RobolectricTestRunner.class)
public class UpnpVideoPlayerTest {

    @Test
    public void withoutNetworkCastButtonAsksForOne() {
        Application app = RuntimeEnvironment.getApplication();
        String path = "/sdcard/Movies/holiday.mp4";
        VideoBean video = new VideoBean();
        video.setId(7);
        video.setPath(path);
        video.setDiaplayName("holiday.mp4");
        video.setMimeType("video/mp4");
        List<VideoBean> list = new ArrayList<>();
        list.add(video);
        // As the video list starts it: the list in the holder, the path as the intent's type.
        MediaListHolder.setMediaList(list);
        Intent play = new Intent(app, UpnpVideoPlayer.class)
                .setDataAndType(Uri.parse("content://media/external/video/media/7"), path)
                .putExtra("position", 0);
        ActivityController<UpnpVideoPlayer> controller = Robolectric.buildActivity(UpnpVideoPlayer.class, play).setup();
        RuntimeEnvironment.setQualifiers("+land-night");  // turned, and dark mode on
        controller.configurationChange();
        UpnpVideoPlayer player = controller.get();
        assertTrue(((TextView) player.findViewById(R.id.vbutton_title)).getText().toString().endsWith("holiday.mp4"));
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        player.findViewById(R.id.up).performClick();
        ShadowLooper.idleMainLooper();
        h_2 ask = (h_2) ShadowDialog.getLatestDialog();
        assertNotNull("no network: a dialog asks first", ask);
        assertTrue(ask.isShowing());
        assertEquals(player.getString(R.string.warning_network_gone_tips), ask.g().getText().toString());
    }
}
