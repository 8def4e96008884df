/*
 * GLSurfaceView renderer that forwards GL callbacks to native code only while isVisible is set. A
 * resize that arrives while hidden is kept in mWidth, mHeight and isChange, then replayed on the
 * first visible frame. path and name choose the model passed to native code. If either is empty,
 * the Moc3Utils values and background are used instead. Setting the take-picture flag captures the
 * next frame as a Bitmap, which is passed to the listener on the GL thread.
 */
package com.tallalia.dtzm.moc3;

import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.text.TextUtils;
import android.util.Log;

import com.tallalia.dtzm.inter.TakePictureInterface;
import com.tallalia.dtzm.utils.ImageUtil;
import com.tallalia.dtzm.utils.Moc3Utils;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class MyRenderer implements GLSurfaceView.Renderer {
    private int mHeight;
    private int mWidth;
    /**
     * Gate for all per-frame native calls; false until the engine sets it.
     */
    private boolean isVisible;
    /**
     * Set when a resize arrives while hidden; cleared once the resize is replayed.
     */
    private boolean isChange = false;
    private boolean isTakePicture = false;
    private String path;
    private String name;
    private TakePictureInterface takePictureInterface;
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        Log.i("tag", "onRendererSurfaceCreated");
           // Every new GL context restarts native state and reports surface creation.
           JniBridgeJava.nativeOnStart();
           JniBridgeJava.nativeOnSurfaceCreated();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        Log.i("tag", "onRendererSurfaceChanged..."+isVisible);
        Log.i("tag", "onSurfaceChanged..." + width + "..." + height);
            // Hidden: only the size is stored and isChange set; the native resize waits for a
            // visible frame.
            if (isVisible) {
                // With path "baomao/" and name "baomao" those are passed as they are; if either is
                // null or empty, the Moc3Utils path, catalog and background are used, and only
                // that branch sets the background.
                if(!TextUtils.isEmpty(path)&&!TextUtils.isEmpty(name)) {
                    JniBridgeJava.setPathAndName(path, name);
                }else{
                    JniBridgeJava.setPathAndName(Moc3Utils.path,Moc3Utils.catalog);
                    JniBridgeJava.setBg(Moc3Utils.bgPath);
                }
                JniBridgeJava.nativeOnSurfaceChanged(width, height);
            }else{
                isChange = true;
            }
            mWidth = width;
            mHeight = height;
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        if(isVisible){
            // Called on every visible frame, before the deferred resize and the draw.
            JniBridgeJava.nativeOnSurfaceCreated();
            if (isChange){
                Log.i("TAG",path+"  onDrawFrame  "+name);
                // The deferred resize takes path and name as onSurfaceChanged does, with the
                // Moc3Utils defaults when none are set.
                if(!TextUtils.isEmpty(path)&&!TextUtils.isEmpty(name)) {
                    JniBridgeJava.setPathAndName(path, name);
                }else{
                    JniBridgeJava.setPathAndName(Moc3Utils.path,Moc3Utils.catalog);
                    JniBridgeJava.setBg(Moc3Utils.bgPath);
                }
                JniBridgeJava.nativeOnSurfaceChanged(mWidth, mHeight);
                isChange = false;
            }
            JniBridgeJava.nativeOnDrawFrame();
        }
        // Runs whether or not the renderer is visible; the flag is cleared first, so one request
        // yields one capture.
        if (isTakePicture){
            isTakePicture = false;
            // Reads the region of the last size given to onSurfaceChanged; without a listener, the
            // bitmap is dropped.
            Bitmap bitmap = ImageUtil.createBitmapFromGLSurface(0, 0, mWidth, mHeight,
                    gl);
            if(takePictureInterface!=null){
                takePictureInterface.onTakePicture(bitmap);
            }
        }
    }

    public boolean isVisible() {
        return isVisible;
    }

    public void setVisible(boolean visible) {
        isVisible = visible;
    }

    public boolean isChange() {
        return isChange;
    }

    public void setChange(boolean change) {
        isChange = change;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isTakePicture() {
        return isTakePicture;
    }

    /**
     * Setting true requests a capture, taken at the end of the next onDrawFrame.
     */
    public void setTakePicture(boolean takePicture) {
        isTakePicture = takePicture;
    }

    public TakePictureInterface getTakePictureInterface() {
        return takePictureInterface;
    }

    public void setTakePictureInterface(TakePictureInterface takePictureInterface) {
        this.takePictureInterface = takePictureInterface;
    }
}
