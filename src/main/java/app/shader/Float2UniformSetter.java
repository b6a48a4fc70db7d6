package app.shader;

public final class Float2UniformSetter {

    /**
     * Forwards two floats to one uniform, so the name must declare two components.
     */
    public static void setUniform(FlowHighlightShader shader, String name, float value1, float value2) {
        shader.setFloatUniform(name, value1, value2);

    }

}
