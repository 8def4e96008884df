package com.tallalia.dtzm.moc3;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.PixelFormat;
import android.os.Looper;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.tallalia.dtzm.Waits;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LiveWallpaperServiceTest {

    @Test
    public void engineRunsTheModelForwardsTouchesAndRestartsWhenShownAgain() {
        LiveWallpaperService service = Robolectric.setupService(LiveWallpaperService.class);
        WallpaperService.Engine engine = service.onCreateEngine();
        SurfaceHolder holder = engine.getSurfaceHolder();
        engine.onCreate(holder);
        MyRenderer renderer = ReflectionHelpers.getField(engine, "_glRenderer");
        assertEquals("baomao/", renderer.getPath());
        engine.onSurfaceCreated(holder);
        ShadowLog.clear();
        engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, 720, 1280);
        assertTrue(Waits.logs("Demo").get(0).startsWith("model baomao/baomao.model3.json loaded"));

        long t = SystemClock.uptimeMillis();
        engine.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 6, 0));
        engine.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 7, 8, 0));
        engine.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 7, 8, 0));
        List<String> demo = Waits.logs("Demo");
        assertEquals(Arrays.asList("nativeOnTouchesBegan 5 6", "nativeOnTouchesMoved 7 8", "nativeOnTouchesEnded 7 8"),
                demo.subList(demo.size() - 3, demo.size()));

        engine.onVisibilityChanged(false);
        assertFalse(renderer.isVisible());
        assertTrue(Waits.logs("Demo").contains("nativeOnStop"));
        ShadowLog.clear();
        // Hidden again within the second: only the later show restarts, on the GL thread.
        engine.onVisibilityChanged(true);
        engine.onVisibilityChanged(false);
        engine.onVisibilityChanged(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(Waits.logs("Demo").contains("nativeOnStart"));
        List<Runnable> glThread = ReflectionHelpers.getField(ReflectionHelpers.getField(
                ReflectionHelpers.getField(engine, "glSurfaceView"), "mGLThread"), "mEventQueue");
        assertEquals(1, glThread.size());
        glThread.get(0).run();
        assertTrue(Waits.logs("Demo").contains("nativeOnStart"));
        assertTrue(renderer.isVisible());
        engine.onSurfaceDestroyed(holder);
        engine.onDestroy();
    }
}
