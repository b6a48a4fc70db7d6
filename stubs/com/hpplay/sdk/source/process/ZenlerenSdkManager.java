// Stand-in for the LeLink cast SDK (com.hpplay, vendor, not served): the engine behind the SDK's service
// (ZenlerenSdkService). A LeLink receiver is a device and is not rebuilt: this stand-in speaks a plain line protocol
// over TCP to a receiver stand-in at a known address. Browsing asks each address of the system property
// "lelink.browse.hosts" ("host:port,..."; none set: nothing is found, no multicast is sent) for its name
// ("BROWSE" -> name); a QR code (URL-encoded, as the scanner hands it on) names one receiver by its ip and port
// query parameters, which browsing then finds too. Connect sends
// "CONNECT" and waits for "OK"; mirror, play and the player controls send MIRROR, PLAY, STOP, PAUSE, RESUME,
// SEEK, VOLUME lines and report the player events; a receiver that closes the link is reported disconnected.
// No screen or audio is captured or encoded. The SDK's authorisation server is not reached.
package com.hpplay.sdk.source.process;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.hpplay.sdk.source.LogCallback;
import com.hpplay.sdk.source.api.IConnectListener;
import com.hpplay.sdk.source.api.ILelinkPlayerListener;
import com.hpplay.sdk.source.api.InteractiveAdListener;
import com.hpplay.sdk.source.api.LelinkPlayerInfo;
import com.hpplay.sdk.source.browse.api.AdInfo;
import com.hpplay.sdk.source.browse.api.IBrowseListener;
import com.hpplay.sdk.source.browse.api.IParceResultListener;
import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ZenlerenSdkManager {
    private static final String TAG = "ZenlerenSdkManager";
    private static final int TIMEOUT_MS = 2000;
    /** Disconnect codes the app reads: the link dropped, or the receiver refused the connection. */
    private static final int DISCONNECTED = 212000;
    private static final int CONNECT_FAILED = 212010;
    private static final int CONNECT_FAILED_REFUSED = 212011;

    private static final ZenlerenSdkManager INSTANCE = new ZenlerenSdkManager();

    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private final Map<String, Link> links = new HashMap<>();
    private final Map<Integer, Object[]> options = new HashMap<>();
    /** The receivers that QR codes named ("ip:port"), browsed with the configured ones. */
    private final Set<String> codeHosts = new LinkedHashSet<>();
    private volatile IBrowseListener browseListener;
    private volatile IConnectListener connectListener;
    private volatile ILelinkPlayerListener playerListener;
    private volatile Link playing;
    private int volume = 50;

    public static ZenlerenSdkManager getInstance() {
        return INSTANCE;
    }

    /** One open link to a receiver. */
    private final class Link {
        final LelinkServiceInfo info;
        final Socket socket;
        final OutputStream out;
        volatile boolean closing;

        Link(LelinkServiceInfo info, Socket socket) throws IOException {
            this.info = info;
            this.socket = socket;
            this.out = socket.getOutputStream();
        }

        void send(String line) throws IOException {
            out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
            out.flush();
        }

        void close() {
            closing = true;
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    private static Socket open(String ip, int port) throws IOException {
        Socket socket = new Socket();
        socket.connect(new InetSocketAddress(ip, port), TIMEOUT_MS);
        socket.setSoTimeout(TIMEOUT_MS);
        return socket;
    }

    private static String ask(Socket socket, String line) throws IOException {
        OutputStream out = socket.getOutputStream();
        out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
        out.flush();
        return new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8)).readLine();
    }

    /** The receiver at ip:port, by the name it answers with; null when none answers there. */
    LelinkServiceInfo probe(String ip, int port) {
        try (Socket socket = open(ip, port)) {
            String name = ask(socket, "BROWSE");
            return name == null ? null : new LelinkServiceInfo(name, ip, port);
        } catch (IOException e) {
            Log.i(TAG, "no receiver at " + ip + ":" + port + ": " + e);
            return null;
        }
    }

    /** One browse pass over the configured addresses and those QR codes named (BrowseThread runs it). */
    void browseOnce() {
        List<LelinkServiceInfo> found = new ArrayList<>();
        Set<String> hosts = new LinkedHashSet<>(Arrays.asList(System.getProperty("lelink.browse.hosts", "").split(",")));
        synchronized (codeHosts) {
            hosts.addAll(codeHosts);
        }
        for (String host : hosts) {
            int colon = host.lastIndexOf(':');
            if (colon <= 0) {
                continue;
            }
            try {
                LelinkServiceInfo info = probe(host.substring(0, colon).trim(), Integer.parseInt(host.substring(colon + 1).trim()));
                if (info != null) {
                    found.add(info);
                }
            } catch (NumberFormatException e) {
                Log.w(TAG, "bad browse address " + host);
            }
        }
        IBrowseListener l = browseListener;
        if (l != null) {
            l.onBrowse(1, found);
        }
    }

    public void setBrowseListener(IBrowseListener listener) {
        browseListener = listener;
    }

    public void setConnectListener(IConnectListener listener) {
        connectListener = listener;
    }

    public void setPlayerListener(ILelinkPlayerListener listener) {
        playerListener = listener;
    }

    public void setLogCallback(LogCallback callback) {
    }

    public void setInteractiveListener(InteractiveAdListener listener) {
    }

    public void setDebugMode(boolean debugMode) {
    }

    public synchronized void setOption(int key, Object... values) {
        options.put(key, values);
    }

    public synchronized int getOption(int key) {
        Object[] values = options.get(key);
        return values != null && values.length > 0 && values[0] instanceof Integer ? (Integer) values[0] : -1;
    }

    public void initSdkWithUserId(Context context, String appId, String appSecret, String userId, String extraInfo, String userInfo) {
        Log.i(TAG, "initSdkWithUserId " + appId + ": no authorisation server here");
    }

    public void onPhoneStatePermissionDenied(Context context) {
        Log.i(TAG, "phone state permission denied");
    }

    public void onAdClosed(AdInfo adInfo, int what, int extra) {
    }

    public void onAdShow(AdInfo adInfo, int what) {
    }

    /**
     * A QR code names a receiver by its ip and port query parameters; 1 and the receiver if it answers, which
     * browsing reports as found from then on.
     */
    private void resolveCode(String code, IParceResultListener listener) {
        worker.execute(() -> {
            LelinkServiceInfo info = null;
            try {
                Uri uri = Uri.parse(URLDecoder.decode(code, "UTF-8"));
                String ip = uri.getQueryParameter("ip");
                String port = uri.getQueryParameter("port");
                if (ip != null && port != null) {
                    info = probe(ip, Integer.parseInt(port));
                }
            } catch (RuntimeException | UnsupportedEncodingException e) {
                Log.w(TAG, "unreadable code " + code);
            }
            if (info != null) {
                synchronized (codeHosts) {
                    codeHosts.add(info.getUid());
                }
                browseOnce();
            }
            if (listener != null) {
                listener.onParceResult(info != null ? 1 : 0, info);
            }
        });
    }

    public void addQRCodeToZenlerenServiceInfo(String qrCode, IParceResultListener listener) {
        resolveCode(qrCode, listener);
    }

    public void addPinCodeToZenlerenServiceInfo(String pinCode, IParceResultListener listener) {
        resolveCode(pinCode, listener);
    }

    public void connect(LelinkServiceInfo info) {
        worker.execute(() -> {
            IConnectListener l = connectListener;
            try {
                Socket socket = open(info.getIp(), info.getPort());
                if (!"OK".equals(ask(socket, "CONNECT"))) {
                    socket.close();
                    throw new IOException("refused");
                }
                socket.setSoTimeout(0);
                Link link = new Link(info, socket);
                Link old;
                synchronized (links) {
                    old = links.put(info.getUid(), link);
                }
                if (old != null) {
                    old.close();
                }
                watch(link);
                if (l != null) {
                    l.onConnect(info, 1);
                }
            } catch (IOException e) {
                Log.w(TAG, "connect " + info.getUid() + " failed: " + e);
                if (l != null) {
                    l.onDisconnect(info, CONNECT_FAILED, CONNECT_FAILED_REFUSED);
                }
            }
        });
    }

    /** Reads the link until the receiver closes it, then reports the disconnect. */
    private void watch(Link link) {
        Thread reader = new Thread(() -> {
            try {
                while (link.socket.getInputStream().read() >= 0) {
                    // the receiver sends nothing else
                }
            } catch (IOException ignored) {
            }
            synchronized (links) {
                links.remove(link.info.getUid(), link);
            }
            if (playing == link) {
                playing = null;
            }
            IConnectListener l = connectListener;
            if (!link.closing && l != null) {
                l.onDisconnect(link.info, DISCONNECTED, 0);
            }
        }, "lelink-link");
        reader.setDaemon(true);
        reader.start();
    }

    public boolean disConnect(LelinkServiceInfo info) {
        Link link;
        synchronized (links) {
            link = info != null ? links.remove(info.getUid()) : null;
        }
        if (link == null) {
            return false;
        }
        worker.execute(link::close);
        return true;
    }

    public List<LelinkServiceInfo> getConnectInfos() {
        List<LelinkServiceInfo> infos = new ArrayList<>();
        synchronized (links) {
            for (Link link : links.values()) {
                infos.add(link.info);
            }
        }
        return infos;
    }

    private Link linkOf(LelinkServiceInfo info) {
        synchronized (links) {
            if (info != null) {
                return links.get(info.getUid());
            }
            return links.isEmpty() ? null : links.values().iterator().next();
        }
    }

    public boolean canPlayScreen(LelinkServiceInfo info) {
        return linkOf(info) != null;
    }

    public boolean canPlayLocalMedia(LelinkServiceInfo info) {
        return linkOf(info) != null;
    }

    /** Sends a command on the given link (the playing one when null) and reports the event it starts. */
    private void command(Link target, String line, Runnable event) {
        worker.execute(() -> {
            Link link = target != null ? target : playing;
            ILelinkPlayerListener l = playerListener;
            if (link == null) {
                if (l != null) {
                    l.onError(CONNECT_FAILED, 0);
                }
                return;
            }
            try {
                link.send(line);
                if (l != null && event != null) {
                    event.run();
                }
            } catch (IOException e) {
                Log.w(TAG, line + " failed: " + e);
                if (l != null) {
                    l.onError(DISCONNECTED, 0);
                }
            }
        });
    }

    private void start(Link link, String line) {
        playing = link;
        command(link, line, () -> playerListener.onStart());
    }

    public void startMirror(Context context, LelinkPlayerInfo info) {
        Link link = linkOf(info.getZenlerenServiceInfo());
        start(link, "MIRROR " + info.getResolutionLevel() + " " + info.getBitRateLevel());
    }

    public void startPlayMedia(LelinkServiceInfo info, String url, int playType, boolean auth) {
        start(linkOf(info), "PLAY " + playType + " " + url);
    }

    /** The player info carries no media URL: there is nothing to play. */
    public void startPlayMediaForPlayerInfo(LelinkPlayerInfo info) {
        ILelinkPlayerListener l = playerListener;
        if (l != null) {
            l.onError(CONNECT_FAILED, 0);
        }
    }

    public void stopPlay() {
        Link link = playing;
        if (link == null) {
            return;
        }
        playing = null;
        command(link, "STOP", () -> playerListener.onStop());
    }

    public void pause() {
        command(null, "PAUSE", () -> playerListener.onPause());
    }

    public void resume() {
        command(null, "RESUME", () -> playerListener.onStart());
    }

    public void seekTo(int position) {
        command(null, "SEEK " + position, () -> playerListener.onSeekComplete(position));
    }

    public synchronized void setVolume(int value) {
        volume = Math.max(0, Math.min(100, value));
        int v = volume;
        command(null, "VOLUME " + v, () -> playerListener.onVolumeChanged(v / 100f));
    }

    public synchronized void addVolume() {
        setVolume(volume + 10);
    }

    public synchronized void subVolume() {
        setVolume(volume - 10);
    }
}
