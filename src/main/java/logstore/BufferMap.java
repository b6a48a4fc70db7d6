package logstore;

import com.vivo.logbuffer.common.log.LogBuffer;

import java.util.Map;

/** A read view of the registered log buffers by name, over the manager's own map. */
public class BufferMap {
    private final Map<String, LogBuffer> buffers;

    public BufferMap(Map<String, LogBuffer> buffers) {
        this.buffers = buffers;
    }

    public LogBuffer get(String name) {
        synchronized (buffers) {
            return buffers.get(name);
        }
    }
}
