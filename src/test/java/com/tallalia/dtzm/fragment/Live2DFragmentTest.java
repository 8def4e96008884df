package com.tallalia.dtzm.fragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tallalia.dtzm.R;
import com.tallalia.dtzm.Waits;
import com.tallalia.dtzm.activity.MainActivity;
import com.tallalia.dtzm.moc3.LiveWallpaperService;
import com.tallalia.dtzm.moc3.MyRenderer;
import com.tallalia.dtzm.utils.FileUtil;
import com.tallalia.dtzm.utils.SharedPreferencesUtils;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

@RunWith(RobolectricTestRunner.class)
public class Live2DFragmentTest {
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private MainActivity main;

    /** MainActivity with the Live2D tab shown and its first reload run. */
    private Live2DFragment showTab() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_tab_live2d).performClick();
        idle(500);
        return (Live2DFragment) main.getSupportFragmentManager().getFragments().get(0);
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void touch(View view, int action, long time, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, y, 0));
    }

    @Test
    public void showingLoadsTheModelThroughTheAppAndHidingStopsTheReloads() {
        Live2DFragment fragment = showTab();
        List<String> demo = Waits.logs("Demo");
        assertTrue(demo.contains("nativeOnStart"));
        assertTrue(demo.contains("model baomao/baomao.model3.json loaded "
                + new File("src/main/assets/baomao/baomao.model3.json").length() + " bytes"));
        assertTrue(demo.contains("background pop_live2d_bg.png loaded "
                + new File("src/main/assets/pop_live2d_bg.png").length() + " bytes"));
        assertTrue(((MyRenderer) ReflectionHelpers.getField(fragment, "_glRenderer")).isVisible());

        ShadowLog.clear();
        idle(20000);
        assertEquals(1, Waits.logs("Live2d").size());

        main.findViewById(R.id.main_tab_wallpaper).performClick();
        idle(0);
        assertTrue(Waits.logs("Demo").contains("nativeOnDestroy"));
        ShadowLog.clear();
        idle(60000);
        assertFalse(Waits.logs("Demo").contains("nativeOnStart"));

        main.findViewById(R.id.main_tab_live2d).performClick();
        idle(500);
        assertTrue(Waits.logs("Demo").contains("nativeOnStart"));
        main.getSupportFragmentManager().beginTransaction().remove(fragment).commitNow();
        ShadowLog.clear();
        idle(60000);
        assertTrue(Waits.logs("Live2d").isEmpty());
    }

    @Test
    public void touchesReachTheModelAndDoubleTapsToggleTheZoom() {
        Live2DFragment fragment = showTab();
        View gl = ((ViewGroup) fragment.getView().findViewById(R.id.live2d_frame)).getChildAt(0);
        long t = SystemClock.uptimeMillis();
        touch(gl, MotionEvent.ACTION_DOWN, t, 10, 20);
        touch(gl, MotionEvent.ACTION_MOVE, t + 20, 30, 40);
        touch(gl, MotionEvent.ACTION_UP, t + 40, 30, 40);
        List<String> demo = Waits.logs("Demo");
        assertEquals(Arrays.asList("nativeOnTouchesBegan 10 20", "nativeOnTouchesMoved 30 40", "nativeOnTouchesEnded 30 40"),
                demo.subList(demo.size() - 3, demo.size()));
        assertEquals(View.GONE, fragment.getView().findViewById(R.id.live2d_dialog).getVisibility());

        // The first double tap applies 1x, the next 2x, the next 1x again.
        float[] scales = {1, 2, 1};
        for (float scale : scales) {
            touch(gl, MotionEvent.ACTION_DOWN, t + 100, 30, 40);
            idle(50);
            assertEquals(scale, gl.getScaleX(), 0f);
            touch(gl, MotionEvent.ACTION_UP, t + 150, 30, 40);
            t += 100;
        }
    }

    /** A GL10 whose glReadPixels gives a frame whose bottom half is red and top half blue. */
    private static GL10 frame(final int width, final int height) {
        return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[]{GL10.class}, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) {
                if (method.getName().equals("glReadPixels")) {
                    IntBuffer pixels = (IntBuffer) args[6];
                    for (int i = 0; i < width * height; i++) {
                        // GL rows run bottom-up; RGBA bytes read as little-endian ints.
                        pixels.put(i < width * height / 2 ? 0xFF0000FF : 0xFFFF0000);
                    }
                }
                return null;
            }
        });
    }

    @Test
    public void shareCapturesTheNextFrameUprightSavesItAndSendsItToWeChat() throws Exception {
        Live2DFragment fragment = showTab();
        shadowOf(main.getApplication()).grantPermissions(STORAGE);
        List<BaseReq> requests = Waits.catchWeChatRequests(fragment);
        fragment.getView().findViewById(R.id.wallpaper_share).performClick();
        MyRenderer renderer = ReflectionHelpers.getField(fragment, "_glRenderer");
        GL10 gl = frame(64, 64);
        renderer.onSurfaceChanged(gl, 64, 64);
        renderer.onDrawFrame(gl);

        byte[] jpeg = Files.readAllBytes(new File(FileUtil.getDCIM(), "share.jpg").toPath());
        Bitmap saved = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        assertTrue(Integer.toHexString(saved.getPixel(0, 0)), (saved.getPixel(0, 0) & 0xff) > 200);
        assertTrue(Integer.toHexString(saved.getPixel(0, 63)), (saved.getPixel(0, 63) >> 16 & 0xff) > 200);
        assertTrue(requests.get(0).checkArgs());
        byte[] thumb = ((SendMessageToWX.Req) requests.get(0)).message.thumbData;
        assertEquals(150, BitmapFactory.decodeByteArray(thumb, 0, thumb.length).getWidth());
    }

    @Test
    public void shareWithStorageDeniedShowsTheToastAndSendsNothing() {
        Live2DFragment fragment = showTab();
        List<BaseReq> requests = Waits.catchWeChatRequests(fragment);
        fragment.onRequestPermissionsResult(102, STORAGE, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("没有获取到权限"));
        assertTrue(requests.isEmpty());
    }

    @Test
    public void likeCountsOnceAndSetAsWallpaperStopsThePreviewAndOpensTheChooser() {
        Live2DFragment fragment = showTab();
        TextView love = fragment.getView().findViewById(R.id.wallpaper_love);
        assertEquals("6483", love.getText().toString());
        love.performClick();
        assertEquals("6484", love.getText().toString());
        assertEquals(6484, SharedPreferencesUtils.getInt(main, "live2d", 0));
        love.performClick();
        assertEquals("您已经点过赞啦！", ShadowToast.getTextOfLatestToast());

        ShadowLog.clear();
        fragment.getView().findViewById(R.id.wallpaper_set).performClick();
        assertTrue(Waits.logs("Demo").contains("nativeOnDestroy"));
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, chooser.getAction());
        ComponentName component = chooser.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT);
        assertEquals(LiveWallpaperService.class.getName(), component.getClassName());
    }
}
