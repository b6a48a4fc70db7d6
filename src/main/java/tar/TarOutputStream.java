package tar;

import org.apache.commons.compress.archivers.ArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes the tar stream of a multi-file transfer: commons-compress's TarArchiveOutputStream with
 * the member names the transfer code calls. The long-name mode (setMode, setFormat) takes
 * TarArchiveOutputStream's LONGFILE_* values (2 = GNU long names).
 */
public class TarOutputStream extends TarArchiveOutputStream {
    public TarOutputStream(OutputStream os) {
        super(os);
    }

    public void putEntry(ArchiveEntry entry) throws IOException {
        putArchiveEntry(entry);
    }

    public void closeEntry() throws IOException {
        closeArchiveEntry();
    }

    public void setMode(int longFileMode) {
        setLongFileMode(longFileMode);
    }

    public void setFormat(int longFileMode) {
        setLongFileMode(longFileMode);
    }
}
