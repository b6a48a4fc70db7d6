package com.vivo.upgradelibrary.common.modulebridge;

import com.vivo.upgradelibrary.common.request.UpdateInfoRequester;
import com.vivo.upgradelibrary.common.upgrademode.install.silenttiming.CommonlyUsedTimeSilentTime;
import com.vivo.upgradelibrary.upmode.appdialog.AppUpdateInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the vendor upgrade SDK's bridge to its modules (not served). The vendor's update server can't be
 * had and the app registers no requester, so there is none; a commonly-used-time timing would install
 * silently, which needs the system installer this app can't use, so none is scheduled.
 */
public final class ModuleBridge {
    private static final ModuleBridge INSTANCE = new ModuleBridge();

    private ModuleBridge() {
    }

    public static ModuleBridge getInstance() {
        return INSTANCE;
    }

    public UpdateInfoRequester<AppUpdateInfo> getUpdateInfoRequester() {
        return null;
    }

    public Map<String, String> getRequestParams() {
        return new HashMap<>();
    }

    public void scheduleTiming(CommonlyUsedTimeSilentTime timing) {
    }

    public void clearTimings() {
    }
}
