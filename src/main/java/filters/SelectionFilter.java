package filters;

import java.util.List;

/**
 * A part of a media-store query's WHERE clause. Values stand as ? placeholders in toSelection, and
 * getSelectionArgs gives their arguments in the same order.
 */
public interface SelectionFilter {
    String toSelection();

    List<String> getSelectionArgs();
}
