package com.vivo.castmodule.interfaces.impl;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;
import android.provider.Settings;

import com.vivo.castmodule.R;
import com.vivo.castmodule.common.CastCallbacks;
import com.vivo.castmodule.common.CastConfig;
import com.vivo.castmodule.common.p2p.ConnectionRequestInfo;
import com.vivo.castmodule.interfaces.IConnectRequestResult;
import com.vivo.obvezo.VivoConnectService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/**
 * J19 (phone side): the cast manager is set up as the app does it, then asks the connection
 * service (its stand-in) for this device's id and whether the app may cast. The authorisation gate
 * stays closed: the check and the prompt both answer "not authorised".
 */
@RunWith(RobolectricTestRunner.class)
public class CastSourceManagerImplTest {

    @Test
    public void castManagerAsksServiceAndStaysBehindAuthorisationGate() {
        Application app = RuntimeEnvironment.getApplication();
        VivoConnectService service = Robolectric.setupService(VivoConnectService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName("com.vivo.obvezo", "com.vivo.obvezo.VivoConnectService"), service.onBind(null));
        List<Integer> initResults = new ArrayList<>();
        CastConfig config = new CastConfig();
        config.setAppNameResId(R.string.toast_show_nfc_switch_apps);
        config.setNotificationIcons(R.drawable.ic_floationball_icon, R.drawable.ic_floationball_icon);
        config.setCastCallbacks(new CastCallbacks() {
            @Override
            public void onInitResult(int errCode, String msg) {
                initResults.add(errCode);
            }

            @Override
            public void connectRequest(ConnectionRequestInfo info, IConnectRequestResult result) {
            }

            @Override
            public void reportData(String traceId, Map<String, String> paramsMap, int type) {
            }

            @Override
            public void reportFFPMLogData(Map<String, String> paramsMap) {
            }
        });
        CastSourceManagerImpl manager = CastSourceManagerImpl.getInstance();
        manager.init(app, config);
        assertEquals(CastCallbacks.INIT_SUCCESS_CODE, (int) initResults.get(0));

        AtomicReference<String> deviceId = new AtomicReference<>();
        manager.getLocalDeviceId(deviceId::set);
        AtomicReference<Boolean> authorised = new AtomicReference<>();
        manager.checkAuthorization(authorised::set);
        long end = System.currentTimeMillis() + 10000;
        while ((deviceId.get() == null || authorised.get() == null) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertEquals(Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID), deviceId.get());
        assertEquals(Boolean.FALSE, authorised.get());
    }
}
