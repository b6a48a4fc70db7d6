package tar;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;

import java.io.File;

/**
 * A tar entry of the drag-and-drop transfers: commons-compress's TarArchiveEntry under the name
 * the transfer code uses.
 */
public class TarEntry extends TarArchiveEntry {
    public TarEntry(File file, String name) {
        super(file, name);
    }
}
