/*
 * Document-cast variant of the panel. On configuration change, it asks DocumentPushBiz.showPanel2
 * to rebuild instead of CastPanelHelper. onDismiss replaces the parent's version entirely rather
 * than calling it, and also releases the path view and the permission button.
 */
package app.ralvemex;

import android.content.Context;

import app.cast.DocumentPushBiz;
import app.device.RemoteDevice2;
import app.upnp.UpnpDeviceManager;
import com.vivo.upnpserver.utils.Logger2;
import com.vivo.upnpserver.utils.PushStatusMarkUtils;
import callout.DocumentManager;
import listeners.ResultListener;
import history.HistoryManager;

public class DocumentCastPanel extends DocumentBasePanel {

    public DocumentCastPanel(Context context, int type,
                             String path, ResultListener listener) {
        super(context, type, path, listener);
    }

    @Override
    public void onConfigChanged() {
        Logger2.i("UpnpDocumentCastPanel", " UpnpDocumentCastPanel configChanged");
        // Rebuilds through DocumentPushBiz, so document state and views stay with that shared
        // manager.
        DocumentPushBiz.getInstance(context).showPanel2();
    }

    @Override
    public void onDismiss() {
        Logger2.i("UpnpDocumentCastPanel", " UpnpDocumentCastPanel onDismiss()");
        RemoteDevice2 device = UpnpDeviceManager.getInstance().getCurrentDevice();
        if (device == null) {
            return;
        }
        // Uses floating-ball code 4, the same code as showStoragePermissionDialog; CastPanel uses
        // 3.
        if (!DocumentManager.getInstance(context).isActive()) {
            PushStatusMarkUtils.changeFloatingBallStatus(false, 4);
        }
        DocumentPushBiz.getInstance(context).clearViews();
        HistoryManager.getInstance(context).setCurrentPanel(null);
        pathTextView = null;
        // The listener is cleared before the reference is dropped.
        storagePermissionButton.setOnClickListener(null);
        storagePermissionButton = null;
        panelView = null;
        titleView3 = null;
        titleView = null;
        primaryButton = null;
        container.removeAllViews();
        container = null;
    }
}
