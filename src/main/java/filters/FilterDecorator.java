package filters;

import java.util.List;

/**
 * Wraps an inner filter. On its own it hands the inner clause and arguments on unchanged; the
 * filters that add to the clause extend it.
 */
public class FilterDecorator implements SelectionFilter {
    protected final SelectionFilter inner;

    public FilterDecorator(SelectionFilter inner) {
        this.inner = inner;
    }

    @Override
    public String toSelection() {
        return inner.toSelection();
    }

    @Override
    public List<String> getSelectionArgs() {
        return inner.getSelectionArgs();
    }
}
