/*
 * Keeps the observers registered for one kind of cast device search, plus a fixed flag bitmask,
 * and turns network, flag and observer events into calls to the abstract start, force-start, pause
 * and stop methods of each subclass. A flag argument matches only when it contains every bit of
 * this instance's flags, so one value can address several subclasses at once. Most start paths
 * also need at least one observer whose isActive() is true, while the stop paths skip that check.
 * replaceObserver starts a search, and removeObserverAndStop stops it once no active observer is
 * left.
 */
package browse.device;

import android.os.Handler;

import app.upnp.DeviceObserver;

import browse.DeviceOperation;
import browse.DeviceSearchListener;

import com.vivo.upnpserver.utils.Logger2;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * 投屏抽象方法,子类实现具体的设备
 */
public abstract class AbstractDeviceOperation implements DeviceOperation {

    /**
     * Registered observers. Adding through replaceObserver keeps at most one entry per wrapped
     * listener, because it first drops any entry whose getObserver() is the same reference.
     */
    protected Set<DeviceObserver> observers = new HashSet<>();

    /**
     * Bitmask set by the subclass constructor. A check passes when (nowFlag & flags) == flags:
     * nowFlag 5 matches flags 4 (5 & 4 = 4) but not flags 2 (5 & 2 = 0).
     */
    private int flags;

    private Handler handler;

    public AbstractDeviceOperation(int flags, Handler handler) {
        this.flags = flags;
        this.handler = handler;
    }

    public void autoUpdateSearchByNetChange(boolean isConnect) {
        Logger2.debug("AbstractDeviceOperation", "autoUpdateSearchByNetChange");
        if (isConnect) {
            // On connect, one active observer is enough to start. On disconnect the stop runs even
            // if no observer is registered.
            for (DeviceObserver deviceObserver : observers) {
                if (deviceObserver.isActive()) {
                    startBrowser();
                    return;
                }
            }
        } else {
            stopBrowser();
        }
    }

    public void restartIfObserved() {
        //只有在观察者存在的情况下才会进行投屏开启操作，否则不触发操作
        for (DeviceObserver deviceObserver : observers) {
            if (deviceObserver.isActive()) {
                forceStartBrowser();
                break;
            }
        }
    }

    public void startIfFlag(int nowFlag) {
        if ((nowFlag & flags) == flags) {
            for (DeviceObserver deviceObserver : observers) {
                if (deviceObserver.isActive()) {
                    this.startBrowser();
                    return;
                }
            }
        }
    }

    public void startBrowserOnWifiOpen() {
        Logger2.debug("AbstractDeviceOperation", "startBrowserMiracastDeviceByWifiOpen");
        //只有在观察者存在的情况下才会进行投屏开启操作，否则不触发操作
        for (DeviceObserver deviceObserver : observers) {
            if (deviceObserver.isActive()) {
                this.startBrowser();
                break;
            }
        }
    }

    public void replaceObserver(DeviceObserver deviceObserver) {
        // An exception from any step, including a null argument, is caught and only logged. Steps
        // already done, such as the removal or the add, are not undone.
        try {
            int flag = deviceObserver.getFlag();
            if ((flag & flags) == flags) {
                DeviceObserver origin = null;

                for (DeviceObserver deviceObserver1 : observers) {
                    if (deviceObserver.getObserver() == deviceObserver1.getObserver()) {
                        origin = deviceObserver1;
                        break;
                    }
                }

                if (origin != null) {
                    observers.remove(origin);
                }
                observers.add(deviceObserver);
                // Starts the search right after registration without checking isActive() on the
                // new observer.
                this.startBrowser();
            }
        } catch (Exception e) {
            Logger2.error("AbstractDeviceOperation", "e : " + e.toString());
        }

    }

    public void pauseOnFlag(int nowFlag) {
        if ((nowFlag & flags) == flags) {
            pauseBrowser();
        }
    }

    public void startOnFlag(int nowFlag) {
        if ((nowFlag & flags) == flags) {
            forceStartBrowser();
        }
    }

    public void stopIfNoObserver(int nowFlag) {
        Logger2.debug("AbstractDeviceOperation", "stopBrowserIfNoObserver");
        // When nowFlag does not cover this instance's flags, the loop is skipped and the search
        // stops unconditionally. With a match, it stops only if no observer is active.
        if ((nowFlag & flags) == flags) {
            for (DeviceObserver deviceObserver : observers) {
                if (deviceObserver.isActive()) {
                    return ;
                }
            }
        }
        stopBrowser();
    }

    public int getFlags() {
        return flags;
    }

    public void removeObserverAndStop(DeviceSearchListener observer) {
        Logger2.debug("AbstractDeviceOperation", "stopBrowserWithObserver");
        Iterator<DeviceObserver> deviceObserverIterator = observers.iterator();
        while (deviceObserverIterator.hasNext()) {
            DeviceObserver deviceObserver = deviceObserverIterator.next();
            // Listeners are compared by reference, so every entry wrapping this exact listener is
            // removed. A null listener removes nothing but still reaches the stop check below.
            if (null != observer && observer == deviceObserver.getObserver()) {
                deviceObserverIterator.remove();
            }
        }

        if (!observers.isEmpty()) {
            for (DeviceObserver deviceObserver : observers) {
                if (deviceObserver.isActive()) {
                    return ;
                }
            }
        }
        stopBrowser();
    }

}
