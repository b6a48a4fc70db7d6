package filters;

import android.provider.MediaStore;

import java.util.List;
import java.util.Set;

/**
 * Keeps the rows whose MIME type is one of the given types (exclude false), or none of them
 * (exclude true), on top of the inner clause.
 */
public class MimeTypeFilter extends FilterDecorator {
    private final Set<String> mimeTypes;
    private final boolean exclude;

    public MimeTypeFilter(Set<String> mimeTypes, SelectionFilter inner, boolean exclude) {
        super(inner);
        this.mimeTypes = mimeTypes;
        this.exclude = exclude;
    }

    @Override
    public String toSelection() {
        StringBuilder selection = new StringBuilder(inner.toSelection())
                .append(" AND ").append(MediaStore.Files.FileColumns.MIME_TYPE)
                .append(exclude ? " NOT IN (" : " IN (");
        for (int i = 0; i < mimeTypes.size(); i++) {
            selection.append(i == 0 ? "?" : ",?");
        }
        return selection.append(")").toString();
    }

    @Override
    public List<String> getSelectionArgs() {
        List<String> args = inner.getSelectionArgs();
        args.addAll(mimeTypes);
        return args;
    }
}
