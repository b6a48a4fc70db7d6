package filters;

import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

/**
 * The first filter of a file query: rows of the files table that have a path on the device.
 */
public class FileSourceFilter implements SelectionFilter {
    @Override
    public String toSelection() {
        return MediaStore.Files.FileColumns.DATA + " IS NOT NULL";
    }

    @Override
    public List<String> getSelectionArgs() {
        return new ArrayList<>();
    }
}
