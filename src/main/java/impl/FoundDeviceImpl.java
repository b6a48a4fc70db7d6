/*
 * Device finder that passes its result listener to ScanResultStub. setResultListener keeps a
 * single held listener and asks the stub to replace the old one with the new. addListener
 * registers a further listener with no old one, and keeps no reference to it.
 */
package impl;

import android.content.Context;

import com.vivo.aiengine.find.device.sdk.impl.util.LogUtil;

import devicefinder.BaseDeviceFinder;
import scan.stub.ScanResultStub;

public class FoundDeviceImpl extends BaseDeviceFinder {

    private ObdeToEventListener resultListener;

    public FoundDeviceImpl(Context context) {
    }

    @Override
    public void setResultListener(ObdeToEventListener eventListener) {
        LogUtil.debug("FoundDeviceImpl", "setResultListener = " + eventListener);
        // Setting the same listener again is skipped, so the stub is never asked to replace a
        // listener with itself.
        if (this.resultListener != eventListener) {
            ScanResultStub.replaceListener(this.resultListener, eventListener);
            this.resultListener = eventListener;
        }

    }

    @Override
    public void addListener(ObdeToEventListener eventListener) {
        ScanResultStub.replaceListener(null, eventListener);
    }
}
