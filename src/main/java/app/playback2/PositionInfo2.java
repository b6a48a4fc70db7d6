package app.playback2;

import java.util.Map;

import org.jupnp.model.ModelUtil;

/**
 * The outputs of an AVTransport GetPositionInfo, keyed by argument name; times are read as whole
 * seconds.
 */
public class PositionInfo2 {
    private final Map<String, Object> values;

    public PositionInfo2(Map<String, Object> values) {
        this.values = values;
    }

    /**
     * RelTime in seconds; 0 when missing or NOT_IMPLEMENTED.
     */
    public long getPosition() {
        return seconds("RelTime");
    }

    /**
     * TrackDuration in seconds; 0 when missing or NOT_IMPLEMENTED.
     */
    public long getDuration() {
        return seconds("TrackDuration");
    }

    private long seconds(String name) {
        Object value = values.get(name);
        if (value == null) {
            return 0;
        }
        try {
            return ModelUtil.fromTimeString(value.toString());
        } catch (IllegalArgumentException e) {
            return 0;
        }
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
