/*
 * Reports whether an object is a RuntimeShader; null yields false.
 */
package shader;

import android.graphics.RuntimeShader;

public final class ShaderChecks {
    public static boolean isRuntimeShader(Object shader) {
        return shader instanceof RuntimeShader;
    }
}
