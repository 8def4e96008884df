/*
 * Static bridge between Java and the native library named by LIBRARY_NAME. Java code drives the
 * native side through lifecycle, surface, draw, touch and model-setup entry points. LoadFile
 * returns the bytes for a path, first from the file system and then from the app's assets. The
 * asset fallback uses the context stored by SetContext, so that must be called before LoadFile can
 * reach assets.
 */
package com.tallalia.dtzm.moc3;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class JniBridgeJava
{
    private static final String LIBRARY_NAME = "Demo";
    static {
        // Runs once when the class is initialised, so the library is bound before any native
        // method here can run; if loading fails, class initialisation throws UnsatisfiedLinkError.
        System.loadLibrary(LIBRARY_NAME);
    }
    public static native void nativeOnStart();
    public static native void nativeOnReStart();
    public static native void nativeOnStop();
    public static native void nativeOnPause();
    public static native void nativeOnDestroy();

    public static native void nativeOnSurfaceCreated();
    public static native void nativeOnSurfaceChanged(int width, int height);
    public static native void nativeOnDrawFrame();
    public static native void nativeOnTouchesBegan(float x, float y);
    public static native void nativeOnTouchesEnded(float x, float y);
    public static native void nativeOnTouchesMoved(float x, float y);
    public static native void startMotion(int index);
    public static native void setPathAndName(String path, String name);
    public static native void setBg(String bgPath);
    public static native void setActionUnLock(int[] is);
    /**
     * Read only by LoadFile's asset fallback; null until SetContext is called.
     */
    private static Context _context;
    public static void SetContext(Context context)
    {
        _context = context;
    }
    private static Activity _activityInstance;

    /**
     * Sizes the buffer from available() and fills it with one read call; for example, "a/b.png"
     * missing on disk is then looked up as an asset path. Returns null when both lookups fail.
     */
    public static byte[] LoadFile(String filePath){
        byte[] raw = null;
        Log.i("LoadFile", "filePath: " +filePath);
        InputStream stream = null;
        InputStream assetStream = null;
        try
        {
            try {   // 文件绝对路径
                // Any exception in this block, a missing file included, is swallowed, and the
                // asset lookup below is tried next.
                File file = new File(filePath);
                stream = new FileInputStream(file);
                int size = stream.available();
                raw = new byte[size];
                stream.read(raw, 0, size);
                return raw;
            } catch (Exception e) {
            }
            try {   // 文件相对路径
                // With no context set, the NullPointerException thrown here is caught below, so
                // the method returns null.
                assetStream = _context.getAssets().open(filePath);
                int size = assetStream.available();
                raw = new byte[size];
                assetStream.read(raw, 0, size);
                return raw;
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
            finally
            {
                if (stream != null)
                {
                    try
                    {
                        stream.close();
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }
                if (assetStream != null)
                {
                    try
                    {
                        assetStream.close();
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }
        finally
        {
            // A successful disk read returns before the asset try is entered, so on that path only
            // this outer block closes the file stream.
            if (stream != null)
            {
                try
                {
                    stream.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
        // Reached only when neither the file nor the asset could be read.
        return null;
    }
}
