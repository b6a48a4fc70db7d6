/*
 * Hands out one shared ConnectClientImpl and one shared SceneSyncImpl, each created on first
 * request and kept in a static field. Both getters are static synchronized, so concurrent first
 * calls through them create a single instance. The client is tied to the application context: if
 * its stored context is non-null and differs from the caller's, it is released and rebuilt. The
 * scene sync keeps the context it first received.
 */
package connect;

import android.content.Context;

import androidx.annotation.NonNull;

import com.vivo.connect.logger.EasyLog;

import util.Preconditions;
import connect.client.ConnectClientImpl;
import connect.client.SceneSyncImpl;

public final class ConnectManager {


    public static ConnectClientImpl sConnectionClient = null;
    public static SyncScene sSceneSync = null;

    public synchronized static ConnectionClient getConnectionClient(@NonNull final Context context) {
        Preconditions.checkNotNull(context, "Context must not be null");
        Context appContext = context.getApplicationContext();
        EasyLog.c("ConnectBase", "getConnectionClient:" + context + ", appContext:" + appContext);
        if (sConnectionClient == null) {
            sConnectionClient = new ConnectClientImpl(appContext);
        }
        // Recreate the client when the application context has changed.
        if (sConnectionClient.getContext() != null && !sConnectionClient.getContext().equals(appContext)) {
            EasyLog.c("ConnectBase", "not the same ApplicationContext");
            sConnectionClient.release();
            sConnectionClient = new ConnectClientImpl(appContext);
        }
        return sConnectionClient;
    }

    public synchronized static SyncScene getSceneSync(@NonNull final Context context) {
        Preconditions.checkNotNull(context, "Context must not be null");
        EasyLog.c("ConnectBase", "getScenceSync:" + context);
        if (sSceneSync == null) {
            sSceneSync = new SceneSyncImpl(context);
        }
        return sSceneSync;
    }

    static {
        // Runs once when the class loads, before either getter can run: it calls EasyLog.e and
        // EasyLog.d, then logs the SDK build details.
        EasyLog.e("ConnSDK_");
        EasyLog.d(4);
        EasyLog.c("ConnectBase", "SDK BUILD_TIME: 2025-07-02 09:54\nversionCode:10911\nversionName:1.0.9.11");
    }
}
