/*
 * Forwards two floats under a uniform name to the shader's setFloatUniform.
 */
package app.shader;

import android.graphics.RuntimeShader;

public final class Float2UniformSetter {

    public static void setUniform(RuntimeShader shader, String name, float value1, float value2) {
        shader.setFloatUniform(name, value1, value2);

    }

}
