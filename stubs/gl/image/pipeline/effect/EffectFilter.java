// Stands in for the gl.image.pipeline library, which no registry serves: only what this app calls.
package gl.image.pipeline.effect;

import android.opengl.GLES20;
import gl.image.pipeline.RenderPipeline;
import gl.image.pipeline.stage.GlRenderer;

/** The end of a chain: draws what it is handed onto the screen, filling the pipeline's surface. */
public class EffectFilter extends GlRenderer {

    /** Textures keep the image's top row first; the screen has it last. */
    private static final String SHADER =
            "precision mediump float;\n"
            + "uniform sampler2D u_Texture;\n"
            + "varying vec2 v_TexCoord;\n"
            + "void main() {\n"
            + "    gl_FragColor = texture2D(u_Texture, vec2(v_TexCoord.x, 1.0 - v_TexCoord.y));\n"
            + "}\n";

    private final RenderPipeline pipeline;

    public EffectFilter(RenderPipeline pipeline) {
        this.pipeline = pipeline;
    }

    @Override
    protected String getShaderSource() {
        return SHADER;
    }

    @Override
    protected int bindOutput(int width, int height) {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glViewport(0, 0, pipeline.getWidth(), pipeline.getHeight());
        return 0;
    }
}
