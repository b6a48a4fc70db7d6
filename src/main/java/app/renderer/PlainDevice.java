/*
 * A RemoteDevice2 with no connection behaviour of its own, whose name, connected flag and connect
 * id callers set directly; it reports the connect id as device id, empty strings as model name and
 * service URL, and 0 as device type.
 */
package app.renderer;

import app.device.RemoteDevice2;

public class PlainDevice extends RemoteDevice2 {
    /**
     * Null until setConnectId; getDeviceId3 returns it as is.
     */
    private String connectId;

    public PlainDevice(String remoteEndpointId, int connectionType) {
        super(remoteEndpointId, connectionType);
    }

    @Override
    public void onDisconnected(int i) {

    }

    @Override
    public void disconnect() {
        super.disconnect();
    }

    @Override
    public int getDeviceType() {
        return 0;
    }

    @Override
    public void setVolume(int currentStatus) {

    }

    @Override
    public String getModelName() {
        return "";
    }

    @Override
    public String getDeviceId3() {
        return connectId;
    }

    @Override
    public String getServiceUrl() {
        return "";
    }

    public void setConnectId(String connectId) {
        this.connectId = connectId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }
}
