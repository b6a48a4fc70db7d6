/*
 * Serves a live FLV stream over HTTP through Netty, but only to the client whose IP matches the
 * device currently selected in UpnpDeviceManager. For each HTTP request from that client it splits
 * the URI into path segments. It does not use them to look up a stream; it takes the first stream
 * the StreamManager holds. With no stream it answers 404 and closes the connection. Otherwise it
 * sends chunked video/flv headers with CORS headers and passes the channel to the stream through
 * attach.
 */
package http.flv;

import com.vivo.upnpserver.utils.Logger2;

import app.renderer.DlnaDevice;
import app.renderer.ZenlerenDevice;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.handler.codec.http.DefaultFullHttpResponse;
import io.netty.handler.codec.http.DefaultHttpMessage;
import io.netty.handler.codec.http.DefaultHttpResponse;
import io.netty.handler.codec.http.HttpObject;
import io.netty.handler.codec.http.HttpRequest;
import io.netty.handler.codec.http.HttpResponseStatus;
import io.netty.handler.codec.http.HttpVersion;

import app.upnp.UpnpDeviceManager;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import app.device.RemoteDevice2;

import model.DeviceTag;
import model.Stream;

import app.stream.StreamManager;

public class HttpFlvHandler extends SimpleChannelInboundHandler<HttpObject> {
    /**
     * Set once in the constructor; only its stream map is read, once per request.
     */
    StreamManager streamManager;

    public HttpFlvHandler(StreamManager streamManager) {
        super();
        this.streamManager = streamManager;
    }

    /**
     * Sends a complete plain-text 404 naming the requested path, then closes the connection once
     * the write finishes.
     */
    private void writeStreamNotFound(ChannelHandlerContext ctx, String appAndStreamName) {
        Logger2.error("HttpFlvHandler", " httpResponseStreamNotExist uri " + appAndStreamName);
        ByteBuf buf = Unpooled.wrappedBuffer(("stream [" + appAndStreamName + "] not exist").getBytes());
        DefaultHttpMessage resp = new DefaultFullHttpResponse(HttpVersion.HTTP_1_1, HttpResponseStatus.NOT_FOUND, buf);
        resp.headers().set("Content-Type", "text/plain");
        ctx.writeAndFlush(resp).addListener(ChannelFutureListener.CLOSE);
    }

    /**
     * Splits on slashes and drops empty segments, so "/live/abc" gives [live, abc], while "/", ""
     * or null give an empty list.
     */
    private List<String> splitUri(String uri){
        List<String> splits = new ArrayList<>();
        if (uri != null) {
            String[] items = uri.split("\\/");
            for (int i = 0; i < items.length; i++) {
                if (!items[i].isEmpty()) {
                    splits.add(items[i]);
                }
            }
        }

        return splits;
    }

    @Override
    protected void channelRead0(ChannelHandlerContext ctx, HttpObject msg) {
        Logger2.info("HttpFlvHandler", " channelRead0 msg " + msg + " HttpRequest " + (msg instanceof HttpRequest));
        // getAddress can be null for an unresolved address; then nothing is written and the
        // channel stays open.
        InetSocketAddress insocket = (InetSocketAddress) ctx.channel().remoteAddress();
        InetAddress inetAddress = insocket.getAddress();
        if (inetAddress != null) {
            String clientIp = inetAddress.getHostAddress();
            // A DlnaDevice is matched by its IP address and a ZenlerenDevice by its service IP. Any
            // other device type leaves currDeviceIp null, so the request is not served.
            RemoteDevice2 currDevice = UpnpDeviceManager.getInstance().getCurrentDevice();
            String currDeviceIp = null;
            if (currDevice != null) {
                if(currDevice instanceof DlnaDevice) {
                    currDeviceIp = ((DlnaDevice) currDevice).getIpAddress();
                }else if(currDevice instanceof ZenlerenDevice) {
                    currDeviceIp = ((ZenlerenDevice) currDevice).getServiceInfo().getIp();
                }
            }
            // Only serve the stream to the currently connected device
            if(currDeviceIp != null && clientIp != null && clientIp.equals(currDeviceIp)) {

                // Other HttpObject parts, such as request content, are ignored even from the
                // matched device.
                if (msg instanceof HttpRequest) {
                    HttpRequest request = (HttpRequest) msg;
                    String uri = request.getUri();
                    Logger2.info("HttpFlvHandler", " channelRead0 appAndStreamName uri " + uri);
                    List<String> appAndStreamName = splitUri(uri);


                    Logger2.info("HttpFlvHandler", "http stream :{} requested appAndStreamName size " + appAndStreamName.size());
                    // The first path segment becomes the app part of the tag below.
                    String app = appAndStreamName.get(0);
                    String name = "";
                    Logger2.info("HttpFlvHandler", "http stream :{} requested streamName " + name);
                    // The tag only feeds the log line below; the stream lookup never uses it.
                    DeviceTag sn = new DeviceTag(app, name, false);
                    Logger2.info("HttpFlvHandler", " http stream :{} requested sn " + sn + " streamManager streams size " + this.streamManager.getStreams().size()
                            + " app " + sn.getName() + " name " + sn.getLabel() + " streamManager " + this.streamManager);
                    // When several streams exist, which one is served depends on the map's
                    // iteration order.
                    Object[] streams = this.streamManager.getStreams().values().toArray();
                    Stream stream = streams.length > 0 ? (Stream) streams[0] : null;
                    Logger2.info("HttpFlvHandler", "http stream :{} requested stream " + stream);
                    if (stream == null) {
                        //404
                        writeStreamNotFound(ctx, uri);
                        return;
                    }

                    // Not a full response: only the status line and headers go out here, and the
                    // connection stays open for body data.
                    DefaultHttpMessage resp = new DefaultHttpResponse(HttpVersion.HTTP_1_1, HttpResponseStatus.OK);

                    resp.headers().set("Content-Type", "video/flv");
                    // Chunked encoding is used because a live stream has no length known in
                    // advance.
                    resp.headers().set("Transfer-Encoding", "chunked");
                    resp.headers().set("Access-Control-Allow-Origin", "*");
                    resp.headers().set("Access-Control-Allow-Methods", "GET, POST, PUT,DELETE");
                    resp.headers().set("Access-Control-Allow-Headers", "Origin, X-Requested-With, Content-Type, Accept");

                    // The headers are flushed before the channel is attached, so they go out ahead
                    // of anything written to the channel afterwards.
                    ctx.writeAndFlush(resp);

                    stream.attach(ctx.channel());
                }

                // Returning here keeps the mismatch log below for clients that are not the current
                // device.
                return;
            }

            // A client that is not the current device gets no response, and its channel is left
            // open.
            Logger2.info("HttpFlvHandler", "http stream :{} not sameIp ");
        }
    }
}
