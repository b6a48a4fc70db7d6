package com.vivo.upnpserver.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Process;
import android.provider.Settings;
import android.view.View;

import com.torviria.widget.components.switches.VMoveBoolButton;
import com.torviria.widget.listitem.VListContent;
import com.vivo.upnpserver.R;
import com.vivo.upnpserver.capture.CaptureActivity;
import com.vivo.upnpserver.document.DocumentClassifyActivity;
import com.vivo.upnpserver.utils.ResourceUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAppOpsManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowWifiInfo;

import app.renderer.PlainDevice;
import app.upnp.UpnpDeviceManager;

/**
 * J07 (the older home): reached from the card-style home (ROM 14) through its media guide, its
 * entries open the local media and document screens, its title bar's More icon opens the settings,
 * and its connect switch follows the cast device as the registry connects and drops it, and goes
 * off when a projection ends.
 */
@RunWith(RobolectricTestRunner.class)
public class Os11UpnpMainActivityTest {

    @After
    public void tearDown() {
        UpnpDeviceManager.getInstance().setCurrentSelectDevice(null);
    }

    @Test
    public void entriesOpenTheListsAndSwitchFollowsTheDevice() {
        ShadowSystemProperties.override("ro.vivo.os.version", "14.0");
        UpnpMainActivity cardHome = Robolectric.buildActivity(UpnpMainActivity.class).setup().get();
        // The media guide, shown at the card-style home's first start: "Pick media" opens the older home.
        Dialog guide = ShadowDialog.getShownDialogs().get(0);
        guide.findViewById(android.R.id.button1).performClick();
        Intent older = shadowOf(cardHome).getNextStartedActivity();
        assertEquals(Os11UpnpMainActivity.class.getName(), older.getComponent().getClassName());
        Os11UpnpMainActivity home = Robolectric.buildActivity(Os11UpnpMainActivity.class, older).setup().get();
        // With the guide gone, the home's named entry opens the older home too.
        VListContent entry = cardHome.findViewById(R.id.action_item);
        assertEquals(cardHome.getString(R.string.local_file_push), String.valueOf(entry.getTitleView().getText()));
        entry.performClick();
        assertEquals(Os11UpnpMainActivity.class.getName(), shadowOf(cardHome).getNextStartedActivity().getComponent().getClassName());

        home.findViewById(R.id.main_tv_video).performClick();
        assertEquals(VideoListActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.main_tv_file).performClick();
        Intent documents = shadowOf(home).getNextStartedActivity();
        assertEquals(DocumentClassifyActivity.class.getName(), documents.getComponent().getClassName());

        // The title bar's More icon (under the vendor view's field name) shows and says what it opens.
        View more = (View) ResourceUtils.getFieldValue(home.findViewById(R.id.main_title_view), "mRightIconSec");
        assertEquals(home.getString(R.string.more), String.valueOf(more.getContentDescription()));
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, more.getVisibility());
        assertTrue(more.getWidth() > 0 && more.getHeight() > 0);
        more.performClick();
        assertEquals(MoreActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // The scan icon with Wi-Fi on and the camera granted but no all-files access: its dialog's Retry opens that
        // page for the app, and once access is given there the scanner opens.
        WifiManager wifi = (WifiManager) home.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
        shadowOf(wifi).setConnectionInfo(info);
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ShadowEnvironment.addExternalDir("sdcard");
        ShadowAppOpsManager appOps = shadowOf((AppOpsManager) home.getSystemService(Context.APP_OPS_SERVICE));
        appOps.setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, Process.myUid(), home.getPackageName(), AppOpsManager.MODE_IGNORED);
        ((View) ResourceUtils.getFieldValue(home.findViewById(R.id.main_title_view), "mRightIconFirst")).performClick();
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        Intent access = shadowOf(home).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, access.getAction());
        appOps.setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, Process.myUid(), home.getPackageName(), AppOpsManager.MODE_ALLOWED);
        shadowOf(home).receiveResult(access, Activity.RESULT_OK, null);
        assertEquals(CaptureActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        VMoveBoolButton connectSwitch = home.findViewById(R.id.monen_state_move_bt);
        assertFalse(connectSwitch.isChecked());
        shadowOf(home).clearNextStartedActivities();
        UpnpDeviceManager.getInstance().setCurrentSelectDevice(new PlainDevice("tv-1", 1));
        ShadowLooper.idleMainLooper();
        assertTrue(connectSwitch.isChecked());
        // Following the device opens nothing; the user's own flip of the switch opens the search.
        assertNull(shadowOf(home).getNextStartedActivity());
        UpnpDeviceManager.getInstance().setCurrentSelectDevice(null);
        ShadowLooper.idleMainLooper();
        assertFalse(connectSwitch.isChecked());
        connectSwitch.performClick();
        assertEquals(UpnpDeviceSearchActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        UpnpDeviceManager.getInstance().setCurrentSelectDevice(null);

        // A projection ends while the device stays connected: the switch goes off.
        UpnpDeviceManager.getInstance().setCurrentSelectDevice(new PlainDevice("pad-1", 1));
        Settings.Secure.putInt(home.getContentResolver(), "vivo_cast_state", 1);
        ShadowLooper.idleMainLooper();
        assertTrue(connectSwitch.isChecked());
        Settings.Secure.putInt(home.getContentResolver(), "vivo_cast_state", 0);
        ShadowLooper.idleMainLooper();
        assertFalse(connectSwitch.isChecked());
    }
}
