/*
 * Draws a Bitmap as a textured quad covering the viewport with GLES 2. The constructor fills two
 * direct float buffers, corner positions and matching texture coordinates, then compiles and links
 * a two-shader program, so it must run while a GL context is current on the calling thread.
 * drawFrame uploads the bitmap into a new texture, binds the program and buffers, and draws four
 * vertices. releaseProgram deletes the shaders and the program.
 */
package zallerio;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import com.vivo.upnpserver.utils.LogUtils2;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class FrameRenderer {
    private int mProgram;
    private int mVShader;
    private int mFShader;
    private int mTextureId;
    private int mVPosition;
    private int mVCoordinate;
    private int mVTexture;
    private final FloatBuffer mVertexBuffer;
    private final FloatBuffer mTextureBuffer;
    /**
     * Clip-space corners in the order top-left, bottom-left, top-right, bottom-right, two floats
     * each.
     */
    private final float[] mCoordinate = {-1.0f, 1.0f, -1.0f, -1.0f, 1.0f, 1.0f, 1.0f, -1.0f};
    /**
     * Texture coordinates paired with those corners; t is 0 at the top corners, so the bitmap's
     * first row appears at the top of the quad.
     */
    private final float[] mTexture = {0.0f, 0.0f, 0.0f, 1.0f, 1.0f, 0.0f, 1.0f, 1.0f};

    public FrameRenderer() {
        // Direct buffers in native order at four bytes per float, so eight floats take 32 bytes.
        // The position is reset to 0 after put so GL reads from the first value.
        this.mVertexBuffer = ByteBuffer.allocateDirect(this.mCoordinate.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer().put(this.mCoordinate);
        ((Buffer) this.mVertexBuffer).position(0);
        this.mTextureBuffer = ByteBuffer.allocateDirect(this.mTexture.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer().put(this.mTexture);
        ((Buffer) this.mTextureBuffer).position(0);
        initProgram();
    }

    /**
     * A zero shader id from compileShader stops setup early and leaves mProgram at 0.
     */
    private void initProgram() {
        int vertexShader = GLShaderUtils.compileShader(35633, "attribute vec4 vPosition;\nattribute vec2 vCoordinate;\nvarying vec2 aCoordinate;\nvoid main() {\ngl_Position = vPosition;\naCoordinate = vCoordinate;\n}");
        this.mVShader = vertexShader;
        if (vertexShader == 0) {
            return;
        }
        int fragmentShader = GLShaderUtils.compileShader(35632, "precision mediump float;\nuniform sampler2D vTexture;\nvarying vec2 aCoordinate;\nvoid main() {\ngl_FragColor = texture2D(vTexture,aCoordinate);\n}");
        this.mFShader = fragmentShader;
        if (fragmentShader == 0) {
            return;
        }
        this.mProgram = GLShaderUtils.linkProgram(this.mVShader, this.mFShader);
        GLShaderUtils.checkGlError("createProgram");
        this.mVPosition = GLES20.glGetAttribLocation(this.mProgram, "vPosition");
        this.mVCoordinate = GLES20.glGetAttribLocation(this.mProgram, "vCoordinate");
        this.mVTexture = GLES20.glGetUniformLocation(this.mProgram, "vTexture");
        GLShaderUtils.checkGlError("mVTexture");
    }

    /**
     * Generates a new texture name on every call and returns it unbound; the sampler uniform is
     * set to texture unit 0.
     */
    private int uploadTexture(Bitmap bitmap) {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        GLES20.glBindTexture(3553, textures[0]);
        GLES20.glActiveTexture(33984);
        GLES20.glUniform1i(this.mVTexture, 0);
        GLShaderUtils.checkGlError("glBindTexture");
        GLES20.glTexParameteri(3553, 10242, 10497);
        GLES20.glTexParameteri(3553, 10243, 10497);
        GLES20.glTexParameteri(3553, 10241, 9729);
        GLES20.glTexParameteri(3553, 10240, 9729);
        GLUtils.texImage2D(3553, 0, bitmap, 0);
        GLShaderUtils.checkGlError("texImage2D");
        GLES20.glBindTexture(3553, 0);
        return textures[0];
    }

    /**
     * A null bitmap is logged and skipped. A stride of 8 bytes means two floats per vertex,
     * matching both buffers.
     */
    public void drawFrame(Bitmap bitmap) {
        if (bitmap == null) {
            LogUtils2.e("FrameRenderer", " drawFrame bitmap is null");
            return;
        }
        this.mTextureId = uploadTexture(bitmap);
        GLES20.glClear(16384);
        GLES20.glClearColor(1.0f, 0.0f, 0.0f, 1.0f);
        GLES20.glUseProgram(this.mProgram);
        GLShaderUtils.checkGlError("glUseProgram");
        GLES20.glBindTexture(3553, this.mTextureId);
        GLES20.glEnableVertexAttribArray(this.mVPosition);
        GLES20.glVertexAttribPointer(this.mVPosition, 2, 5126, false, 8, (Buffer) this.mVertexBuffer);
        GLES20.glEnableVertexAttribArray(this.mVCoordinate);
        GLES20.glVertexAttribPointer(this.mVCoordinate, 2, 5126, false, 8, (Buffer) this.mTextureBuffer);
        GLES20.glDrawArrays(5, 0, 4);
        GLES20.glBindTexture(3553, 0);
    }

    /**
     * Shaders are deleted first. A program id of 0, meaning never linked or already released,
     * skips the program delete.
     */
    public void releaseProgram() {
        GLES20.glDeleteShader(this.mVShader);
        this.mVShader = 0;
        GLES20.glDeleteShader(this.mFShader);
        this.mFShader = 0;
        if (this.mProgram == 0) {
            return;
        }
        LogUtils2.i("FrameRenderer", "deleting program " + this.mProgram);
        GLES20.glDeleteProgram(this.mProgram);
        this.mProgram = 0;
    }
}
