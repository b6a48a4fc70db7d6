/*
 * Streams an HTTP upload body received through Netty onto disk, either as one raw file or as a tar
 * stream unpacked into many files. channelRead0 runs on the channel's thread and writes each
 * chunk's bytes into the sink end of a java.nio Pipe. On the first chunk it posts the handler
 * itself to a background thread, where run reads the source end and writes the files. Closing the
 * sink through reset, after the last chunk, an error or a cancel, ends the reader's stream. The
 * volatile cancel flag is polled between buffers, and the outcome goes to the progress handler or,
 * if there is none, back as an HTTP response.
 */
package com.vivo.castsdk.source.httpServer.controller.upload;

import android.annotation.SuppressLint;

import com.vivo.castmodule.CastConfigHolder;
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

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.Pipe;
import java.util.concurrent.Future;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import transfer.ChunkReader;

/**
 * Serves as the Netty inbound handler, the Runnable for the background thread and a cancel target,
 * so its pipe, context and result fields are shared between the Netty thread and the background
 * thread.
 */
public class HttpUploadHandler extends SimpleChannelInboundHandler<HttpContent> implements Runnable, ChunkHandler.CancelHandler {

    private final String TAG = "HttpUploadHandler";
    /**
     * Each copy buffer holds 16 KiB (16384 bytes).
     */
    public static final int BUFFER_SIZE = 1024 * 16;
    /**
     * Null until the first chunk and again after each reset; a null pipe makes channelRead0 open a
     * new pipe and post a new background task.
     */
    private Pipe pipe;
    private Pipe.SinkChannel sinkChannel;
    private Pipe.SourceChannel sourceChannel;
    /**
     * True only while chunks should be forwarded into the sink.
     */
    private boolean readingChunks;
    /**
     * Kept so run can send the HTTP reply and cancel can close the connection.
     */
    private ChannelHandlerContext ctx;
    /**
     * Set only when run finished writing without an exception; it drives the temp-file handling
     * and the final response.
     */
    private boolean result = false;
    private AbsPath absPath;
    private boolean useTar;
    private ChunkHandler.HandlerProgress handler;
    /**
     * Compared against string codes: "2" writes each file to a ".tmp" sibling that is renamed on
     * success, and "1" deletes the partly written file on failure.
     */
    private String type;
    private String fileFrom;
    /**
     * Volatile because cancel can run on another thread while run polls the flag after each read.
     */
    private volatile boolean isCancelled = false;
    private Future<?> mFuture;

    @SuppressLint("SecDev_Perf_05")
    public HttpUploadHandler(ChunkHandler.HandlerProgress handler, AbsPath absPath, boolean useTar, String type, String fileFrom) {
        this.handler = handler;
        this.absPath = absPath;
        this.useTar = useTar;
        this.type = type;
        this.fileFrom = fileFrom;
        // Registers with ProgressManager so a user cancel reaches cancel() on this upload.
        ProgressManager.getInstance().addCancelCallback(HttpUploadHandler.this);
    }

    /**
     * Splits on both slash and backslash, so "a/../b" and "a\..\b" return true, "a..b/c" returns
     * false, and null returns false.
     */
    private static boolean hasParentSegment(String path) {
        if (path == null) {
            return false;
        }
        for (String part : path.split("[/\\\\]")) {
            if ("..".equals(part)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The logged length of the new path shows whether the move took effect.
     */
    private void renameFile(String oldPath, String newPath) {
        EasyLog.debug(TAG, "oldPath:" + oldPath);
        EasyLog.debug(TAG, "newPath:" + newPath);
        File oldFile = new File(oldPath);
        oldFile.renameTo(new File(newPath));
        EasyLog.debug(TAG, "newPath length:" + new File(newPath).length());
    }

    /**
     * 重置链接
     */
    private void reset() {
        // Closing the sink lets the reader in run hit end of stream once buffered bytes are
        // drained; clearing pipe means the next chunk starts a fresh pipe and task.
        PipeUtils.close(sinkChannel);
        sinkChannel = null;
        readingChunks = false;
        pipe = null;
    }

    @Override
    public boolean cancel() {
        // Interrupts the background copy, closes the connection and the sink, and only then sets
        // the flag; returns true in every case.
        if (this.mFuture != null) {
            this.mFuture.cancel(true);
            this.mFuture = null;
        }
        if (this.ctx != null) {
            this.ctx.close();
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
        // Closes the reader's end when the connection drops; run also closes it when it ends.
        PipeUtils.close(sourceChannel);
        sourceChannel = null;
    }

    @Override
    protected void channelRead0(ChannelHandlerContext ctx, HttpContent content) throws IOException {
        // After a cancel, any later chunk only closes the connection.
        if (isCancelled) {
            ctx.close();
            return;
        }
        // The first chunk of a body, or the first after a reset, opens the pipe and starts run; a
        // task still held in mFuture is cancelled before it is replaced.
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
        ByteBuffer buffer = content.content().nioBuffer();
        if (buffer != null && readingChunks) {
            try {
                sinkChannel.write(buffer);
            } catch (IOException e) {
                EasyLog.warn(TAG, "sinkChannel write Exception");
                HttpResponses.responseRely(ctx, "upload failed", -1);
                reset();
            }
        }
        // Closing the sink on the last chunk is how run learns the body is complete.
        if (content instanceof LastHttpContent) {
            EasyLog.debug(TAG, "got LastHttpContent");
            readingChunks = false;
            reset();
        }
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
        // Resetting closes the sink so run finishes and reports instead of waiting for more bytes.
        EasyLog.error(TAG, "exceptionCaught class: readingChunks " + readingChunks, cause);
        ctx.channel().close();
        ctx.close();
        reset();
    }

    @Override
    public boolean isCancelled() {
        return isCancelled;
    }

    @Override
    public void run() {
        // A cancel that lands before the task starts skips all work and every callback, onEnd
        // included.
        if (isCancelled) {
            return;
        }
        if (handler != null) {
            handler.onStart();
        }
        EasyLog.debug(TAG, "excute run!");
        InputStream inputStream = Channels.newInputStream(sourceChannel);
        String destPath = null;
        if (inputStream == null) {
            EasyLog.error(TAG, "inputStream == null, close upload stream.");
        } else {
            BufferedOutputStream outputStream = null;
            // Tar mode reads one header per entry, then copies that entry's data from tarIn until
            // it returns -1.
            if (useTar) {
                ChunkReader tarIn = null;
                File file = null;
                // Counts file entries; the first file reports 0, the second 1, and the total is
                // reported after the loop.
                int num = 0;
                try {
                    tarIn = new ChunkReader(new BufferedInputStream(inputStream));
                    TarArchiveEntry entry;
                    while ((entry = tarIn.readHeader()) != null) {
                        file = null;
                        EasyLog.info(TAG, "before sanitizing " + entry.getName());
                        String sourcePath = FileUtils2.getCompatiblePath(entry.getName());
                        EasyLog.info(TAG, "after sanitizing " + sourcePath);
                        // The name is normalised first and then rejected if any component is "..",
                        // before it becomes a destination path.
                        if (hasParentSegment(sourcePath)) {
                            throw new Exception("sourcePath = " + sourcePath + " leaves the target folder, cannot save file.");
                        }
                        long size = entry.getSize();
                        // After the loop destPath holds the last entry's path, which the temp-file
                        // handling after the try uses.
                        if (absPath != null) {
                            absPath.setPath(sourcePath);
                            destPath = absPath.getPath();
                        }
                        if (destPath == null) {
                            throw new Exception("sourcePath = " + sourcePath + ", but destPath == null, cannot save file.");
                        }
                        file = new File(destPath);
                        if (entry.isDirectory()) {
                            // An existing folder is accepted; only a failed mkdirs aborts.
                            if (!file.exists() && !file.mkdirs()) {
                                throw new Exception("destPath = " + destPath + " mkdirs error.");
                            }
                        } else {
                            EasyLog.debug(TAG, "type：" + type);
                            // Outside relay mode the file and missing parents are created up
                            // front; an IOException is rethrown as AssertionError so the catch
                            // reports code 2 with the file name.
                            if (!"2".equals(type)) {
                                if (!file.exists()) {
                                    File parentFile = file.getParentFile();
                                    if (parentFile != null && !parentFile.exists()) {
                                        if (!parentFile.mkdirs()) {
                                            throw new Exception("file destPath = " + destPath + " mkdirs error.");
                                        }
                                    }
                                    try {
                                        FileUtils2.createEmptyFile(file);
                                    } catch (IOException createException) {
                                        EasyLog.debug(TAG, "Failed to create file!");
                                        throw new AssertionError(createException);
                                    }
                                }
                            }
                            // Relay transfers write to a temporary file that is renamed once saved
                            if ("2".equals(type)) {
                                // For example "/x/doc.pdf" is written as "/x/doc.pdf.tmp", and
                                // file refers to the temp file from here on.
                                String tempPath = file.getAbsolutePath() + ".tmp";
                                file = new File(tempPath);
                                EasyLog.debug(TAG, "文件接力时，创建临时文件:" + file.getAbsolutePath());
                            }
                            EasyLog.debug(TAG, "file.length：" + file.length());
                            outputStream = new BufferedOutputStream(new FileOutputStream(file));
                            byte[] buffer = new byte[BUFFER_SIZE];
                            int len = 0;
                            // Progress uses the entry's size from the tar header as the total.
                            if (handler != null) {
                                ProgressManager.getInstance().getProgressCallback().updateFileTransitInfo(num);
                                num++;
                                handler.onEntryStart(file.getName());
                            }
                            while ((len = tarIn.read(buffer)) != -1) {
                                // Checked after each read and before its write, so a cancelled
                                // copy stops without writing the buffer just read.
                                if (isCancelled) {
                                    throw new Exception("user cancelled file destPath = " + destPath);
                                }
                                outputStream.write(buffer, 0, len);
                                if (handler != null) {
                                    handler.onProgress(len, size);
                                }
                            }
                            outputStream.flush();
                            // Each file is closed before the next header is read; finally closes
                            // outputStream again.
                            PipeUtils.close(outputStream);
                        }
                    }
                    // Called once after all entries with the last entry's file, which is the
                    // ".tmp" file in relay mode.
                    if (handler != null) {
                        handler.onEntryFinish(file, file.getParentFile().toString());
                    }
                    if (!type.equals("2")) {
                        ProgressManager.getInstance().getProgressCallback().updateFileTransitInfo(num);
                        ProgressManager.getInstance().getProgressCallback().uploadTraceEvent(PCShareManager.getRegisteredInstance().getDropTargetPackage(),
                                MimeTypeUtils.getMimeType(file.getName()), fileFrom, 0);
                    }
                    result = true;
                } catch (AssertionError e) {
                    if (handler != null) {
                        String name = file != null ? file.getName() : "";
                        handler.onError(2, name);
                    }
                    EasyLog.error(TAG, "save file failed, destPath = " + destPath, e);
                    if (file != null && type.equals("1") && !file.isDirectory()) {
                        file.delete();
                    }
                    DragDataManager.getInstance().reset();
                } catch (Exception e) {
                    if (handler != null) {
                        handler.onError(6, null);
                    }
                    EasyLog.error(TAG, "save file failed, destPath = " + destPath, e);
                    if (file != null && "1".equals(type) && !file.isDirectory()) {
                        file.delete();
                    }
                    DragDataManager.getInstance().reset();
                } finally {
                    PipeUtils.close(tarIn);
                    PipeUtils.close(outputStream);
                }
            } else {
                // Raw mode writes the whole body to absPath.getPath(), with no path check and no
                // temp file, even when type is "2".
                File file = null;
                try {
                    if (absPath != null) {
                        destPath = absPath.getPath();
                    }
                    if (destPath == null) {
                        throw new Exception("absPath.getPath() == null, cannot save file.");
                    }
                    file = new File(destPath);
                    if (!file.exists()) {
                        File parentFile = file.getParentFile();
                        if (parentFile != null && !parentFile.exists()) {
                            if (!parentFile.mkdirs()) {
                                throw new Exception("file destPath = " + destPath + " mkdirs error.");
                            }
                        }
                        try {
                            FileUtils2.createEmptyFile(file);
                        } catch (IOException createException) {
                            EasyLog.debug(TAG, "Failed to create file!");
                            throw new AssertionError(createException);
                        }
                    }
                    outputStream = new BufferedOutputStream(new FileOutputStream(file));
                    byte[] buffer = new byte[BUFFER_SIZE];
                    int len = 0;
                    // The total size is unknown, so onProgress gets -1; the loop ends at end of
                    // stream once the sink closes.
                    while ((len = inputStream.read(buffer)) > 0) {
                        if (isCancelled) {
                            throw new Exception("user cancelled file destPath = " + destPath);
                        }
                        outputStream.write(buffer, 0, len);
                        if (handler != null) {
                            handler.onProgress(len, -1);
                        }
                    }
                    if (handler != null) {
                        handler.onEntryFinish(file, file.getParentFile().toString());
                    }
                    if (!"2".equals(type)) {
                        ProgressManager.getInstance().getProgressCallback().uploadTraceEvent(PCShareManager.getRegisteredInstance().getDropTargetPackage(),
                                MimeTypeUtils.getMimeType(file.getName()), fileFrom, 0);
                    }
                    result = true;
                } catch (AssertionError e) {
                    if (handler != null) {
                        String name = file != null ? file.getName() : "";
                        handler.onError(2, name);
                    }
                    EasyLog.error(TAG, "save file failed, destPath = " + destPath, e);
                    if (file != null && "1".equals(type) && !file.isDirectory()) {
                        file.delete();
                    }
                    DragDataManager.getInstance().reset();
                } catch (Exception e) {
                    if (handler != null) {
                        handler.onError(6, null);
                    }
                    EasyLog.error(TAG, "save file failed, destPath = " + destPath, e);
                    if (file != null && "1".equals(type) && !file.isDirectory()) {
                        file.delete();
                    }
                    DragDataManager.getInstance().reset();
                }
            }
            // The raw branch has no finally block, so its streams are closed here.
            PipeUtils.close(inputStream);
            PipeUtils.close(outputStream);
        }
        // On relay success the temp file replaces destPath only if it exists and is non-empty,
        // after any existing file there is deleted; the node log records destPath's length before
        // the rename.
        if (result && "2".equals(type)) {
            EasyLog.debug(TAG, "文件接力 文件保存成功");
            File file = new File(destPath);
            File tmpFile = new File(file.getAbsolutePath() + ".tmp");
            EasyLog.debug(TAG, "tmpFile length:" + tmpFile.length());
            CastConfigHolder.getInstance().getConfig().onSaveDocumentRelayDownloadNodeLog(destPath, file.length(), "SAVE_FILE_TO_PHONE", false, true, 0);
            if (tmpFile.exists() && tmpFile.length() > 0) {
                if (file.exists()) {
                    file.delete();
                }
                renameFile(tmpFile.getAbsolutePath(), destPath);
            }
        } else {
            // Every other outcome, non-relay success included, deletes a leftover
            // "<destPath>.tmp".
            EasyLog.debug(TAG, "删除临时文件！");
            File tmpFile = new File(destPath + ".tmp");
            if (tmpFile.exists()) {
                tmpFile.delete();
            }
        }
        // With a handler the result goes only to onEnd; without one, ctx gets success or a 500
        // "upload failed", and failed relays log code 106.
        if (handler != null) {
            EasyLog.debug(TAG, "excute onEnd!");
            handler.onEnd(result);
        } else {
            if (result) {
                EasyLog.debug(TAG, "responseSuccess!");
                HttpResponses.respondSuccess(ctx);
            } else {
                EasyLog.debug(TAG, "sendError!");
                HttpResponses.responseFailure(ctx, HttpResponseStatus.INTERNAL_SERVER_ERROR, "upload failed");
                if ("2".equals(type)) {
                    CastConfigHolder.getInstance().getConfig().onSaveDocumentRelayDownloadNodeLog(destPath, 0,
                            "SAVE_FILE_TO_PHONE", false, false, 106);
                }
            }
        }
        // Releases the read end after reporting.
        PipeUtils.close(sourceChannel);
        sourceChannel = null;
    }
}
