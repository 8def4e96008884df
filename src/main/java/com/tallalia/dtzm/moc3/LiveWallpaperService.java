/*
 * Live wallpaper service whose GL engine drives the native renderer through JniBridgeJava.
 * setupGLSurfaceView stores the context, starts native code and installs a MyRenderer with a fixed
 * model folder, name and background. Later surface changes reapply that model. Touches go straight
 * to native code. When the wallpaper is hidden, the renderer is gated off and native state is torn
 * down. When it is shown again, the renderer and native state are rebuilt on the GL thread one
 * second later. The engine and the renderer share the renderer's visible flag.
 */
package com.tallalia.dtzm.moc3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.tallalia.dtzm.utils.SharedPreferencesUtils;

import site.hanschen.glwallpaperservice.GLWallpaperService;

public class LiveWallpaperService extends GLWallpaperService {
    /**
     * Replaced on every createGLEngine call, so it refers to the engine created last.
     */
    private MyEngine mMyEngine;
    private MyReceiver mMyReceiver;
    private boolean isServiceShow;

    @Override
    protected GLEngine createGLEngine() {
        mMyEngine = new MyEngine();
        return mMyEngine;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    /**
     * Stores the "show" boolean extra of each received intent, false when the extra is absent.
     */
    class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i("onReceive",intent.getAction());
            isServiceShow = intent.getBooleanExtra("show",false);
        }
    }

    class MyEngine extends GLEngine {
        /**
         * Created in setupGLSurfaceView; every other method here dereferences it and assumes that
         * call ran first.
         */
        private MyRenderer _glRenderer;
        /**
         * Holds the pending one-second restart; emptied when the wallpaper is hidden and when the
         * engine is destroyed.
         */
        private Handler mHandler = new Handler();

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            Log.i("tag", "onSurfaceChanged");
            // Reapplies the fixed model folder and name to both the renderer and the native side
            // before the superclass handles the change.
            _glRenderer.setName("baomao");
            _glRenderer.setPath("baomao/");
            JniBridgeJava.setPathAndName("baomao/","baomao");
            JniBridgeJava.setBg("pop_live2d_bg.png");
            super.onSurfaceChanged(holder, format, width, height);
        }

        @Override
        protected void setupGLSurfaceView(boolean preserveEGLContextOnPause) {
            Log.i("tag", "setupGLSurfaceView..."+preserveEGLContextOnPause);
            // Set before nativeOnStart so that LoadFile's asset fallback has a context.
            JniBridgeJava.SetContext(LiveWallpaperService.this);
            // GLSurfaceView requires the client version to be chosen before setRenderer.
            setEGLContextClientVersion(2);
            JniBridgeJava.nativeOnStart();
            _glRenderer = new MyRenderer();
            String moc3 = SharedPreferencesUtils.getString(getApplicationContext(), "moc3", "");
            Log.i("moc3 bean",moc3);
            _glRenderer.setName("baomao");
            _glRenderer.setPath("baomao/");
            setRenderer(_glRenderer);
            // Allowed only after setRenderer; frames are then drawn repeatedly rather than on
            // request.
            setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
            JniBridgeJava.setPathAndName("baomao/","baomao");
            JniBridgeJava.setBg("pop_live2d_bg.png");
        }

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
            Log.i("tag", "onSurfaceCreated");
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
            Log.i("tag", "onSurfaceDestroyed");
            // Native state is stopped and destroyed after the superclass has handled the surface
            // loss.
            JniBridgeJava.nativeOnStop();
            JniBridgeJava.nativeOnDestroy();
        }

        @Override
        public void onTouchEvent(MotionEvent event) {
            float touchX = event.getX();
            float touchY = event.getY();
            // getX/getY give the first pointer only; cancel and multi-pointer actions fall to
            // default and are ignored.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    JniBridgeJava.nativeOnTouchesBegan(touchX,touchY);
                }
                break;
                case MotionEvent.ACTION_MOVE: {
                    JniBridgeJava.nativeOnTouchesMoved(touchX,touchY);
                }
                break;
                case MotionEvent.ACTION_UP:{
                    JniBridgeJava.nativeOnTouchesEnded(touchX,touchY);
                }
                break;
                default:break;
            }
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // A null token removes every pending callback, so a queued restart cannot run after
            // the engine is gone.
            mHandler.removeCallbacksAndMessages(null);
            Log.i("tag", "onDestroy");
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            super.onVisibilityChanged(visible);
            Log.i("onVisibilityChanged",visible+"..."+getSurfaceHolder().isCreating());
            // Read once here and captured by the restart, so the restart acts on the value at the
            // visibility change, not one second later.
            boolean fragmentHide = SharedPreferencesUtils.getBoolean(getApplicationContext(), "fragmentHide", false);
            // Visibility changes that arrive while the surface is still being created are ignored.
            if (!getSurfaceHolder().isCreating()) {
                if (visible) {
                        sendBroadcast(new Intent("showService"));
                        // The no-argument Handler uses the looper of the thread that made the
                        // engine. The restart runs one second later, unless the wallpaper is
                        // hidden or destroyed in the meantime.
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Resumed first, so that the GL thread has its context when it runs
                                // the native restart queued to it.
                                onResume();
                                queueEvent(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Unless fragmentHide was set, the native state is torn
                                        // down before being started again.
                                        if(!fragmentHide) {
                                            JniBridgeJava.nativeOnStop();
                                            JniBridgeJava.nativeOnDestroy();
                                        }

                                        _glRenderer.setVisible(false);
                                        JniBridgeJava.nativeOnStart();
                                        JniBridgeJava.nativeOnSurfaceCreated();
                                        // Back on, on the GL thread, so the next onDrawFrame draws
                                        // again and replays any resize that arrived while hidden.
                                        _glRenderer.setVisible(true);
                                        JniBridgeJava.setActionUnLock(new int[]{-1, -1, -1, -1});
                                    }
                                });
                            }
                        },1000);

                        // Applied at once, a second before the delayed restart runs.
                        _glRenderer.setName("baomao");
                        _glRenderer.setPath("baomao/");
                        JniBridgeJava.setPathAndName("baomao/","baomao");
                        JniBridgeJava.setBg("pop_live2d_bg.png");


                } else {
                    // The visibility flag is cleared before teardown, so onDrawFrame stops calling
                    // into native code; a restart still pending is dropped.
                    mHandler.removeCallbacksAndMessages(null);
                    _glRenderer.setVisible(false);
                    onPause();
                    // Unlike the restart, this teardown runs on the engine's thread, not queued to
                    // the GL thread.
                    JniBridgeJava.nativeOnStop();
                    JniBridgeJava.nativeOnDestroy();
                }
            }
        }

    }
}
