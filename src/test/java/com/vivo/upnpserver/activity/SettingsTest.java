package com.vivo.upnpserver.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.IActivityManager;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;

import androidx.preference.SwitchPreference;

import com.vivo.upnpserver.R;
import com.vivo.upnpserver.fragment.MoreSettingsFragment;
import com.vivo.upnpserver.utils.SharedPrefUtils;
import com.vivo.upnpserver.utils.UpnpMediaShareUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowWifiInfo;

import java.lang.reflect.Proxy;

/**
 * J04: the settings screens keep their caller check (an app that is not on the signature list is
 * turned away), and behind it the settings list's switches write their values where the system
 * reads them (turning the mirror service off ends media share with its notification, on starts it again);
 * the message relay's rows lie below its toolbar.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /** The activity manager as Android answers a screen that another app (uid 10123) started. */
    @Implements(ActivityManager.class)
    public static class StartedByOtherApp {
        @Implementation
        protected static IActivityManager getService() {
            return (IActivityManager) Proxy.newProxyInstance(IActivityManager.class.getClassLoader(),
                    new Class<?>[]{IActivityManager.class}, (proxy, method, args) -> {
                        if ("getLaunchedFromUid".equals(method.getName())) {
                            return 10123;
                        }
                        Class<?> type = method.getReturnType();
                        return type == boolean.class ? Boolean.FALSE
                                : type.isPrimitive() && type != void.class ? 0 : null;
                    });
        }
    }

    @Test
    @Config(shadows = StartedByOtherApp.class)
    public void settingsStartedByAnUnlistedAppFinish() {
        assertTrue(Robolectric.buildActivity(MoreActivity.class).setup().get().isFinishing());
        assertTrue(Robolectric.buildActivity(NfcTouchPushActivity.class).setup().get().isFinishing());
    }

    @Test
    public void mirrorServiceSwitchKeepsItsValue() {
        // Media share was turned on over Wi-Fi; settings, opened as the more menu opens it, starts it.
        Application app = RuntimeEnvironment.getApplication();
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSupplicantState(SupplicantState.COMPLETED);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        UpnpMediaShareUtils.setMediaShareSwitch(app, true);
        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        // A tap on the row's switch turns the mirror service off and on, and media share with it.
        MoreActivity more = Robolectric.buildActivity(MoreActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MoreActivity.class)).setup().get();
        ShadowLooper.idleMainLooper();
        MoreSettingsFragment settings = (MoreSettingsFragment) more.getSupportFragmentManager().getFragments().get(0);
        View mirrorSwitch = ((SwitchPreference) settings.g("mirror_service")).k().getSwitchView();
        ContentResolver resolver = more.getContentResolver();

        assertNotNull(notifications.getNotification(2));
        mirrorSwitch.performClick();
        assertFalse(SharedPrefUtils.isMirrorServiceOn());
        assertEquals(0, Settings.Secure.getInt(resolver, "upnpserver_mirror_service_on", -1));
        assertNull("the media share notification ends with sharing", notifications.getNotification(2));
        mirrorSwitch.performClick();
        assertTrue(SharedPrefUtils.isMirrorServiceOn());
        assertEquals(1, Settings.Secure.getInt(resolver, "upnpserver_mirror_service_on", -1));
        assertNotNull("media share starts again", notifications.getNotification(2));
    }

    @Test
    public void recommendEntryOpensThePcSearch() {
        MoreActivity more = Robolectric.buildActivity(MoreActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MoreActivity.class)).setup().get();
        ShadowLooper.idleMainLooper();
        ViewGroup recommend = more.findViewById(R.id.cast_recommend_view);
        ((ViewGroup) recommend.getChildAt(1)).getChildAt(0).performClick();
        assertEquals("vivo.intent.action.PCSUITE_INTENT", shadowOf(more).getNextStartedActivity().getAction());
    }

    @Test
    public void messageRelayRowsLieBelowTheToolbar() {
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(qq);
        MessageRelayActivity relay = Robolectric.buildActivity(MessageRelayActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        int[] row = new int[2], bar = new int[2];
        relay.findViewById(R.id.inclue_qq).getLocationInWindow(row);
        relay.findViewById(R.id.toolbar).getLocationInWindow(bar);
        assertTrue("the QQ row lies below the toolbar", row[1] >= bar[1] + relay.findViewById(R.id.toolbar).getHeight());
    }

    @Test
    public void touchToCastSwitchKeepsItsValue() {
        NfcTouchPushActivity touchPush = Robolectric.buildActivity(NfcTouchPushActivity.class).setup().get();
        assertFalse(touchPush.isFinishing());
        ContentResolver resolver = touchPush.getContentResolver();
        // The application turns touch-to-cast on at its first start; a tap on the row turns it off.
        assertEquals("1", Settings.Secure.getString(resolver, "nfc_background_cast_on"));
        View row = touchPush.findViewById(R.id.back_cast_btn_item);
        row.performClick();
        assertEquals("0", Settings.Secure.getString(resolver, "nfc_background_cast_on"));
        row.performClick();
        assertEquals("1", Settings.Secure.getString(resolver, "nfc_background_cast_on"));
    }
}
