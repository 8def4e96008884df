/*
 * Checks that the video wallpaper engine plays the cached video named in shared preferences once
 * its surface exists, looping at zero volume. It then pauses the player when hidden, restarts it
 * when shown and ends it when the surface goes away, all read from Robolectric's MediaPlayer
 * shadow.
 */
package com.tallalia.dtzm.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.service.wallpaper.WallpaperService;

import com.tallalia.dtzm.utils.FileUtil;
import com.tallalia.dtzm.utils.SharedPreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class VideoWallpaperSerivceTest {

    @Test
    public void enginePlaysTheChosenCachedVideoLoopingAndSilentWhileShown() {
        // The same path must be registered with the shadow and then matched against the player's
        // data source, so both sides build it from FileUtil.cachePath.
        String path = FileUtil.cachePath + "fire.mp4";
        // ShadowMediaPlayer stands for the decoder: it is told the file's length.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(1000, 0));
        VideoWallpaperSerivce service = Robolectric.setupService(VideoWallpaperSerivce.class);
        // The name is saved before onSurfaceCreated, which the assertions below expect to have
        // opened this path.
        SharedPreferencesUtils.saveString(service, "videoName", "fire.mp4");

        WallpaperService.Engine engine = service.onCreateEngine();
        engine.onSurfaceCreated(engine.getSurfaceHolder());
        // Renaming the engine's mMediaPlayer field breaks this reflective read.
        MediaPlayer player = ReflectionHelpers.getField(engine, "mMediaPlayer");
        ShadowMediaPlayer shadow = shadowOf(player);
        assertEquals(DataSource.toDataSource(path), shadow.getDataSource());
        assertEquals(State.STARTED, shadow.getState());
        assertTrue(player.isLooping());
        assertEquals(0f, shadow.getLeftVolume(), 0f);
        assertEquals(0f, shadow.getRightVolume(), 0f);

        engine.onVisibilityChanged(false);
        assertEquals(State.PAUSED, shadow.getState());
        engine.onVisibilityChanged(true);
        assertEquals(State.STARTED, shadow.getState());
        engine.onSurfaceDestroyed(engine.getSurfaceHolder());
        // END means the player was released, not just stopped, when the surface was destroyed.
        assertEquals(State.END, shadow.getState());
    }
}
