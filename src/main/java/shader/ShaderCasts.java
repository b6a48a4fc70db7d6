/*
 * Casts any object to RuntimeShader. Null passes through, and other types throw
 * ClassCastException.
 */
package shader;

import android.graphics.RuntimeShader;

public final class ShaderCasts {
    public static RuntimeShader asRuntimeShader(Object obj) {
        return (RuntimeShader) obj;
    }
}
