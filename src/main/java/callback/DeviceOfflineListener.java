package callback;

import com.zaltatro.cast.common.source.ServiceInfo;

/**
 * Told when a found device no longer answers.
 */
public interface DeviceOfflineListener {
    void onDeviceOffline(ServiceInfo service);
}
