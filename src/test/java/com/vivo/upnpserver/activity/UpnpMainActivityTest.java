package com.vivo.upnpserver.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torviria.widget.listitem.VListContent;
import com.torviria.widget.toolbar.VToolbar;
import com.vivo.upnpserver.R;
import com.vivo.upnpserver.application.UpnpApplication;
import com.vivo.upnpserver.utils.CommonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import app.cast.LoopbackRenderer;
import app.cast.UpnpServerManager;

/**
 * J01: the launcher as Android starts it (the manifest's Application, then UpnpMainActivity). The
 * first start asks for privacy consent; refusing closes the home screen, agreeing records it and
 * leaves the home screen up, with WLAN and Bluetooth on listing the TV its search finds (a loopback
 * renderer) as a card, its more menu leading on to the settings and, with WLAN off, its scan
 * offering to turn WLAN on.
 */
@RunWith(RobolectricTestRunner.class)
public class UpnpMainActivityTest {

    private static Dialog startAndGetConsent(ActivityController<UpnpMainActivity> controller) {
        controller.setup();
        // The consent is posted after the first resume (10 ms, or 200 ms with free-form windows).
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        Dialog consent = ShadowDialog.getLatestDialog();
        assertNotNull("the first start shows the privacy consent", consent);
        assertTrue(consent.isShowing());
        return consent;
    }

    private static ActivityController<UpnpMainActivity> launcher() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), UpnpMainActivity.class.getName());
        return Robolectric.buildActivity(UpnpMainActivity.class, main);
    }

    /**
     * One run of the app, as a user meets it: refusing closes the home screen, the next start asks
     * again, agreeing records it and shows the home screen, and a later start asks no more. (One
     * method: CommonUtils keeps its preferences in a static for the whole process.)
     */
    @Test
    public void consentGatesTheHomeScreen() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof UpnpApplication);
        ActivityController<UpnpMainActivity> refused = launcher();
        assertFalse(CommonUtils.isPrivacyAgreed(RuntimeEnvironment.getApplication()));
        startAndGetConsent(refused).findViewById(android.R.id.button2).performClick();
        // The refusal reaches the activity 350 ms after the dialog closes.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(CommonUtils.isPrivacyAgreed(refused.get()));
        assertTrue(refused.get().isFinishing());

        // WLAN and Bluetooth on, a TV on the network: the search that the consent starts finds it.
        ((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        LoopbackRenderer tv = new LoopbackRenderer("Loopback TV");
        ActivityController<UpnpMainActivity> controller = launcher();
        UpnpMainActivity activity = controller.get();
        Dialog consent = startAndGetConsent(controller);
        consent.findViewById(android.R.id.button1).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        tv.handTo(UpnpServerManager.getInstance().getUpnpService().get());

        assertFalse(consent.isShowing());
        assertTrue(CommonUtils.isPrivacyAgreed(activity));
        assertFalse(activity.isFinishing());
        // The home screen: its title, the device-card area and the (hidden) connect bar.
        assertEquals(activity.getString(R.string.main_activity_label),
                String.valueOf(((VToolbar) activity.findViewById(R.id.toolbar)).getTitleTextView().getText()));
        // The TV the search found, as a device card.
        RecyclerView cards = activity.findViewById(R.id.device_list_view);
        VListContent card = null;
        for (int i = 0; i < 100 && card == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            RecyclerView.ViewHolder first = cards.findViewHolderForAdapterPosition(0);
            card = first == null ? null : first.itemView.findViewById(R.id.list_content);
        }
        tv.shutdown();
        assertNotNull("the found TV is listed", card);
        assertEquals("Loopback TV", String.valueOf(card.getTitleView().getText()));
        // A finger's tap on the search icon, above the listed TV, opens the search sheet.
        View search = activity.findViewById(R.id.device_search_icon);
        int[] at = new int[2];
        search.getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            search.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, action,
                    at[0] + search.getWidth() / 2f, at[1] + search.getHeight() / 2f, 0));
        }
        ShadowLooper.idleMainLooper();
        assertEquals(UpnpDeviceSearchActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(View.GONE, activity.findViewById(R.id.connect_bar).getVisibility());
        // The more menu, from the toolbar's more button: its settings entry opens MoreActivity.
        ((VToolbar) activity.findViewById(R.id.toolbar)).getPopupView().performClick();
        ShadowLooper.idleMainLooper();
        ListPopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow();
        assertTrue(menu.isShowing());
        int settings = -1;
        for (int i = 0; i < menu.getListView().getCount(); i++) {
            if (activity.getString(R.string.menu_service).equals(String.valueOf(menu.getListView().getItemAtPosition(i)))) {
                settings = i;
            }
        }
        menu.performItemClick(settings);
        assertEquals(MoreActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Dark mode switched on: the answered consent stays away.
        Settings.System.putString(activity.getContentResolver(), "vivo_nightmode_used", "1");
        RuntimeEnvironment.setQualifiers("+night");
        RuntimeEnvironment.getApplication().onConfigurationChanged(activity.getResources().getConfiguration());
        assertFalse(consent.isShowing());

        // Agreed once, a new start shows no consent.
        ShadowDialog.reset();
        ActivityController<UpnpMainActivity> again = launcher().setup();
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        Dialog latest = ShadowDialog.getLatestDialog();
        assertTrue(latest == null || !latest.isShowing());
        assertFalse(again.get().isFinishing());

        // With WLAN off, the more menu's scan asks to turn it on: the button that does so says so.
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(false);
        ((VToolbar) again.get().findViewById(R.id.toolbar)).getPopupView().performClick();
        ShadowLooper.idleMainLooper();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow().performItemClick(0);
        Dialog wlan = ShadowDialog.getLatestDialog();
        assertTrue(wlan.isShowing());
        TextView turnOn = wlan.findViewById(android.R.id.button1);
        assertEquals(again.get().getString(R.string.open), String.valueOf(turnOn.getText()));
        turnOn.performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(wifi.isWifiEnabled());
    }
}
