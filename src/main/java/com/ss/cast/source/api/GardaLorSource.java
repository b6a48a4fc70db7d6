/*
 * Wraps a cast source core behind a per-instance session. The constructor makes a random session
 * id, builds a cast context named from it, and fetches a logger, monitor and event tracker for
 * that context before creating the core. init posts setup to the GardaLor thread, where the core's
 * init result is recorded as monitor and tracking events and then relayed to the caller on the
 * main thread. send, getMirrorController and getVersion go straight to the core, and send wraps
 * the caller's listener in a forwarder.
 */
package com.ss.cast.source.api;

import android.content.Context;

import com.zaltatro.cast.common.CastLogger;
import com.zaltatro.cast.common.CastMonitor;
import com.zaltatro.cast.common.ContextManager;
import com.zaltatro.cast.common.Dispatcher;
import com.zaltatro.cast.common.TeaEventTrack;
import com.zaltatro.cast.common.api.ISendResultListener;
import com.zaltatro.cast.common.config.Config;
import com.zaltatro.cast.common.config.IInitListener;
import com.zaltatro.cast.common.source.ServiceInfo;
import com.ss.cast.source.BaseActivity;
import com.ss.cast.source.MirrorController;

import java.util.HashMap;
import java.util.UUID;

public class GardaLorSource {
    /**
     * Core built in the constructor from the same cast context; every public instance method
     * reaches it.
     */
    private BaseActivity sourceCore;
    private ServiceInfo serviceInfo = new ServiceInfo();
    private String sessionId;
    /**
     * Named "source_" plus the session id, so each instance gets its own context; it keys the
     * logger, monitor and tracker.
     */
    private ContextManager.CastContext castContext;
    private CastLogger logger;
    private CastMonitor monitor;
    private TeaEventTrack eventTrack;

    /**
     * Runs on the GardaLor thread. The cast context is attached to the config before the core
     * reads it. A null config is passed on as is.
     */
    private void initSdk(Config config, Context context, IInitListener iInitListener) {
        if(null != config){
            config.attachCastContext(castContext);
        }
        sourceCore.init(context, config, new IInitListener() {
            // Taken when the listener object is made, just before sourceCore.init is called, so
            // the auth duration runs from there to the first success callback.
            Long startTime = System.currentTimeMillis();
            @Override
            public void onError(int errCode, String errMsg) {
                // Failure path: logs the auth failure to the monitor, tracks an auth event with
                // code and message, marks the bind result false, then hands off to the main
                // thread.
                GardaLorSource.getMonitor(GardaLorSource.this).sendGardaLorAuthEvent("fail", errCode);
                GardaLorSource.getEventTrack(GardaLorSource.this).trackSourceEvent(TeaEventTrack.BYTECASTSDK_INDICATOR_AUTH, new HashMap<String, String>() {{
                    put("state", "failure");
                    put("origin_from", "0");
                    put("err_code", errCode + "");
                    put("err_msg", errMsg);
                }});
                GardaLorSource.getMonitor(GardaLorSource.this).sendSourceEvent("GardaLor_BindSdk_Result", "false");
                Dispatcher.getInstance().runOnMainThread(() -> notifyError(iInitListener, errCode, errMsg));
            }

            @Override
            public void onFail(int i, String s, Exception e) {

            }

            @Override
            public void onSuccess() {
                GardaLorSource.getMonitor(GardaLorSource.this).sendGardaLorAuthEvent("success", -1);
                GardaLorSource.getEventTrack(GardaLorSource.this).trackSourceEvent(TeaEventTrack.BYTECASTSDK_INDICATOR_AUTH, new HashMap<String, String>() {{
                    put("state", "success");
                    put("origin_from", "0");
                }});

                // Reports the duration once; the field is cleared afterwards, so a later onSuccess
                // on the same listener skips it. For example, made at 1000 ms and succeeding at
                // 1250 ms gives cast_duration 250.
                if (null != startTime) {
                    GardaLorSource.getEventTrack(GardaLorSource.this).trackSourceEvent(TeaEventTrack.BYTECASTSDK_INDICATOR_AUTH_TIME, new HashMap<String, String>() {{
                        put("cast_duration", String.valueOf(System.currentTimeMillis() - startTime));
                    }});
                    startTime = null;
                }
                GardaLorSource.getMonitor(GardaLorSource.this).sendSourceEvent("GardaLor_BindSdk_Result", "true");
                // The caller hears back only after the monitor and tracker calls above have run on
                // this thread.
                Dispatcher.getInstance().runOnMainThread(() -> notifySuccess(iInitListener));
            }

            // Calls onFail with a null exception and then onError on the caller's listener; a null
            // listener is skipped.
            private static void notifyError(IInitListener iInitListener, int errCode, String errMsg) {
                if (null != iInitListener) {
                    iInitListener.onFail(errCode, errMsg, null);
                    iInitListener.onError(errCode, errMsg);
                }
            }

            private static void notifySuccess(IInitListener iInitListener) {
                if (null != iInitListener) {
                    iInitListener.onSuccess();
                }
            }
        });
    }

    public MirrorController getMirrorController() {
        return sourceCore.getMirrorController();
    }

    public String getVersion() {
        return sourceCore.getVersion();
    }

    /**
     * Order matters: the session id feeds the context name, and the context must exist before the
     * logger, monitor, tracker and core are fetched or built from it.
     */
    public GardaLorSource() {
        sessionId = UUID.randomUUID().toString();
        castContext = new ContextManager.CastContext("source_" + sessionId);
        logger = ContextManager.getLogger(castContext);
        monitor = ContextManager.getMonitor(castContext);
        eventTrack = ContextManager.getTeaEventTrack(castContext);
        // Marks the tracker as source side before any event is sent through it.
        eventTrack.isSource = true;
        Dispatcher.enableCompatibleConfig("source");
        sourceCore = new BaseActivity(castContext);
    }

    /**
     * Static accessors the anonymous init listener uses to reach this instance's monitor and
     * tracker.
     */
    static public CastMonitor getMonitor(GardaLorSource gardaLorSource) {
        return gardaLorSource.monitor;
    }


    static public TeaEventTrack getEventTrack(GardaLorSource gardaLorSource) {
        return gardaLorSource.eventTrack;
    }

    /**
     * Returns at once. Init runs later on the GardaLor thread, and results come back on the main
     * thread.
     */
    public void init(Context context, Config sinkConfig, IInitListener onInitListener) {
        Dispatcher.getInstance().runOnGardaLorThread(() -> {
            initSdk(sinkConfig, context, onInitListener);
        });
    }

    // Forwards results from the core to the caller's listener, which may be null.
    private class SendResultForwarder implements com.zaltatro.cast.common.source.ISendResultListener {
        /**
         * Caller's listener, possibly null; each callback below checks it first.
         */
        final ISendResultListener listener;

        @Override
        public void onSuccess() {
            ISendResultListener iSendResultListener = this.listener;
            if (iSendResultListener == null) {
                return;
            }
            iSendResultListener.onSuccess();
        }

        public SendResultForwarder(ISendResultListener iSendResultListener) {
            this.listener = iSendResultListener;
        }

        @Override
        public void onError(ServiceInfo serviceInfo, int i, String str) {
            ISendResultListener iSendResultListener = this.listener;
            if (iSendResultListener == null) {
                return;
            }
            // A caller listener that also implements the source variant gets the service info too;
            // any other gets only onFailure with the code and message.
            if (iSendResultListener instanceof com.zaltatro.cast.common.source.ISendResultListener) {
                ((com.zaltatro.cast.common.source.ISendResultListener) iSendResultListener).onError(serviceInfo, i, str);
            } else {
                iSendResultListener.onFailure(i, str);
            }
        }

        @Override
        public void onReceive(String str) {
            ISendResultListener iSendResultListener = this.listener;
            if (iSendResultListener == null) {
                return;
            }
            iSendResultListener.onReceive(str);
        }
    }

    public void send(ServiceInfo serviceInfo, String str, ISendResultListener iSendResultListener) {
        // Each call wraps the listener in a new forwarder.
        this.sourceCore.send(serviceInfo, str, new SendResultForwarder(iSendResultListener));
    }
}
