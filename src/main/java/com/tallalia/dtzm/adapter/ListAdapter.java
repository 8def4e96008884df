/*
 * Lists wallpapers with their like count, like state and description, mixing videos and still
 * images. Titles containing "mp4" get a video tag and a first-frame thumbnail. On tap, titles
 * containing ".mp4" are saved under "videoName" and sent to the live wallpaper picker, and the
 * rest open WallpaperActivity for result with request code 100. Both kinds load from
 * FileUtil.cachePath, and taps are refused until that file exists.
 */
package com.tallalia.dtzm.adapter;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.tallalia.dtzm.R;
import com.tallalia.dtzm.activity.WallpaperActivity;
import com.tallalia.dtzm.bean.WallBean;
import com.tallalia.dtzm.service.VideoWallpaperSerivce;
import com.tallalia.dtzm.utils.FileUtil;
import com.tallalia.dtzm.utils.SharedPreferencesUtils;

import java.io.File;
import java.util.List;

public class ListAdapter extends RecyclerView.Adapter<ListAdapter.ListHolder> {
    /**
     * This is an Activity rather than a plain Context because still images need
     * startActivityForResult.
     */
    private Activity context;
    private List<WallBean> list;

    public ListAdapter(Activity context, List<WallBean> list) {
        this.context = context;
        this.list = list;
    }

    @NonNull
    @Override
    public ListHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_thum, parent, false);
        return new ListHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ListHolder holder, int position) {
        final WallBean wallBean = list.get(position);
        holder.love.setText(wallBean.getLike() + "");
        // Any islike value other than 0 shows the red heart.
        if (wallBean.getIslike() == 0) {
            Drawable drawable = context.getResources().getDrawable(R.mipmap.love_gray);
            // setCompoundDrawables draws within the drawable's bounds, so they are set to its
            // minimum size first; with empty bounds the icon would draw nothing.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            holder.love.setCompoundDrawables(null, null, drawable, null);
        } else {
            Drawable drawable = context.getResources().getDrawable(R.mipmap.love_red);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            holder.love.setCompoundDrawables(null, null, drawable, null);
        }
        if (wallBean.getTitle().contains("mp4")) {
            // Tag visibility is set in both branches because holders are recycled and would
            // otherwise keep the previous row's state.
            holder.tag.setVisibility(View.VISIBLE);
            Glide.with(context)
                    .setDefaultRequestOptions(new RequestOptions().frame(0).centerCrop())
                    .load(FileUtil.cachePath + wallBean.getTitle())
                    .into(holder.iv);

        } else {
            // Still images prefer the cached file and fall back to the same name under the bundled
            // wallpaper assets if loading fails.
            Glide.with(context)
                    .load(FileUtil.cachePath + wallBean.getTitle())
                    .error("file:///android_asset/wallpaper/" + wallBean.getTitle())
                    .into(holder.iv);
            // INVISIBLE keeps the tag's space in the layout, so rows line up whether or not they
            // show it.
            holder.tag.setVisibility(View.INVISIBLE);
        }
        holder.name.setText(wallBean.getDesc());

        holder.iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!new File(FileUtil.cachePath + wallBean.getTitle()).exists()) {
                    Toast.makeText(context, "视频资源正在加载，请稍后", Toast.LENGTH_SHORT).show();
                } else {
                    if (wallBean.getTitle().contains(".mp4")) {
                        SharedPreferencesUtils.saveString(context, "videoName", wallBean.getTitle());
                        Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
                        intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, new ComponentName(context, VideoWallpaperSerivce.class));
                        context.startActivity(intent);
                    } else {
                        Intent intent = new Intent(context, WallpaperActivity.class);
                        Bundle bundle = new Bundle();
                        // The whole WallBean travels as a Serializable extra under the key "data".
                        bundle.putSerializable("data", wallBean);
                        intent.putExtras(bundle);
                        context.startActivityForResult(intent, 100);
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Replaces the list reference and redraws every row; the list must not be null because
     * getItemCount calls size on it.
     */
    public void setList(List<WallBean> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    class ListHolder extends RecyclerView.ViewHolder {
        private ImageView iv;
        private ImageView tag;
        private TextView love;
        private TextView name;

        public ListHolder(@NonNull View itemView) {
            super(itemView);
            iv = itemView.findViewById(R.id.item_thum_iv);
            tag = itemView.findViewById(R.id.item_thum_tag);
            love = itemView.findViewById(R.id.item_thum_love);
            name = itemView.findViewById(R.id.item_thum_name);
        }
    }
}
