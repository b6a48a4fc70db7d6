/*
 * Runs a local audio streaming pipeline as a lazily created singleton. start2 records the package
 * name and submits background tasks. These start an RTMP server on port 1935 and an HTTP-FLV
 * server on port 8080, both built on one StreamManager, and a streamer plus cast session that
 * publish to the local RTMP URL. After a 500 ms delay, the HTTP-FLV URL is pushed as online media.
 * The volatile flags started and streaming drive isActive, notifyPlayStateChange pauses or resumes
 * the session, and stop2 tears everything down.
 */
package dalrolor;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import app.circulation.CirculationManager;
import app.cast.AudioPushBiz;
import app.device.IpUtil;
import app.rtmp.RtmpServer;
import app.task.TaskExecutor;

import com.vivo.upnpserver.application.UpnpApplication;
import com.vivo.upnpserver.utils.Logger2;

import streaming.RtmpStreamer;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicReference;

import decoder.CastConnector;

import callback.RtmpCallback;

import flv.HttpFlvServer;

import stream.CastSession;
import stream.RtmpStreamerImpl;

import app.stream.StreamManager;

/**
 * This object is handed to the streamer and to the cast session as their callback. The callback
 * methods here only log.
 */
public class DalroLorManager implements RtmpCallback, CastConnector {

    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed object
     * to other threads.
     */
    private static volatile DalroLorManager instance;
    /**
     * stop2 takes and clears each component with getAndSet, so when callers race only one of them
     * receives a non-null component to stop.
     */
    private final AtomicReference<HttpFlvServer> httpServer = new AtomicReference<>();
    private final AtomicReference<RtmpServer> rtmpServer = new AtomicReference<>();
    private final AtomicReference<RtmpStreamerImpl> rtmpStreamer = new AtomicReference<>();
    private final AtomicReference<CastSession> castSession = new AtomicReference<>();
    private volatile boolean streaming = false;
    /**
     * Bound to the main looper, so the delayed push in startVideoPush2 runs on the main thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private volatile boolean started = false;
    private String packageName = "";
    private StreamManager mediaSource = new StreamManager();

    private DalroLorManager() {
    }

    public static DalroLorManager getInstance() {
        if (instance == null) {
            synchronized (DalroLorManager.class) {
                if (instance == null)
                    instance = new DalroLorManager();
            }
        }
        return instance;
    }

    /**
     * When no session exists yet, or stop2 has already cleared it, only the flag and
     * CirculationManager are updated.
     */
    private void stopStreaming() {
        CirculationManager.getInstance().onPlayStateChange(false);
        streaming = false;
        CastSession session = castSession.get();
        if (session != null) session.pause();
    }

    private void startStreaming() {
        CirculationManager.getInstance().onPlayStateChange(true);
        streaming = true;
        CastSession session = castSession.get();
        if (session != null) session.resume();
    }

    private void startHttpFlvServer2() {
        Logger2.info("DalroLorBiz", "startHttpFlvServer()");
        // The server is stored before start, so stop2 can still reach and stop it even if start
        // throws and the error is only logged.
        HttpFlvServer server = new HttpFlvServer(8080, mediaSource, 16, 1);
        httpServer.set(server);
        try {
            server.start();
        } catch (Exception e) {
            Logger2.error("DalroLorBiz", "startHttpFlvServer : ", e);
        }
    }

    private void startRtmpServer2() {
        Logger2.info("DalroLorBiz", "startRtmpServer()");
        RtmpServer server = new RtmpServer(1935, mediaSource, 16, 1);
        rtmpServer.set(server);
        try {
            server.start4();
        } catch (Exception e) {
            Logger2.error("DalroLorBiz", "startRtmpServer : ", e);
        }
    }

    /**
     * The streamer and the session both target this device's own IPv4 address on port 1935, the
     * port the RTMP server started above listens on. An IOException from the session is logged,
     * and streaming is still set to true.
     */
    private void startRtmpStream2(final String packageName) {
        Logger2.info("DalroLorBiz", "startRtmpStream(), packageName = " + packageName);
        RtmpStreamer streamer = new RtmpStreamerImpl(this);
        rtmpStreamer.set((RtmpStreamerImpl) streamer);
        streamer.init(96000, 44100, true, packageName);
        streamer.startStream("rtmp://" + IpUtil.findLocalIpv4() + ":1935/upnp", packageName);

        // this fills both callback parameters.
        CastSession session = new CastSession(UpnpApplication.getInstance(), this, this);
        castSession.set(session);
        try {
            session.setSource("audio_bg");
            session.setLive(true);
            session.connect("rtmp://" + IpUtil.findLocalIpv4() + ":1935/upnp");
        } catch (IOException e) {
            Logger2.error("DalroLorBiz", "startRtmpStream : ", e);
        }
        streaming = true;
    }

    @Override
    public void onAuthError() {
        Logger2.info("DalroLorBiz", "onAuthErrorRtmp()");
    }

    @Override
    public void onConnectionSuccess() {
        Logger2.info("DalroLorBiz", "onConnectionSuccessRtmp()");
    }

    @Override
    public void onConnectionFailed(@NonNull String reason) {
        Logger2.info("DalroLorBiz", "onConnectionFailedRtmp() reason : " + reason);
    }

    @Override
    public void onVideoDecoderFinished2() {
        Logger2.info("DalroLorBiz", "onVideoDecoderFinished()");
    }

    @Override
    public void onAuthSuccess() {
        Logger2.info("DalroLorBiz", "onAuthSuccessRtmp()");
    }

    @Override
    public void onDisconnect() {
        Logger2.info("DalroLorBiz", "onDisconnectRtmp()");
    }

    @Override
    public void onNewBitrate(long bitrate) {
        Logger2.info("DalroLorBiz", "onNewBitrateRtmp() bitrate : " + bitrate);
    }

    public String getPackageName() {
        return packageName;
    }

    public boolean isActive() {
        return started || streaming;
    }

    /** Audio circulates to a TV: the streams are active. */
    public boolean isCirculating() {
        return isActive();
    }

    public boolean isStarted() {
        return started;
    }

    public boolean isStreaming() {
        return streaming;
    }

    public void notifyPlayStateChange(boolean isPlaying){
        // For example, streaming true with isPlaying false falls past both early returns and
        // reaches stopStreaming.
        Logger2.info("DalroLorBiz", " notifyPlayStateChange isPlaying " + isPlaying + " mIsStream "+streaming);
        // Nothing to do when the stream state already matches the play state
        if(streaming && isPlaying){
            return;
        }else if(!streaming && !isPlaying){
            return;
        }
        if (isPlaying){
            startStreaming();
        }else {
            stopStreaming();
        }

    }

    /**
     * started and packageName are set before any task is submitted. The three tasks are
     * independent, and only the third task orders its two steps, starting the stream before the
     * push.
     */
    public void start2(final String audioTitle, final String packageName) {
        Logger2.info("DalroLorBiz", "start(), audioTitle = " + audioTitle + ", packageName = " + packageName);
        started = true;
        this.packageName = packageName;
        UpnpApplication.getInstance().getTaskExecutor().submit(new TaskExecutor.Task<Object>() {
            @Override
            public Object call() {
                DalroLorManager.this.startRtmpServer2();
                return null;
            }
        });

        UpnpApplication.getInstance().getTaskExecutor().submit(new TaskExecutor.Task<Object>() {
            @Override
            public Object call() {
                DalroLorManager.this.startHttpFlvServer2();
                return null;
            }
        });

        UpnpApplication.getInstance().getTaskExecutor().submit(new TaskExecutor.Task<Object>() {
            @Override
            public Object call() {
                DalroLorManager.this.startRtmpStream2(packageName);
                DalroLorManager.this.startVideoPush2(audioTitle);
                return null;
            }
        });
    }

    public void startVideoPush2(final String title) {
        Logger2.info("DalroLorBiz", "startVideoPush(), title = " + title);
        // After 500 ms, clears any pending seek to -1, sets push type 0, and pushes the FLV URL
        // served on port 8080 together with the given title.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                AudioPushBiz.getInstance(UpnpApplication.getInstance()).setPendingSeek(-1);
                UpnpApplication.getInstance().setCurrentPushType(0);
                AudioPushBiz.getInstance(UpnpApplication.getInstance()).pushOnlineMedia2("http://" + IpUtil.findLocalIpv4() + ":8080/upnp.flv", title);
            }
        }, 500);
    }

    /**
     * Stops the components in this order: streamer, session, RTMP server, HTTP server. Both flags
     * are cleared last. A second call finds every reference null and only clears the flags.
     */
    public void stop2() {
        Logger2.info("DalroLorBiz", "stop()");
        RtmpStreamer streamer = rtmpStreamer.getAndSet(null);
        if (streamer != null) streamer.stop();

        CastSession session = castSession.getAndSet(null);
        if (session != null) session.release();

        RtmpServer server = rtmpServer.getAndSet(null);
        if (server != null) server.stop();

        HttpFlvServer flvServer = httpServer.getAndSet(null);
        if (flvServer != null) flvServer.stop();

        streaming = false;
        started = false;
    }
}
