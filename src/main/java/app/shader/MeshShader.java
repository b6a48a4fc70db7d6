package app.shader;

import android.graphics.RuntimeShader;

/**
 * The highlight mesh's shader: white at the opacity of its one value (clamped to 0..1).
 */
public class MeshShader extends RuntimeShader {
    private static final String SOURCE = "uniform float uValue;\n"
            + "half4 main(float2 fragCoord) {\n"
            + "    half a = half(clamp(uValue, 0.0, 1.0));\n"
            + "    return half4(a, a, a, a);\n"
            + "}\n";

    public MeshShader() {
        super(SOURCE);
    }

    public void setValue(float value) {
        FloatUniformSetter.setUniform(this, "uValue", value);
    }
}
