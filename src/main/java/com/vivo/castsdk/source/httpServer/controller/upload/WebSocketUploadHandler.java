/*
 * Receives a file upload as WebSocket text frames and saves it to a path on disk, with streaming
 * done through a java.nio Pipe. The Netty I/O thread handles frames in channelRead0, writing each
 * frame's bytes into the pipe's sink. On the first frame it opens the pipe and starts run on a
 * background thread, which reads the pipe's source into the file. Closing the sink ends the
 * reader's loop. The run method then finishes the file, reports progress and the result to a
 * handler or as an HTTP reply, and handles cancellation and cleanup of the ".tmp" file.
 */
package com.vivo.castsdk.source.httpServer.controller.upload;

import android.annotation.SuppressLint;

import com.vivo.castmodule.PipeUtils;
import com.vivo.castmodule.MimeTypeUtils;
import com.vivo.castmodule.DropTask;
import com.vivo.castmodule.DragDataManager;
import com.vivo.castmodule.FileUtils2;
import com.vivo.castmodule.HttpResponses;
import com.vivo.castsdk.sdk.common.ProgressManager;
import com.vivo.castsdk.sdk.common.utils.ThreadPoolUtils;
import com.vivo.castsdk.source.PCShareManager;
import com.vivo.easy.logger.EasyLog;

import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.handler.codec.http.HttpResponseStatus;
import io.netty.handler.codec.http.LastHttpContent;
import io.netty.handler.codec.http.websocketx.TextWebSocketFrame;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.Pipe;
import java.util.concurrent.Future;

/**
 * Registered with ProgressManager as a cancel callback, so cancel may be called from another
 * thread while frames arrive and run is copying; isCancelled is volatile so both threads see it.
 */
public class WebSocketUploadHandler extends
        SimpleChannelInboundHandler<TextWebSocketFrame> implements Runnable, ChunkHandler.CancelHandler {
    private final String TAG = "WebHttpUploadHandler";
    private ChunkHandler.HandlerProgress handler;
    /**
     * Size of the read buffer used by run, 16 KiB per read.
     */
    public static final int BUFFER_SIZE = 16 * 1024;
    private boolean result = false;
    private AbsPath absPath;
    private String type;
    private volatile boolean isCancelled = false;
    private Pipe.SinkChannel sinkChannel;
    private Pipe.SourceChannel sourceChannel;
    private Pipe pipe;
    private boolean readingChunks;
    private Future<?> mFuture;
    private ChannelHandlerContext ctx;
    private String taskId;
    private int currentIndex;
    /**
     * Byte offset added to every progress report; run grows it by the sizes of earlier entries
     * before copying.
     */
    long hasTrans;


    @SuppressLint("SecDev_Perf_05")
    public WebSocketUploadHandler(ChunkHandler.HandlerProgress handler, AbsPath absPath, String type, int currentIndex, String taskId, long hasTrans) {
        this.handler = handler;
        this.absPath = absPath;
        this.type = type;
        this.currentIndex = currentIndex;
        this.taskId = taskId;
        this.hasTrans = hasTrans;
        ProgressManager.getInstance().addCancelCallback(this);
    }

    private void renameFile(String oldPath, String newPath) {
        EasyLog.debug(TAG, "oldPath:" + oldPath);
        EasyLog.debug(TAG, "newPath:" + newPath);
        File oldFile = new File(oldPath);
        File newFile = new File(newPath);
        oldFile.renameTo(newFile);
        EasyLog.debug(TAG, "newPath length:" + new File(newPath).length());
    }

    /**
     * Closing the sink gives the reader end-of-stream, so the copy loop in run ends once its
     * buffered bytes are drained; clearing pipe makes the next frame open a fresh pipe and start a
     * new background task.
     */
    private void reset() {
        PipeUtils.closeQuietly(sinkChannel);
        sinkChannel = null;
        readingChunks = false;
        pipe = null;
    }

    @Override
    public boolean cancel() {
        if (mFuture != null) {
            mFuture.cancel(true);
            mFuture = null;
        }
        if (ctx != null) {
            ctx.close();
        }
        reset();
        isCancelled = true;
        EasyLog.warn(TAG, "set cancel state.");
        return true;
    }

    @Override
    public void channelInactive(ChannelHandlerContext ctx) throws Exception {
        super.channelInactive(ctx);
        EasyLog.info(TAG, "channelInactive");
        // Closing the source makes any blocked or later read in run fail with an IOException, so
        // the copy ends on the failure path.
        PipeUtils.closeQuietly(sourceChannel);
        sourceChannel = null;
    }

    @Override
    protected void channelRead0(ChannelHandlerContext ctx, TextWebSocketFrame msg) throws IOException {
        if (isCancelled) {
            ctx.close();
            return;
        }

        // Only the first frame (or the first after a reset) sets up the pipe and the reader task;
        // any earlier task is cancelled so a single reader drains the pipe.
        if (pipe == null) {
            pipe = Pipe.open();
            sinkChannel = pipe.sink();
            sourceChannel = pipe.source();
            readingChunks = true;
            // Kept so cancel can close the connection and run can send the HTTP reply when there
            // is no handler.
            this.ctx = ctx;
            if (mFuture != null) {
                mFuture.cancel(true);
            }
            mFuture = ThreadPoolUtils.postOnBackgroundThread(this);
        }

        ByteBuffer byteBuffer = msg.content().nioBuffer();
        // Writes are skipped once readingChunks is false, which reset sets after a write failure
        // or the last content.
        if (null != byteBuffer && readingChunks) {
            try {
                sinkChannel.write(byteBuffer);
            } catch (IOException ex) {
                EasyLog.warn(TAG, "sinkChannel write Exception");
                HttpResponses.responseRely(ctx, "upload failed", -1);
                // On a failed write the client gets an "upload failed" reply, and the sink is
                // closed so the reader ends.
                reset();
            }
        }
        if (msg instanceof LastHttpContent) {
            EasyLog.debug(TAG, "got LastHttpContent");
            readingChunks = false;
            reset();
        }
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
        EasyLog.error(TAG, "exceptionCaught class: readingChunks " + readingChunks, cause);
        Channel ch = ctx.channel();
        ch.close();
        ctx.close();
        reset();
    }


    @Override
    public boolean isCancelled() {
        return isCancelled;
    }

    @Override
    public void run() {
        // Returns early when cancel ran before the task started, so no file is created and no
        // result is reported.
        if (isCancelled) {
            return;
        }
        // onStart fires only for the first entry of a multi-entry transfer.
        if (handler != null && currentIndex == 0) {
            handler.onStart();
        }
        EasyLog.debug(TAG, "excute run!");
        InputStream source = Channels.newInputStream(sourceChannel);
        String destPath = null;
        if (null == source) {
            EasyLog.error(TAG, "inputStream == null, close upload stream.");
        } else {
            BufferedOutputStream osFile = null;
            File newFile = null;
            try {
                if (this.absPath != null) {
                    destPath = this.absPath.getPath();
                }

                if (destPath == null) {
                    throw new Exception("absPath.getPath() == null, cannot save file.");
                }
                File file = new File(destPath);
                newFile = file;
                if (!file.exists()) {
                    File parentFile = file.getParentFile();
                    if (parentFile != null && !parentFile.exists() && !parentFile.mkdirs()) {
                        throw new Exception("file destPath = " + destPath + " mkdirs error.");
                    }
                    // The file is created empty first so the FileOutputStream below opens an
                    // existing file; the parent directories are made first if needed.
                    FileUtils2.createEmptyFile(file);
                }
                osFile = new BufferedOutputStream(new FileOutputStream(file));

                byte[] buffer = new byte[BUFFER_SIZE];
                // add up the sizes of the entries already transferred before this one
                for (int i = 0; i < currentIndex; i++) {
                    DropTask.DropFileSaveInfo saveInfo = (DropTask.DropFileSaveInfo) DragDataManager.getInstance().getEntries().get(i);
                    hasTrans = hasTrans + saveInfo.size;
                }
                // Reads until the pipe reports end-of-stream, which comes after the sink is
                // closed; cancellation is checked once per buffer.
                for (int len = 0; (len = source.read(buffer)) > 0; ) {
                    if (isCancelled) {
                        throw new Exception("user cancelled file destPath = " + destPath);
                    }
                    osFile.write(buffer, 0, len);
                    if (handler != null) {
                        EasyLog.info(TAG, "onProgress hasTrans " + hasTrans + "  len " + len + "  hasTrans+lenth  " + (hasTrans + len));
                        // The total is passed as -1, so the handler receives no known total size
                        // here.
                        handler.onProgress(hasTrans + len, -1);
                    }

                }
                if (handler != null) {
                    handler.onEntryFinish(newFile, file.getParentFile().toString());
                }
                if (!"2".equals(type)) { //接力的文件，不传给后台
                    ProgressManager.getInstance().getProgressCallback().uploadTraceEvent(PCShareManager.getRegisteredInstance().getDropTargetPackage(), MimeTypeUtils.getMimeType(file.getName()), null, 0);
                }

                result = true;
            } catch (Exception ex) {
                EasyLog.error(TAG, "save file failed, destPath = " + destPath, ex);
                // For type "1" a partly written file is removed on failure; the shared drag
                // entries are reset for every type.
                if (null != newFile) {
                    if ("1".equals(type) && !newFile.isDirectory()) {
                        newFile.delete();
                    }
                }
                DragDataManager.getInstance().reset();
            }
            PipeUtils.closeQuietly(source);
            PipeUtils.closeQuietly(osFile);
        }

        // For a type "2" transfer that succeeded, a non-empty "<dest>.tmp" file replaces the file
        // just written: the destination is deleted and the .tmp file is renamed to it.
        if (result && "2".equals(type)) {
            EasyLog.debug(TAG, "文件接力 文件保存成功");
            String taskIdPath = destPath;
            File srcFile = new File(taskIdPath);
            taskIdPath = srcFile.getAbsolutePath() + ".tmp";
            File desFile = new File(taskIdPath);
            EasyLog.debug(TAG, "tmpFile length:" + desFile.length());
            if (desFile.exists() && desFile.length() > 0) {
                if (srcFile.exists()) {
                    srcFile.delete();
                }
                renameFile(taskIdPath, destPath);
            }
        } else {
            // In every other case any leftover ".tmp" file next to the destination is deleted.
            EasyLog.debug(TAG, "删除临时文件！");
            String taskIdPath = destPath;
            taskIdPath = taskIdPath + ".tmp";
            File desFile = new File(taskIdPath);
            if (desFile.exists()) {
                desFile.delete();
            }
        }

        // With a handler the result goes to onEnd; without one it is sent as an HTTP success or
        // 500 reply on the saved context.
        if (null != handler) {
            EasyLog.debug(TAG, "excute onEnd!");
            handler.onEnd(result);
        } else {
            if (result) {
                EasyLog.debug(TAG, "responseSuccess!");
                HttpResponses.respondSuccess(ctx);
            } else {
                EasyLog.debug(TAG, "sendError!");
                HttpResponses.responseFailure(ctx, HttpResponseStatus.INTERNAL_SERVER_ERROR, "upload failed");
            }
        }
        PipeUtils.closeQuietly(sourceChannel);
        sourceChannel = null;
    }
}
