package lighteffect.shader;

import android.content.Context;
import android.graphics.RuntimeShader;

import org.intellij.lang.annotations.Language;

import reflect.ShaderSourceLoader;

public abstract class AgslShader extends RuntimeShader {
    protected final Context context;

    public AgslShader(Context context, int resId) {
        // Source is trimmed before compiling; RuntimeShader throws if the AGSL does not compile.
        this(context, ShaderSourceLoader.loadSource(context, resId).trim());
    }

    public AgslShader(Context context, @Language("AGSL") String shaderSource) {
        super(shaderSource);
        this.context = context;
    }
}
