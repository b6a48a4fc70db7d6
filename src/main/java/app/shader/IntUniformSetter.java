package app.shader;

import android.graphics.RuntimeShader;

public final class IntUniformSetter {

    /**
     * Forwards one int uniform by name and adds no checks of its own.
     */
    public static void setUniform(RuntimeShader shader, String name, int value) {
        shader.setIntUniform(name, value);
    }

}
