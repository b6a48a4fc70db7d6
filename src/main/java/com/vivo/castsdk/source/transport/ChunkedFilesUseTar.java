/*
 * Streams a list of files to a Netty chunked writer. The files are either packed into a tar
 * archive built in a growable in-memory buffer or, without tar, sent as raw bytes one after
 * another. Each readChunk call reads the files in 64 KiB pieces into that buffer until it holds at
 * least 64 KiB or the input runs out. It then moves everything staged into one ByteBuf and empties
 * the buffer. The HandlerProgress callback gets onStart at construction, onEntryStart, onProgress
 * and onEntryFinish for each file, and onEnd from close. Cancellation goes through ProgressManager
 * and makes the next readChunk throw.
 */
package com.vivo.castsdk.source.transport;

import androidx.annotation.NonNull;

import com.vivo.castsdk.common.utils.CloseResourecUtils;
import com.vivo.castsdk.sdk.common.ProgressManager;
import com.vivo.castsdk.source.drag.DropDownloadProgressManager;
import com.vivo.castsdk.source.httpServer.controller.upload.ChunkHandler;
import com.vivo.easy.logger.EasyLog;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufAllocator;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.stream.ChunkedInput;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.List;

import com.vivo.castmodule.GrowableBuffer;
import tar.TarEntry;
import tar.TarOutputStream;

public class ChunkedFilesUseTar implements ChunkedInput<ByteBuf>, ChunkHandler.CancelHandler {
    /** Bytes of the tar stream handed out so far. */
    private long transferredBytes;
    private final String TAG = "ChunkedFilesUseTar";

    private final int BUFFER_SIZE = 64*1024;

    private boolean useTar;
    private final GrowableBuffer os;
    private final TarOutputStream out;
    /**
     * True while the next read must open currentFile; it is set when a file is chosen and again
     * after each file ends.
     */
    private boolean bNewFile = true;
    private boolean bEndOfInput = false;
    private File currentFile;
    private BufferedInputStream bufferedInputStream;
    private byte[] bytes;
    private ChunkHandler.HandlerProgress handler = null;
    private boolean hasNext = false;
    /**
     * Position in filesPathList; starts at -1 so the first hasNext() call moves it to 0.
     */
    private int index = -1;
    private List<String> filesPathList;

    private long entrySize;
    private long entryProgress;
    private long totalProgress;

    /**
     * Becomes true only when readChunk reaches the end of the list, and close reports it through
     * onEnd.
     */
    private boolean result = false;
    private boolean isCancelled = false;

    public ChunkedFilesUseTar(ChunkHandler.HandlerProgress handler, @NonNull List<String> filesPathList, boolean useTar) {
        os = new GrowableBuffer(BUFFER_SIZE);
        out = new TarOutputStream(os);
        this.handler = handler;
        this.filesPathList = filesPathList;
        this.useTar = useTar;
        hasNext = filesPathList.size() > 0;
        bytes = new byte[BUFFER_SIZE];
        if (this.handler != null) {
            this.handler.onStart();
        }
        if (useTar) {
            out.setMode(2);
        }

        // Registering lets ProgressManager call cancel(), which flags this stream so that the next
        // readChunk aborts.
        ProgressManager.getInstance().addCancelCallback(this);
    }

    /**
     * 从 filesPathList 里获取一个存在的文件,不存在时返回 null
     */
    private File getNewFile(int curFilePos) {
        File tempFile = null;
        // An out-of-range position and a missing path both yield null.
        if(curFilePos < filesPathList.size()){
            File resultFile = new File(filesPathList.get(curFilePos));
            if(resultFile.exists()){
                tempFile = new File(filesPathList.get(curFilePos));
            }
        }
        return tempFile;
    }

    private boolean hasNext() {
        boolean hasNext = false;
        if (filesPathList != null) {
            // Advances index as a side effect, so each call uses up one path whether or not that
            // path is then sent.
            index++;
            if (index < filesPathList.size()) {
                hasNext = true;
            }
        }
        return hasNext;
    }

    @Override
    public boolean cancel() {
        isCancelled = true;
        EasyLog.m(TAG, "set cancel state.");
        handler.onEnd(false);
        return true;
    }

    @Override
    public void close() {
        CloseResourecUtils.closeQuietly(out);
        CloseResourecUtils.closeQuietly(bufferedInputStream);
        if (handler != null) {
            // Reports the file that was being transferred as finished. Every path not yet reached
            // is then reported as started and finished, so the handler hears about each entry even
            // when the transfer stops early.
            if (currentFile != null) {
                handler.onEntryFinish(currentFile);
            }
            while (hasNext()) {
                handler.onEntryStart(filesPathList.get(index));
                handler.onEntryFinish(new File(filesPathList.get(index)));
            }
            handler.onEnd(result);
        }
        EasyLog.h(TAG, "close end");
    }

    @Override
    public boolean isCancelled() {
        return isCancelled;
    }

    @Override
    public boolean isEndOfInput() {
        return bEndOfInput;
    }

    @Override
    public ByteBuf readChunk(ChannelHandlerContext ctx) throws Exception {
        return readChunk(ctx.alloc());
    }

    @Override
    public long length() {
        // The tar stream is built while it is sent, so its length is not known in advance.
        return -1;
    }

    @Override
    public long progress() {
        return transferredBytes;
    }

    @Override
    public ByteBuf readChunk(ByteBufAllocator allocator) throws Exception {
        // After cancel(), no more file data is read and this call fails.
        if (isCancelled) {
            EasyLog.d(TAG, "cancelled!!!");
            throw new Exception("cancelled.");
        }
        // A chunk can exceed 64 KiB: with 60 KiB staged and a full 64 KiB read, the returned chunk
        // holds 124 KiB, plus any tar header bytes.
        while (os.size() < BUFFER_SIZE) {
            if (currentFile == null) {
                hasNext = hasNext();
                if (hasNext) {
                    EasyLog.a(TAG, "hasNext = true");
                    currentFile = getNewFile(index);
                    // A missing file is reported as started and finished with a null File, and the
                    // loop stops. Because currentFile stays null, the next call moves on to the
                    // next path, and the chunk returned now may hold less than 64 KiB or nothing.
                    if(currentFile == null){
                        // 当前文件可能不存在,下一次读取时再处理下一个文件
                        EasyLog.m(TAG, "file is not exits: " + filesPathList.get(index));
                        if (handler != null) {
                            handler.onEntryStart(filesPathList.get(index));
                            handler.onEntryFinish(currentFile);
                        }
                        break;
                    }
                    bNewFile = true;
                } else {
                    if (useTar) {
                        // finish() completes the archive, so its ending goes out in this last
                        // chunk.
                        out.finish();
                        out.flush();
                    }
                    bEndOfInput = true;
                    result = true;
                    EasyLog.m(TAG, " bEndOfInput = true ");
                    break;
                }
            }
            // A file that disappears after its entry was opened aborts the transfer and tells the
            // sink FILE_DELETED. A newly chosen file skips this check because getNewFile has just
            // confirmed that it exists.
            if (!currentFile.exists() && !bNewFile) {
                EasyLog.d(TAG, "File not end up: " + currentFile.getAbsolutePath());
                ChannelHandler.sendFileDeletedToSink();
                throw new Exception("File not end up: currentFile "
                        + currentFile.getAbsolutePath() + " error !");
            }
            if (bNewFile) {
                bNewFile = false;
                if (useTar) {
                    TarEntry tarEntry = new TarEntry(currentFile, currentFile.getName());
                    out.putEntry(tarEntry);
                }
                bufferedInputStream = new BufferedInputStream(new FileInputStream(currentFile));
                entrySize = currentFile.length();

                if (handler != null) {
                    handler.onEntryStart(currentFile.getAbsolutePath());
                }
            }
            // Reads up to 64 KiB; an empty file returns -1 at once, so its entry is opened and
            // closed with no onProgress call.
            int len = bufferedInputStream.read(bytes);
            if (len == -1) {
                bNewFile = true;
                bufferedInputStream.close();
                bufferedInputStream = null;
                if (useTar) {
                    out.closeEntry();
                }

                if (handler != null) {
                    handler.onEntryFinish(currentFile);
                }

                currentFile = null;
                entryProgress = 0;
            } else {
                if (useTar) {
                    out.write(bytes,0,len);
                } else {
                    os.write(bytes, 0, len);
                }

                //更新传输比
                DropDownloadProgressManager.getInstance().updateCurTransSize((long) len);
                // 发送进度
                ChannelHandler.sendProgressToSink(String.valueOf(DropDownloadProgressManager.getInstance().getCurProgress()));

                // For a 100 KiB file, the handler sees onProgress(65536, 102400) and then
                // onProgress(102400, 102400).
                entryProgress += len;
                if (handler != null) {
                    handler.onProgress(entryProgress, entrySize);
                }
            }
            // Flushing after every step pushes any bytes the streams still hold into os, so
            // os.size() counts everything staged before the loop test.
            if (useTar) {
                out.flush();
            } else {
                os.flush();
            }
        }
        ByteBuf buffer = allocator.buffer(os.size());
        buffer.writeBytes(os.getBuffer(), 0, os.size());
        os.reset();
        // progress() reports this running total of bytes returned.
        transferredBytes += buffer.readableBytes();
        return buffer;
    }
}
