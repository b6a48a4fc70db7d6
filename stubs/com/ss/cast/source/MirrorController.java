// Stand-in for the ByteLink cast SDK core (com.ss.cast.source, vendor, not served): the source's mirror side.
package com.ss.cast.source;

import android.media.projection.MediaProjection;

import com.zaltatro.cast.common.api.MirrorInfo;
import com.zaltatro.cast.common.source.IMirrorListener;
import com.zaltatro.cast.common.source.ServiceInfo;

import java.util.List;

/**
 * Mirror side of the ByteLink source. The receivers it would stream to are not reachable from this
 * build (the ByteLink engine is not in the tree), so a start is answered with a connect failure
 * and a query finds no device. Members keep the short names their callers use.
 */
public class MirrorController {
    private IMirrorListener listener;
    private MediaProjection mediaProjection;
    private MirrorInfo mirrorInfo;
    private boolean mirroring;

    /** Sets the mirror listener. */
    public void v(IMirrorListener listener) {
        this.listener = listener;
    }

    /** Asks the given receivers for their connection id; none answers. */
    public String o(List<String> handles, int timeoutMs) {
        return null;
    }

    /** The screen capture to mirror from. */
    public void t(MediaProjection projection) {
        mediaProjection = projection;
    }

    /** What to mirror, and to which receiver. */
    public void u(MirrorInfo info) {
        mirrorInfo = info;
    }

    /** Starts mirroring over the given protocol. */
    public void x(String protocol) {
        IMirrorListener l = listener;
        if (l != null) {
            ServiceInfo target = mirrorInfo != null ? mirrorInfo.getServiceInfo() : null;
            l.onError(target, IMirrorListener.ERROR_CODE_BYTELINK_CONNECT_FAILED, protocol + " receiver not reachable");
        }
    }

    /** Stops mirroring over the given protocol. */
    public void y(String protocol) {
        if (mirroring) {
            mirroring = false;
            if (listener != null) {
                listener.onStop(0);
            }
        }
    }
}
