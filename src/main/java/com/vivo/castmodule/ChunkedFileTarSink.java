/*
 * Streams a list of file paths to a Netty chunked writer, either packed into a tar archive or as
 * the raw file bytes back to back. Each readChunk call reads the files in pieces through chunk and
 * appends them to buffer, directly or through tarWriter, which writes into buffer. It stops once
 * buffer reaches BUFFER_SIZE or the list runs out, then copies buffer into a new ByteBuf and
 * empties it. fileIndex, currentFile and needOpenFile keep the position between calls. The
 * progress callback hears start, each entry's start and finish, per-file progress and the end, and
 * close reports any files that were never sent.
 */
package com.vivo.castmodule;

import com.vivo.castsdk.sdk.sink.CastSink;
import com.vivo.castsdk.source.httpServer.controller.upload.ChunkHandler;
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

public class ChunkedFileTarSink implements ChunkedInput, ChunkHandler.CancelHandler {
    private final String TAG = "ChunkedFilesUseTarSink";
    private final int BUFFER_SIZE = 1024 * 128;

    /**
     * Collects the bytes of the next outgoing chunk; because tarWriter wraps it, tar headers and
     * padding land here alongside file data.
     */
    private final GrowableBuffer buffer = new GrowableBuffer(BUFFER_SIZE);
    /**
     * Reusable read buffer of 1024 * 128 = 131072 bytes, filled from the current file on each loop
     * pass.
     */
    private final byte[] chunk;
    private final TarOutputStream tarWriter = new TarOutputStream(buffer);
    private final List fileList;
    private final boolean useTar;

    private BufferedInputStream currentStream;
    private File currentFile;
    private long currentFileLength;
    private long transferredBytes;
    private ChunkHandler.HandlerProgress progress = null;
    private boolean needOpenFile = true;
    private boolean endOfInput = false;
    private boolean hasFiles = false;
    /**
     * Starts at -1 because hasNextFile pre-increments, so its first call checks index 0.
     */
    private int fileIndex = -1;
    private boolean finished = false;
    private volatile boolean cancelled = false;

    public ChunkedFileTarSink(ChunkHandler.HandlerProgress progress, List fileList, boolean useTar) {
        this.progress = progress;
        this.fileList = fileList;
        this.useTar = useTar;
        // fileList must be non-null here, since size() is called on it directly.
        hasFiles = fileList.size() > 0;
        this.chunk = new byte[BUFFER_SIZE];
        if (this.progress != null) {
            this.progress.onStart();
        }
        if (useTar) {
            tarWriter.setMode(2);
        }
    }

    private File fileAt(int index) {
        // Returns null both when the index is past the end of the list and when the path does not
        // exist, so readChunk treats the two cases alike.
        return index < fileList.size() && new File((String) fileList.get(index)).exists() ? new File((String) fileList.get(index)) : null;
    }

    @Override
    public boolean cancel() {
        cancelled = true;
        EasyLog.warn(TAG, "set cancel state.");
        progress.onEnd(false);
        return true;
    }

    @Override
    public void close() {
        // The tar writer is closed before the open file stream; after that, progress hears about
        // the file in flight, then about every path not yet reached, and finally onEnd with true
        // only if readChunk reached the end of the list.
        PipeUtils.close(tarWriter);
        PipeUtils.close(currentStream);
        if (progress != null) {
            if (currentFile != null) {
                progress.onEntryFinish(currentFile);
            }
            while (hasNextFile()) {
                progress.onEntryStart((String) fileList.get(fileIndex));
                progress.onEntryFinish(new File((String) fileList.get(fileIndex)));
            }
            progress.onEnd(finished);
        }
        EasyLog.info(TAG, "close end");
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public boolean isEndOfInput() {
        return this.endOfInput;
    }

    private boolean hasNextFile() {
        // Advances fileIndex even when it returns false: with two paths, successive calls return
        // true (index 0), true (index 1) and then false, leaving the index at 2.
        return fileList != null && ++fileIndex < fileList.size();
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
        EasyLog.debug(TAG, "readChunk: ");
        // Cancellation is only checked on entry, so a cancel raised during the loop below takes
        // effect on the next call.
        if (cancelled) {
            EasyLog.error(TAG, "cancelled!!!");
            progress.onCancelled();
            throw new Exception("cancelled.");
        }
        while (true) {
            // The size check comes before each read, so a chunk can exceed BUFFER_SIZE by up to
            // one read: in raw mode, 100 KB already buffered plus a full 128 KB read returns 228
            // KB.
            if (buffer.size() >= BUFFER_SIZE) {
                break;
            }
            if (currentFile == null) {
                hasFiles = hasNextFile();
                if (!hasFiles) {
                    if (useTar) {
                        // Once the list is exhausted, the tar trailer is written and flushed into
                        // buffer so that the last chunk carries it.
                        tarWriter.finish();
                        tarWriter.flush();
                    }
                    endOfInput = true;
                    finished = true;
                    EasyLog.warn(TAG, " bEndOfInput = true ");
                    break;
                }
                EasyLog.debug(TAG, "hasNext = true");
                currentFile = fileAt(fileIndex);
                // A missing path is still reported as a started and finished entry with a null
                // file, and the loop breaks, so this call may return an empty ByteBuf. currentFile
                // stays null, so the next call moves on to the following path while endOfInput
                // remains false.
                if (currentFile == null) {
                    EasyLog.warn(TAG, "file is not exits: " + (String) fileList.get(fileIndex));
                    if (progress != null) {
                        progress.onEntryStart((String) fileList.get(fileIndex));
                        progress.onEntryFinish(currentFile);
                    }
                    break;
                }
                needOpenFile = true;
            }
            // needOpenFile makes this run once per file, so in tar mode the entry header is
            // written before any of that file's data.
            if (needOpenFile) {
                needOpenFile = false;
                if (useTar) {
                    TarEntry entry = new TarEntry(currentFile, currentFile.getName());
                    tarWriter.putEntry(entry);
                }
                currentStream = new BufferedInputStream(new FileInputStream(currentFile));
                currentFileLength = currentFile.length();
                if (progress != null) {
                    progress.onEntryStart(currentFile.getAbsolutePath());
                }
            }

            int len;
            try {
                // The shared flag only marks this sink as cancelled; the read below still runs in
                // this call.
                if (CastSink.getInstance().isUpFileCancelled()) {
                    EasyLog.debug(TAG, "readChunk: isUpFileCancelled true ,so cancel");
                    cancel();
                }
                len = currentStream.read(chunk);
                EasyLog.info(TAG, "start read len: " + len);
            } catch (IOException e) {
                EasyLog.error(TAG, "File not end up: " + currentFile.getAbsolutePath());
                throw new Exception("File not end up: currentFile " + currentFile.getAbsolutePath() + " error !");
            }

            // At end of file, the stream and tar entry are closed and currentFile is cleared, so
            // the next pass advances to the next path. transferredBytes is reset because it counts
            // bytes of the current file only.
            if (len == -1) {
                needOpenFile = true;
                currentStream.close();
                currentStream = null;
                if (useTar) {
                    tarWriter.closeEntry();
                }
                if (progress != null) {
                    progress.onEntryFinish(currentFile);
                    progress.onTransferFinish(true);
                }
                currentFile = null;
                transferredBytes = 0L;
            } else {
                if (useTar) {
                    tarWriter.write(chunk, 0, len);
                } else {
                    buffer.write(chunk, 0, len);
                }
                // Counts file data bytes only; tar headers are not included, so progress() reports
                // bytes read from the current file.
                transferredBytes += len;
                if (progress != null) {
                    progress.onProgress(transferredBytes, currentFileLength);
                }
            }

            // Flushing on every pass pushes written bytes into buffer so the size check at the top
            // of the loop sees them.
            if (useTar) {
                tarWriter.flush();
            } else {
                buffer.flush();
            }
        }

        // The ByteBuf is sized to exactly the buffered bytes, and the reset lets the next call
        // start from an empty buffer.
        ByteBuf result = allocator.buffer(buffer.size());
        result.writeBytes(buffer.toByteArray(), 0, buffer.size());
        buffer.reset();
        return result;
    }
}
