/*
 * Shows one wallpaper, passed in as a serialized WallBean under the "data" extra, and acts on it.
 * The user can like it, share it through the WeChat open SDK, save it to the DCIM gallery, or
 * apply it to the home screen, the lock screen or both from a popup. Glide loads the image from
 * the shared cache path plus the bean's title. Save, share and set all cast the ImageView's
 * drawable to BitmapDrawable, so they need that load to have completed with a bitmap. A like
 * updates the bean, the matching entry in MainActivity.allList and the ALL_JSON preference, and
 * sets RESULT_OK.
 */
package com.tallalia.dtzm.activity;

import android.Manifest;
import android.app.Activity;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.bumptech.glide.Glide;
import com.tallalia.dtzm.R;
import com.tallalia.dtzm.bean.WallBean;
import com.tallalia.dtzm.utils.FileUtil;
import com.tallalia.dtzm.utils.ImageUtil;
import com.tallalia.dtzm.utils.SharedPreferencesUtils;
import com.tallalia.dtzm.utils.Util;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class WallpaperActivity extends Activity implements View.OnClickListener {
    private ImageView mBack;
    private ImageView mIv;
    private TextView mLove, mShare, mSave, mSet;
    /**
     * The launching intent must carry a WallBean under "data", because onCreate logs it straight
     * away.
     */
    private WallBean wallBean;
    private View mRoot;
    /**
     * Holds the set-wallpaper buttons. While it shows, the window is at half alpha, and its
     * dismiss listener restores alpha 1.
     */
    private PopupWindow popupWindow;
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallpaper);
        wallBean = (WallBean) getIntent().getSerializableExtra("data");
        Log.i("WallpaperActivity", wallBean.toString());

        mRoot = findViewById(R.id.wallpaper_root);
        mBack = findViewById(R.id.wallpaper_back);
        mIv = findViewById(R.id.wallpaper_iv);
        mLove = findViewById(R.id.wallpaper_love);
        mShare = findViewById(R.id.wallpaper_share);
        mSave = findViewById(R.id.wallpaper_save);
        mSet = findViewById(R.id.wallpaper_set);

        findViewById(R.id.wallpaper_privacy).setOnClickListener(this);
        findViewById(R.id.wallpaper_agreement).setOnClickListener(this);
        mBack.setOnClickListener(this);
        mLove.setOnClickListener(this);
        mShare.setOnClickListener(this);
        mSave.setOnClickListener(this);
        mSet.setOnClickListener(this);

        // The view is inflated with a null parent, so pop_set's root layout params are ignored.
        // The popup's own MATCH_PARENT by WRAP_CONTENT size applies instead.
        View popView = LayoutInflater.from(this).inflate(R.layout.pop_set, null);
        popView.findViewById(R.id.pop_cancel).setOnClickListener(this);
        popView.findViewById(R.id.pop_set_all).setOnClickListener(this);
        popView.findViewById(R.id.pop_set_wallpaper).setOnClickListener(this);
        popView.findViewById(R.id.pop_set_lock).setOnClickListener(this);
        // When BRAND equals "xiaomi", ignoring case, the lock-screen option is hidden. INVISIBLE
        // rather than GONE keeps its space, so the other buttons do not move.
        String brand = android.os.Build.BRAND;
        if (!TextUtils.isEmpty(brand) && brand.equalsIgnoreCase("xiaomi")) {
            popView.findViewById(R.id.pop_set_lock).setVisibility(View.INVISIBLE);
        }

        popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                bgAlpha(1f);
            }
        });

        Glide.with(this).load(FileUtil.cachePath + wallBean.getTitle()).into(mIv);
        setLike();
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.wallpaper_back:
                finish();
                break;
            case R.id.wallpaper_love:
                // Likes go one way only. An islike of 0 becomes liked, for example like 12 becomes
                // 13 and islike becomes 1. Any other islike value only shows a toast.
                if (wallBean.getIslike() == 0) {
                    wallBean.setIslike(1);
                    wallBean.setLike(wallBean.getLike() + 1);
                    setLike();
                    // The shared list is matched by title, and only the first match is updated
                    // before the whole list is saved as JSON. If no title matches, nothing is
                    // persisted, but RESULT_OK is still set.
                    for (WallBean bean : MainActivity.allList) {
                        if (bean.getTitle().equals(wallBean.getTitle())) {
                            bean.setLike(wallBean.getLike());
                            bean.setIslike(wallBean.getIslike());
                            SharedPreferencesUtils.saveString(this, "ALL_JSON", new Gson().toJson(MainActivity.allList));
                            break;
                        }
                    }
                    setResult(Activity.RESULT_OK);
                } else {
                    Toast.makeText(this, "您已经点过赞啦！", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.wallpaper_share:
                share();
                break;
            case R.id.wallpaper_save:
                // From API 23 on, storage access is a runtime permission, so saving goes through
                // the check below. Earlier versions save at once.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    checkAndRequestPermission();
                } else {
                    FileUtil.saveImageToGallery(this, ((BitmapDrawable) mIv.getDrawable()).getBitmap(), wallBean.getTitle(), FileUtil.getDCIM());
                    Toast.makeText(this, "保存成功！", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.wallpaper_set:
                // The guard prevents a second showAtLocation while the popup is up. A y offset of
                // 600 px from center places it in the lower part of mRoot.
                if (!popupWindow.isShowing()) {
                    bgAlpha(0.5f);
                    popupWindow.showAtLocation(mRoot, Gravity.CENTER, 0, 600);
                }
                break;
            case R.id.pop_cancel:
                popupWindow.dismiss();
                break;
            case R.id.pop_set_all:
                // 0 means both home and lock screen. WallpaperManager.FLAG_SYSTEM and FLAG_LOCK
                // are passed to setBitmap as the flags.
                setPaper(0);
                popupWindow.dismiss();
                break;
            case R.id.pop_set_wallpaper:
                setPaper(WallpaperManager.FLAG_SYSTEM);
                popupWindow.dismiss();
                break;
            case R.id.pop_set_lock:
                setPaper(WallpaperManager.FLAG_LOCK);
                popupWindow.dismiss();
                break;
            case R.id.wallpaper_agreement:
                Intent intent1 = new Intent(this, WebviewActivity.class);
                intent1.putExtra("name", "用户协议");
                startActivity(intent1);
                break;
            case R.id.wallpaper_privacy:
                Intent intent2 = new Intent(this, WebviewActivity.class);
                intent2.putExtra("name", "隐私政策");
                startActivity(intent2);
                break;
            default:
                break;
        }
    }

    /**
     * Only WRITE_EXTERNAL_STORAGE is checked, so the list holds zero or one entry. If it is
     * granted, the save runs now. Otherwise request code 102 routes the user's answer to
     * onRequestPermissionsResult.
     */
    private void checkAndRequestPermission() {
        List<String> lackedPermission = new ArrayList<String>();
        if (!(ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
            lackedPermission.add(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        if (lackedPermission.size() == 0) {
            // 权限都申请了
            FileUtil.saveImageToGallery(this, ((BitmapDrawable) mIv.getDrawable()).getBitmap(), wallBean.getTitle(), FileUtil.getDCIM());
            Toast.makeText(this, "保存成功！", Toast.LENGTH_SHORT).show();
        } else {
            // 请求权限方法
            String[] requestPermissions = new String[lackedPermission.size()];
            lackedPermission.toArray(requestPermissions);
            // 这个触发下面onRequestPermissionsResult这个回调
            ActivityCompat.requestPermissions(this, requestPermissions, 102);
        }
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is read, which matches the single permission requested. An empty
        // result array or any other request code leads to the failure toast.
        if (requestCode == 102 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            FileUtil.saveImageToGallery(this, ((BitmapDrawable) mIv.getDrawable()).getBitmap(), wallBean.getTitle(), FileUtil.getDCIM());
            Toast.makeText(this, "保存成功！", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, "没有获取到权限，保存失败，您可以到“应用管理”中打开相应权限后再使用", Toast.LENGTH_SHORT).show();
        }
    }

    private void setPaper(int type) {
        WallpaperManager manager = WallpaperManager.getInstance(this);
        //如果当前是动态壁纸先清空
        try {
            // A running live wallpaper is cleared first if its service name contains either name.
            // A failure here is only logged, so the static image is still applied.
            WallpaperInfo info = manager.getWallpaperInfo();
            if (info != null && (info.getServiceName().contains("LiveWallpaperService")
                    || info.getServiceName().contains("VideoWallpaperSerivce"))) {
                manager.clear();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Only IOException is caught. The success toast appears only after every setBitmap call
        // has returned.
        try {
            Bitmap bitmap = ((BitmapDrawable) mIv.getDrawable()).getBitmap();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // From API 24, type 0 becomes two calls, one per flag, each allowing backup. Below
                // API 24 the type is ignored and the one-argument setBitmap is used.
                if (type == 0) {
                    manager.setBitmap(bitmap, null, true, WallpaperManager.FLAG_SYSTEM);
                    manager.setBitmap(bitmap, null, true, WallpaperManager.FLAG_LOCK);
                } else {
                    manager.setBitmap(bitmap, null, true, type);
                }
            } else {
                manager.setBitmap(bitmap);
            }
            Toast.makeText(this, "设置成功", Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    private void setLike() {
        if (wallBean.getIslike() == 0) {
            // The bounds must be set, because setCompoundDrawables does not size the drawable
            // itself. The icon goes in the top slot, above the like count.
            Drawable drawableLeft = getResources().getDrawable(R.mipmap.love_gray);
            drawableLeft.setBounds(0, 0, drawableLeft.getMinimumWidth(), drawableLeft.getMinimumHeight());
            mLove.setCompoundDrawables(null, drawableLeft, null, null);
        } else {
            Drawable drawableLeft = getResources().getDrawable(R.mipmap.love_red);
            drawableLeft.setBounds(0, 0, drawableLeft.getMinimumWidth(), drawableLeft.getMinimumHeight());
            mLove.setCompoundDrawables(null, drawableLeft, null, null);
        }
        mLove.setText("" + wallBean.getLike());
    }

    /**
     * Changes the alpha of the whole activity window, 0.5 while the popup shows and 1 on dismiss.
     * FLAG_DIM_BEHIND is added on every call and never cleared.
     */
    private void bgAlpha(float f) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = f;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(lp);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }


    /**
     * Builds one image message for a chat session. The full image bytes and the cache file path go
     * into WXImageObject, and a square THUMB_SIZE thumbnail goes into thumbData.
     */
    private void share() {
        Bitmap b = ((BitmapDrawable) mIv.getDrawable()).getBitmap();
        WXImageObject imageObject = new WXImageObject(b);
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imageObject;

        // Scaling to a square ignores the aspect ratio, so non-square wallpapers give a stretched
        // thumbnail.
        Bitmap thumbBitmap = Bitmap.createScaledBitmap(b, ImageUtil.THUMB_SIZE, ImageUtil.THUMB_SIZE, true);
        msg.thumbData = ImageUtil.bmpToByteArray(thumbBitmap, false);
        Log.i("finalLength", "" + msg.thumbData.length);

        imageObject.imageData = Util.bmpToByteArray(b, false);
        imageObject.imagePath = FileUtil.cachePath + wallBean.getTitle();
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("img");
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
    }

    /**
     * The id is the type prefix followed by the millisecond clock value, for example "img" plus
     * the millis. A null type gives the millis alone.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }
}
