/*
 * Builds the same index grid as GridMesh, with no added behaviour.
 */
package app.mesh;

public class PlaneMesh extends GridMesh {
    public PlaneMesh(int width, int height, int columns, int rows) {
        super(width, height, columns, rows);
    }
}
