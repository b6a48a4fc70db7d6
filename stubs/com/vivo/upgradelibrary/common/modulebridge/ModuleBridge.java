package com.vivo.upgradelibrary.common.modulebridge;

import com.vivo.upgradelibrary.common.request.UpdateInfoRequester;
import com.vivo.upgradelibrary.common.upgrademode.install.silenttiming.CommonlyUsedTimeSilentTime;
import com.vivo.upgradelibrary.upmode.appdialog.AppUpdateInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the vendor upgrade SDK's bridge to its modules (not served). The vendor's update server can't be
 * had and the app registers no requester, so there is none; the commonly-used-time timings are kept until the
 * SDK unregisters them.
 */
public final class ModuleBridge {
    private static final ModuleBridge INSTANCE = new ModuleBridge();
    private final List<CommonlyUsedTimeSilentTime> timings = new ArrayList<>();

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

    public synchronized void scheduleTiming(CommonlyUsedTimeSilentTime timing) {
        timings.add(timing);
    }

    public synchronized void clearTimings() {
        timings.clear();
    }
}
