/*
 * sceneSync, binding and pendingState are guarded by the object's monitor. Calls made before the
 * service connects only overwrite pendingState, so just the last of them is sent. The remote call
 * runs outside the lock, either on the caller's thread or in the connection callback.
 */
package connect.client;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import app.obvezo.aidl.ISceneSync;
import com.vivo.connect.logger.EasyLog;
import connect.SyncScene;

/**
 * Hands the app's scene state (whether its cast scene is active) to the connection service. The
 * first call binds the service; the latest state is sent once the binding is up.
 */
public class SceneSyncImpl implements SyncScene {
    private static final String TAG = "SceneSyncImpl";
    private final Context context;
    private ISceneSync sceneSync;
    /**
     * Set to true once bindService succeeds, so later calls don't bind again. A failed bind leaves
     * it false, and the next call tries again.
     */
    private boolean binding;
    private Boolean pendingState;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Boolean state;
            synchronized (SceneSyncImpl.this) {
                sceneSync = ISceneSync.SceneSyncStub.asInterface(service);
                state = pendingState;
                // Cleared under the lock so each pending state is sent once. A call that comes
                // after this finds sceneSync set and sends its state directly.
                pendingState = null;
            }
            if (state != null) {
                send(state);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            synchronized (SceneSyncImpl.this) {
                sceneSync = null;
                // Clearing binding lets the next onSceneSync bind again.
                binding = false;
            }
        }
    };

    public SceneSyncImpl(Context context) {
        this.context = context;
    }

    @Override
    public void onSceneSync(Boolean syncState) {
        synchronized (this) {
            if (sceneSync == null) {
                pendingState = syncState;
                if (!binding) {
                    Intent intent = new Intent("com.vivo.obvezo.action.VIVO_CONNECT_SERVICE");
                    intent.setComponent(new ComponentName("com.vivo.obvezo", "com.vivo.obvezo.VivoConnectService"));
                    binding = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
                    EasyLog.c(TAG, "bindService:" + binding);
                }
                return;
            }
        }
        send(syncState);
    }

    private void send(Boolean state) {
        try {
            // Boolean.TRUE.equals turns a null state into false.
            sceneSync.setSceneActive(Boolean.TRUE.equals(state));
        } catch (Exception e) {
            EasyLog.c(TAG, "setSceneActive error:" + e);
        }
    }
}
