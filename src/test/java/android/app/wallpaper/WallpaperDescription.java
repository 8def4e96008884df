package android.app.wallpaper;

/**
 * Test class path only: Robolectric 4.18.1's WallpaperManager shadow names this Android 16 class,
 * which the SDK 35 jar lacks, so WallpaperManager could not load under the tests without it.
 */
public final class WallpaperDescription {
}
