/*
 * Reads a whole raw resource into memory and returns it as one string. A read failure becomes an
 * unchecked IllegalStateException that carries the resource id.
 */
package reflect;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/** Reads a shader's source text from a raw resource. */
public final class ShaderSourceLoader {
    private ShaderSourceLoader() {
    }

    public static String loadSource(Context context, int resId) {
        try (InputStream in = context.getResources().openRawResource(resId)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            // Decoding once at the end, rather than per chunk, keeps a UTF-8 character that is
            // split across two 4096-byte reads intact.
            return out.toString(StandardCharsets.UTF_8.name());
        } catch (IOException e) {
            throw new IllegalStateException("cannot read shader source " + resId, e);
        }
    }
}
