package callback;

import com.zaltatro.cast.common.source.SearchType;
import com.zaltatro.cast.common.source.ServiceInfo;

import java.util.List;

/**
 * Hands the offline detector the devices that one kind of discovery has found.
 */
public interface DeviceListProvider {
    List<ServiceInfo> getDeviceList(SearchType type);
}
