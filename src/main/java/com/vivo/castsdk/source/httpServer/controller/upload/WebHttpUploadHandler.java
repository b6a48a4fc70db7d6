/*
 * Streams the body of one upload request into a file. channelRead0 runs on the Netty event loop
 * and writes each chunk into a java.nio Pipe. run starts on a background thread at the first
 * chunk, reads the pipe's source and copies it to the path that AbsPath resolves. The pipe is the
 * only link between the two threads: closing the sink after the last chunk ends the reader's loop.
 * When the copy ends, run reports through HandlerProgress.onEnd, or replies to the request itself
 * when there is no handler.
 */
package com.vivo.castsdk.source.httpServer.controller.upload;

import android.annotation.SuppressLint;

import com.vivo.castmodule.DragDataManager;
import com.vivo.castmodule.FileUtils2;
import com.vivo.castmodule.HttpResponses;
import com.vivo.castmodule.MimeTypeUtils;
import com.vivo.castmodule.PipeUtils;
import com.vivo.castsdk.sdk.common.ProgressManager;
import com.vivo.castsdk.sdk.common.utils.ThreadPoolUtils;
import com.vivo.castsdk.source.PCShareManager;
import com.vivo.easy.logger.EasyLog;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.handler.codec.http.HttpContent;
import io.netty.handler.codec.http.HttpResponseStatus;
import io.netty.handler.codec.http.LastHttpContent;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.Pipe;
import java.util.concurrent.Future;

public class WebHttpUploadHandler extends SimpleChannelInboundHandler<HttpContent> implements Runnable, ChunkHandler.CancelHandler {
    /**
     * Size of the copy buffer in run; each read hands at most this many bytes to onProgress.
     */
    public static final int BUFFER_SIZE = 16384;
    private final String TAG = "WebHttpUploadHandler";


    private ChunkHandler.HandlerProgress handler;
    private AbsPath absPath;
    private ChannelHandlerContext ctx;

    private Pipe pipe;
    private Pipe.SourceChannel sourceChannel;
    private Pipe.SinkChannel sinkChannel;
    private Future<?> mFuture;
    /**
     * True from the first chunk until the last chunk or a write failure; chunks that arrive while
     * it is false are not written.
     */
    private boolean readingChunks;


    /**
     * Set only after the whole file is written; it decides between the rename and the cleanup, and
     * it is the result reported at the end.
     */
    private boolean result;
    /**
     * Volatile because cancel writes it and run reads it on the background thread.
     */
    private volatile boolean isCancelled = false;
    private String type;
    private int currentIndex;
    private String taskId;
    long hasTrans;//当前已经传的长度，主要考虑传多文件时当前的进度

    @SuppressLint("SecDev_Perf_05")
    public WebHttpUploadHandler(ChunkHandler.HandlerProgress handler, AbsPath absPath, String type, int index, String id, long hasTrans) {
        this.result = false;
        this.handler = handler;
        this.absPath = absPath;
        this.type = type;
        this.currentIndex = index;
        this.taskId = id;
        this.hasTrans = hasTrans;
        // Registers this handler so a cancel issued through ProgressManager reaches cancel().
        ProgressManager.getInstance().addCancelCallback(this);
    }

    private void renameFile(String oldPath, String newPath) {
        EasyLog.v(TAG, "oldPath:" + oldPath);
        EasyLog.v(TAG, "newPath:" + newPath);
        File oldFile = new File(oldPath);
        File newFile = new File(newPath);
        // The outcome of renameTo shows only in the length logged for the new path.
        oldFile.renameTo(newFile);
        File newFile2 = new File(newPath);

        EasyLog.v(TAG, "newPath length:" + newFile2.length());
    }

    private void reset() {
        // Closing the sink gives the reader end-of-stream, so run's read loop finishes; the source
        // stays open for run to drain and close.
        PipeUtils.close(sinkChannel);
        sinkChannel = null;
        readingChunks = false;
        pipe = null;
    }

    @Override
    public boolean cancel() {
        if (mFuture != null) {
            // Interrupting the worker makes a blocked pipe read throw, so the copy ends in run's
            // catch block; the isCancelled flag also stops the loop at its next read.
            mFuture.cancel(true);
            mFuture = null;
        }
        if (ctx != null) {
            ctx.close();
        }
        reset();
        isCancelled = true;
        EasyLog.w(TAG, "set cancel state.");
        return true;
    }

    @Override
    public boolean isCancelled() {
        return isCancelled;
    }

    @Override
    public void channelInactive(ChannelHandlerContext ctx) throws Exception {
        super.channelInactive(ctx);
        EasyLog.i(TAG, "channelInactive");
        // The source is closed when the connection drops, which also ends a worker that is still
        // reading it.
        PipeUtils.close(sourceChannel);
        sourceChannel = null;
    }

    @Override
    protected void channelRead0(ChannelHandlerContext ctx, HttpContent msg) throws IOException {
        if (isCancelled) {
            ctx.close();
            return;
        }
        // On the first chunk of a request, this opens the pipe, records ctx and starts the worker;
        // any earlier worker is cancelled first.
        if (pipe == null) {
            pipe = Pipe.open();
            sinkChannel = pipe.sink();
            sourceChannel = pipe.source();
            readingChunks = true;
            this.ctx = ctx;
            if (mFuture != null) {
                mFuture.cancel(true);
            }
            mFuture = ThreadPoolUtils.postOnBackgroundThread(this);
        }

        ByteBuffer chunkBuffer = msg.content().nioBuffer();
        if (chunkBuffer != null && readingChunks) {
            try {
                // Pipe channels block by default, so this write can hold the event loop until the
                // worker has read enough to free space in the pipe.
                sinkChannel.write(chunkBuffer);
            } catch (IOException e) {
                EasyLog.w(TAG, "sinkChannel write Exception");
                // After a failed write, the client gets an error reply, and resetting
                // readingChunks makes later chunks skip the write.
                HttpResponses.responseRely(ctx, "upload failed", -1);
                reset();
            }
        }

        // The last chunk closes the sink, so run sees end-of-stream and finishes.
        if (msg instanceof LastHttpContent) {
            EasyLog.v(TAG, "got LastHttpContent");
            readingChunks = false;
            reset();
        }
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable e) {
        EasyLog.e(TAG, "exceptionCaught class: readingChunks " + readingChunks, e);
        ctx.channel().close();
        ctx.close();
        reset();
    }

    @Override
    public void run() {
        if (isCancelled) {
            return;
        }
        // onStart fires only for the first file of a task, where index is 0.
        if (handler != null && currentIndex == 0) {
            handler.onStart();
        }
        EasyLog.v(TAG, "excute run!");
        InputStream inputStream = Channels.newInputStream(sourceChannel);
        String destPath = null;
        BufferedOutputStream bis = null;
        File destFile = null;
        if (inputStream == null) {
            EasyLog.d(TAG, "inputStream == null, close upload stream.");
        } else {
            try {
                destPath = absPath != null ? absPath.getPath() : null;
                if (destPath == null) {
                    throw new Exception("absPath.getPath() == null, cannot save file.");
                }
                File destFileTemp = new File(destPath);
                destFile = destFileTemp;
                // Missing parent directories are created before an empty file is made; if mkdirs
                // fails, the save is aborted through the catch block.
                if (!destFileTemp.exists()) {
                    File parent = destFile.getParentFile();
                    if (parent != null && !parent.exists()) {
                        if (!parent.mkdirs()) {
                            throw new Exception("file destPath = " + destPath + " mkdirs error.");
                        }
                    }
                    FileUtils2.createEmptyFile(destFile);
                }
                bis = new BufferedOutputStream(new FileOutputStream(destFile));
                byte[] buf = new byte[BUFFER_SIZE];
                int len = 0;
                // Reads until the sink is closed and read returns -1; each buffer is reported with
                // its own byte count.
                while ((len = inputStream.read(buf)) > 0) {
                    if (isCancelled) {
                        throw new Exception("user cancelled file destPath = " + destPath);
                    }
                    bis.write(buf, 0, len);
                    if (handler != null) {
                        handler.onProgress(len, -1);
                    }
                }
                if (handler != null) {
                    handler.onEntryFinish(destFile, destFile.getParentFile().toString());
                }

                // For every type except "2", a trace event with the file's MIME type is sent.
                if (!"2".equals(type)) {
                    ProgressManager.getInstance().getProgressCallback().uploadTraceEvent(PCShareManager.getInstance().getDropTargetPackage(), MimeTypeUtils.getMimeType(destFile.getName()), null, 0);
                }
                result = true;
            } catch (Exception e) {
                EasyLog.e(TAG, "save file failed, destPath = " + destPath, e);
                // On failure, only type "1" deletes the partial file; every failure reports an
                // interruption and resets DragDataManager.
                if (destFile != null && "1".equals(type)) {
                    if (!destFile.isDirectory()) {
                        destFile.delete();
                    }
                }
                ProgressManager.getInstance().getProgressCallback().InterruptTransform(PCShareManager.getInstance().getDropTargetPackage(), 4);
                DragDataManager.getInstance().reset();
            }

            PipeUtils.close(inputStream);
            PipeUtils.close(bis);
        }

        // For type "2", a successful save that left a non-empty sibling with ".tmp" appended
        // replaces the target with that sibling: /d/a.txt is replaced by /d/a.txt.tmp.
        if (result && "2".equals(type)) {
            EasyLog.v(TAG, "文件接力 文件保存成功");
            File whcatfile = new File(destPath);
            String atmpPath = whcatfile.getAbsolutePath() + ".tmp";
            File tempfile = new File(atmpPath);
            EasyLog.v(TAG, "tmpFile length:" + tempfile.length());
            if (tempfile.exists() && tempfile.length() > 0) {
                if (whcatfile.exists()) {
                    whcatfile.delete();
                }
                renameFile(atmpPath, destPath);
            }
        } else {
            EasyLog.v(TAG, "删除临时文件！");
            // In every other case, a leftover file with ".tmp" appended to the target path is
            // deleted.
            String atmpPath = destPath + ".tmp";

            File tfile = new File(atmpPath);
            if (tfile.exists()) {
                tfile.delete();
            }
        }
        // With a handler, the response is left to onEnd, as WebDropUploadController does; without
        // one, this handler replies on the recorded ctx.
        if (handler != null) {
            EasyLog.v(TAG, "excute onEnd!");
            handler.onEnd(result);
        } else {
            if (result) {
                EasyLog.v(TAG, "responseSuccess!");
                HttpResponses.respondSuccess(ctx);
            } else {
                EasyLog.v(TAG, "sendError!");
                HttpResponses.responseFailure(ctx, HttpResponseStatus.INTERNAL_SERVER_ERROR, "upload failed");
            }
        }
        // The source is closed only after the result has been reported.
        PipeUtils.close(sourceChannel);
        sourceChannel = null;
    }

}
