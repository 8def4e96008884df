/*
 * Each engine builds a MediaPlayer when its surface is created and plays the cached file named by
 * the saved "videoName" on that surface. It pauses and resumes playback as the wallpaper leaves
 * and enters view, and releases the player when the surface goes away. The player is the engine's
 * only state, and it is non-null only between surface creation and destruction.
 */
package com.tallalia.dtzm.service;

import android.media.MediaPlayer;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import com.tallalia.dtzm.utils.FileUtil;
import com.tallalia.dtzm.utils.SharedPreferencesUtils;

import java.io.IOException;

/**
 * 视频动态壁纸：循环、静音播放缓存里由 "videoName" 选定的视频。
 */
public class VideoWallpaperSerivce extends WallpaperService {

    @Override
    public Engine onCreateEngine() {
        return new VideoEngine();
    }

    class VideoEngine extends Engine {
        private MediaPlayer mMediaPlayer;

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
            // Read from the same preference file the app writes; the path played is cachePath plus
            // this name, so it must name a file already copied there.
            String videoName = SharedPreferencesUtils.getString(VideoWallpaperSerivce.this, "videoName", "");
            mMediaPlayer = new MediaPlayer();
            // The surface is set before prepare, so decoded frames go straight to the wallpaper
            // surface.
            mMediaPlayer.setSurface(holder.getSurface());
            try {
                mMediaPlayer.setDataSource(FileUtil.cachePath + videoName);
                mMediaPlayer.setLooping(true);
                mMediaPlayer.setVolume(0, 0);
                // prepare blocks until the file is ready to play; an IOException from any of these
                // steps is only logged.
                mMediaPlayer.prepare();
                mMediaPlayer.start();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            super.onVisibilityChanged(visible);
            // Visibility can change while no player exists, such as after the surface has been
            // destroyed.
            if (mMediaPlayer == null) {
                return;
            }
            if (visible) {
                mMediaPlayer.start();
            } else {
                mMediaPlayer.pause();
            }
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
            if (mMediaPlayer != null) {
                mMediaPlayer.release();
                // Cleared so that later visibility changes skip the released player.
                mMediaPlayer = null;
            }
        }
    }
}
