/*
 * Hosts a Live2D model drawn by a GLSurfaceView with MyRenderer, with the native side driven
 * through JniBridgeJava, plus like, share and set-as-wallpaper buttons. Touches are passed to the
 * native side, and a double tap toggles a zoom of the surface. The Handler reloads the model on
 * message 0 and re-posts itself every 20 seconds. Showing the fragment starts that chain after 500
 * ms, while hiding, pausing or destroying it clears queued messages and stops the native side.
 * Sharing captures a frame from the renderer, saves it to DCIM and sends it to a WeChat chat.
 */
package com.tallalia.dtzm.fragment;

import android.Manifest;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.tallalia.dtzm.R;
import com.tallalia.dtzm.inter.TakePictureInterface;
import com.tallalia.dtzm.moc3.JniBridgeJava;
import com.tallalia.dtzm.moc3.LiveWallpaperService;
import com.tallalia.dtzm.moc3.MyRenderer;
import com.tallalia.dtzm.utils.FileUtil;
import com.tallalia.dtzm.utils.ImageUtil;
import com.tallalia.dtzm.utils.ScreenUtil;
import com.tallalia.dtzm.utils.SharedPreferencesUtils;
import com.tallalia.dtzm.utils.Util;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;

public class Live2DFragment extends Fragment implements View.OnClickListener {
    private GLSurfaceView _glSurfaceView;
    private MyRenderer _glRenderer;   //*< OpenGL渲染器
    /**
     * Set once the native side has been torn down for a hidden fragment; onResume and
     * onHiddenChanged read it to decide whether a reload is due.
     */
    private boolean isPause = false;
    /**
     * Stays false until the first resume after a pause, so onPause skips teardown before that
     * point.
     */
    private boolean isInit = false;
    private WallpaperManager wpm;
    private TextView mLove;
    /**
     * Like count. 6483 is both the default and the "not yet liked" marker that onClick and setLike
     * compare against.
     */
    private int live2dLove;
    private View mShare;
    private View mSet;
    private Bitmap bitmap;
    private View dialog;

    private IWXAPI api;
    /**
     * Message 0 tears the model down and rebuilds it in a fixed order: hide the renderer, start
     * the native side, recreate its surface state, point renderer and native side at the same
     * model path and name, set the background and unlock array, resume the GL view, then show the
     * renderer again.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            if (msg.what == 0) {
                Log.i("Live2d", "RELOAD");
                _glRenderer.setVisible(false);
                JniBridgeJava.nativeOnStart();
                JniBridgeJava.nativeOnSurfaceCreated();
                _glRenderer.setName("baomao");
                _glRenderer.setPath("baomao/");
                JniBridgeJava.setBg("pop_live2d_bg.png");
                JniBridgeJava.setPathAndName("baomao/", "baomao");
                JniBridgeJava.setActionUnLock(new int[]{-1,-1,-1,-1});
                _glSurfaceView.onResume();
                _glRenderer.setVisible(true);


                // Re-posting itself makes the reload repeat every 20000 ms until something calls
                // removeCallbacksAndMessages.
                mHandler.sendEmptyMessageDelayed(0, 20000);
            }
            return true;
        }
    });


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_live2d, container, false);
        dialog = view.findViewById(R.id.live2d_dialog);
        FrameLayout frameLayout = view.findViewById(R.id.live2d_frame);
        // The context is handed to the native bridge before the GL view and renderer are created.
        JniBridgeJava.SetContext(getContext());
        _glSurfaceView = new GLSurfaceView(getContext());
        // Requests an OpenGL ES 2.0 context; this must be set before setRenderer.
        _glSurfaceView.setEGLContextClientVersion(2);
        _glRenderer = new MyRenderer();
        _glSurfaceView.setRenderer(_glRenderer);
        _glSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
        _glRenderer.setName("baomao");
        _glRenderer.setPath("baomao/");
        mLove = view.findViewById(R.id.wallpaper_love);
        mShare = view.findViewById(R.id.wallpaper_share);
        mSet = view.findViewById(R.id.wallpaper_set);
        // With nothing saved yet, the like count starts at the 6483 default, so the button shows
        // the gray state.
        live2dLove = SharedPreferencesUtils.getInt(getContext(), "live2d", 6483);
        setLike();
        mLove.setOnClickListener(this);
        mShare.setOnClickListener(this);
        mSet.setOnClickListener(this);


        _glSurfaceView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                float x = event.getX();
                float y = event.getY();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // A tap counts as the second half of a double tap only when an earlier up
                        // and down have been recorded and ScreenUtil judges the gap small enough,
                        // so the very first touch can never qualify.
                        if (mPreviousUpEvent != null && mCurrentDownEvent != null && ScreenUtil.isConsideredDoubleTap(mPreviousUpEvent,
                                event)) {
                            // isScale starts false, so the first double tap takes the scale-1
                            // branch and the second one zooms to 2x; after that they alternate.
                            if (isScale) {
                                _glSurfaceView.setPivotY(_glSurfaceView.getY() / 3);
                                _glSurfaceView.animate().scaleX(2).scaleY(2).setDuration(0).start();
                            } else {
                                _glSurfaceView.setPivotY(_glSurfaceView.getY() / 2);
                                _glSurfaceView.animate().scaleX(1).scaleY(1).setDuration(0).start();
                            }
                            isScale = !isScale;
                        }
                        // obtain copies the event, because the system may reuse the original
                        // MotionEvent after dispatch.
                        mCurrentDownEvent = MotionEvent.obtain(event);
                        JniBridgeJava.nativeOnTouchesBegan(x, y);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        isMove = true;
                        JniBridgeJava.nativeOnTouchesMoved(x, y);
                        break;
                    case MotionEvent.ACTION_UP:
                        // Any finished touch hides the dialog overlay.
                        dialog.setVisibility(View.GONE);
                        mPreviousUpEvent = MotionEvent.obtain(event);
                        isMove = false;
                        JniBridgeJava.nativeOnTouchesEnded(x, y);
                        break;
                }
                return true;
            }
        });
        // Index 0 puts the GL view behind the layout's other children, so the overlay and buttons
        // stay on top.
        frameLayout.addView(_glSurfaceView, 0, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        api = WXAPIFactory.createWXAPI(getContext(), "YOUR_WX_APP_ID", false);
        return view;
    }

    private boolean isScale = false;
    boolean isMove = false;

    @Override
    public void onResume() {
        super.onResume();
        Log.d("LIVE2DFRAGMENT", "onResume:");
        // Reloads only when returning from a teardown and only if the fragment is visible.
        // Clearing the queue first avoids two reload chains.
        if (isPause && !isHidden()) {
            SharedPreferencesUtils.saveBoolean(getContext(),"fragmentHide",false);
            mHandler.removeCallbacksAndMessages(null);
            mHandler.sendEmptyMessageDelayed(0, 500);
            isPause = false;
            isInit = true;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d("LIVE2DFRAGMENT", "onPause:");
        // Tears down only a fragment that has been resumed once, is now hidden and is not already
        // paused, so the native stop and destroy run once per pause.
        if (!isPause && isInit && isHidden()) {
            SharedPreferencesUtils.saveBoolean(getContext(),"fragmentHide",true);
            mHandler.removeCallbacksAndMessages(null);
            _glSurfaceView.onPause();
            JniBridgeJava.nativeOnStop();
            JniBridgeJava.nativeOnDestroy();
            _glRenderer.setVisible(false);
            isPause = true;
        }
    }

    @Override
    public void onDestroy() {
        // Queued reloads are cancelled before the native shutdown, so none can run against a
        // destroyed native side.
        mHandler.removeCallbacksAndMessages(null);
        JniBridgeJava.nativeOnStop();
        JniBridgeJava.nativeOnDestroy();
        super.onDestroy();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.wallpaper_love:
                // The like can be given only once. The first tap raises 6483 to 6484 and saves it,
                // and any later tap finds a value other than 6483 and shows the toast.
                if (live2dLove == 6483) {
                    live2dLove++;
                    setLike();
                    SharedPreferencesUtils.saveInt(getContext(), "live2d", live2dLove);
                } else {
                    Toast.makeText(getContext(), "您已经点过赞啦！", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.wallpaper_share:
                Toast.makeText(getContext(), "正在截屏", Toast.LENGTH_SHORT).show();
                // The callback is set before setTakePicture(true) asks the renderer for a frame,
                // so the captured bitmap has somewhere to go. It is stored in the bitmap field for
                // share.
                _glRenderer.setTakePictureInterface(new TakePictureInterface() {
                    @Override
                    public void onTakePicture(Bitmap bitmap) {
                        Live2DFragment.this.bitmap = bitmap;
                        // From Android 6.0 (API 23), storage permission is requested at runtime,
                        // so the permission check runs before share writes to the gallery.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            checkAndRequestPermission();
                        } else {
                            share();
                        }

                    }
                });
                _glRenderer.setTakePicture(true);
                break;
            case R.id.wallpaper_set:
                // The live model is stopped and its reload chain cleared before the system chooser
                // opens.
                _glRenderer.setVisible(false);
                _glSurfaceView.onPause();
                isPause=true;
                JniBridgeJava.nativeOnStop();
                JniBridgeJava.nativeOnDestroy();
                mHandler.removeCallbacksAndMessages(null);
                wpm = WallpaperManager.getInstance(getContext());
                if (wpm != null) {
                    try {
                        WallpaperInfo wallpaperInfo = wpm.getWallpaperInfo();
                        // With no live wallpaper set, getWallpaperInfo returns null and the catch
                        // branch opens the chooser; any other live wallpaper opens it here.
                        if (wallpaperInfo.getServiceName().contains("LiveWallpaperService") || wallpaperInfo.getServiceName().contains("VideoWallpaperSerivce")) {
                            // Clears the current wallpaper first when its service name matches one
                            // of these two names.
                            wpm.clear();
                        }
                        Intent chooseIntent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
                        chooseIntent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, new ComponentName(getContext(), LiveWallpaperService.class));
                        startActivity(chooseIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Intent chooseIntent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
                        chooseIntent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, new ComponentName(getContext(), LiveWallpaperService.class));
                        startActivity(chooseIntent);
                    }
                }

                break;
        }
    }

    /**
     * Only WRITE_EXTERNAL_STORAGE is checked. If it is already granted, share runs at once;
     * otherwise the request goes out with code 102 and onRequestPermissionsResult finishes the
     * flow.
     */
    private void checkAndRequestPermission() {
        List<String> lackedPermission = new ArrayList<>();
        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            lackedPermission.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        // 权限都已经有了，那么直接调用SDK
        if (lackedPermission.size() == 0) {
            share();
        } else {
            // 请求所缺少的权限，在onRequestPermissionsResult中再看是否获得权限，如果获得权限就可以调用SDK，否则不要调用SDK。
            String[] requestPermissions = new String[lackedPermission.size()];
            lackedPermission.toArray(requestPermissions);
            requestPermissions(requestPermissions, 102);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first grant result is checked, which is enough because at most one permission
        // is requested.
        if (requestCode == 102 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            share();
        } else {
            Toast.makeText(getContext(), "没有获取到权限，保存失败，您可以到“应用管理”中打开相应权限后再使用", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Log.i("LIVE2DFRAGMENT", hidden + "");
        // The hidden state is saved on every change, whichever branch runs.
        SharedPreferencesUtils.saveBoolean(getContext(),"fragmentHide",hidden);
        // Until the fragment has been shown once, isFrist sends even a hide to the else branch,
        // which schedules a reload; clearing the queue first keeps a single reload chain.
        if(hidden && !isFrist){
            // Hiding after the first show stops drawing and shuts down the native side, the same
            // teardown as onPause.
            isPause = true;
            mHandler.removeCallbacksAndMessages(null);
            _glRenderer.setVisible(false);
            _glSurfaceView.onPause();
            JniBridgeJava.nativeOnStop();
            JniBridgeJava.nativeOnDestroy();
        }else {
            isPause = false;
            isFrist = false;
            mHandler.removeCallbacksAndMessages(null);
            mHandler.sendEmptyMessageDelayed(0, 500);
        }
    }

    private boolean isFrist = true;

    /**
     * Shows the count with a gray heart while it equals the 6483 default and a red heart once
     * liked. setBounds is required because setCompoundDrawables draws using the bounds already set
     * on the drawable.
     */
    private void setLike() {
        mLove.setText(live2dLove + "");
        if (live2dLove == 6483) {
            Drawable drawable = getResources().getDrawable(R.mipmap.love_gray);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight()); //设置图片大小
            mLove.setCompoundDrawables(null, drawable, null, null);
        } else {
            Drawable drawable = getResources().getDrawable(R.mipmap.love_red);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight()); //设置图片大小
            mLove.setCompoundDrawables(null, drawable, null, null);
        }

    }

    private MotionEvent mPreviousUpEvent;
    private MotionEvent mCurrentDownEvent;

    /**
     * Relies on the bitmap field set by the capture callback. The image is saved as
     * DCIM/share.jpg, and imagePath points at that file.
     */
    private void share() {
        FileUtil.saveImageToGallery(getContext(), bitmap, "share.jpg",FileUtil.getDCIM());
        WXImageObject imageObject = new WXImageObject(bitmap);
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imageObject;

        // The thumbnail is a square copy scaled to THUMB_SIZE on each side and kept apart from the
        // full image data.
        msg.thumbData = ImageUtil.bmpToByteArray(
                Bitmap.createScaledBitmap(
                        bitmap,
                        ImageUtil.THUMB_SIZE,
                        ImageUtil.THUMB_SIZE,
                        true
                ), false);
        Log.i("finalLength", "" + msg.thumbData.length);

        imageObject.imageData = Util.bmpToByteArray(bitmap, true);

        imageObject.imagePath = FileUtil.getDCIM()+"/share.jpg";

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("img");
        req.message = msg;
        // WXSceneSession sends the image to a single WeChat chat.
        req.scene = SendMessageToWX.Req.WXSceneSession;

        api.sendReq(req);
    }

    private String buildTransaction(final String type) {
        // Adds the current time in milliseconds to the type so each request has its own ID; for
        // example, "img" at 1000 ms becomes "img1000", and a null type gives just "1000".
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

}
