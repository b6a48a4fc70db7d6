package app.tracking;

import app.report.EventTracker;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Builds one error report of an event type (e.g. 10010, a cast failure): the app version or
 * network type it happened with, its level and flag, the error code and sub code, and sends it as
 * the single event "A108|<type>". The code setters are named differently by different callers.
 */
public class ReportBuilder {
    private final int eventType;
    private final Map<String, String> params = new LinkedHashMap<>();

    public ReportBuilder(int eventType, Object info, int level, int flag) {
        this.eventType = eventType;
        params.put("info", String.valueOf(info));
        params.put("level", String.valueOf(level));
        params.put("flag", String.valueOf(flag));
    }

    public ReportBuilder setCode(String code) {
        params.put("code", code);
        return this;
    }

    public ReportBuilder setEventId(String code) {
        return setCode(code);
    }

    public ReportBuilder setErrorCode(String code) {
        return setCode(code);
    }

    public ReportBuilder setTag(String code) {
        return setCode(code);
    }

    public ReportBuilder setSubCode(String subCode) {
        params.put("sub_code", subCode);
        return this;
    }

    public ReportBuilder setSubEventId(String subCode) {
        return setSubCode(subCode);
    }

    public void report() {
        EventTracker.trackSingleEvent("A108|" + eventType, params);
    }
}
