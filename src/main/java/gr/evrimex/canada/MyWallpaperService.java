/*
 * Runs a live wallpaper whose engine drives a GL render pipeline: an image texture feeds a
 * WaterRenderer, which feeds an effect filter, all rendered through a GL view whose holder is the
 * engine's wallpaper surface. onCreate builds the holder wrapper, GL view, pipeline and filter
 * once per engine. Each time the wallpaper becomes visible, a fresh background and renderer are
 * wired in and rendering starts. Hiding it pauses rendering, unwires both and releases the
 * renderer. The stored "speed" preference, scaled by 20, is pushed to the current renderer on
 * change and read again on every show.
 */
package gr.evrimex.canada;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ConfigurationInfo;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import gl.image.pipeline.RenderPipeline;
import gl.image.pipeline.GlSurfaceBase;
import gl.image.pipeline.stage.GlRenderer.RenderListener;
import gl.image.pipeline.source.TextureBackground;
import gl.image.pipeline.effect.EffectFilter;

public class MyWallpaperService extends WallpaperService {

    /**
     * Set by onCreateEngine and overwritten on each call, so it refers to the most recently
     * created engine; GlWallpaperView.getHolder falls back to it.
     */
    private Engine engine;

    @Override
    public Engine onCreateEngine() {
        engine = new WaterEngine();
        return engine;
    }

    /**
     * GL surface view that renders into the wallpaper engine's surface holder instead of its own.
     */
    private final class GlWallpaperView extends GlSurfaceBase {

        private SurfaceHolder holder;

        private GlWallpaperView(SurfaceHolder originHolder) {
            // The service itself serves as the view's Context.
            super(MyWallpaperService.this);
            this.holder = originHolder;
        }

        @Override
        public final SurfaceHolder getHolder() {
            // Only reached when the view was built with a null holder; the engine's holder is then
            // cached for later calls.
            if (holder == null)
                holder = engine.getSurfaceHolder();
            return holder;
        }
    }

    /**
     * SurfaceHolder wrapper that delegates to the wallpaper's holder and ignores setKeepScreenOn.
     */
    public class SurfaceHolderWrapper implements SurfaceHolder {

        private SurfaceHolder delegate;

        public SurfaceHolderWrapper(SurfaceHolder delegate) {
            this.delegate = delegate;
        }

        @Override
        public void addCallback(Callback callback) {
            delegate.addCallback(callback);
        }

        @Override
        public Surface getSurface() {
            return delegate.getSurface();
        }

        @Override
        public Rect getSurfaceFrame() {
            return delegate.getSurfaceFrame();
        }

        @Override
        public boolean isCreating() {
            return delegate.isCreating();
        }

        @Override
        public Canvas lockCanvas() {
            return delegate.lockCanvas();
        }

        @Override
        public Canvas lockCanvas(Rect dirty) {
            return delegate.lockCanvas(dirty);
        }

        @Override
        public void removeCallback(Callback callback) {
            delegate.removeCallback(callback);
        }

        @Override
        public void setFixedSize(int width, int height) {
            delegate.setFixedSize(width, height);
        }

        @Override
        public void setFormat(int format) {
            delegate.setFormat(format);
        }

        @Override
        public void setKeepScreenOn(boolean screenOn) {
            // Not forwarded: the call is swallowed, so the wallpaper holder never receives it.
            return;
        }

        @Override
        public void setSizeFromLayout() {
            delegate.setSizeFromLayout();
        }

        @Override
        public void setType(int type) {
            delegate.setType(type);
        }

        @Override
        public void unlockCanvasAndPost(Canvas canvas) {
            delegate.unlockCanvasAndPost(canvas);
        }

    }

    /**
     * This is the actual engine for our wallpaper service
     */
    public class WaterEngine extends Engine implements RenderListener, SharedPreferences.OnSharedPreferenceChangeListener {

        /**
         * Wrapper around this engine's own holder, created in onCreate and handed to the GL view.
         */
        public SurfaceHolder surfaceHolder;
        private RenderPipeline pipeline;
        private TextureBackground imageBackground;
        private GlWallpaperView glView;
        private EffectFilter effectFilter;
        /**
         * Null until the first show, then replaced by a new instance on every show, which is why
         * the preference listener checks it.
         */
        private WaterRenderer renderer = null;
        boolean preview;
        String mode;
        private SharedPreferences prefs;
        private Context context;

        public WaterEngine() {}

        @Override
        public void onRedrawRequested() {
            glView.requestRender();
        }

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);

            // mode is used only in log messages.
            preview = isPreview();

            mode = (preview) ? "preview" : "normal";

            context = getBaseContext();

            prefs = PreferenceManager.getDefaultSharedPreferences(MyWallpaperService.this.getApplicationContext());

            // Registered here and unregistered in onDestroy; the two calls must stay paired on the
            // same prefs instance.
            prefs.registerOnSharedPreferenceChangeListener(this);

            // Built before the GL view so the view receives the wrapper rather than the raw
            // holder.
            this.surfaceHolder = new SurfaceHolderWrapper(getSurfaceHolder());

            this.glView = new GlWallpaperView(this.surfaceHolder);

            final ActivityManager activityManager = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);

            final ConfigurationInfo configurationInfo = activityManager.getDeviceConfigurationInfo();

            // OpenGL ES 2.0 or newer
            final boolean glEsSupported = configurationInfo.reqGlEsVersion >= 0x20000;
            if (glEsSupported)
                glView.setEGLContextClientVersion(2);
            this.pipeline = new RenderPipeline();
            glView.setPipeline(this.pipeline);
            // Created once per engine and reused as the renderer's target across every show and
            // hide.
            effectFilter = new EffectFilter(pipeline);
        }

        @Override
        public void onDestroy() {
            Log.d("SNOW", "on destroy "+mode);

            // Rendering is paused before the listener is removed and the base class tears down.
            this.pipeline.pauseRendering();

            prefs.unregisterOnSharedPreferenceChangeListener(this);
            super.onDestroy();
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            Log.e("SNOW", "onSharedPreferenceChanged");

            // Runs for a change to any key, and always rereads "speed"; a stored 0.5, which is
            // also the default, becomes 10.
            float speed = sharedPreferences.getFloat("speed", 0.5f) * 20;

            // Before the first show there is no renderer yet; the show reads the stored value.
            if (renderer != null)
                renderer.setSpeed(speed);

            Log.e("WALLPAPER", "onSharedPreferenceChanged " + speed);
        }

        @Override
        public final void onVisibilityChanged(boolean visible) {
            super.onVisibilityChanged(visible);

                if (visible) {

                    // Read unscaled here; the factor of 20 is applied below, matching
                    // onSharedPreferenceChanged.
                    float speed = prefs.getFloat("speed", 0.5f);

                        // Wiring order is background to renderer to filter; the background is
                        // added as a pipeline input only after the chain is complete, and
                        // rendering starts after that.
                        imageBackground = new TextureBackground(glView, context, R.drawable.wall);
                        renderer = new WaterRenderer(context);
                        renderer.setRenderListener(this);
                        renderer.setSpeed(speed * 20);
                        renderer.addTarget(effectFilter);
                        imageBackground.addTarget(renderer);
                        pipeline.addInput(imageBackground);

                        this.pipeline.startRendering();
                        // Asks for a first frame right away instead of waiting for the renderer to
                        // request one.
                        glView.requestRender();

                } else {
                    Log.d("SNOW", "on pause "+mode);

                    // Reverses the show: rendering is paused first, then links are removed in the
                    // opposite order they were added. This assumes a show happened earlier, since
                    // imageBackground and renderer are only set there.
                    this.pipeline.pauseRendering();
                    this.pipeline.removeInput(imageBackground);
                    imageBackground.removeTarget(renderer);
                    renderer.removeTarget(effectFilter);
                    // Detached so the released renderer can no longer trigger onRedrawRequested on
                    // this view.
                    renderer.setRenderListener(null);
                    this.pipeline.releaseStage(renderer);
                }
        }
    }
}
