/*
 * Abstract base that joins the executor setup with the IObdeTo contract; its static factory logs
 * the SDK version and returns a new ObdeToImpl.
 */
package app.connect.aidl;

import android.content.Context;

import com.vivo.aiengine.find.device.sdk.impl.util.LogUtil;

public abstract class ObdeToApi extends ObdeToExecutor implements IObdeTo {

    public ObdeToApi(Context context) {
        super(context);
    }

    public static ObdeToImpl create(final Context context) {
        LogUtil.info("ObdeToApi", "sdk version is 1.0.9.11");
        return new ObdeToImpl(context);
    }
}
