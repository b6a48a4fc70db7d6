package app.stream;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import model.DeviceTag;
import model.Stream;

/**
 * The streams published to the RTMP server, by app and stream name; the HTTP-FLV server reads the
 * same instance.
 */
public class StreamManager {

    private final Map<DeviceTag, Stream> streams = new ConcurrentHashMap<>();

    public Map<DeviceTag, Stream> getStreams() {
        return streams;
    }

    public boolean exist(DeviceTag name) {
        return streams.containsKey(name);
    }

    public Stream getStream(DeviceTag name) {
        return streams.get(name);
    }

    public Stream newStream(DeviceTag name) {
        Stream stream = new Stream(name);
        streams.put(name, stream);
        return stream;
    }

    public void remove(DeviceTag name) {
        Stream stream = streams.remove(name);
        if (stream != null) {
            stream.close();
        }
    }
}
