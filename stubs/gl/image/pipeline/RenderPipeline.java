// Stands in for the gl.image.pipeline library, which no registry serves: only what this app calls.
package gl.image.pipeline;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import gl.image.pipeline.stage.RenderStage;

import java.util.ArrayList;
import java.util.List;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws each input through its chain of targets on the GL thread. The app thread changes the
 * pipeline under the same lock that a frame holds, so a pause waits for the frame being drawn.
 */
public class RenderPipeline implements GLSurfaceView.Renderer {

    private final List<RenderStage> inputs = new ArrayList<>();
    private final List<RenderStage> toRelease = new ArrayList<>();
    private boolean rendering;
    private int width;
    private int height;

    public synchronized void addInput(RenderStage input) {
        inputs.add(input);
    }

    /** The removed input is the pipeline's no more: its GL objects are freed at the next frame. */
    public synchronized void removeInput(RenderStage input) {
        inputs.remove(input);
        toRelease.add(input);
    }

    public synchronized void startRendering() {
        rendering = true;
    }

    public synchronized void pauseRendering() {
        rendering = false;
    }

    /** Frees the stage's GL objects on the GL thread at the next frame. */
    public synchronized void releaseStage(RenderStage stage) {
        toRelease.add(stage);
    }

    public synchronized int getWidth() {
        return width;
    }

    public synchronized int getHeight() {
        return height;
    }

    @Override
    public void onSurfaceCreated(GL10 unused, EGLConfig config) {
        GLES20.glClearColor(0f, 0f, 0f, 1f);
    }

    @Override
    public synchronized void onSurfaceChanged(GL10 unused, int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public synchronized void onDrawFrame(GL10 unused) {
        for (RenderStage stage : toRelease)
            stage.release();
        toRelease.clear();
        if (!rendering)
            return;
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        for (RenderStage input : inputs)
            input.render(0, width, height);
    }
}
