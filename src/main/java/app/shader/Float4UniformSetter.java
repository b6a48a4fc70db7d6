/*
 * Forwards four floats under one uniform name to setFloatUniform. The colour setters use it to
 * send a normalized RGBA value.
 */
package app.shader;

import android.graphics.RuntimeShader;

public final class Float4UniformSetter {

    public static void setUniform(RuntimeShader shader, String name,
                                  float value1, float value2, float value3, float value4) {
        shader.setFloatUniform(name, value1, value2, value3, value4);

    }

}
