package filters;

/**
 * The last stage of a query's filters; its clause and arguments are the inner ones.
 */
public class SortFilter extends FilterDecorator {
    public SortFilter(SelectionFilter inner) {
        super(inner);
    }
}
