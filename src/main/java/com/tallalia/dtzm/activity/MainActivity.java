/*
 * Builds the home screen in one pass: loadList fills the shared allList first, and every later
 * step reads it. The category titles and the video list are gathered from allList, and the grid
 * shows the beans of one category at a time. Four tabs switch between the wallpaper home view, the
 * video list and a container holding two fragments; the fragments are added once and after that
 * only shown or hidden. Copying the wallpaper files to the cache runs last, in the background, and
 * its result rebinds both lists.
 */
package com.tallalia.dtzm.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tallalia.dtzm.R;
import com.tallalia.dtzm.adapter.ActiveAdapter;
import com.tallalia.dtzm.adapter.ImageAdapter;
import com.tallalia.dtzm.adapter.ListAdapter;
import com.tallalia.dtzm.adapter.TitleAdapter;
import com.tallalia.dtzm.bean.BannerBean;
import com.tallalia.dtzm.bean.WallBean;
import com.tallalia.dtzm.fragment.AIFragment;
import com.tallalia.dtzm.fragment.Live2DFragment;
import com.tallalia.dtzm.inter.ICacheResult;
import com.tallalia.dtzm.inter.OnItemClick;
import com.tallalia.dtzm.utils.FileUtil;
import com.tallalia.dtzm.utils.SharedPreferencesUtils;
import com.youth.banner.Banner;

import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 主页面：壁纸（轮播图、分类、壁纸列表）、动态（视频壁纸）、Live2D、AI 四个标签。
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener {
    /**
     * 全部壁纸；点赞后 WallpaperActivity 改这里的数据并存为 "ALL_JSON"。
     */
    public static List<WallBean> allList;

    /**
     * Wallpaper home view, shown only for tab 0; the video list mActive is shown only for tab 1.
     */
    private View mHome;
    private RecyclerView mActive;
    private View mFragmentContainer;
    /**
     * Tab views in the order wallpaper, video, Live2D, AI; a tab's index in this array is the
     * index selectTab takes.
     */
    private TextView[] mTabs;
    private ListAdapter mListAdapter;
    private ActiveAdapter mActiveAdapter;
    /**
     * Distinct types in the order they are first met in allList; a position in the title list maps
     * to the same index here.
     */
    private ArrayList<String> mTypes = new ArrayList<>();
    private Live2DFragment mLive2DFragment;
    private AIFragment mAIFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Must run first, because the loops and filters below all read allList.
        loadList();

        List<BannerBean> banners = new ArrayList<>();
        banners.add(new BannerBean(R.drawable.banner1));
        banners.add(new BannerBean(R.drawable.banner2));
        banners.add(new BannerBean(R.drawable.banner3));
        Banner banner = findViewById(R.id.main_banner);
        banner.setAdapter(new ImageAdapter(banners)).addBannerLifecycleObserver(this);

        List<WallBean> videos = new ArrayList<>();
        // One pass collects both the category list and the videos; a bean counts as a video when
        // its title ends in .mp4, so "a.mp4" does and "a.MP4" does not.
        for (WallBean bean : allList) {
            if (!mTypes.contains(bean.getType())) {
                mTypes.add(bean.getType());
            }
            if (bean.getTitle().endsWith(".mp4")) {
                videos.add(bean);
            }
        }
        RecyclerView titleRv = findViewById(R.id.main_title);
        titleRv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        titleRv.setAdapter(new TitleAdapter(this, mTypes, new OnItemClick() {
            @Override
            public void onItemClick(int postion) {
                // Replaces the grid's content with a fresh filtered list for the tapped category.
                mListAdapter.setList(getListOfType(mTypes.get(postion)));
            }
        }));
        RecyclerView listRv = findViewById(R.id.main_list);
        listRv.setLayoutManager(new GridLayoutManager(this, 2));
        // The grid opens on the first category met in allList.
        mListAdapter = new ListAdapter(this, getListOfType(mTypes.get(0)));
        listRv.setAdapter(mListAdapter);

        mActive = findViewById(R.id.main_active);
        mActive.setLayoutManager(new LinearLayoutManager(this));
        mActiveAdapter = new ActiveAdapter(this, videos);
        mActive.setAdapter(mActiveAdapter);

        mHome = findViewById(R.id.main_home);
        mFragmentContainer = findViewById(R.id.main_fragment);
        mTabs = new TextView[]{findViewById(R.id.main_tab_wallpaper), findViewById(R.id.main_tab_active),
                findViewById(R.id.main_tab_live2d), findViewById(R.id.main_tab_ai)};
        for (TextView tab : mTabs) {
            tab.setOnClickListener(this);
        }
        mLive2DFragment = new Live2DFragment();
        mAIFragment = new AIFragment();
        // Both fragments are added and hidden in one transaction, so later tab switches only
        // toggle visibility and reuse the same fragment instances.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.main_fragment, mLive2DFragment).hide(mLive2DFragment)
                .add(R.id.main_fragment, mAIFragment).hide(mAIFragment)
                .commit();
        // Tab 0 is the starting tab; this call also sets the selected state on every tab view.
        selectTab(0);

        // Runs after both adapters exist, because the success callback on the main thread touches
        // both of them; on failure only a toast is shown and the lists stay as bound.
        FileUtil.copyWallpapers(this, new ICacheResult() {
            @Override
            public void OnSuceess(String obj) {
                mListAdapter.notifyDataSetChanged();
                mActiveAdapter.notifyDataSetChanged();
            }

            @Override
            public void OnFaild(String errorInfo) {
                Toast.makeText(MainActivity.this, "壁纸资源加载失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 有保存过的 "ALL_JSON"（带着点赞状态）就用它，否则读 assets 里的 wallpaper.json。
     */
    private void loadList() {
        Gson gson = new Gson();
        // The anonymous TypeToken subclass keeps the List<WallBean> element type, which Gson needs
        // in order to build WallBean objects rather than maps.
        Type listType = new TypeToken<List<WallBean>>() {
        }.getType();
        String json = SharedPreferencesUtils.getString(this, "ALL_JSON", "");
        if (!TextUtils.isEmpty(json)) {
            allList = gson.fromJson(json, listType);
            return;
        }
        try {
            InputStreamReader reader = new InputStreamReader(getAssets().open("wallpaper.json"), "UTF-8");
            allList = gson.fromJson(reader, listType);
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
            // On a read failure the app goes on with an empty list rather than null, so the loops
            // over allList do not hit null.
            allList = new ArrayList<>();
        }
    }

    /**
     * Filters allList by exact type match and keeps its order; the result is a new list, but its
     * beans are the same objects as in allList, so edits made through allList show after a rebind.
     */
    private List<WallBean> getListOfType(String type) {
        List<WallBean> list = new ArrayList<>();
        for (WallBean bean : allList) {
            if (bean.getType().equals(type)) {
                list.add(bean);
            }
        }
        return list;
    }

    @Override
    public void onClick(View v) {
        // Matches the clicked view by identity against the four tab views; a view not among them
        // changes nothing.
        for (int i = 0; i < mTabs.length; i++) {
            if (mTabs[i] == v) {
                selectTab(i);
            }
        }
    }

    private void selectTab(int index) {
        for (int i = 0; i < mTabs.length; i++) {
            mTabs[i].setSelected(i == index);
        }
        // Example: index 2 hides home and the video list, shows the container, and the transaction
        // below shows only the Live2D fragment and hides the AI one.
        mHome.setVisibility(index == 0 ? View.VISIBLE : View.GONE);
        mActive.setVisibility(index == 1 ? View.VISIBLE : View.GONE);
        mFragmentContainer.setVisibility(index >= 2 ? View.VISIBLE : View.GONE);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (index == 2) {
            transaction.show(mLive2DFragment);
        } else {
            transaction.hide(mLive2DFragment);
        }
        if (index == 3) {
            transaction.show(mAIFragment);
        } else {
            transaction.hide(mAIFragment);
        }
        transaction.commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 详情页点赞后返回：列表里的对象已被改过，重新绑定即可显示新的数量和红心。
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            // Only the grid is rebound; the video list keeps its current binding.
            mListAdapter.notifyDataSetChanged();
        }
    }
}
