/*
 * Streams a list of files to a Netty channel as byte chunks, either wrapped in a tar archive or
 * joined raw one after another. Each readChunk call reads the files in order into an in-memory
 * buffer until it holds at least BUFFER_SIZE bytes or the input runs out. It then copies the
 * buffer into one ByteBuf and empties it. Per-entry start, progress and finish events go to the
 * optional handler. close reports the paths never reached and passes the final result to onEnd.
 * Cancelling directly, or through the sink's upload-cancel flag, makes a later readChunk throw.
 */
package com.vivo.castsdk.sink.network.handler;

import androidx.annotation.NonNull;

import com.vivo.castsdk.common.utils.CloseResourecUtils;
import com.vivo.castsdk.sdk.sink.CastSink;
import com.vivo.castsdk.source.httpServer.controller.upload.ChunkHandler;
import com.vivo.castmodule.GrowableBuffer;
import com.vivo.easy.logger.EasyLog;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufAllocator;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.stream.ChunkedInput;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

import tar.TarEntry;
import tar.TarOutputStream;

/**
 * 这里给source端提供文件打包的机会，Channel只接受ByteBuf
 */
public class ChunkedFilesUseTarSink implements ChunkedInput<ByteBuf>, ChunkHandler.CancelHandler {
    /** Bytes of the tar stream handed out so far. */
    private long transferredBytes;

    private final String TAG = "ChunkedFilesUseTarSink";

    /**
     * Serves as the fill target for each chunk and as the read buffer size. The size is only
     * checked before each read, so a chunk can end up larger than this.
     */
    private final int BUFFER_SIZE = 131072;
    /**
     * os collects the bytes of the next chunk. In tar mode the tar stream writes into it; in raw
     * mode file bytes are written to it directly.
     */
    private final GrowableBuffer os = new GrowableBuffer(BUFFER_SIZE);
    private final TarOutputStream out = new TarOutputStream(os);
    private ChunkHandler.HandlerProgress handler = null;

    /**
     * When true, the next loop pass opens a stream for currentFile and, in tar mode, starts its
     * archive entry.
     */
    private boolean bNewFile = true;
    private boolean bEndOfInput = false;
    private boolean hasNext = false;
    /**
     * Starts at -1 because hasNext pre-increments before each lookup.
     */
    private int index = -1;
    /**
     * Set true only when every path has been consumed, so a close before that point reports
     * onEnd(false).
     */
    private boolean result = false;
    private volatile boolean isCancelled = false;
    private final List<String> filesPathList;
    private final boolean useTar;

    private long totalProgress;
    private long entrySize;
    private long entryProgress;
    private File currentFile;
    private BufferedInputStream bufferedInputStream;
    private final byte[] bytes;


    /**
     * @param useTar        Use the tar tool to package files or simply merge files together
     */
    public ChunkedFilesUseTarSink(ChunkHandler.HandlerProgress handler, @NonNull List<String> filesPathList, boolean useTar) {
        this.handler = handler;
        this.filesPathList = filesPathList;
        this.useTar = useTar;
        hasNext = filesPathList.size() > 0;
        bytes = new byte[BUFFER_SIZE];
        if (null != this.handler) {
            this.handler.onStart();
        }

        if (useTar) {
            out.setFormat(2);
        }

    }

    /**
     * Returns null when the index is past the list or the path does not exist.
     */
    private File getNewFile(int index) {
        return index < filesPathList.size() && new File(filesPathList.get(index)).exists()
                ? new File(filesPathList.get(index)) : null;
    }

    private boolean hasNext() {
        // Increments index even when it returns false, so once the list is exhausted index has
        // moved past the last element.
        return filesPathList != null && ++index < filesPathList.size();
    }


    @Override
    public boolean cancel() {
        // Only sets the flag and reports onEnd(false). The throw happens at the start of a later
        // readChunk.
        isCancelled = true;
        EasyLog.m(TAG, "set cancel state.");
        this.handler.onEnd(false);
        return true;
    }

    @Override
    public void close() {
        CloseResourecUtils.closeQuietly(out);
        CloseResourecUtils.closeQuietly(bufferedInputStream);
        // Finishes the entry in progress, then reports a start and finish for each path not yet
        // reached, so the handler hears about the remaining paths even after an early close.
        if (null != handler) {
            if (null != currentFile) {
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
        EasyLog.a(TAG, "readChunk: ");
        if (isCancelled) {
            EasyLog.d(TAG, "cancelled!!!");
            throw new Exception("cancelled.");
        }

        // Keeps filling os across file boundaries, so one chunk can hold the end of one file and
        // the start of the next.
        while (os.size() < BUFFER_SIZE) {
            if (null == currentFile) {
                hasNext = hasNext();
                if (hasNext) {
                    EasyLog.a(TAG, "hasNext = true");
                    currentFile = getNewFile(index);
                    if (null == currentFile) {
                        EasyLog.m(TAG, "file is not exits: " + filesPathList.get(index));
                        if (null != handler) {
                            handler.onEntryStart(filesPathList.get(index));
                            handler.onEntryFinish(currentFile);
                        }
                        // Breaks out with whatever is buffered, which may be empty. currentFile
                        // stays null, so the next call moves on to the following path.
                        break;
                    } else {
                        bNewFile = true;
                    }
                } else {
                    // Finishing the archive writes the tar trailer into os, so it goes out with
                    // this last chunk.
                    if (useTar) {
                        out.finish();
                        out.flush();
                    }
                    // The chunk being built is still returned. Only after it does isEndOfInput
                    // report true.
                    bEndOfInput = true;
                    result = true;
                    EasyLog.m(TAG, " bEndOfInput = true ");
                    break;
                }
            }

            if (bNewFile) {
                bNewFile = false;
                if (useTar) {
                    TarEntry tarEntry = new TarEntry(currentFile, currentFile.getName());
                    out.putArchiveEntry(tarEntry);
                }
                bufferedInputStream = new BufferedInputStream(new FileInputStream(currentFile));//支持mark和reset
                entrySize = currentFile.length();

                if (null != handler) {
                    handler.onEntryStart(currentFile.getAbsolutePath());
                }

            }

            int read;
            try {

                // cancel() only sets the flag, so this read and the rest of the chunk still go
                // ahead. The exception comes on the next call.
                if (CastSink.getInstance().isUpFileCancelled()) {
                    EasyLog.a(TAG, "readChunk: isUpFileCancelled true ,so cancel");
                    cancel();
                }

                read = bufferedInputStream.read(bytes);
                EasyLog.h(TAG, "start read len: " + read);
            } catch (IOException e) {
                EasyLog.d(TAG, "File not end up: " + currentFile.getAbsolutePath());
                throw new Exception("File not end up: currentFile " + currentFile.getAbsolutePath() + " error !");
            }
            // A return of -1 ends this file: its stream and tar entry are closed, and currentFile
            // is cleared so the next pass opens the next path.
            if (read == -1) {
                bNewFile = true;
                bufferedInputStream.close();
                bufferedInputStream = null;
                if (useTar) {
                    out.closeArchiveEntry();
                }
                if (null != handler) {
                    handler.onEntryFinish(currentFile);
                }
                currentFile = null;
                entryProgress = 0;
            } else {
                if (useTar) {
                    out.write(bytes, 0, read);


                } else {
                    os.write(bytes, 0, read);

                }
                // Progress is per file. For example, a 300000-byte file read as 131072, 131072 and
                // 37856 bytes reports 131072, 262144 and then 300000 against entrySize 300000.
                entryProgress += read;
                if (null != handler) {
                    handler.onProgress(entryProgress, entrySize);
                }
            }

            // Flushing pushes the tar stream's bytes into os before the loop checks os.size().
            if (useTar) {
                out.flush();
            } else {
                os.flush();
            }
        }

        // Copies exactly os.size() bytes, then resets os so the next call starts empty.
        // transferredBytes grows by the same count.
        ByteBuf byteBuf = allocator.buffer(os.size());
        byteBuf.writeBytes(os.getBuffer(), 0, os.size());

        os.reset();
        transferredBytes += byteBuf.readableBytes();
        return byteBuf;
    }

}
