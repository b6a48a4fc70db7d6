/*
 * Draws a highlight outline, either as a plain path or through a mesh node whose paint carries a
 * mesh shader. Call setPath before draw. In mesh mode, setPath builds the shader, paint and mesh
 * node for type 0 or 1 and stores the path. In path mode, it creates the path node on first use
 * and updates its path on every call. draw either converts the stored path to points, rebuilds the
 * path builder and copies its width, offset and alpha onto the mesh node, or draws the path node.
 * setStrokeWidth feeds the type 0 shader and setAlpha feeds the type 1 shader; each keeps its
 * value, so a shader created later starts from it.
 */
package highlight.effect;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.SystemProperties;

import java.util.ArrayList;

import render.BaseEffect.FallbackNode;
import render.BaseEffect.MeshNode;
import render.BaseEffect.PathNode;
import render.BaseEffect.RenderNode;
import render.PathBuilder;
import geometry.PathUtils;
import app.shader.MeshShader;
import reflect.DebugSwitch;

@Deprecated
public class HighlightPathNode extends RenderNode {
    /**
     * Multiplier applied to the normalised alpha before it reaches the type 1 shader. While the
     * debug switch is on, setAlpha replaces it with the debug property divided by 255.
     */
    private float alphaScale = 1.49f;
    private float alphaValue = 0.0f;
    /**
     * Builder width for mesh type 1. It defaults to 30, and once the debug property overwrites it,
     * the new value stays even after the switch is turned off.
     */
    private float borderWidth = 30.0f;
    private final PathBuilder pathBuilder = new PathBuilder();
    private Path path;
    private String nodeName = "drawHLPathNode";
    private MeshNode meshNode = null;
    private boolean meshMode = false;
    /**
     * Only 0 and 1 build a mesh node in setPath. Any other value leaves meshNode null, so draw in
     * mesh mode paints nothing.
     */
    private int meshType = 0;
    private PathNode pathNode = null;
    private FallbackNode fallbackNode = null;
    private MeshShader shader;
    /**
     * Held so a type 0 shader created in setPath starts with a width set before the path arrived.
     */
    private float strokeWidth = 1.0f;


    public HighlightPathNode(Paint paint, boolean meshMode, int meshType) {
        super(paint);
        this.meshMode = meshMode;
        this.meshType = meshType;
    }

    @Override
    public String getNodeName() {
        return this.nodeName;
    }

    @Override
    public void draw(Canvas canvas) {
        if (this.meshMode) {
            if (this.meshNode != null && this.path != null) {
                int type = this.meshType;
                // The stored Path is flattened to points and the builder rebuilt on every draw, so
                // changes made to that same Path object appear on the next frame.
                if (type == 0) {
                    ArrayList points = PathUtils.toPoints(this.path);
                    this.pathBuilder.build(points, 20.0f, 3.0f, true);
                    this.meshNode.setStrokeWidth(this.pathBuilder.getWidth());
                    this.meshNode.setBlurRadius(this.pathBuilder.getOffset());
                    this.meshNode.setAlpha(this.pathBuilder.getAlpha());
                    this.meshNode.draw(canvas);
                } else if (type == 1) {
                    ArrayList points2 = PathUtils.toPoints(this.path);
                    // The border width can be overridden by a debug property
                    if (DebugSwitch.isEnabled()) {
                        this.borderWidth = SystemProperties.getInt("persist.debug.systemeffect.borderWidth", 30);
                    }
                    // Same sequence as type 0, but the builder gets the border width and 0 in
                    // place of the fixed 20 and 3.
                    this.pathBuilder.build(points2, this.borderWidth, 0.0f, true);
                    this.meshNode.setStrokeWidth(this.pathBuilder.getWidth());
                    this.meshNode.setBlurRadius(this.pathBuilder.getOffset());
                    this.meshNode.setAlpha(this.pathBuilder.getAlpha());
                    this.meshNode.draw(canvas);
                }
            }
        } else {
            // Read into a local so the null check and the draw use the same reference.
            PathNode pathNode2 = this.pathNode;
            if (pathNode2 != null) {
                pathNode2.draw(canvas);
            } else {
                FallbackNode fallbackNode2 = this.fallbackNode;
                if (fallbackNode2 != null) {
                    fallbackNode2.draw(canvas);
                }
            }
        }
    }

    public void setAlpha(int alpha) {
        if (this.meshType == 1) {
            // The value is stored even when no shader exists yet. For example, alpha 128 gives
            // 128/255 ≈ 0.502, and with the default scale of 1.49 the shader receives about 0.748.
            this.alphaValue = ((float) alpha) / 255.0f;
            MeshShader shader2 = this.shader;
            if (shader2 != null) {
                if (DebugSwitch.isEnabled()) {
                    // With the property's default of 255 the scale becomes 1.0, so the shader then
                    // receives the normalised alpha unchanged.
                    this.alphaScale = ((float) SystemProperties.getInt("persist.debug.systemeffect.alphaScale", 255)) / 255.0f;
                }
                shader2.setValue(this.alphaValue * this.alphaScale);
            }
        }
    }

    public void setStrokeWidth(float width) {
        if (this.meshType == 0) {
            this.strokeWidth = width;
            MeshShader shader2 = this.shader;
            if (shader2 != null) {
                shader2.setValue(width);
            }
        }
    }

    public void setPath(Path path) {
        // Cleared on each call, so after setPath the non-mesh branch of draw can only paint
        // through the path node.
        this.fallbackNode = null;
        if (this.meshMode) {
            // The mesh node and its path are only set up once
            if (this.meshNode == null) {
                int i = this.meshType;
                if (i == 0) {
                    Paint paint2 = new Paint();
                    this.shader = new MeshShader();
                    // Seeds the new shader with any width that setStrokeWidth stored earlier.
                    this.shader.setValue(this.strokeWidth);
                    paint2.setShader(this.shader);
                    this.meshNode = new MeshNode(paint2);
                    this.path = path;
                    this.nodeName = "drawHLMeshNode0";
                } else if (i == 1) {
                    Paint paint3 = new Paint();
                    this.shader = new MeshShader();
                    // Seeds the new shader with any alpha and scale that setAlpha stored earlier.
                    this.shader.setValue(this.alphaValue * this.alphaScale);
                    paint3.setShader(this.shader);
                    this.meshNode = new MeshNode(paint3);
                    this.path = path;
                    this.nodeName = "drawHLMeshNode1";
                }
            }
        } else {
            if (this.pathNode == null) {
                // Uses the paint passed to the constructor, while each mesh node gets its own new
                // paint holding the shader.
                this.pathNode = new PathNode(this.paint);
                this.nodeName = "drawHLPathNode";
            }
            this.pathNode.setPath(path);
        }
    }
}
