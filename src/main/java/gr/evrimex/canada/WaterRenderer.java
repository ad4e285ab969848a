/*
 * Defines a GlRenderer stage whose shader text is loaded from the "water" raw resource, and which
 * adds one float uniform, u_Speed. Its location is looked up after surface setup and its value is
 * uploaded on every uniform pass, so setSpeed takes effect on the next draw.
 */
package gr.evrimex.canada;

import android.content.Context;
import android.opengl.GLES20;
import gl.image.pipeline.stage.GlRenderer;

public class WaterRenderer extends GlRenderer {

    String shaderSource = "";
    private float speed = 1.0f;
    private int speedLocation;

    public WaterRenderer(Context context) {
        super();

        shaderSource = ResourceReader.readRawResource(context, R.raw.water);
    }

    public void setSpeed(float speed){
        this.speed = speed;
    }

    @Override
    protected String getShaderSource() {
        return shaderSource;
    }

    @Override
    protected void onSurfaceSetup() {
        super.onSurfaceSetup();
        // Looked up once after the base setup and cached for uploadUniforms.
        speedLocation = GLES20.glGetUniformLocation(this.programHandle, "u_Speed");
    }

    @Override
    protected void uploadUniforms() {
        super.uploadUniforms();
        GLES20.glUniform1f(this.speedLocation, speed);
    }
}
