package com.tallalia.dtzm.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tallalia.dtzm.R;
import com.tallalia.dtzm.Waits;
import com.tallalia.dtzm.bean.WallBean;
import com.tallalia.dtzm.utils.FileUtil;
import com.tallalia.dtzm.utils.SharedPreferencesUtils;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class WallpaperActivityTest {
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /** The detail page of the home grid's first wallpaper, once its image shows. */
    private WallpaperActivity open() throws Exception {
        MainActivity main = MainActivityTest.startMain();
        MainActivityTest.item(main, R.id.main_list, 0, R.id.item_thum_iv).performClick();
        final WallpaperActivity activity = Robolectric.buildActivity(WallpaperActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        Waits.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((ImageView) activity.findViewById(R.id.wallpaper_iv)).getDrawable() instanceof BitmapDrawable;
            }
        });
        return activity;
    }

    private static File saved() {
        return new File(FileUtil.getDCIM(), "sea.jpg");
    }

    @Test
    public void likeCountsOnceSavesTheListAndLinksOpenTheirPages() throws Exception {
        WallpaperActivity activity = open();
        TextView love = activity.findViewById(R.id.wallpaper_love);
        assertEquals("128", love.getText().toString());
        love.performClick();
        assertEquals("129", love.getText().toString());
        assertEquals(WallpaperActivity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(SharedPreferencesUtils.getString(activity, "ALL_JSON", "").contains("\"title\":\"sea.jpg\",\"desc\":\"蓝色海洋\",\"type\":\"推荐\",\"like\":129,\"islike\":1"));
        love.performClick();
        assertEquals("129", love.getText().toString());
        assertEquals("您已经点过赞啦！", ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.wallpaper_privacy).performClick();
        assertEquals("隐私政策", shadowOf(activity).getNextStartedActivity().getStringExtra("name"));
        activity.findViewById(R.id.wallpaper_agreement).performClick();
        assertEquals("用户协议", shadowOf(activity).getNextStartedActivity().getStringExtra("name"));
        activity.findViewById(R.id.wallpaper_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void saveWritesToDcimWhenGrantedAndOtherwiseAsksFirst() throws Exception {
        WallpaperActivity activity = open();
        activity.findViewById(R.id.wallpaper_save).performClick();
        assertEquals(102, shadowOf(activity).getLastRequestedPermission().requestCode);
        activity.onRequestPermissionsResult(102, STORAGE, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("没有获取到权限"));
        assertFalse(saved().exists());
        activity.onRequestPermissionsResult(102, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(saved().delete());

        shadowOf(activity.getApplication()).grantPermissions(STORAGE);
        activity.findViewById(R.id.wallpaper_save).performClick();
        assertTrue(saved().length() > 0);
        assertEquals("保存成功！", ShadowToast.getTextOfLatestToast());
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, shadowOf(activity.getApplication()).getBroadcastIntents().get(0).getAction());
    }

    @Test
    public void setOptionsSetTheirScreensAndClosePopup() throws Exception {
        WallpaperActivity activity = open();
        PopupWindow popup = ReflectionHelpers.getField(activity, "popupWindow");
        WallpaperManager manager = WallpaperManager.getInstance(activity);
        int[] options = {R.id.pop_set_wallpaper, R.id.pop_set_lock, R.id.pop_set_all};
        int[] flags = {WallpaperManager.FLAG_SYSTEM, WallpaperManager.FLAG_LOCK, WallpaperManager.FLAG_SYSTEM};
        for (int i = 0; i < options.length; i++) {
            activity.findViewById(R.id.wallpaper_set).performClick();
            assertTrue(popup.isShowing());
            assertEquals(0.5f, activity.getWindow().getAttributes().alpha, 0f);
            popup.getContentView().findViewById(options[i]).performClick();
            assertFalse(popup.isShowing());
            assertEquals(1f, activity.getWindow().getAttributes().alpha, 0f);
            assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
            assertNotNull(shadowOf(manager).getBitmap(flags[i]));
        }
        assertNotNull(shadowOf(manager).getBitmap(WallpaperManager.FLAG_LOCK));

        activity.findViewById(R.id.wallpaper_set).performClick();
        popup.getContentView().findViewById(R.id.pop_cancel).performClick();
        assertFalse(popup.isShowing());
    }

    @Test
    public void shareSendsAValidImageRequestToWeChat() throws Exception {
        WallpaperActivity activity = open();
        List<BaseReq> requests = Waits.catchWeChatRequests(activity);
        activity.findViewById(R.id.wallpaper_share).performClick();
        SendMessageToWX.Req req = (SendMessageToWX.Req) requests.get(0);
        assertTrue(req.checkArgs());
        byte[] thumb = req.message.thumbData;
        assertEquals(150, BitmapFactory.decodeByteArray(thumb, 0, thumb.length).getWidth());
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
    }
}
