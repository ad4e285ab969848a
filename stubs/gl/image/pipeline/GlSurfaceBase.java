// Stands in for the gl.image.pipeline library, which no registry serves: only what this app calls.
package gl.image.pipeline;

import android.content.Context;
import android.opengl.GLSurfaceView;

/** GL view that draws a RenderPipeline, one frame each time a render is requested. */
public class GlSurfaceBase extends GLSurfaceView {

    public GlSurfaceBase(Context context) {
        super(context);
    }

    public void setPipeline(RenderPipeline pipeline) {
        setRenderer(pipeline);
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }
}
