package filters;

/**
 * Puts the inner clause in parentheses, so that what is appended after it can't bind into it.
 */
public class FilterWrapper extends FilterDecorator {
    public FilterWrapper(SelectionFilter inner) {
        super(inner);
    }

    @Override
    public String toSelection() {
        return "(" + inner.toSelection() + ")";
    }
}
