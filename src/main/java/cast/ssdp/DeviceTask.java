/*
 * Thread-core subclass whose only state is the cast device given to its constructor.
 */
package cast.ssdp;

import com.zaltatro.cast.linkcommon.cybergarage.util.ThreadCore;
import com.ss.cast.discovery.ssdp.CastDevice;

/**
 * 设备任务
 */
public class DeviceTask extends ThreadCore {
    private CastDevice device;

    public DeviceTask(CastDevice castDevice) {
        this.device = castDevice;
    }
}
