/*
 * Runs the live wallpaper's engine under Robolectric, with the test acting as the GL thread by
 * calling the renderer's callbacks itself. Three shadows stand in for the platform. The engine
 * never reports a preview. GLSurfaceView passes its renderer to a static field and only counts
 * render requests. GLES20 records shader sources and float uniforms by name. Between frames the
 * test changes the stored speed and the visibility, then checks the u_Speed uniform, that hidden
 * frames set nothing, and that showing again builds a new program.
 */
package gr.evrimex.canada;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;
import org.robolectric.shadows.ShadowGLSurfaceView;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {MyWallpaperServiceTest.AttachedEngine.class, MyWallpaperServiceTest.GlThread.class,
        MyWallpaperServiceTest.RecordingGles20.class})
public class MyWallpaperServiceTest {

    /** The system's attach sets what isPreview reads. */
    @Implements(WallpaperService.Engine.class)
    public static class AttachedEngine {
        /**
         * Always false, so the engine runs as an installed wallpaper and never as a preview.
         */
        @Implementation
        protected boolean isPreview() {
            return false;
        }
    }

    /** Robolectric runs no EGL: the test plays the GL thread. */
    @Implements(GLSurfaceView.class)
    public static class GlThread extends ShadowGLSurfaceView {
        /**
         * Static so the test can reach the renderer the service's view registered; any later
         * setRenderer call replaces it.
         */
        static GLSurfaceView.Renderer renderer;
        static int renderRequests;

        @Implementation
        protected void setRenderer(GLSurfaceView.Renderer renderer) {
            GlThread.renderer = renderer;
        }

        /**
         * Ignored, because no frame is drawn unless the test calls onDrawFrame.
         */
        @Implementation
        protected void setRenderMode(int renderMode) {}

        @Implementation
        protected void requestRender() {
            // Only counted, so the test can check that each drawn frame asks for exactly one more.
            renderRequests++;
        }
    }

    @Implements(GLES20.class)
    public static class RecordingGles20 extends ShadowGLES20 {
        static final List<String> shaderSources = new ArrayList<>();
        static final List<String> uniformNames = new ArrayList<>();
        static final Map<String, Float> floatUniforms = new HashMap<>();

        @Implementation
        protected static void glShaderSource(int shader, String source) {
            shaderSources.add(source);
        }

        @Implementation
        protected static int glGetUniformLocation(int program, String name) {
            // Each distinct name gets the next index as its location, so glUniform1f can map a
            // location back to its name.
            if (!uniformNames.contains(name))
                uniformNames.add(name);
            return uniformNames.indexOf(name);
        }

        @Implementation
        protected static void glUniform1f(int location, float x) {
            // Keyed by uniform name and overwritten on each call, so the map holds the latest
            // value of each float uniform.
            floatUniforms.put(uniformNames.get(location), x);
        }
    }

    @Test
    public void drawsTheWaterAtTheStoredSpeedWhileShown() throws Exception {
        MyWallpaperService service = Robolectric.setupService(MyWallpaperService.class);
        WallpaperService.Engine engine = service.onCreateEngine();
        engine.onCreate(engine.getSurfaceHolder());
        // Captured once; every later frame in this test goes through this same renderer object.
        GLSurfaceView.Renderer gl = GlThread.renderer;
        gl.onSurfaceCreated(null, null);
        gl.onSurfaceChanged(null, 480, 800);
        // Set before the first show: nothing is drawn yet, the show reads it.
        PreferenceManager.getDefaultSharedPreferences(service).edit().putFloat("speed", 0.5f).commit();

        engine.onVisibilityChanged(true);
        gl.onDrawFrame(null);
        // The path is resolved against the working directory, so the test must run from the module
        // root.
        String water = new String(Files.readAllBytes(Paths.get("src/main/res/raw/water.glsl")), Charset.defaultCharset());
        assertTrue(RecordingGles20.shaderSources.contains(water));
        // The expected value is twenty times the stored speed: 0.5 gives 10 here, and 0.75 gives
        // 15 below.
        assertEquals(10f, RecordingGles20.floatUniforms.get("u_Speed"), 0f);
        int requests = GlThread.renderRequests;
        gl.onDrawFrame(null);
        assertEquals("a drawn frame asks for the next", requests + 1, GlThread.renderRequests);

        PreferenceManager.getDefaultSharedPreferences(service).edit().putFloat("speed", 0.75f).commit();
        // A changed speed reaches the next frame without any change of visibility.
        gl.onDrawFrame(null);
        assertEquals(15f, RecordingGles20.floatUniforms.get("u_Speed"), 0f);

        engine.onVisibilityChanged(false);
        RecordingGles20.floatUniforms.clear();
        gl.onDrawFrame(null);
        assertTrue("hidden, nothing is drawn", RecordingGles20.floatUniforms.isEmpty());

        engine.onVisibilityChanged(true);
        int shaders = RecordingGles20.shaderSources.size();
        gl.onDrawFrame(null);
        assertEquals(15f, RecordingGles20.floatUniforms.get("u_Speed"), 0f);
        // Each program records two sources, one vertex and one fragment, so a rebuild adds exactly
        // two.
        assertEquals("the new renderer builds its program", shaders + 2, RecordingGles20.shaderSources.size());
        engine.onDestroy();
    }
}
