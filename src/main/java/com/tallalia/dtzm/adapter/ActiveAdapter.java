/*
 * Shows video wallpapers as preview images and, on tap, hands the chosen video to the live
 * wallpaper service. Each row's thumbnail is a bundled asset image named after the video, but the
 * video itself must already exist under FileUtil.cachePath before it can be applied. The chosen
 * title is stored under the "videoName" preference, and then the system live wallpaper picker
 * opens for VideoWallpaperSerivce.
 */
package com.tallalia.dtzm.adapter;

import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.tallalia.dtzm.R;
import com.tallalia.dtzm.bean.WallBean;
import com.tallalia.dtzm.service.VideoWallpaperSerivce;
import com.tallalia.dtzm.utils.FileUtil;
import com.tallalia.dtzm.utils.ScreenUtil;
import com.tallalia.dtzm.utils.SharedPreferencesUtils;

import java.io.File;
import java.util.List;

public class ActiveAdapter extends RecyclerView.Adapter<ActiveAdapter.ActiveHolder> {

    private Context context;
    private List<WallBean> wallBeans;

    public ActiveAdapter(Context context, List<WallBean> wallBeans) {
        this.context = context;
        this.wallBeans = wallBeans;
    }

    @NonNull
    @Override
    public ActiveHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_active, parent, false);
        return new ActiveHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ActiveHolder holder, int position) {
        WallBean wallBean = wallBeans.get(position);
        // Fixes each thumbnail at a third of the screen height, so a 2400 px screen gives 800 px
        // rows, whatever the image's own size.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtil.getScreenHeight(context) / 3);
        holder.imageView.setLayoutParams(params);
        // The preview is the asset whose name has ".mp4" replaced by ".jpg", so "sea.mp4" loads
        // wallpaper/sea.jpg; frame(0) only matters if a video is loaded.
        Glide.with(context)
                .setDefaultRequestOptions(new RequestOptions().frame(0).centerCrop())
                .load("file:///android_asset/wallpaper/" + wallBean.getTitle().replace(".mp4", ".jpg"))
                .into(holder.imageView);

        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The video is applied only from its cached copy, and until that file exists a tap
                // shows a toast and does nothing else.
                if (!new File(FileUtil.cachePath + wallBean.getTitle()).exists()) {
                    Toast.makeText(context, "视频资源正在加载，请稍后", Toast.LENGTH_SHORT).show();
                } else {
                    // Stores the title under "videoName", the same key ListAdapter writes before
                    // it opens the picker for VideoWallpaperSerivce.
                    SharedPreferencesUtils.saveString(context, "videoName", wallBean.getTitle());
                    WallpaperManager wallpaperManager = WallpaperManager.getInstance(context);
                    try {
                        WallpaperInfo info = wallpaperManager.getWallpaperInfo();
                        // A current live wallpaper whose service name contains either string is
                        // reset to the system default first; any failure here is only logged, so
                        // the picker still opens.
                        if (info != null && (info.getServiceName().contains("LiveWallpaperService") || info.getServiceName().contains("VideoWallpaperSerivce")))
                            wallpaperManager.clear();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
                    intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, new ComponentName(context, VideoWallpaperSerivce.class));
                    context.startActivity(intent);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        if (wallBeans == null) {
            return 0;
        } else {
            return wallBeans.size();
        }
    }

    /**
     * The item layout's root must itself be an ImageView, because the holder casts itemView
     * directly.
     */
    class ActiveHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        public ActiveHolder(@NonNull View itemView) {
            super(itemView);
            imageView = (ImageView) itemView;
        }
    }
}
