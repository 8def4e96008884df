/*
 * Stand-in for the GLWallpaperService library (not served by any registry here), written from
 * LiveWallpaperService's calls only: a WallpaperService whose engine hosts a GLSurfaceView that
 * draws into the engine's surface holder.
 */
package site.hanschen.glwallpaperservice;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

public class GLWallpaperService extends WallpaperService {

    @Override
    public Engine onCreateEngine() {
        return createGLEngine();
    }

    protected GLEngine createGLEngine() {
        return new GLEngine();
    }

    public class GLEngine extends Engine {
        private EngineGLSurfaceView glSurfaceView;

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            glSurfaceView = new EngineGLSurfaceView(GLWallpaperService.this);
            setupGLSurfaceView(true);
        }

        /**
         * Called once when the engine is created: subclasses set up the renderer here.
         */
        protected void setupGLSurfaceView(boolean preserveEGLContextOnPause) {
        }

        protected void setEGLContextClientVersion(int version) {
            glSurfaceView.setEGLContextClientVersion(version);
        }

        protected void setRenderer(GLSurfaceView.Renderer renderer) {
            glSurfaceView.setRenderer(renderer);
        }

        protected void setRenderMode(int renderMode) {
            glSurfaceView.setRenderMode(renderMode);
        }

        protected void onResume() {
            glSurfaceView.onResume();
        }

        protected void onPause() {
            glSurfaceView.onPause();
        }

        /** Runs the event on the GL thread, where the renderer's context is current. */
        protected void queueEvent(Runnable event) {
            glSurfaceView.queueEvent(event);
        }

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
            glSurfaceView.surfaceCreated(holder);
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);
            glSurfaceView.surfaceChanged(holder, format, width, height);
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
            glSurfaceView.surfaceDestroyed(holder);
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            glSurfaceView.onDetachedFromWindow();
        }

        /**
         * A GLSurfaceView that renders into the engine's surface instead of a window of its own.
         */
        class EngineGLSurfaceView extends GLSurfaceView {
            EngineGLSurfaceView(Context context) {
                super(context);
                // The engine hands the surface callbacks on itself, once each.
                getHolder().removeCallback(this);
            }

            @Override
            public SurfaceHolder getHolder() {
                return getSurfaceHolder();
            }

            @Override
            public void onDetachedFromWindow() {
                super.onDetachedFromWindow();
            }
        }
    }
}
