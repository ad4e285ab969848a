// Stands in for the gl.image.pipeline library, which no registry serves: only what this app calls.
package gl.image.pipeline.source;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import gl.image.pipeline.GlSurfaceBase;
import gl.image.pipeline.stage.RenderStage;

/** The head of a chain: a drawable as a texture, handed to the targets each frame. */
public class TextureBackground extends RenderStage {

    private Bitmap bitmap;
    private final int width;
    private final int height;
    private int texture;

    /** Decodes the drawable now; the texture is uploaded on the GL thread at the first frame. */
    public TextureBackground(GlSurfaceBase view, Context context, int resourceId) {
        bitmap = BitmapFactory.decodeResource(context.getResources(), resourceId);
        width = bitmap.getWidth();
        height = bitmap.getHeight();
    }

    @Override
    public void render(int unused, int surfaceWidth, int surfaceHeight) {
        if (bitmap != null) {
            texture = newTexture();
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
            bitmap.recycle();
            bitmap = null;
        }
        handOn(texture, width, height);
    }

    @Override
    public void release() {
        deleteTexture(texture);
    }
}
