/*
 * Builds triangle indices for a grid of columns by rows cells, two triangles per cell, and sizes
 * coordinate arrays for its (columns + 1) by (rows + 1) vertex lattice. The getters return the
 * internal arrays directly.
 */
package app.mesh;

public class GridMesh {
    private int columns;
    private short[] indices;
    private int rows;
    private float[] texCoords;
    private float[] vertices;
    private int width;
    private int height;

    public GridMesh(int width, int height, int columns, int rows) {
        this.width = width;
        this.height = height;
        this.columns = columns;
        this.rows = rows;
        buildGrid(width, height, columns, rows);
    }

    /**
     * The short cast keeps only 16 bits, so vertex numbers above 32767 turn negative.
     */
    private void setIndex(int position, int vertex) {
        this.indices[position] = (short) vertex;
    }

    private void buildGrid(int width, int height, int columns, int rows) {
        // Two floats per lattice vertex: columns 2 and rows 1 give 3 * 2 * 2 = 12 floats.
        this.vertices = new float[((columns + 1) * (rows + 1) * 2)];
        this.texCoords = new float[((columns + 1) * (rows + 1) * 2)];
        this.indices = new short[((columns * rows) * 6)];
        int index = 0;
        int vertex = 0;
        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < columns; col++) {
                // 设置索引：每个网格单元由两个三角形组成，共 6 个索引
                setIndex(index, vertex);
                // Lattice rows hold columns + 1 vertices, so nextRow + 1 is the vertex directly
                // below; with columns 2 the first cell yields 0, 3, 4, 0, 4, 1.
                int nextRow = vertex + columns;
                setIndex(index + 1, nextRow + 1);
                int nextRowNext = nextRow + 2;
                setIndex(index + 2, nextRowNext);
                setIndex(index + 3, vertex);
                int lastIndex = index + 5;
                setIndex(index + 4, nextRowNext);
                index += 6; // 下一个索引
                vertex++; // 下一个顶点
                setIndex(lastIndex, vertex);
            }
            // Skips the row's right-edge vertex so the next row's first cell starts at row times
            // (columns + 1).
            vertex++; // 下一行
        }
    }

    public short[] getIndices() {
        return this.indices;
    }

    public float[] getTexCoords() {
        return this.texCoords;
    }

    public float[] getVertices() {
        return this.vertices;
    }
}
