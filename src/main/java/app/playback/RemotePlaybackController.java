/*
 * Drives one UPnP renderer as a control point. Each public method builds an AVTransport or
 * RenderingControl action for instance 0, queues it, and reports success or failure as a Message
 * to the handler given at construction. Actions from every controller go through one shared
 * single-thread executor, which waits for each action to finish before starting the next. The
 * services are looked up once in the constructor; when the needed one is missing, the command
 * methods post a failure at once, while getVolume, getPositionInfo and handleEmptyPosition post
 * nothing. release detaches the handler, and setMedia records the pushed entry in PlaybackManager
 * for the HTTP file server.
 */
package app.playback;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.vivo.upnpserver.bean.MediaBaseBean;
import com.vivo.upnpserver.utils.Logger2;

import org.jupnp.model.ModelUtil;
import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.message.UpnpResponse;
import org.jupnp.model.meta.Device;
import org.jupnp.model.meta.Service;
import org.jupnp.model.types.UDAServiceType;
import org.jupnp.model.types.UnsignedIntegerFourBytes;
import org.jupnp.support.avtransport.callback.Seek;
import org.jupnp.support.avtransport.callback.SetAVTransportURI;
import org.jupnp.support.contentdirectory.DIDLParser;
import org.jupnp.support.model.DIDLContent;
import org.jupnp.support.model.DIDLObject;
import org.jupnp.support.model.ProtocolInfo;
import org.jupnp.support.model.Res;
import org.jupnp.support.model.TransportInfo;
import org.jupnp.support.model.TransportState;
import org.jupnp.support.renderingcontrol.callback.GetVolume;
import org.jupnp.support.renderingcontrol.callback.SetVolume;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import app.cast.UpnpServerManager;
import app.device.BaseMediaItem;
import app.device.IpUtil;
import app.device.MediaEntry;
import app.playback2.PositionInfo2;
import avtransport.PauseCallback;
import avtransport.PlayCallback;
import avtransport.PositionInfoCallback;
import avtransport.StopCallback;
import avtransport.TransportInfoCallback;

/**
 * Sends AVTransport and RenderingControl actions to one renderer and posts each result to the
 * MediaController's handler: 20 set URI, 15 play, 16 pause, 14 stop, 17 seek, 13 set volume (arg2
 * the volume), 12 volume, 22 position (obj PositionInfo2), 27 remote finished. arg1 0 is success.
 */
public class RemotePlaybackController {
    private static final String TAG = "RemotePlaybackController";
    /**
     * Instance ID 0 is the default AVTransport and RenderingControl instance that every action
     * here addresses.
     */
    private static final UnsignedIntegerFourBytes INSTANCE_ID = new UnsignedIntegerFourBytes(0);
    /**
     * Being static, this one queue is shared by every controller; the daemon thread does not keep
     * the process alive.
     */
    private static final ExecutorService ACTIONS = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, TAG);
        thread.setDaemon(true);
        return thread;
    });

    private final Context context;
    private final Service avTransport;
    private final Service renderingControl;
    /**
     * volatile because release clears it on the caller's thread while post reads it from action
     * callbacks that may run on another thread.
     */
    private volatile Handler handler;
    /**
     * Milliseconds, because play passes it to seek, which takes milliseconds.
     */
    private final long startPosition;

    public RemotePlaybackController(Context context, Device device, Handler handler, long startPosition) {
        this.context = context;
        this.handler = handler;
        this.startPosition = startPosition;
        // findService returns null for a service the device lacks, and each method checks for that
        // before sending.
        this.avTransport = device.findService(new UDAServiceType("AVTransport"));
        this.renderingControl = device.findService(new UDAServiceType("RenderingControl"));
    }

    /**
     * The local file is served by the HTTP file server under the item's id; the renderer is given
     * that URL with the item's DIDL metadata.
     */
    public void setMedia(MediaBaseBean media) {
        if (media == null) {
            return;
        }
        // A null item ends the call with nothing posted and the current entry unchanged.
        BaseMediaItem item = MediaPushNodeUtils.createMediaItem(IpUtil.getServerUrl(context), media);
        if (item == null) {
            return;
        }
        // The entry is stored before SetAVTransportURI is queued, so the file server can already
        // serve the file when the renderer requests it.
        PlaybackManager.getInstance().setCurrentEntry(new MediaEntry(item.getId(), item, media.getPath()));
        // The item's first resource holds the URL built from the server address and the media.
        setUri(item.getFirstResource().getValue(), metadata(item));
    }

    /** The renderer is given the URL with a DIDL item of its title and artist. */
    public void setUrl(String url, String title, String artist) {
        // Fixed id and parent "-1" because this URL is not in the content tree; http-get:*:*:*
        // leaves the format open to the renderer.
        BaseMediaItem item = new BaseMediaItem("push-url-item", "-1", title, artist, null, new DIDLObject.Class("object.item"));
        item.addResource(new Res(new ProtocolInfo("http-get:*:*:*"), null, url));
        setUri(url, metadata(item));
    }

    private static String metadata(BaseMediaItem item) {
        try {
            DIDLContent content = new DIDLContent();
            content.addItem(item);
            // Wraps the single item in a DIDL-Lite document; on failure null is returned and the
            // URI is sent without metadata.
            return new DIDLParser().generate(content);
        } catch (Exception e) {
            Logger2.error(TAG, "DIDL metadata: " + e);
            return null;
        }
    }

    private void setUri(String uri, String metadata) {
        if (avTransport == null) {
            // In every posted result arg1 is 0 for success and 1 for failure, so a missing service
            // looks the same to the handler as a failed action.
            post(20, 1, 0, null);
            return;
        }
        execute(new SetAVTransportURI(INSTANCE_ID, avTransport, uri, metadata) {
            @Override
            public void success(ActionInvocation invocation) {
                post(20, 0, 0, null);
            }

            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                Logger2.error(TAG, "SetAVTransportURI: " + defaultMsg);
                post(20, 1, 0, null);
            }
        });
    }

    public void play() {
        if (avTransport == null) {
            post(15, 1, 0, null);
            return;
        }
        execute(new PlayCallback(INSTANCE_ID, avTransport) {
            @Override
            public void onPlayed(String result) {
                post(15, 0, 0, null);
                // startPosition is fixed at construction, so this seek follows every successful
                // Play of this controller; for example, 90000 becomes seek(90000).
                if (startPosition > 0) {
                    seek((int) startPosition);
                }
            }

            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                post(15, 1, 0, null);
            }
        });
    }

    public void pause() {
        if (avTransport == null) {
            post(16, 1, 0, null);
            return;
        }
        execute(new PauseCallback(INSTANCE_ID, avTransport) {
            @Override
            public void onPaused(String result) {
                post(16, 0, 0, null);
            }

            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                post(16, 1, 0, null);
            }
        });
    }

    public void stop() {
        if (avTransport == null) {
            post(14, 1, 0, null);
            return;
        }
        execute(new StopCallback(INSTANCE_ID, avTransport) {
            @Override
            public void onStopped(String result) {
                post(14, 0, 0, null);
            }

            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                post(14, 1, 0, null);
            }
        });
    }

    /**
     * Seeks to a position given in milliseconds, sent as REL_TIME H:MM:SS.
     */
    public void seek(int millisecond) {
        if (avTransport == null) {
            post(17, 1, 0, null);
            return;
        }
        // Integer division drops the milliseconds: 90500 becomes 90 seconds, which ModelUtil
        // formats as the REL_TIME target.
        execute(new Seek(INSTANCE_ID, avTransport, ModelUtil.toTimeString(millisecond / 1000)) {
            @Override
            public void success(ActionInvocation invocation) {
                post(17, 0, 0, null);
            }

            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                post(17, 1, 0, null);
            }
        });
    }

    public void setVolume(final int volume) {
        if (renderingControl == null) {
            // arg2 carries the requested volume in both outcomes, so the handler knows which value
            // was or was not applied.
            post(13, 1, volume, null);
            return;
        }
        execute(new SetVolume(INSTANCE_ID, renderingControl, volume) {
            @Override
            public void success(ActionInvocation invocation) {
                post(13, 0, volume, null);
            }

            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                post(13, 1, volume, null);
            }
        });
    }

    public void getVolume() {
        // With no RenderingControl, nothing is sent and nothing is posted, unlike setVolume, which
        // posts a failure.
        if (renderingControl == null) {
            return;
        }
        execute(new GetVolume(INSTANCE_ID, renderingControl) {
            @Override
            public void received(ActionInvocation invocation, int currentVolume) {
                // The renderer's current volume goes in arg2.
                post(12, 0, currentVolume, null);
            }

            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                post(12, 1, 0, null);
            }
        });
    }

    public void getPositionInfo() {
        if (avTransport == null) {
            return;
        }
        execute(new PositionInfoCallback(INSTANCE_ID, avTransport) {
            @Override
            public void onPositionInfo(PositionInfo2 positionInfo2) {
                // The position goes in obj, where PositionInfo2 reads RelTime and TrackDuration as
                // whole seconds.
                post(22, 0, 0, positionInfo2);
            }

            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                // A failed query is only logged; nothing is posted.
                Logger2.error(TAG, "GetPositionInfo: " + defaultMsg);
            }
        });
    }

    /**
     * A position and duration of zero mean nothing plays: when the renderer says it stopped or has
     * no media, local playback ends (27).
     */
    public void handleEmptyPosition() {
        if (avTransport == null) {
            return;
        }
        execute(new TransportInfoCallback(INSTANCE_ID, avTransport) {
            @Override
            public void onTransportInfo(TransportInfo info) {
                TransportState state = info.getCurrentTransportState();
                // Only these two states end local playback; PLAYING, PAUSED_PLAYBACK,
                // TRANSITIONING and any other state post nothing.
                if (state == TransportState.STOPPED || state == TransportState.NO_MEDIA_PRESENT) {
                    post(27, 0, 0, null);
                }
            }

            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                Logger2.error(TAG, "GetTransportInfo: " + defaultMsg);
            }
        });
    }

    /**
     * Results arriving after this are dropped.
     */
    public void release() {
        // Queued actions still run; only their results are dropped, because post finds no handler.
        handler = null;
    }

    /**
     * One action at a time, in the order given: a Stop and a Play sent together would otherwise
     * reach the renderer in either order.
     */
    private void execute(org.jupnp.controlpoint.ActionCallback callback) {
        ACTIONS.execute(() -> {
            // Looked up on the executor thread when the action runs, so a service that binds after
            // the call was queued is still used.
            UpnpServerManager manager = UpnpServerManager.getInstance();
            Future<?> sent = manager == null ? null : manager.executeAction(callback);
            // Without the UPnP service the action is dropped after logging, and no message is
            // posted for it.
            if (sent == null) {
                Logger2.error(TAG, "UPnP service not bound");
                return;
            }
            try {
                // get blocks this single thread until the action completes, so the next queued
                // action cannot start early; a failure is logged and the queue moves on.
                sent.get();
            } catch (Exception e) {
                Logger2.error(TAG, "action " + callback + ": " + e);
            }
        });
    }

    private void post(int what, int arg1, int arg2, Object obj) {
        // Read once into a local, so a release between the null check and sendMessage cannot cause
        // a NullPointerException.
        Handler target = handler;
        if (target != null) {
            target.sendMessage(Message.obtain(target, what, arg1, arg2, obj));
        }
    }
}
