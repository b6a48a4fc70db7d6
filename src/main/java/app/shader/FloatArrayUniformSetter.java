/*
 * Forwards a whole float array under a uniform name to setFloatUniform.
 */
package app.shader;

import android.graphics.RuntimeShader;

public final class FloatArrayUniformSetter {

    public static void setUniform(RuntimeShader shader, String name, float[] value) {
        shader.setFloatUniform(name, value);
    }

}
