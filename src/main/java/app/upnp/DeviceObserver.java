package app.upnp;

import browse.DeviceSearchListener;

/**
 * A search listener with the protocol flags it asked for; it stays active until its search stops.
 */
public class DeviceObserver {
    private final int flag;
    private final DeviceSearchListener observer;
    private volatile boolean active = true;

    public DeviceObserver(int flag, DeviceSearchListener observer) {
        this.flag = flag;
        this.observer = observer;
    }

    public int getFlag() {
        return flag;
    }

    public DeviceSearchListener getObserver() {
        return observer;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }
}
