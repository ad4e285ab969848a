// Stands in for the gl.image.pipeline library, which no registry serves: only what this app calls.
package gl.image.pipeline.stage;

import android.opengl.GLES20;
import android.os.SystemClock;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * A stage that draws its input through a fragment shader into a texture of its own, made at the
 * size of the first input it draws, and hands that on. The fragment shader gets the input as
 * u_Texture, the seconds since the stage started as u_Time, and the position as v_TexCoord.
 */
public abstract class GlRenderer extends RenderStage {

    public interface RenderListener {
        void onRedrawRequested();
    }

    private static final String VERTEX_SHADER =
            "attribute vec4 a_Position;\n"
            + "attribute vec2 a_TexCoord;\n"
            + "varying vec2 v_TexCoord;\n"
            + "void main() {\n"
            + "    v_TexCoord = a_TexCoord;\n"
            + "    gl_Position = a_Position;\n"
            + "}\n";

    /** The whole viewport as a triangle strip: x, y, then u, v for each corner. */
    private static final FloatBuffer QUAD = ByteBuffer.allocateDirect(16 * 4)
            .order(ByteOrder.nativeOrder()).asFloatBuffer()
            .put(new float[] {-1, -1, 0, 0, 1, -1, 1, 0, -1, 1, 0, 1, 1, 1, 1, 1});

    protected int programHandle;
    private int positionLocation;
    private int texCoordLocation;
    private int textureLocation;
    private int timeLocation;
    private boolean setUp;
    private int inputTexture;
    private int frameBuffer;
    private int outputTexture;
    private final long startTime = SystemClock.uptimeMillis();
    private volatile RenderListener listener;

    /** The listener is asked for the next frame after each frame that this stage draws. */
    public void setRenderListener(RenderListener listener) {
        this.listener = listener;
    }

    protected abstract String getShaderSource();

    /** Builds the program and looks up its locations; once, on the GL thread, before drawing. */
    protected void onSurfaceSetup() {
        programHandle = GLES20.glCreateProgram();
        attachShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER);
        attachShader(GLES20.GL_FRAGMENT_SHADER, getShaderSource());
        GLES20.glLinkProgram(programHandle);
        positionLocation = GLES20.glGetAttribLocation(programHandle, "a_Position");
        texCoordLocation = GLES20.glGetAttribLocation(programHandle, "a_TexCoord");
        textureLocation = GLES20.glGetUniformLocation(programHandle, "u_Texture");
        timeLocation = GLES20.glGetUniformLocation(programHandle, "u_Time");
    }

    private void attachShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        GLES20.glAttachShader(programHandle, shader);
        // Freed with the program.
        GLES20.glDeleteShader(shader);
    }

    /** Sets the uniforms of each frame; the program is in use. */
    protected void uploadUniforms() {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, inputTexture);
        GLES20.glUniform1i(textureLocation, 0);
        GLES20.glUniform1f(timeLocation, (SystemClock.uptimeMillis() - startTime) / 1000f);
    }

    /** Binds what this stage draws into and sets the viewport; returns the texture drawn. */
    protected int bindOutput(int width, int height) {
        if (frameBuffer == 0) {
            outputTexture = newTexture();
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                    GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
            int[] ids = new int[1];
            GLES20.glGenFramebuffers(1, ids, 0);
            frameBuffer = ids[0];
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer);
            GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                    GLES20.GL_TEXTURE_2D, outputTexture, 0);
        }
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer);
        GLES20.glViewport(0, 0, width, height);
        return outputTexture;
    }

    @Override
    public void render(int texture, int width, int height) {
        if (!setUp) {
            onSurfaceSetup();
            setUp = true;
        }
        inputTexture = texture;
        int output = bindOutput(width, height);
        GLES20.glUseProgram(programHandle);
        uploadUniforms();
        QUAD.position(0);
        GLES20.glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT, false, 16, QUAD);
        GLES20.glEnableVertexAttribArray(positionLocation);
        QUAD.position(2);
        GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false, 16, QUAD);
        GLES20.glEnableVertexAttribArray(texCoordLocation);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        handOn(output, width, height);
        RenderListener listener = this.listener;
        if (listener != null)
            listener.onRedrawRequested();
    }

    @Override
    public void release() {
        GLES20.glDeleteFramebuffers(1, new int[] {frameBuffer}, 0);
        deleteTexture(outputTexture);
        frameBuffer = 0;
        GLES20.glDeleteProgram(programHandle);
        setUp = false;
    }
}
