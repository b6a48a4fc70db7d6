package app.shader;

public final class FloatUniformSetter {

    /**
     * Forwards one float uniform by name and adds no checks of its own.
     */
    public static void setUniform(UniformShader shader, String name, float value) {
        shader.setFloatUniform(name, value);
    }

}
