/*
 * Wraps a non-null File and reads its name lazily, caching it after the first getName call.
 */
package filecache;

import java.io.File;

public class FileNameCache {

    private File file;

    private long lastModified = -1;

    //文件名（带后缀）
    private String name = null;

    private String path = null;

    private String label = null;

    /**
     * A null file is rejected at once, so getName can rely on file being set.
     */
    public FileNameCache(File f) {
        if (f == null) {
            throw new NullPointerException("file == null");
        }
        this.file = f;
    }

    public String getName() {
        if (name == null)
            name = file.getName();
        return name;
    }
}
