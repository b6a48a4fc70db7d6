package com.vivo.castsdk.sdk.sink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.os.FileObserver;
import android.os.Looper;
import android.os.SystemClock;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.vivo.castmodule.CastTask;
import com.vivo.castmodule.R;
import com.vivo.castmodule.SslContextFactory;
import com.vivo.castmodule.TaskQueue;
import com.vivo.castmodule.common.NotificationBroadcastReceiver;
import com.vivo.castmodule.common.p2p.P2PManager;
import com.vivo.castmodule.interfaces.impl.CastSourceManagerImplTest;
import com.vivo.castmodule.sink.DisplayService;
import com.vivo.castmodule.sink.FullScreenActivity;
import com.vivo.castsdk.sdk.common.gson.DropItem;
import com.vivo.castsdk.sink.editsync.EditDocumentFileSyncActivity;
import com.vivo.connect.transfer.Payload;
import com.vivo.obvezo.VivoConnectService;
import com.vivo.upnpserver.activity.UpnpDeviceSearchActivity;
import com.vivo.upnpserver.application.UpnpApplication;
import com.vivo.upnpserver.utils.CommonUtils;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.buffer.ByteBufInputStream;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.codec.http.DefaultFullHttpResponse;
import io.netty.handler.codec.http.DefaultHttpContent;
import io.netty.handler.codec.http.DefaultHttpResponse;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.HttpObjectAggregator;
import io.netty.handler.codec.http.HttpResponse;
import io.netty.handler.codec.http.HttpResponseStatus;
import io.netty.handler.codec.http.HttpServerCodec;
import io.netty.handler.codec.http.HttpUtil;
import io.netty.handler.codec.http.HttpVersion;
import io.netty.handler.codec.http.LastHttpContent;
import io.netty.handler.codec.http.websocketx.BinaryWebSocketFrame;
import io.netty.handler.codec.http.websocketx.TextWebSocketFrame;
import io.netty.handler.codec.http.websocketx.WebSocketFrame;
import io.netty.handler.codec.http.websocketx.WebSocketServerHandshakerFactory;
import io.netty.handler.ssl.SslContext;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.upnp.UpnpDeviceManager;
import util.DataConverter;

/**
 * J17 and J18 on a pad: a tap on a phone in the search sheet connects through the connection service, whose
 * answer and the phone's messages start the cast window (DisplayService), showing the session of the phone's
 * mirror server on 127.0.0.1; connected, the pad's current device is the phone and a secure page on the phone
 * covers the picture; a tap on the picture reaches the phone as a touch on
 * its frame; a file dropped on the picture goes to the phone; a document that the phone opens on the pad and
 * that is edited there goes back to the phone, and another opened meanwhile is asked about first; the notification's Disconnect closes the phone's channels and the P2P link.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CastSinkTest.PadApplication.class, qualifiers = "w411dp-h914dp-xxhdpi")
public class CastSinkTest {
    static {
        // As on Android, where netty prefers heap buffers and allocates unpooled ones, one array a frame (the
        // sink reads frames through array()).
        System.setProperty("io.netty.noPreferDirect", "true");
        System.setProperty("io.netty.allocator.type", "unpooled");
    }

    /** The app on a pad that supports cast display. */
    public static class PadApplication extends UpnpApplication {
        @Override
        public void onCreate() {
            ShadowSystemProperties.override("ro.vivo.device.type", "tablet");
            ShadowSystemProperties.override("sys.castdisplay.support", "yes");
            super.onCreate();
        }
    }

    private EventLoopGroup group;
    private Channel server;
    private volatile ChannelHandlerContext screen;
    private volatile ChannelHandlerContext control;
    private final List<String> seen = new CopyOnWriteArrayList<>();

    /**
     * A stand-in for the phone's mirror server on its fixed port: the /mirror/screen and /mirror/control channels,
     * and the file routes that give and take documents as tar streams.
     */
    @Before
    public void startPhone() throws Exception {
        // The phone's server certificate, as its mirror server makes it: a fresh self-signed one.
        SslContextFactory.init(RuntimeEnvironment.getApplication());
        SslContext ssl = SslContextFactory.getNettySslContext();
        group = new NioEventLoopGroup(1);
        server = new ServerBootstrap().group(group).channel(NioServerSocketChannel.class)
                .childHandler(new ChannelInitializer<SocketChannel>() {
                    @Override
                    protected void initChannel(SocketChannel ch) {
                        ch.pipeline().addLast(ssl.newHandler(ch.alloc()), new HttpServerCodec(),
                                new HttpObjectAggregator(1 << 20), new PhoneRoutes());
                    }
                }).bind("127.0.0.1", 11180).sync().channel();
    }

    private final class PhoneRoutes extends SimpleChannelInboundHandler<FullHttpRequest> {
        @Override
        protected void channelRead0(ChannelHandlerContext ctx, FullHttpRequest request) throws Exception {
            String path = request.uri();
            if (path.startsWith("/mirror/")) {
                ctx.pipeline().replace(this, "ws", new SimpleChannelInboundHandler<WebSocketFrame>() {
                    @Override
                    protected void channelRead0(ChannelHandlerContext c, WebSocketFrame frame) {
                        seen.add(path + " " + (frame instanceof TextWebSocketFrame ? ((TextWebSocketFrame) frame).text() : ""));
                    }

                    @Override
                    public void channelInactive(ChannelHandlerContext c) {
                        seen.add(path + " closed");
                    }
                });
                new WebSocketServerHandshakerFactory("wss://127.0.0.1" + path, null, false, 1 << 20)
                        .newHandshaker(request).handshake(ctx.channel(), request);
                if (path.startsWith("/mirror/control")) {
                    control = ctx;
                } else {
                    screen = ctx;
                }
                return;
            }
            if (path.startsWith("/pc_file_manager/download?")) {
                // Streamed in chunks, as the phone's download controller sends files.
                ByteArrayOutputStream tar = new ByteArrayOutputStream();
                try (TarArchiveOutputStream out = new TarArchiveOutputStream(tar)) {
                    TarArchiveEntry entry = new TarArchiveEntry("notes.txt");
                    entry.setSize(11);
                    out.putArchiveEntry(entry);
                    out.write("first draft".getBytes(StandardCharsets.UTF_8));
                    out.closeArchiveEntry();
                }
                HttpResponse head = new DefaultHttpResponse(HttpVersion.HTTP_1_1, HttpResponseStatus.OK);
                HttpUtil.setTransferEncodingChunked(head, true);
                ctx.write(head);
                ctx.write(new DefaultHttpContent(Unpooled.wrappedBuffer(tar.toByteArray())));
                ctx.writeAndFlush(LastHttpContent.EMPTY_LAST_CONTENT).addListener(ChannelFutureListener.CLOSE);
                return;
            }
            if (path.startsWith("/upload/drop_file_to_phone")) {
                try (TarArchiveInputStream in = new TarArchiveInputStream(new ByteBufInputStream(request.content()))) {
                    for (TarArchiveEntry entry; (entry = in.getNextTarEntry()) != null; ) {
                        seen.add("uploaded " + entry.getName() + ": " + new String(in.readAllBytes(), StandardCharsets.UTF_8));
                    }
                }
            }
            // download_info and upload_files_info are accepted as they come.
            DefaultFullHttpResponse response = new DefaultFullHttpResponse(HttpVersion.HTTP_1_1, HttpResponseStatus.OK);
            HttpUtil.setContentLength(response, 0);
            ctx.writeAndFlush(response).addListener(ChannelFutureListener.CLOSE);
        }
    }

    @After
    public void stopPhone() {
        server.close();
        group.shutdownGracefully(0, 1, TimeUnit.SECONDS);
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++, Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The app's start of its cast window (DisplayService), or null before it. */
    private static Intent displayService(Application app) {
        return shadowOf(app).getAllStartedServices().stream().filter(intent -> intent.getComponent().getClassName()
                .equals(DisplayService.class.getName())).findFirst().orElse(null);
    }

    /** The first thing the phone has seen (and not yet looked at) that contains what, the main looper running. */
    private String phoneSees(String what) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idle();
            for (String next : seen) {
                if (next.contains(what) && seen.remove(next)) {
                    return next;
                }
            }
        }
        throw new AssertionError("the phone never saw " + what);
    }

    @Test
    public void padShowsThePhoneSendsTapsAndEditsBackAndCloses() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The phone nearby, named to the connection service; the pad may show windows over other apps.
        CastSourceManagerImplTest.nearby(app, "phone-1|Study phone|0");
        ShadowSettings.setCanDrawOverlays(true);

        // The search sheet (as the home screen opens it, once agreed to) finds the phone; allowed, a tap connects.
        CommonUtils.markNewNetworkAccess(app);
        Robolectric.buildActivity(UpnpDeviceSearchActivity.class,
                new Intent(app, UpnpDeviceSearchActivity.class).putExtra("device_search_source_key", 2)).setup();
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView sheet = ShadowDialog.getShownDialogs().get(0).findViewById(R.id.devices_list);
        await(() -> sheet.findViewHolderForAdapterPosition(0) != null
                && sheet.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.list_content) != null);
        sheet.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Connected, the phone's app tells the pad its cast module's version (one that speaks text commands) and
        // that its mirror server is ready: the pad starts its cast window for the phone's address.
        await(() -> P2PManager.getInstance().getDeviceConnectStatus() == 0);
        VivoConnectService.peerSends("phone-1", DataConverter.toPayloadJson(
                Payload.create("RemoteCastModuleVersion = 10016".getBytes(StandardCharsets.UTF_8))));
        VivoConnectService.peerSends("phone-1", DataConverter.toPayloadJson(Payload.create(("SourceCastServiceReady:"
                + "{\"sourceSize\":{\"width\":1080,\"height\":2340}}").getBytes(StandardCharsets.UTF_8))));
        await(() -> displayService(app) != null);
        DisplayService window = Robolectric.buildService(DisplayService.class, displayService(app)).create().startCommand(0, 1).get();
        // The window's surface comes up (Robolectric's holder has no surface of its own: one on a texture).
        SurfaceView picture = window.windowView.findViewById(R.id.surface_display);
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(picture)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        CastSink.getInstance().getCastSinkConfig().setRenderer(new Surface(new SurfaceTexture(false)));
        // The phone answers the sink's SCREEN_START with its 1080 x 2340 screen fitted to max_size.
        String request = phoneSees("SCREEN_START:");
        int max = JsonParser.parseString(request.substring(request.indexOf(':') + 1)).getAsJsonObject().get("max_size").getAsInt();
        screen.writeAndFlush(new TextWebSocketFrame("DEVICE_INFO:{\"video_width\":" + (1080 * max / 2340 & ~1)
                + ",\"video_height\":" + max + ",\"mime_type\":\"video/avc\"}"));
        phoneSees("/mirror/control CAST_CLIPBOARD_STATE");
        await(() -> window.streamHeight != 0);
        assertEquals(max, window.streamHeight);
        // Connected: the pad's current device is the phone. A secure page on the phone covers the picture.
        await(() -> UpnpDeviceManager.getInstance().getCurrentDevice() != null);
        assertEquals("Study phone", UpnpDeviceManager.getInstance().getCurrentDevice().getUuid());
        // A tap on the window's menu bar (clear of its buttons) opens its panel menu.
        long down = SystemClock.uptimeMillis();
        window.windowView.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 200, 5, 0));
        window.windowView.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, 200, 5, 0));
        assertEquals(View.VISIBLE, window.panelMenu.panelLayout.getVisibility());
        control.writeAndFlush(new TextWebSocketFrame("NOTIFY_PASS:{\"isPass\":true,\"type\":2}"));
        await(() -> window.secrecyLayout.getVisibility() == View.VISIBLE);

        // A tap on a quarter of the picture lands on a quarter of the phone's frame.
        int[] at = new int[2];
        picture.getLocationInWindow(at);
        long t = SystemClock.uptimeMillis();
        window.windowView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN,
                at[0] + picture.getWidth() / 4f, at[1] + picture.getHeight() / 4f, 0));
        String touch = phoneSees("TOUCH_EVENT:");
        JsonObject event = JsonParser.parseString(touch.substring(touch.indexOf(':') + 1)).getAsJsonObject();
        JsonObject point = event.getAsJsonArray("pointerCoords").get(0).getAsJsonObject();
        assertEquals(window.streamWidth, event.get("videoWidth").getAsInt());
        assertEquals(window.streamWidth / 4f, point.get("x").getAsFloat(), 0.5f);
        assertEquals(window.streamHeight / 4f, point.get("y").getAsFloat(), 0.5f);

        // The window is the size it computes; its full-screen button opens the screen that hides the system bars and
        // fills the screen with the picture (and tells the phone); again, back to its size.
        assertEquals(window.windowWidth + "x" + window.windowHeight, window.windowView.getWidth() + "x" + window.windowView.getHeight());
        window.windowView.findViewById(R.id.ib_full_screen).performClick();
        assertTrue(window.fullScreen);
        FullScreenActivity bars = Robolectric.buildActivity(FullScreenActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        assertTrue(phoneSees("BACKGROUND_SCREEN:").contains("\"isFullScreen\":true"));
        assertEquals(window.screenWidth + "x" + window.screenHeight, window.windowView.getWidth() + "x" + window.windowView.getHeight());
        window.windowView.findViewById(R.id.ib_full_screen).performClick();
        assertTrue(!window.fullScreen && bars.isFinishing());
        assertTrue(phoneSees("BACKGROUND_SCREEN:").contains("\"isFullScreen\":false"));
        assertEquals(window.windowWidth + "x" + window.windowHeight, window.windowView.getWidth() + "x" + window.windowView.getHeight());
        // Turned to landscape while casting (the system tells the service), the window and its picture lie on the screen.
        RuntimeEnvironment.setQualifiers("+land");
        window.onConfigurationChanged(window.getResources().getConfiguration());
        shadowOf(Looper.getMainLooper()).idle();
        picture.getLocationOnScreen(at);
        assertTrue("picture to " + (at[1] + picture.getHeight()), at[1] + picture.getHeight() <= window.screenHeight);
        RuntimeEnvironment.setQualifiers("+port");
        window.onConfigurationChanged(window.getResources().getConfiguration());
        // Its minimize button hides the window; the notification's Show window brings it back.
        window.windowView.findViewById(R.id.ib_minimize).performClick();
        assertEquals(View.GONE, window.windowView.getVisibility());
        app.sendBroadcast(new Intent(NotificationBroadcastReceiver.ACTION_BUTTON).setPackage(app.getPackageName())
                .putExtra("NOTIFICATION_INTENT_CONNECT_ID_TAG", NotificationBroadcastReceiver.NOTIFICATION_SHOW_WINDOW));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, window.windowView.getVisibility());

        // The phone's user drags a piece of text out towards the pad: the pad takes up the drag.
        control.writeAndFlush(new TextWebSocketFrame("NOTIFY_DRAG_START_FROM_PC_TEXT:hello pad"));
        await(() -> window.windowView.findViewById(R.id.tv_drop_text) instanceof TextView
                && "hello pad".contentEquals(((TextView) window.windowView.findViewById(R.id.tv_drop_text)).getText()));
        shadowOf(Looper.getMainLooper()).idle();
        // Dropped on the right third of the picture, the phone's drag goes back to the phone, which drops it there.
        ClipDescription fromPhone = new ClipDescription("vpctophone", new String[]{"Text"});
        picture.dispatchDragEvent(DragEvent.obtain(DragEvent.ACTION_DRAG_STARTED, 0, 0, 0, 0, 0, null, fromPhone, null, null, null, false));
        picture.dispatchDragEvent(DragEvent.obtain(DragEvent.ACTION_DRAG_LOCATION, picture.getWidth() * 5 / 6f, 200, 0, 0, 0, null, fromPhone, null, null, null, false));
        phoneSees("TOUCH_EVENT:");
        picture.getLocationOnScreen(at);
        assertFalse(CastSink.getInstance().getDragCallback().onAppShouldHandleDrop(at[0] + picture.getWidth() * 5 / 6, at[1] + 200, null, null));
        assertTrue(phoneSees("TOUCH_EVENT:").contains("\"action\":1"));

        // A file from the pad's files app, dropped on the picture, is sent to the phone.
        File plan = new File(app.getFilesDir(), "plan.txt");
        java.nio.file.Files.write(plan.toPath(), "pad plan".getBytes(StandardCharsets.UTF_8));
        ClipData clip = new ClipData("files", new String[]{"text/plain"},
                new ClipData.Item(FileProvider.getUriForFile(app, "com.vivo.upnpserver.fileProvider", plan)));
        picture.dispatchDragEvent(DragEvent.obtain(DragEvent.ACTION_DRAG_STARTED, 0, 0, 0, 0, 0, null, clip.getDescription(), null, null, null, false));
        picture.dispatchDragEvent(DragEvent.obtain(DragEvent.ACTION_DROP, 100, 200, 0, 0, 0, null, clip.getDescription(), clip, null, null, false));
        assertEquals("uploaded plan.txt: pad plan", phoneSees("uploaded"));

        // The phone opens a document on the pad; the editor's save goes back to the phone.
        DropItem document = new DropItem();
        document.fileName = "notes.txt";
        document.savePath = "/storage/emulated/0/Documents/notes.txt";
        document.fileSize = 11;
        document.mimeType = "text/plain";
        control.writeAndFlush(new BinaryWebSocketFrame(document.toBinary()));
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Robolectric.buildActivity(EditDocumentFileSyncActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        CastTask task = TaskQueue.getInstance().peekTask();
        try (FileOutputStream out = new FileOutputStream(task.filePath)) {
            out.write("second draft".getBytes(StandardCharsets.UTF_8));
        }
        // What the kernel reports of the editor's save (Robolectric's file observer has no close events).
        String name = new File(task.filePath).getName();
        task.fileObserver.onEvent(FileObserver.MODIFY, name);
        task.fileObserver.onEvent(FileObserver.CLOSE_WRITE, name);
        assertEquals("uploaded notes.txt: second draft", phoneSees("uploaded"));
        // Another document opened from the phone while this one is open: the pad asks first; OK opens it.
        DropItem report = new DropItem();
        report.fileName = "report.txt";
        report.savePath = "/storage/emulated/0/Documents/report.txt";
        report.fileSize = 11;
        report.mimeType = "text/plain";
        control.writeAndFlush(new BinaryWebSocketFrame(report.toBinary()));
        await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tv_content) != null);
        TextView ask = ShadowDialog.getLatestDialog().findViewById(R.id.tv_content);
        assertEquals("notes.txt is open. Close it and open report.txt?", ask.getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_submit).performClick();
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals("report.txt", shadowOf(app).getNextStartedActivity().getStringExtra("fileName"));

        // The connected notification's Disconnect, confirmed.
        app.sendBroadcast(new Intent(NotificationBroadcastReceiver.ACTION_BUTTON).setPackage(app.getPackageName())
                .putExtra("NOTIFICATION_INTENT_CONNECT_ID_TAG", NotificationBroadcastReceiver.NOTIFICATION_INTENT_CONNECT_CONNECT_SINK_ID));
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_submit).performClick();
        phoneSees("/mirror/screen closed");
        phoneSees("/mirror/control closed");
        assertEquals(2, P2PManager.getInstance().getDeviceConnectStatus());
        assertTrue(shadowOf(window).isStoppedBySelf());
    }
}
