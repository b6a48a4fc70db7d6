package layout.grid;

/**
 * A grid laid out in pixels: the leading offset, the width, the trailing offset, the column count,
 * the gutter, the margin and the grid type.
 */
public class GridSpec {
    private final int start;
    private final int width;
    private final int end;
    private final int column;
    private final int gutter;
    private final int margin;
    private final int type;

    public GridSpec(int start, int width, int end, int column, int gutter, int margin, int type) {
        this.start = start;
        this.width = width;
        this.end = end;
        this.column = column;
        this.gutter = gutter;
        this.margin = margin;
        this.type = type;
    }

    public int getStart() {
        return start;
    }

    public int getWidth() {
        return width;
    }

    public int getEnd() {
        return end;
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
