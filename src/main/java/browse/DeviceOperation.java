package browse;

import app.upnp.DeviceObserver;

/**
 * The search side of one cast protocol, driven by CastManager with the search's protocol flags.
 */
public interface DeviceOperation {
    void startBrowser();

    void stopBrowser();

    void forceStartBrowser();

    void forceStopBrowser();

    void pauseBrowser();

    int getFlags();

    void replaceObserver(DeviceObserver deviceObserver);

    void removeObserverAndStop(DeviceSearchListener observer);

    void autoUpdateSearchByNetChange(boolean isConnect);

    void restartIfObserved();

    void startIfFlag(int nowFlag);

    void startBrowserOnWifiOpen();

    void pauseOnFlag(int nowFlag);

    void startOnFlag(int nowFlag);

    void stopIfNoObserver(int nowFlag);
}
