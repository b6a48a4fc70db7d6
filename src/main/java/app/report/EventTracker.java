/*
 * Reports analytics events through Tracker, as either single events or trace events. Every public
 * method first requires the system setting "user_experience_improve_plan" to equal 1, and drops
 * any event whose id is empty. The trace path and trackEvent also drop events on non-tablet
 * devices whose network is not ready. Parameter objects are flattened into a String map through
 * JsonUtils before they are logged and sent.
 */
package app.report;

import android.provider.Settings;
import android.text.TextUtils;

import com.vivo.upnpserver.application.UpnpApplication;
import com.vivo.upnpserver.utils.CommonUtils;
import com.vivo.upnpserver.utils.Logger2;
import com.vivo.vcode.Tracker;
import com.vivo.vcode.bean.SingleEvent;
import com.vivo.vcode.bean.TraceEvent;

import java.util.HashMap;
import java.util.Map;

/**
 *   app模块单点和trace事件上报类
 */
public class EventTracker {
    /**
     *   单点事件接口
     * @param eventId
     * @param params
     */
    public static void trackSingleEvent(final String eventId, final Object params) {
        // Nothing is reported unless the user has opted in; see isUserExperienceEnabled below.
        if (!isUserExperienceEnabled()) {
            return;
        }
        if (TextUtils.isEmpty(eventId)) {
            return;
        }

        // Starts as an empty map, so a null params still sends an event, just with no parameters.
        Map<String, String> paramsMap = new HashMap<>();
        if (params != null) {
            // Serializes params with Gson and parses the result back as a String map, so fields
            // a=1 and b="x" become {"a":"1","b":"x"}.
            paramsMap = JsonUtils.toStringMap(params);
        }
        Logger2.debug("VDC_UPNP_J_X", " eventId: " + eventId + " params: " + paramsMap.toString());
        // The current wall-clock time in milliseconds and a fixed 1000L are passed with every
        // single event.
        Tracker.onSingleEvent(new SingleEvent(eventId, System.currentTimeMillis(),
                1000L, paramsMap));
    }

    /**
     *   trace事件接口
     * @param eventId
     * @param params
     */
    public static void trackTraceEvent(final String eventId, final Object params) {
        if (!isUserExperienceEnabled()) {
            return;
        }

        // Tablets skip the network check; other devices report only when the network is ready.
        if (!CommonUtils.isTabletDevice() && !CommonUtils.isNetworkReady(UpnpApplication.getInstance().getApplicationContext())) {
            return;
        }
        if (TextUtils.isEmpty(eventId)) {
            return;
        }
        Map<String, String> paramsMap = new HashMap<>();
        if (params != null) {
            paramsMap = JsonUtils.toStringMap(params);
        }
        Logger2.debug("VDC_UPNP_J_X", " eventId: " + eventId + " params: " + paramsMap.toString());
        Tracker.onTraceEvent(new TraceEvent(eventId, paramsMap));
    }

    /**
     * Takes a ready-made map and sends it as given, with no conversion or logging; type 1 sends a
     * single event and any other value sends a trace event.
     */
    public static void trackEvent(final String eventId, final Map<String, String> paramsMap, int type) {
        if (!isUserExperienceEnabled()) {
            return;
        }
        if (!CommonUtils.isTabletDevice() && !CommonUtils.isNetworkReady(UpnpApplication.getInstance().getApplicationContext())
                && !CommonUtils.isTabletDevice()) {
            return;
        }
        if (TextUtils.isEmpty(eventId)) {
            return;
        }
        if (type == 1) {
            Tracker.onSingleEvent(new SingleEvent(eventId, System.currentTimeMillis(),
                    1000L, paramsMap));
        } else {
            Tracker.onTraceEvent(new TraceEvent(eventId, paramsMap));
        }
    }

    private static boolean isUserExperienceEnabled() {
        boolean isUserExperienceEnabled;
        // Reads the system setting and falls back to 0 when it is absent, so the user counts as
        // opted out unless it is exactly 1.
        isUserExperienceEnabled = Settings.System.getInt(UpnpApplication.getInstance()
                .getContentResolver(), "user_experience_improve_plan", 0) == 1;
        return isUserExperienceEnabled;
    }
}
