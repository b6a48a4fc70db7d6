/*
 * Owns one GardaLorSource for the whole process, created lazily through a double-checked
 * singleton. The constructor builds a main-thread GardaLorMirrorListener, then configures the
 * source for the ByteLink protocol. That listener is attached to the mirror controller only after
 * the asynchronous init succeeds. Callers then send device queries, the media projection, mirror
 * start and stop, and manufacturer info through the instance, which hands them to the source's
 * controller. It also launches the permission activity and reports whether the current device is a
 * GardaLorDevice.
 */
package app.gardalor;

import android.content.Intent;
import android.media.projection.MediaProjection;
import android.os.Handler;
import android.os.Looper;

import com.zaltatro.cast.common.api.MirrorInfo;
import com.zaltatro.cast.common.config.Config;
import com.zaltatro.cast.common.config.IInitListener;
import com.zaltatro.cast.common.source.ServiceInfo;
import com.ss.cast.source.api.GardaLorSource;
import com.vivo.upnpserver.application.UpnpApplication;
import com.vivo.upnpserver.gardalor.GardaLorPermissionActivity;
import com.vivo.upnpserver.utils.Logger2;

import java.util.List;

import app.device.RemoteDevice2;
import app.presentation.BackgroundCastUtil;
import app.renderer.GardaLorDevice;
import app.upnp.UpnpDeviceManager;

/**
 * Process-wide wrapper around a single GardaLorSource; all mirroring calls go through this
 * singleton.
 */
public class GardaLorHelper {

    private static final String TAG = "GardaLorHelper";

    private static final String LOCAL_PROTOCOL = "ByteLink";

    /**
     * Volatile so that the double-checked lock in getInstance publishes a fully constructed helper
     * to other threads.
     */
    private static volatile GardaLorHelper instance = null;

    private GardaLorSource source;
    /**
     * Cached version, cleared to null by the mirror listener on disconnect or error;
     * sendManufacturerInfo does not read it.
     */
    private String version = null;
    private String qrCode;
    private GardaLorMirrorListener listener;

    private GardaLorHelper() {
        // The listener must exist before initSource runs, because the init success callback hands
        // this same listener to the mirror controller.
        listener = new GardaLorMirrorListener(new Handler(Looper.getMainLooper()));
        initSource();
    }

    public static GardaLorHelper getInstance() {
        if (null == instance) {
            synchronized (GardaLorHelper.class) {
                if (null == instance) {
                    instance = new GardaLorHelper();
                }
            }
        }
        return instance;
    }

    private void initSource() {
        String licensePath = "license/YOUR_LICENSE_ID.license";
        Config config = new Config.Builder()
                .setAppId(null)
                .setDeviceId(null)
                .setProjectId("YOUR_PROJECT_ID")
                .setServiceName("PROJECT_W")
                .setLocalProtocols(LOCAL_PROTOCOL)
                .setLicensePath(licensePath)
                .enableDebug(true)
                .build();

        source = new GardaLorSource();
        // Init finishes through the callback: only onSuccess registers the listener, while onError
        // just logs and leaves it unregistered here.
        source.init(UpnpApplication.getInstance(), config, new IInitListener() {
            @Override
            public void onError(int errorCode, String errorMsg) {
                Logger2.debug(TAG, "onInitCallback ----------->false");
            }

            @Override
            public void onSuccess() {
                Logger2.debug(TAG, "onInitCallback ----------->true");
                source.getMirrorController().v(listener);
            }
        });
    }

    public String queryDeviceList(List<String> handles, int timeout) {
        // Returns the string the controller's o gives for the handle list and timeout, unchanged.
        String connectId = source.getMirrorController().o(handles, timeout);
        return connectId;
    }

    // The ByteLink QR code last scanned on the device search page.
    public void setQrCode(String qrCode) {
        this.qrCode = qrCode;
    }

    public String getVersion() {
        return version;
    }

    /**
     * True whenever the current device is a GardaLorDevice, whatever the state of the stream.
     */
    public boolean isMirroring() {
        RemoteDevice2 cur = UpnpDeviceManager.getInstance().getCurrentDevice();
        if (cur != null && cur instanceof GardaLorDevice) {
            return true;
        } else {
            return false;
        }
    }

    public void sendManufacturerInfo(ServiceInfo item) {
        // This local variable shadows the field, so the version is read from the source on each
        // call and the cached field is neither read nor updated.
        String version = source.getVersion();
        // Built by plain concatenation with no escaping: a version of 1.2 yields
        // ..."version":"1.2"}, and a null version becomes the text null inside the quotes.
        String info = "{\"cmd\":\"manufacturer\",\"name\":\"acme\",\"version\":\"" + version + "\"}";
        source.send(item, info, null);
    }

    public void setMediaProjection(MediaProjection mp) {
        source.getMirrorController().t(mp);
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void startMirror(ServiceInfo serviceInfo, int fps) {
        MirrorInfo mirrorInfo = new MirrorInfo();
        mirrorInfo.setVirtualDisplayFlag(2);
        // fps is written into the caller's ServiceInfo as well as into MirrorInfo, so the object
        // passed in is changed.
        serviceInfo.fps = fps;
        mirrorInfo.setServiceInfo(serviceInfo);
        mirrorInfo.setAudioSource(3);
        mirrorInfo.setAutoBitrate(true);
        mirrorInfo.setBitRateLevel(4);
        mirrorInfo.setFps(fps);
        mirrorInfo.setVideoSrc(0);
        mirrorInfo.setResolutionLevel(1);
        BackgroundCastUtil.getCastState(5);
        // The mirror settings go to the controller before the protocol string, which is the same
        // LOCAL_PROTOCOL given to the Config.
        source.getMirrorController().u(mirrorInfo);
        source.getMirrorController().x(LOCAL_PROTOCOL);
    }

    public void startPermissionActivity(String content) {
        Logger2.i(TAG, " startMirrorByParse content " + content);
        try {
            Intent intent = new Intent(UpnpApplication.getInstance(), GardaLorPermissionActivity.class);
            intent.putExtra("resultContent", content);
            // NEW_TASK is required because the activity is started from the application context
            // rather than from an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            UpnpApplication.getInstance().startActivity(intent);
        } catch (Exception ex) {
            Logger2.i(TAG, " startActivity GardaLorPermissionActivity exception ");
        }
    }

    public void stopMirror() {
        // This literal equals LOCAL_PROTOCOL, the value startMirror passed to x.
        source.getMirrorController().y("ByteLink");
    }
}
