/*
 * An inert RemoteDevice2 with device source 0. Every accessor returns null, false or 0 and every
 * action does nothing, so callers get no route, name, id or readiness from it.
 */
package app.renderer;

import android.content.DialogInterface;
import android.media.MediaRouter;

import app.device.RemoteDevice2;

/**
 * 占位设备
 */
public class PlaceholderDevice extends RemoteDevice2 {
    /**
     * Protected, so only subclasses or code in this package can create one.
     */
    protected PlaceholderDevice() {
        super(0);
    }

    @Override
    public int getDeviceType() {
        return 0;
    }

    @Override
    public String getName() {
        return null;
    }

    @Override
    public String getModelName() {
        return null;
    }

    @Override
    public String getDeviceId3() {
        return null;
    }

    @Override
    public String getServiceUrl() {
        return null;
    }

    @Override
    public boolean isReady() {
        return false;
    }

    @Override
    public void setVolume(int panelType) {

    }

    @Override
    public void disconnect() {

    }

    /**
     * The listener is ignored and never called.
     */
    public void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {

    }

    public boolean hasRoute() {
        return false;
    }

    /** With no route, the placeholder is never the selected one. */
    public boolean isSelected() {
        return false;
    }

    public MediaRouter.RouteInfo getRouteInfo() {
        return null;
    }
}
