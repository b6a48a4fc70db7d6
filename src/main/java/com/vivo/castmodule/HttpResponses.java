/*
 * Static helpers that build Netty HTTP/1.1 responses and write them to a ChannelHandlerContext.
 * Most successes are 200 OK: a Gson-serialized Rely, any object as JSON, a PNG from a Bitmap, or
 * only the headers of a chunked tar download whose body the caller writes. Failures use a
 * plain-text body and always close the connection. Keep-alive responses leave the channel open,
 * and close variants attach ChannelFutureListener.CLOSE. Every full response except the failure
 * one sets Content-Length from the buffer's readable bytes before writing, so the value is the
 * UTF-8 byte count.
 */
package com.vivo.castmodule;

import android.graphics.Bitmap;
import android.net.Uri;

import com.google.gson.Gson;
import com.vivo.castsdk.sdk.common.gson.Rely;
import com.vivo.easy.logger.EasyLog;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.http.DefaultFullHttpResponse;
import io.netty.handler.codec.http.DefaultHttpResponse;
import io.netty.handler.codec.http.FullHttpResponse;
import io.netty.handler.codec.http.HttpHeaders;
import io.netty.handler.codec.http.HttpResponse;
import io.netty.handler.codec.http.HttpResponseStatus;
import io.netty.handler.codec.http.HttpVersion;
import io.netty.util.CharsetUtil;

import java.io.ByteArrayOutputStream;
import java.util.Map;
import java.util.regex.Pattern;

import static io.netty.handler.codec.http.HttpVersion.HTTP_1_1;

public abstract class HttpResponses {
    /**
     * Group 1 is the start offset and group 2 the optional end, so "bytes=100-199" gives 100 and
     * 199, and "bytes=100-" gives 100 and a null group 2.
     */
    public static final Pattern RANGE_PATTERN = Pattern.compile("bytes=(\\d+)\\-(\\d+)?");
    /**
     * Matches any string that contains at least one <, > or double quote anywhere.
     */
    public static final Pattern UNSAFE_CHARS_PATTERN = Pattern.compile(".*[<>\"].*");
    public static final String TAG = "u0";
    /**
     * Resolves to "text/html; charset=utf-8"; JSON_CONTENT_TYPE below follows the same form.
     */
    private static final String HTML_CONTENT_TYPE = String.format("text/html; charset=%s", "utf-8");
    private static final String JSON_CONTENT_TYPE = String.format("application/json; charset=%s", "utf-8");
    /**
     * Captures the quoted name in a header such as attachment; filename="a.tar", allowing spaces
     * around the equals sign and nothing quoted inside the name.
     */
    private static final Pattern FILENAME_PATTERN = Pattern.compile("attachment;\\s*filename\\s*=\\s*\"([^\"]*)\"");
    /**
     * One Gson instance is shared by every method; Gson instances are thread-safe, so concurrent
     * event-loop threads can serialize through it.
     */
    private static final Gson gson = new Gson();

    /**
     * The body is the JSON of Rely("success", 0) but is labelled application/octet-stream. This
     * matches respondOctetStream except for the extra Access-Control-Allow-Headers entry.
     */
    public static void respondSuccessWithConnection(ChannelHandlerContext ctx, boolean keepAlive) {
        ByteBuf resultBuf = Unpooled.copiedBuffer(gson.toJson(new Rely("success", 0)), CharsetUtil.UTF_8);
        HttpResponse response = new DefaultFullHttpResponse(HTTP_1_1, HttpResponseStatus.OK, resultBuf);
        response.headers().set(HttpHeaders.Names.CONTENT_TYPE, "application/octet-stream");
        response.headers().set(HttpHeaders.Names.ACCESS_CONTROL_ALLOW_HEADERS, "Origin, X-Requested-With, Content-Type, Accept");
        response.headers().set(HttpHeaders.Names.CONTENT_LENGTH, resultBuf.readableBytes());
        response.headers().set(HttpHeaders.Names.CONTENT_ENCODING, CharsetUtil.UTF_8.name());
        response.headers().set(HttpHeaders.Names.SERVER, "WeiChuan-HTTP");
        response.headers().set(HttpHeaders.Names.ACCESS_CONTROL_ALLOW_ORIGIN, "*");
        response.headers().set(HttpHeaders.Names.ACCESS_CONTROL_ALLOW_METHODS, "Post,Get,Options");
        if (keepAlive) {
            response.headers().set(HttpHeaders.Names.CONNECTION, HttpHeaders.Values.KEEP_ALIVE);
            ctx.writeAndFlush(response);
        } else {
            response.headers().set(HttpHeaders.Names.CONNECTION, HttpHeaders.Values.CLOSE);
            // With keep-alive off, the channel is closed once the write finishes, whether or not
            // it succeeded.
            ctx.writeAndFlush(response).addListener(ChannelFutureListener.CLOSE);
        }
    }

    /**
     * The HTTP status is always 200; success or failure is carried only by the code field inside
     * the JSON body, and the connection is never closed here.
     */
    public static void responseRely(ChannelHandlerContext ctx, String message, int code) {
        ByteBuf resultBuf = Unpooled.copiedBuffer(gson.toJson(new Rely(message, code)), CharsetUtil.UTF_8);
        FullHttpResponse response = new DefaultFullHttpResponse(HTTP_1_1, HttpResponseStatus.OK, resultBuf);
        response.headers().set(HttpHeaders.Names.CONNECTION, HttpHeaders.Values.KEEP_ALIVE);
        response.headers().set(HttpHeaders.Names.CONTENT_TYPE, JSON_CONTENT_TYPE);
        response.headers().set(HttpHeaders.Names.CONTENT_LENGTH, resultBuf.readableBytes());
        response.headers().set(HttpHeaders.Names.CONTENT_ENCODING, CharsetUtil.UTF_8.name());
        response.headers().set(HttpHeaders.Names.SERVER, "WeiChuan-HTTP");
        addCorsHeaders(response);
        ctx.writeAndFlush(response);
    }

    /**
     * Writes only the response head with chunked encoding and does not flush, so the caller must
     * write the body chunks and flush for anything to reach the client.
     */
    public static void responseTarStream(ChannelHandlerContext ctx) {
        HttpResponse response = new DefaultHttpResponse(HTTP_1_1, HttpResponseStatus.OK);
        response.headers().set(HttpHeaders.Names.SERVER, "WeiChuan-HTTP");
        response.headers().set(HttpHeaders.Names.TRANSFER_ENCODING, HttpHeaders.Values.CHUNKED);
        response.headers().set(HttpHeaders.Names.CONTENT_TYPE, "application/zip");
        setAttachmentFileName(response, "temp.tar");
        ctx.write(response);
    }


    /**
     * Keep-alive shortcut: the channel stays open after the response is flushed.
     */
    public static void respondSuccess(ChannelHandlerContext ctx) {
        respondOctetStream(ctx, true);
    }

    /**
     * The whole image is compressed into memory first, so a large bitmap is held twice (stream
     * array and its buffer copy) until the write completes. The PNG quality argument is ignored by
     * Android for lossless PNG.
     */
    public static void responseBitmap(final ChannelHandlerContext ctx, Bitmap bitmap) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
        ByteBuf resultBuf = Unpooled.copiedBuffer(outputStream.toByteArray());
        FullHttpResponse response = new DefaultFullHttpResponse(HTTP_1_1, HttpResponseStatus.OK, resultBuf);
        response.headers().set(HttpHeaders.Names.CONNECTION, HttpHeaders.Values.KEEP_ALIVE);
        response.headers().set(HttpHeaders.Names.CONTENT_TYPE, "image/png");
        response.headers().set(HttpHeaders.Names.CONTENT_LENGTH, resultBuf.readableBytes());
        response.headers().set(HttpHeaders.Names.SERVER, "WeiChuan-HTTP");
        // The listener only logs the outcome; a failed write neither closes the channel nor
        // notifies the caller.
        ctx.write(response).addListener(new ChannelFutureListener() {
            @Override
            public void operationComplete(ChannelFuture future) {
                if (!future.isSuccess()) {
                    EasyLog.error(TAG, "responseBitmap failed", future.cause());
                } else {
                    EasyLog.info(TAG, "responseBitmap Success");
                }
            }
        });
        ctx.flush();
    }


    public static void responseObject(ChannelHandlerContext ctx, Object object) {
        responseObjectWithHeaders(ctx, object, null);
    }

    /**
     * Serializes object with the shared Gson, logs the full JSON at debug level, and writes it as
     * a 200 response that keeps the channel open.
     */
    public static void responseObjectWithHeaders(final ChannelHandlerContext ctx, final Object object, Map<String, String> headers) {
        String json = gson.toJson(object);
        EasyLog.debug(TAG, "responseObject:" + json);
        ByteBuf buffer = Unpooled.copiedBuffer(json, CharsetUtil.UTF_8);
        FullHttpResponse response = new DefaultFullHttpResponse(HttpVersion.HTTP_1_1, HttpResponseStatus.OK, buffer);
        response.headers().set(HttpHeaders.Names.CONTENT_TYPE, JSON_CONTENT_TYPE);
        response.headers().set(HttpHeaders.Names.CONTENT_LENGTH, buffer.readableBytes());
        response.headers().set(HttpHeaders.Names.CONTENT_ENCODING, CharsetUtil.UTF_8.name());
        response.headers().set(HttpHeaders.Names.SERVER, "WeiChuan-HTTP");
        addCorsHeaders(response);
        // Extra headers are applied after the defaults and CORS entries, and set replaces any
        // value already stored, so a caller can override Content-Type or the CORS values by using
        // the same name.
        if (headers != null) {
            for (final String key : headers.keySet()) {
                response.headers().set(key, headers.get(key));
            }
        }
        ctx.write(response).addListener(new ChannelFutureListener() {
            @Override
            public void operationComplete(ChannelFuture future) {
                EasyLog.info("breakController", "operationComplete: " + gson.toJson(object));
                if (!future.isSuccess()) {
                    EasyLog.error(TAG, "responseObject failed " + object, future.cause());
                }
            }
        });
        ctx.flush();
    }

    public static void respondOctetStream(ChannelHandlerContext ctx, boolean keepAlive) {
        ByteBuf resultBuf = Unpooled.copiedBuffer(gson.toJson(new Rely("success", 0)), CharsetUtil.UTF_8);
        HttpResponse response = new DefaultFullHttpResponse(HTTP_1_1, HttpResponseStatus.OK, resultBuf);
        response.headers().set(HttpHeaders.Names.CONTENT_TYPE, JSON_CONTENT_TYPE);
        // This second set replaces the JSON type set just above, so the header sent is
        // application/octet-stream.
        response.headers().set(HttpHeaders.Names.CONTENT_TYPE, "application/octet-stream");
        response.headers().set(HttpHeaders.Names.CONTENT_LENGTH, resultBuf.readableBytes());
        response.headers().set(HttpHeaders.Names.CONTENT_ENCODING, CharsetUtil.UTF_8.name());
        response.headers().set(HttpHeaders.Names.SERVER, "WeiChuan-HTTP");
        response.headers().set(HttpHeaders.Names.ACCESS_CONTROL_ALLOW_ORIGIN, "*");
        response.headers().set(HttpHeaders.Names.ACCESS_CONTROL_ALLOW_METHODS, "Post,Get,Options");
        if (keepAlive) {
            response.headers().set(HttpHeaders.Names.CONNECTION, HttpHeaders.Values.KEEP_ALIVE);
            ctx.writeAndFlush(response);
        } else {
            response.headers().set(HttpHeaders.Names.CONNECTION, HttpHeaders.Values.CLOSE);
            ctx.writeAndFlush(response).addListener(ChannelFutureListener.CLOSE);
        }
    }

    /**
     * The body is plain text built from status.toString(); for example, a 404 status and error "x"
     * give "Failure: 404 Not Found\r\n  error: x\r\n". No Content-Length is set, and the channel
     * is closed after the write, which ends the body.
     */
    public static void responseFailure(ChannelHandlerContext ctx, HttpResponseStatus status, String error) {
        FullHttpResponse response = new DefaultFullHttpResponse(HttpVersion.HTTP_1_1, status,
                Unpooled.copiedBuffer("Failure: " + status + "\r\n" + "  error: " + error + "\r\n", CharsetUtil.UTF_8));
        response.headers().set(HttpHeaders.Names.CONTENT_TYPE, "text/plain; charset=UTF-8");
        response.headers().set(HttpHeaders.Names.SERVER, "WeiChuan-HTTP");
        response.headers().set(HttpHeaders.Names.CONTENT_ENCODING, CharsetUtil.UTF_8.name());
        response.headers().set(HttpHeaders.Names.CONNECTION, HttpHeaders.Values.CLOSE);
        addCorsHeaders(response);
        ctx.writeAndFlush(response).addListener(ChannelFutureListener.CLOSE);
    }

    /**
     * Allows any origin and only GET and POST, which is narrower than the "Post,Get,Options" sent
     * by the octet-stream responses.
     */
    private static void addCorsHeaders(FullHttpResponse response) {
        response.headers().set("Access-Control-Allow-Origin", "*");
        response.headers().set("Access-Control-Allow-Methods", "GET,POST");
    }

    public static void setAttachmentFileName(HttpResponse response, String fileName) {
        // Uri.encode percent-encodes everything except letters, digits and a few unreserved marks,
        // so "my file.tar" becomes "my%20file.tar" and a double quote becomes %22, which keeps the
        // quoted header value well formed.
        String encodedName = Uri.encode(fileName);
        response.headers().set("Content-Disposition", "attachment; filename=\"" + encodedName + "\"");
    }

    /**
     * Non-standard status codes 440 to 445 with their own reason phrases; passing one to
     * responseFailure puts that code and phrase in the failure text.
     */
    public abstract static class HttpStatuses {
        public static final HttpResponseStatus STATUS_PATH_FORBIDDEN =
                new HttpResponseStatus(445, "Request Path No Access Permission");
        public static final HttpResponseStatus STATUS_EXCEED_MAX_DEVICES =
                new HttpResponseStatus(440, "Exceed The Max Online Devices");
        public static final HttpResponseStatus STATUS_BACKUP_BUSY
                = new HttpResponseStatus(441, "BackupRestoreManager Not Idle");
        public static final HttpResponseStatus STATUS_BACKUP_NOT_BACKING_UP
                = new HttpResponseStatus(442, "BackupRestoreManager Not backup status");
        public static final HttpResponseStatus STATUS_CONNECTION_TYPE_DENIED =
                new HttpResponseStatus(443, "NOT_ALLOW_CONNECTIONTYPE");
        public static final HttpResponseStatus STATUS_NOT_ENOUGH_SPACE =
                new HttpResponseStatus(444, "Not Enough Space");

    }
}
