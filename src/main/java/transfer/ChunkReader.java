package transfer;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the tar stream of a multi-file transfer: commons-compress's TarArchiveInputStream.
 * readHeader() moves to the next file and returns its header (null at the end); read() then gives
 * that file's bytes until -1.
 */
public class ChunkReader extends TarArchiveInputStream {
    public ChunkReader(InputStream is) {
        super(is);
    }

    public TarArchiveEntry readHeader() throws IOException {
        return getNextTarEntry();
    }
}
