package com.tallalia.dtzm.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tallalia.dtzm.R;
import com.tallalia.dtzm.Waits;
import com.tallalia.dtzm.bean.WallBean;
import com.tallalia.dtzm.service.VideoWallpaperSerivce;
import com.tallalia.dtzm.utils.FileUtil;
import com.tallalia.dtzm.utils.SharedPreferencesUtils;
import com.youth.banner.Banner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Starts MainActivity and waits until the bundled wallpapers are in the cache and the lists rebound. */
    static MainActivity startMain() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Waits.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return new File(FileUtil.cachePath + "wave.mp4").exists() && new File(FileUtil.cachePath + "cat.jpg").exists();
            }
        });
        return main;
    }

    static View item(Activity activity, int list, int position, int view) {
        RecyclerView recyclerView = activity.findViewById(list);
        recyclerView.measure(0, 0);
        recyclerView.layout(0, 0, 720, 4000);
        View item = recyclerView.findViewHolderForAdapterPosition(position).itemView;
        return view == 0 ? item : item.findViewById(view);
    }

    @Test
    public void homeFiltersByCategoryOpensTheDetailAndShowsALikeOnReturnAndRestart() throws Exception {
        MainActivity main = startMain();
        assertEquals(3, ((Banner) main.findViewById(R.id.main_banner)).getRealCount());
        TextView first = (TextView) item(main, R.id.main_title, 0, 0);
        assertEquals("推荐", first.getText().toString());
        TextView second = (TextView) item(main, R.id.main_title, 1, 0);
        assertTrue(first.getTextSize() > second.getTextSize());
        RecyclerView list = main.findViewById(R.id.main_list);
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, item(main, R.id.main_list, 1, R.id.item_thum_tag).getVisibility());

        item(main, R.id.main_title, 1, 0).performClick();
        assertEquals(3, list.getAdapter().getItemCount());
        assertTrue(((TextView) item(main, R.id.main_title, 1, 0)).getTextSize() > first.getTextSize());
        assertEquals("绿色森林", ((TextView) item(main, R.id.main_list, 0, R.id.item_thum_name)).getText().toString());

        item(main, R.id.main_list, 0, R.id.item_thum_iv).performClick();
        ShadowActivity.IntentForResult detail = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(100, detail.requestCode);
        WallBean bean = (WallBean) detail.intent.getSerializableExtra("data");
        assertEquals("forest.jpg", bean.getTitle());

        WallpaperActivity wallpaper = Robolectric.buildActivity(WallpaperActivity.class, detail.intent).setup().get();
        wallpaper.findViewById(R.id.wallpaper_love).performClick();
        shadowOf(main).receiveResult(detail.intent, shadowOf(wallpaper).getResultCode(), null);
        assertEquals("65", ((TextView) item(main, R.id.main_list, 0, R.id.item_thum_love)).getText().toString());

        MainActivity restarted = startMain();
        item(restarted, R.id.main_title, 1, 0).performClick();
        assertEquals("65", ((TextView) item(restarted, R.id.main_list, 0, R.id.item_thum_love)).getText().toString());
        assertEquals(1, MainActivity.allList.get(3).getIslike());
    }

    @Test
    public void aFileNotYetCachedOnlyShowsTheLoadingToast() throws Exception {
        MainActivity main = startMain();
        new File(FileUtil.cachePath + "sea.jpg").delete();
        item(main, R.id.main_list, 0, R.id.item_thum_iv).performClick();
        assertEquals("视频资源正在加载，请稍后", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void pickingAVideoSavesItAndOpensTheChooserForTheVideoWallpaper() throws Exception {
        MainActivity main = startMain();
        main.findViewById(R.id.main_tab_active).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_active).getVisibility());

        item(main, R.id.main_active, 1, 0).performClick();
        assertEquals("fire.mp4", SharedPreferencesUtils.getString(main, "videoName", ""));
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, chooser.getAction());
        ComponentName component = chooser.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT);
        assertEquals(VideoWallpaperSerivce.class.getName(), component.getClassName());

        main.findViewById(R.id.main_tab_wallpaper).performClick();
        item(main, R.id.main_list, 1, R.id.item_thum_iv).performClick();
        assertEquals("wave.mp4", SharedPreferencesUtils.getString(main, "videoName", ""));
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, shadowOf(main).getNextStartedActivity().getAction());
    }
}
