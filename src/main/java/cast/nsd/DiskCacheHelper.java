/*
 * init must run first, since without preferences both saving and restoring return at once. Each
 * device is stored as JSON under the current channel, a "|" and its ip. Saving the same ip again
 * on the same channel overwrites the entry. restore reads every stored entry but keeps only those
 * of the current channel, then rebuilds each device and hands it to the listener. start only sets
 * the running flag, and restore does not look at that flag.
 */
package cast.nsd;

import android.content.Context;
import android.content.SharedPreferences;

import com.zaltatro.cast.common.ContextManager;
import com.zaltatro.cast.common.api.ICastSource;
import com.zaltatro.cast.common.source.ServiceInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

import callback.DiskCacheFoundListener;

/**
 * Keeps the devices that discovery found in the app's preferences, one entry per private channel and address,
 * so that a later browse starts with them (restore).
 */
public class DiskCacheHelper {
    private static final String PREFS_NAME = "bdlink_disk_cache";
    private SharedPreferences prefs;
    /**
     * Empty by default, so keys then begin with a bare "|".
     */
    private String privateChannel = "";
    private DiskCacheFoundListener foundListener;
    private volatile boolean running;

    public DiskCacheHelper(ContextManager.CastContext castContext, ICastSource castSource) {
    }

    public void init(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public void setPrivateChannel(String channel) {
        // Null becomes empty, so a key never begins with "null|".
        privateChannel = channel == null ? "" : channel;
    }

    public boolean isRunning() {
        return running;
    }

    public void setFoundListener(DiskCacheFoundListener listener) {
        foundListener = listener;
    }

    public void start() {
        running = true;
    }

    private String prefix() {
        // The separator keeps channel "a" from matching keys of channel "ab": "ab|x" does not
        // start with "a|".
        return privateChannel + "|";
    }

    public void saveToCache(ServiceInfo info) {
        if (prefs == null || info == null || info.ip == null) {
            return;
        }
        try {
            JSONObject json = new JSONObject().put("name", info.name).put("ip", info.ip).put("port", info.port)
                    .put("portMirror", info.portMirror).put("protocols", info.protocols);
            // apply writes in the background, and the entry is visible at once to later reads of
            // the same preferences.
            prefs.edit().putString(prefix() + info.ip, json.toString()).apply();
        } catch (JSONException e) {
            // a value JSON can't hold: not cached
        }
    }

    /** Hands every cached device of the current channel to the found listener. */
    public void restore() {
        DiskCacheFoundListener listener = foundListener;
        if (prefs == null || listener == null) {
            return;
        }
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            if (!entry.getKey().startsWith(prefix()) || !(entry.getValue() instanceof String)) {
                continue;
            }
            try {
                JSONObject json = new JSONObject((String) entry.getValue());
                ServiceInfo info = new ServiceInfo();
                info.name = json.optString("name", null);
                // getString throws when ip is missing, so such an entry is skipped.
                info.ip = json.getString("ip");
                // A missing port or portMirror becomes 0, which the offline probe reads as
                // unknown.
                info.port = json.optInt("port");
                info.portMirror = json.optInt("portMirror");
                info.protocols = json.optString("protocols", null);
                listener.onDiskCacheFound(info);
            } catch (JSONException e) {
                // a damaged entry is skipped
            }
        }
    }
}
