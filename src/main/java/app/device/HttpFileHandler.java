/*
 * Serves media files over HTTP to cast receivers. A request path is mapped to a file by looking it
 * up in MediaShareContentTree or by matching the entry PlaybackManager is playing; the playing
 * entry may be fetched only from the IP of the device UpnpDeviceManager is casting to, and any
 * other path must exist in the content tree. Allowed requests get 200, or a single byte range as
 * 206, with headers written first, then the file streamed for GET, then the last-content marker.
 * When a connection goes inactive, a server restart is requested from HttpServerManager.
 */
package app.device;

import com.vivo.upnpserver.report.bean.DLNACastReportBean;
import com.vivo.upnpserver.utils.Logger2;

import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelProgressiveFuture;
import io.netty.channel.ChannelProgressiveFutureListener;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.handler.codec.http.DefaultFullHttpResponse;
import io.netty.handler.codec.http.DefaultHttpResponse;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.HttpHeaders;
import io.netty.handler.codec.http.HttpMessage;
import io.netty.handler.codec.http.HttpResponseStatus;
import io.netty.handler.codec.http.HttpVersion;
import io.netty.handler.codec.http.LastHttpContent;
import io.netty.handler.stream.ChunkedFile;
import io.netty.util.CharsetUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.concurrent.TimeUnit;

import config.ReportConfig;
import app.media.MediaShareContentTree;
import app.playback.PlaybackManager;
import app.renderer.DlnaDevice;
import app.renderer.ZenlerenDevice;
import app.report.EventTracker;
import app.upnp.UpnpDeviceManager;

public class HttpFileHandler extends SimpleChannelInboundHandler<FullHttpRequest> {
    private static String TAG = "HttpHandler";
    /**
     * Maps a file extension to a content type, filled once from the table below; keys are lower
     * case.
     */
    private static Hashtable mimeTypes = new Hashtable();
    /**
     * Resolved paths are joined onto the filesystem root, so a path like /sdcard/a.mp3 maps to
     * that absolute file.
     */
    private File rootDir = new File("/");

    static String getTag() {
        return TAG;
    }

    static {

        // Whitespace-separated pairs are read as extension then type; each loop step takes two
        // tokens, so the list must keep an even count.
        StringTokenizer stringTokenizer = new StringTokenizer(
                "css        text/css " +
                        "js            text/javascript " +
                        "htm        text/html " +
                        "html        text/html " +
                        "txt        text/plain " +
                        "asc        text/plain " +
                        "gif        image/gif " +
                        "jpg        image/jpeg " +
                        "jpeg        image/jpeg " +
                        "png        image/png " +
                        "mp3        audio/mpeg " +
                        "m3u        audio/mpeg-url " +
                        "pdf        application/pdf " +
                        "doc        application/msword " +
                        "ogg        application/x-ogg " +
                        "zip        application/octet-stream " +
                        "exe        application/octet-stream " +
                        "class        application/octet-stream ");

        while (stringTokenizer.hasMoreTokens()) {
            mimeTypes.put(stringTokenizer.nextToken(), stringTokenizer.nextToken());
        }
    }

    private static String getMimeType(ChannelHandlerContext channelHandlerContext, File file) throws IOException {
        int lastIndexOf = file.getCanonicalPath().lastIndexOf('.');
        // Takes the text after the last dot of the canonical path and lower-cases it, so
        // /music/Song.MP3 gives mp3 and audio/mpeg. With no dot, or an extension not in the table,
        // the result is application/octet-stream.
        String mimeType = lastIndexOf >= 0 ? (String) mimeTypes.get(file.getCanonicalPath().substring(lastIndexOf + 1).toLowerCase()) : null;
        return mimeType == null ? "application/octet-stream" : mimeType;
    }

    private String resolvePath(String uri) {
        // The lookup key is the URI without its first slash and URL-decoded, so /a%20b becomes a
        // b.
        String decode = URLDecoder.decode(uri.replaceFirst("/", ""));
        MediaEntry node = isMediaUri(decode) ? MediaShareContentTree.getNode(decode) : null;
        String filePath = null;
        if (node != null && node.isItemBased()) {
            filePath = node.getUri();
        }
        MediaEntry currentEntry = PlaybackManager.getInstance().getCurrentEntry();
        // The playing entry is checked second, so its path replaces a content-tree path for the
        // same request.
        if (isCurrentMediaUri(decode)) {
            filePath = currentEntry.getUri();
        }
        // With no match the raw request URI is kept, still encoded and with its leading slash;
        // platform separator characters become forward slashes and any query string is cut off.
        String replace = (filePath != null ? filePath : uri).trim().replace(File.separatorChar, '/');
        int indexOf = replace.indexOf('?');
        if (indexOf >= 0) {
            replace = replace.substring(0, replace.indexOf('?'));
        }
        Logger2.debug(TAG, "getFilePath() uri = " + replace);
        return replace;
    }

    private boolean isCurrentMediaUri(String uri) {
        MediaEntry currentEntry = PlaybackManager.getInstance().getCurrentEntry();
        // Matches when the playing entry's id equals the decoded URI or appears anywhere inside
        // it, as id 42 inside 42?seek=1; container entries never match.
        if (currentEntry != null && currentEntry.getId() != null && (currentEntry.getId().equals(uri) || uri.contains(currentEntry.getId())) && currentEntry.isItemBased()) {
            return true;
        }
        return false;
    }

    private boolean isMediaUri(String uri) {
        Logger2.info(TAG, "HttpHandlerTest is media uri ");
        return MediaShareContentTree.containsNode(uri);
    }

    private static void sendError2(ChannelHandlerContext channelHandlerContext, HttpResponseStatus httpResponseStatus) {
        Logger2.debug(TAG, "sendError()" + httpResponseStatus.toString());
        // Sends a complete plain-text body such as Failure: 404 Not Found, closes the connection
        // once written, then records a tracking event carrying the numeric status.
        HttpMessage defaultFullHttpResponse = new DefaultFullHttpResponse(HttpVersion.HTTP_1_1, httpResponseStatus, Unpooled.copiedBuffer("Failure: " + httpResponseStatus.toString() + "\r\n", CharsetUtil.UTF_8));
        defaultFullHttpResponse.headers().set("Content-Type", "text/plain");
        channelHandlerContext.writeAndFlush(defaultFullHttpResponse).addListener(ChannelFutureListener.CLOSE);
        // 上报httpsendError埋点
        EventTracker.trackSingleEvent("A108|10025", new DLNACastReportBean("9", String.valueOf(httpResponseStatus.code()), null, ReportConfig.sourceType, ReportConfig.sceneType));
    }

    private static void sendRedirect2(ChannelHandlerContext channelHandlerContext, String location) {
        Logger2.debug(TAG, "sendRedirect()" + location);
        // Sends a 302 with a Location header and no body; the connection closes after the write.
        HttpMessage defaultFullHttpResponse = new DefaultFullHttpResponse(HttpVersion.HTTP_1_1, HttpResponseStatus.FOUND);
        defaultFullHttpResponse.headers().set("Location", location);
        channelHandlerContext.writeAndFlush(defaultFullHttpResponse).addListener(ChannelFutureListener.CLOSE);
    }

    public void channelInactive(ChannelHandlerContext channelHandlerContext) throws Exception {
        Logger2.debug(TAG, "channelInactive()");
        // Requests a server restart one second later on this channel's event loop; startAsync
        // leads to start3, which does nothing while the server is already marked running.
        channelHandlerContext.channel().eventLoop().schedule(new Runnable() {
            public void run() {
                HttpServerManager.getInstance().startAsync();
            }
        }, 1, TimeUnit.SECONDS);
        super.channelInactive(channelHandlerContext);
    }

    protected void channelRead0(ChannelHandlerContext channelHandlerContext, FullHttpRequest httpRequest) throws IOException {
        Logger2.debug(TAG, "channelRead0()");
        String resolvePath = resolvePath(httpRequest.getUri());
        String decode = URLDecoder.decode(httpRequest.getUri().replaceFirst("/", ""));
        // For the playing entry the peer address must equal the current cast device's IP, taken
        // from whichever of the two device types it is; a missing address on either side, or any
        // other device type, ends handling without a response.
        if (isCurrentMediaUri(decode)) {
            // 正在播放的资源只允许当前投屏设备访问
            InetAddress remoteAddress = ((InetSocketAddress) channelHandlerContext.channel().remoteAddress()).getAddress();
            if (remoteAddress == null) {
                return;
            }
            String hostAddress = remoteAddress.getHostAddress();
            RemoteDevice2 device = UpnpDeviceManager.getInstance().getCurrentDevice();
            String deviceAddress;
            if (device instanceof DlnaDevice) {
                deviceAddress = ((DlnaDevice) device).getIpAddress();
            } else if (device instanceof ZenlerenDevice) {
                deviceAddress = ((ZenlerenDevice) device).getIp();
            } else {
                deviceAddress = null;
            }
            if (deviceAddress == null || hostAddress == null || !hostAddress.equals(deviceAddress)) {
                return;
            }
        } else if (!this.isMediaUri(decode)) {
            return;
        }
        // Paths that start or end with .. or contain ../ are rejected with 403 before the
        // filesystem is touched.
        if (resolvePath == null || resolvePath.startsWith("..") || resolvePath.endsWith("..") || resolvePath.indexOf("../") >= 0) {
            sendError2(channelHandlerContext, HttpResponseStatus.FORBIDDEN);
            return;
        }
        File file = new File(this.rootDir, resolvePath);
        // Hidden or missing files give 404.
        if (file.isHidden() || !file.exists()) {
            sendError2(channelHandlerContext, HttpResponseStatus.NOT_FOUND);
            return;
        }
        if (file.isDirectory()) {
            // A directory asked for without a trailing slash is redirected to the slashed form;
            // with the slash, index.html and then index.htm are served, and a directory with
            // neither gives 403.
            if (!resolvePath.endsWith("/")) {
                sendRedirect2(channelHandlerContext, resolvePath + "/");
                return;
            } else if (new File(file, "index.html").exists()) {
                file = new File(this.rootDir, resolvePath + "/index.html");
            } else if (new File(file, "index.htm").exists()) {
                file = new File(this.rootDir, resolvePath + "/index.htm");
            } else {
                sendError2(channelHandlerContext, HttpResponseStatus.FORBIDDEN);
                return;
            }
        }
        String rangeHeader = httpRequest.headers().get("Range");
        long rangeStart = 0;
        long rangeEnd = -1;
        // Only a bytes= prefix is parsed; a missing or other header, a leading dash as in
        // bytes=-500, or a non-numeric start leaves rangeStart at 0.
        if (rangeHeader == null || !rangeHeader.startsWith("bytes=")) {
            rangeStart = 0;
        } else {
            String substring = rangeHeader.substring("bytes=".length());
            int indexOf = substring.indexOf('-');
            if (indexOf > 0) {
                try {
                    rangeStart = Long.parseLong(substring.substring(0, indexOf));
                    try {
                        // An empty or non-numeric end, as in bytes=100-, keeps rangeEnd at -1,
                        // meaning up to the last byte.
                        rangeEnd = Long.parseLong(substring.substring(indexOf + 1));
                    } catch (NumberFormatException unused) {
                    }
                } catch (NumberFormatException unused2) {
                    rangeStart = 0;
                }
            } else {
                rangeStart = 0;
            }
        }
        String mimeType = getMimeType(channelHandlerContext, file);
        long length = file.length();
        long contentLength = length;
        HttpMessage defaultHttpResponse;
        // A request with no Range header gets 200 and the full file length.
        if (rangeHeader == null || rangeStart < 0) {
            DefaultHttpResponse defaultHttpResponse2 = new DefaultHttpResponse(HttpVersion.HTTP_1_1, HttpResponseStatus.OK);
            HttpHeaders.setContentLength((HttpMessage) defaultHttpResponse2, contentLength);
            defaultHttpResponse2.headers().set("Content-Type", mimeType);
            defaultHttpResponse = defaultHttpResponse2;
        } else if (rangeStart >= length) {
            defaultHttpResponse = new DefaultHttpResponse(HttpVersion.HTTP_1_1, HttpResponseStatus.REQUESTED_RANGE_NOT_SATISFIABLE);
            defaultHttpResponse.headers().set("Content-Type", "text/plain");
            defaultHttpResponse.headers().add("Content-Range", "bytes 0-0/" + contentLength);
        } else {
            if (rangeEnd < 0) {
                // Open-ended ranges run to the last byte: bytes=100- on a 1000-byte file gives end
                // 999, length 900 and Content-Range bytes 100-999/1000. An end before the start
                // clamps the length to 0.
                rangeEnd = contentLength - 1;
            }
            long rangeLength = (rangeEnd - rangeStart) + 1;
            if (rangeLength >= 0) {
                contentLength = rangeLength;
            } else {
                contentLength = 0;
            }
            DefaultHttpResponse defaultHttpResponse3 = new DefaultHttpResponse(HttpVersion.HTTP_1_1, HttpResponseStatus.PARTIAL_CONTENT);
            HttpHeaders.setContentLength((HttpMessage) defaultHttpResponse3, contentLength);
            defaultHttpResponse3.headers().set("Content-Type", mimeType);
            defaultHttpResponse3.headers().add("Content-Range", "bytes " + rangeStart + "-" + rangeEnd + "/" + length);
            defaultHttpResponse = defaultHttpResponse3;
        }
        // Keep-alive is echoed back so the client can reuse the connection; without it the
        // connection is closed after the last content below.
        if (HttpHeaders.isKeepAlive(httpRequest)) {
            defaultHttpResponse.headers().set("Connection", "keep-alive");
        }
        // Byte-range support is advertised on every response, including 416.
        defaultHttpResponse.headers().set("Accept-Ranges", "bytes");
        defaultHttpResponse.headers().set("contentFeatures.dlna.org", "DLNA.ORG_OP=01");
        // Only the headers are queued here; the body follows as separate writes, and nothing
        // reaches the socket until a flush.
        channelHandlerContext.write(defaultHttpResponse);

        String urlWithoutHost = httpRequest.getUri();
        String method = httpRequest.getMethod().name();
        Logger2.info(TAG, " channelRead0 url " + urlWithoutHost + " method " + method);
        // Only GET streams the body; other methods, such as HEAD, get the headers and the end
        // marker alone.
        if ("get".equalsIgnoreCase(method)) {
            RandomAccessFile randomAccessFile = null;
            try {
                // The file is opened read-only; if it cannot be opened, a 404 is sent and handling
                // stops.
                randomAccessFile = new RandomAccessFile(file, "r");
            } catch (FileNotFoundException e) {
                // 如果文件打开失败，向客户端返回404 Not Found响应
                sendError2(channelHandlerContext, HttpResponseStatus.NOT_FOUND);
                return;
            }
            // Streams contentLength bytes from rangeStart in 8192-byte chunks. ChunkedFile depends
            // on the ChunkedWriteHandler that HttpServerManager places ahead of this handler. The
            // progress callback is empty and completion only logs.
            channelHandlerContext.write(new ChunkedFile(randomAccessFile, rangeStart, contentLength, 8192), channelHandlerContext.newProgressivePromise()).addListener(new ChannelProgressiveFutureListener() {
                public void operationProgressed(ChannelProgressiveFuture channelProgressiveFuture, long progress, long total) {
                }

                public void operationComplete(ChannelProgressiveFuture channelProgressiveFuture) {
                    Logger2.debug(HttpFileHandler.getTag(), "Transfer complete.");
                }
            });
        }
        // The empty last-content marker ends the response and flushes everything queued above.
        ChannelFuture writeAndFlush = channelHandlerContext.writeAndFlush(LastHttpContent.EMPTY_LAST_CONTENT);
        if (!HttpHeaders.isKeepAlive(httpRequest)) {
            writeAndFlush.addListener(ChannelFutureListener.CLOSE);
        }
    }

    public void channelReadComplete(ChannelHandlerContext channelHandlerContext) throws Exception {
        Logger2.debug(TAG, "channelReadComplete()");
        super.channelReadComplete(channelHandlerContext);
        // Flushes any writes still queued once the read batch ends.
        channelHandlerContext.flush();
    }

    public void exceptionCaught(ChannelHandlerContext channelHandlerContext, Throwable th) {
        if (th != null) {
            Logger2.debug(TAG, "exceptionCaught()" + th.toString());
        }
        if (channelHandlerContext != null) {
            // Any pipeline exception is logged and the channel closed, which in turn fires
            // channelInactive and its restart request.
            channelHandlerContext.close();
        }
    }
}
