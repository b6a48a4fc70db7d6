package app.shader;

public final class IntUniformSetter {

    /**
     * Forwards one int uniform by name and adds no checks of its own.
     */
    public static void setUniform(UniformShader shader, String name, int value) {
        shader.setIntUniform(name, value);
    }

}
