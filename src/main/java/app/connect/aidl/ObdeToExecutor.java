/*
 * Base setup shared by the API: it initializes logging, creates a single-thread executor whose
 * unbounded queue runs submitted tasks one at a time in order, and creates the connection
 * singleton. finalize shuts the executor down and releases that singleton.
 */
package app.connect.aidl;

import android.content.Context;

import com.vivo.aiengine.find.device.sdk.impl.util.LogUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ObdeToExecutor {
    private static final Object lock = new Object();

    public ExecutorService executor;

    public ObdeToExecutor(Context context) {
        LogUtil.init(context);
        executor = new ThreadPoolExecutor(1, 1, 1000, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<Runnable>());

        ObdeToConnection.getInstance(context);
    }

    @Override
    public void finalize() throws Throwable {
        this.executor.shutdownNow();
        this.executor = null;
        ObdeToConnection.releaseInstance();
        super.finalize();
    }
}
