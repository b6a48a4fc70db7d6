package layout.config;

/**
 * A responsive grid's settings for one window: its width, column count, gutter between columns,
 * outer margin and grid type.
 */
public class GridConfig {
    private final int width;
    private final int column;
    private final int gutter;
    private final int margin;
    private final int type;

    public GridConfig(int width, int column, int gutter, int margin, int type) {
        this.width = width;
        this.column = column;
        this.gutter = gutter;
        this.margin = margin;
        this.type = type;
    }

    public int getWidth() {
        return width;
    }

    public int getColumn() {
        return column;
    }

    public int getGutter() {
        return gutter;
    }

    public int getMargin() {
        return margin;
    }

    public int getType() {
        return type;
    }
}
