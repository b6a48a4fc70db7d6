package app.shader;

public final class FloatArrayUniformSetter {

    public static void setUniform(UniformShader shader, String name, float[] value) {
        shader.setFloatUniform(name, value);
    }

}
