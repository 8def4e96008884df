/*
 * Holds the cache directory path and two file helpers: one saves a bitmap as JPEG into a folder
 * and announces it to the media scanner, and one copies the bundled wallpaper assets into
 * cachePath on a worker thread. cachePath must be set before copyWallpapers runs, since both the
 * copy target and the success value come from it. The copy reports to its ICacheResult on the main
 * thread, never on the worker.
 */
package com.tallalia.dtzm.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.tallalia.dtzm.inter.ICacheResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {
    /**
     * 壁纸缓存目录，以 "/" 结尾；由 MyApplication 在进程启动时设置。
     */
    public static String cachePath;

    /**
     * 相册的 DCIM 目录。
     */
    public static String getDCIM() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath();
    }

    /**
     * 把图片以 JPEG 存为 dir 下的 fileName（目录不存在就创建），并通知媒体库扫描。
     */
    public static void saveImageToGallery(Context context, Bitmap bitmap, String fileName, String dir) {
        File folder = new File(dir);
        folder.mkdirs();
        File file = new File(folder, fileName);
        try {
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        // Reached only after a successful write, because the catch returns, so the scanner is
        // never told about a file that failed to save.
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
    }

    /**
     * 在后台线程把 assets/wallpaper/ 下的文件复制到 cachePath，结果在主线程回调。
     * 每个文件先写成 .tmp 再改名，所以缓存里出现的文件都是完整的。
     */
    public static void copyWallpapers(final Context context, final ICacheResult result) {
        // Bound to the main looper rather than the caller's, so callbacks land on the main thread
        // whatever thread calls this.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                String error = null;
                try {
                    File folder = new File(cachePath);
                    folder.mkdirs();
                    for (String name : context.getAssets().list("wallpaper")) {
                        File file = new File(folder, name);
                        // Files already in the cache are skipped, so a second run copies only what
                        // is missing.
                        if (file.exists()) {
                            continue;
                        }
                        // A crash mid-copy leaves only name.tmp, which the next run overwrites,
                        // because the final name appears only through the rename.
                        File temp = new File(folder, name + ".tmp");
                        InputStream in = context.getAssets().open("wallpaper/" + name);
                        OutputStream out = new FileOutputStream(temp);
                        byte[] buffer = new byte[8192];
                        int len;
                        while ((len = in.read(buffer)) != -1) {
                            out.write(buffer, 0, len);
                        }
                        out.close();
                        in.close();
                        temp.renameTo(file);
                    }
                } catch (IOException e) {
                    // The first failure stops the loop; files copied before it stay in the cache,
                    // and the message goes to OnFaild.
                    error = e.toString();
                }
                final String finalError = error;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (finalError == null) {
                            result.OnSuceess(cachePath);
                        } else {
                            result.OnFaild(finalError);
                        }
                    }
                });
            }
        }).start();
    }
}
