// Stand-in for the ByteLink cast SDK core (com.ss.cast.source, vendor, not served): the source core.
package com.ss.cast.source;

import android.content.Context;

import com.zaltatro.cast.common.ContextManager;
import com.zaltatro.cast.common.config.Config;
import com.zaltatro.cast.common.config.IInitListener;
import com.zaltatro.cast.common.source.ISendResultListener;
import com.zaltatro.cast.common.source.ServiceInfo;

/**
 * Core of the ByteLink source bound to one cast context. Initialising it needs a valid ByteLink
 * licence, which this build does not have (the app names a placeholder), so init is refused and
 * nothing can be sent.
 */
public class BaseActivity {
    private static final String VERSION = "0";
    private static final int ERROR_CODE_LICENSE = 10010001;

    private final ContextManager.CastContext castContext;
    private final MirrorController mirrorController = new MirrorController();

    public BaseActivity(ContextManager.CastContext castContext) {
        this.castContext = castContext;
    }

    public void init(Context context, Config config, IInitListener listener) {
        String license = config != null ? config.getLicensePath() : null;
        listener.onError(ERROR_CODE_LICENSE, "ByteLink licence refused: " + license);
    }

    public MirrorController getMirrorController() {
        return mirrorController;
    }

    public String getVersion() {
        return VERSION;
    }

    public void send(ServiceInfo serviceInfo, String message, ISendResultListener listener) {
        listener.onError(serviceInfo, ISendResultListener.ERROR_CODE_DLNA_CUSTOMIZED_SERVICE_DEVICE_NULL,
                ISendResultListener.ERROR_MSG_DLNA_CUSTOMIZED_SERVICE_DEVICE_NULL);
    }
}
