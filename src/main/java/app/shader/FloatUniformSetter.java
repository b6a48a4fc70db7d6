/*
 * Forwards one float under a uniform name to setFloatUniform.
 */
package app.shader;

import android.graphics.RuntimeShader;

public final class FloatUniformSetter {

    public static void setUniform(RuntimeShader shader, String name, float value) {
        shader.setFloatUniform(name, value);
    }

}
