// Stands in for the gl.image.pipeline library, which no registry serves: only what this app calls.
package gl.image.pipeline.stage;

import android.opengl.GLES20;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** A step of a pipeline: takes the texture of the stage before it and hands its output on. */
public abstract class RenderStage {

    private final List<RenderStage> targets = new CopyOnWriteArrayList<>();

    public void addTarget(RenderStage target) {
        targets.add(target);
    }

    public void removeTarget(RenderStage target) {
        targets.remove(target);
    }

    /** Draws this stage from the texture, of the given size, and hands its output on. GL thread. */
    public abstract void render(int texture, int width, int height);

    /** Frees this stage's GL objects. GL thread. */
    public abstract void release();

    protected void handOn(int texture, int width, int height) {
        for (RenderStage target : targets)
            target.render(texture, width, height);
    }

    /** Makes a texture that any size can fill (no mipmaps, clamped) and leaves it bound. */
    protected static int newTexture() {
        int[] texture = new int[1];
        GLES20.glGenTextures(1, texture, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture[0]);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        return texture[0];
    }

    protected static void deleteTexture(int texture) {
        GLES20.glDeleteTextures(1, new int[] {texture}, 0);
    }
}
