/*
 * Streams a list of files to Netty as chunked input, either packed into one tar archive built on
 * the fly or as their raw bytes back to back. Each readChunk call reads the files in order into a
 * shared growable buffer, going through the tar stream when useTar is set. It stops once the
 * buffer holds at least 64 KiB, returns those bytes as a ByteBuf and resets the buffer. Per-file
 * start, progress and finish events go to the optional callback, and the overall percent goes to
 * the sink's progress channel. A cancel from ProgressManager makes the next read throw, and
 * close() releases the streams and reports any unsent files.
 */
package com.vivo.castmodule;

import com.vivo.castsdk.sdk.common.ProgressManager;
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

import tar.TarOutputStream;
import tar.TarEntry;

public class ChunkedTarFileInput implements ChunkedInput<ByteBuf>, ChunkHandler.CancelHandler {
    private final String logTag = "ChunkedFilesUseTar";
    private final int bufferSize = 65536;
    private ChunkHandler.HandlerProgress progressCallback = null;
    private BufferedInputStream bufferedInputStream;
    private boolean endOfInput;
    private int fileIndex;
    private long currentFileSize;
    private long entryBytesRead;
    private byte[] readBuffer;
    private File currentFile;
    private boolean newEntry;
    private boolean finished;
    private boolean hasNext;
    private boolean useTar;
    private boolean cancelled;
    /**
     * The tar stream writes into this same buffer, so in tar mode headers, file data and padding
     * all land here, and readChunk drains it on each call.
     */
    private final GrowableBuffer buffer = new GrowableBuffer(bufferSize);
    private final TarOutputStream tarOutput = new TarOutputStream(buffer);
    private List<String> files;

    public ChunkedTarFileInput(ChunkHandler.HandlerProgress progressCallback, List<String> list, boolean useTar) {
        this.newEntry = true;
        this.endOfInput = false;
        this.hasNext = false;
        // Starts at -1 because moveToNextFile pre-increments, so the first call selects index 0.
        this.fileIndex = -1;
        this.finished = false;
        this.cancelled = false;
        this.progressCallback = progressCallback;
        this.files = list;
        this.useTar = useTar;
        this.hasNext = list.size() > 0;
        this.readBuffer = new byte[bufferSize];
        if (this.progressCallback != null) {
            this.progressCallback.onStart();
        }
        if (this.useTar) {
            this.tarOutput.setLongFileMode(2);
        }
        // Registers itself so ProgressManager can call cancel(); the flag that call sets is
        // checked at the start of each readChunk.
        ProgressManager.getInstance().addCancelCallback(this);
    }

    /**
     * Returns null when the index is past the list or the path does not exist; readChunk treats
     * null as a skipped file.
     */
    private File getFileAt(int index) {
        if (index >= this.files.size() || !new File(this.files.get(index)).exists()) {
            return null;
        }
        return new File(this.files.get(index));
    }

    @Override
    public boolean cancel() {
        this.cancelled = true;
        EasyLog.warn(this.logTag, "set cancel state.");
        this.progressCallback.onEnd(false);
        return true;
    }

    @Override
    public void close() {
        PipeUtils.closeQuietly(this.tarOutput);
        PipeUtils.closeQuietly(this.bufferedInputStream);
        if (this.progressCallback != null) {
            if (this.currentFile != null) {
                this.progressCallback.onEntryFinish(this.currentFile);
            }
            // report the files that were never sent as finished entries
            while (moveToNextFile()) {
                this.progressCallback.onEntryStart(this.files.get(this.fileIndex));
                this.progressCallback.onEntryFinish(new File(this.files.get(this.fileIndex)));
            }
            this.progressCallback.onEnd(this.finished);
        }
        EasyLog.info(this.logTag, "close end");
    }

    @Override
    public ByteBuf readChunk(ChannelHandlerContext channelHandlerContext) throws Exception {
        return readChunk(channelHandlerContext.alloc());
    }

    @Override
    public long length() {
        // The tar stream is built while it is sent, so its length is not known in advance.
        return -1;
    }

    /**
     * Counts bytes of the current file only, and drops back to 0 when each file ends.
     */
    @Override
    public long progress() {
        return entryBytesRead;
    }

    @Override
    public ByteBuf readChunk(ByteBufAllocator allocator) throws Exception {
        if (this.cancelled) {
            EasyLog.error(this.logTag, "cancelled!!!");
            throw new Exception("cancelled.");
        }
        // Fills until at least 65536 bytes are buffered. Each read adds up to 65536 more, so a
        // chunk can exceed that: 60000 buffered plus a full read gives 125536.
        while (this.buffer.size() < bufferSize) {
            if (this.currentFile == null) {
                this.hasNext = moveToNextFile();
                if (this.hasNext) {
                    EasyLog.debug(this.logTag, "hasNext = true");
                    this.currentFile = getFileAt(this.fileIndex);
                    if (this.currentFile == null) {
                        EasyLog.warn(this.logTag, "file is not exits: " + this.files.get(this.fileIndex));
                        if (this.progressCallback != null) {
                            this.progressCallback.onEntryStart(this.files.get(this.fileIndex));
                            this.progressCallback.onEntryFinish(this.currentFile);
                        }
                        // Stops filling, so this chunk carries only what is already buffered.
                        // currentFile stays null, so the next call moves on to the following
                        // index.
                        break;
                    }
                    this.newEntry = true;
                } else {
                    // finish() appends the tar archive trailer, and endOfInput then tells Netty
                    // that this chunk is the last.
                    if (this.useTar) {
                        this.tarOutput.finish();
                        this.tarOutput.flush();
                    }
                    this.endOfInput = true;
                    this.finished = true;
                    EasyLog.warn(this.logTag, " bEndOfInput = true ");
                    break;
                }
            }
            // Only a file deleted mid-transfer reaches this, since a newly picked file was just
            // checked by getFileAt. The sink is told, and the transfer aborts with an exception.
            if (!this.currentFile.exists() && !this.newEntry) {
                EasyLog.error(this.logTag, "File not end up: " + this.currentFile.getAbsolutePath());
                SinkChannels.sendFileDeleted();
                throw new Exception("File not end up: currentFile " + this.currentFile.getAbsolutePath() + " error !");
            }
            if (this.newEntry) {
                this.newEntry = false;
                if (this.useTar) {
                    TarEntry tarEntry = new TarEntry(this.currentFile, this.currentFile.getName());
                    this.tarOutput.putEntry(tarEntry);
                }
                this.bufferedInputStream = new BufferedInputStream(new FileInputStream(this.currentFile));
                this.currentFileSize = this.currentFile.length();
                if (this.progressCallback != null) {
                    this.progressCallback.onEntryStart(this.currentFile.getAbsolutePath());
                }
            }
            // read returns -1 at end of file. That closes the stream and the tar entry and clears
            // currentFile, so the loop picks the next file.
            int bytesRead = this.bufferedInputStream.read(this.readBuffer);
            if (bytesRead == -1) {
                this.newEntry = true;
                this.bufferedInputStream.close();
                this.bufferedInputStream = null;
                if (this.useTar) {
                    this.tarOutput.closeEntry();
                }
                if (this.progressCallback != null) {
                    this.progressCallback.onEntryFinish(this.currentFile);
                }
                this.currentFile = null;
                this.entryBytesRead = 0;
            } else {
                if (this.useTar) {
                    this.tarOutput.write(this.readBuffer, 0, bytesRead);
                } else {
                    this.buffer.write(this.readBuffer, 0, bytesRead);
                }
                // Overall progress goes to the sink as a percent, while per-file progress goes to
                // the callback.
                RatioCounter.getInstance().addCurrent((long) bytesRead);
                SinkChannels.sendProgress(String.valueOf(RatioCounter.getInstance().getPercent()));
                this.entryBytesRead += bytesRead;
                if (this.progressCallback != null) {
                    this.progressCallback.onProgress(this.entryBytesRead, this.currentFileSize);
                }
            }
            // Flushing pushes the written bytes into buffer so that the loop's size check sees
            // them.
            if (this.useTar) {
                this.tarOutput.flush();
            } else {
                this.buffer.flush();
            }
        }
        // Copies exactly the buffered bytes into a new ByteBuf, then resets buffer for reuse; at
        // the end of input the chunk can be empty.
        ByteBuf byteBuf = allocator.buffer(this.buffer.size());
        byteBuf.writeBytes(this.buffer.getBuffer(), 0, this.buffer.size());
        this.buffer.reset();
        return byteBuf;
    }

    @Override
    public boolean isCancelled() {
        return this.cancelled;
    }

    @Override
    public boolean isEndOfInput() {
        return this.endOfInput;
    }

    private boolean moveToNextFile() {
        return this.files != null && ++this.fileIndex < this.files.size();
    }
}
