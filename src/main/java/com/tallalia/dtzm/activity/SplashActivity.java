/*
 * Gates entry to the main screen behind a one-time privacy consent. onCreate reads the
 * AGREE_PRIVACY flag from shared preferences. If the flag is already set, MainActivity starts
 * after a one-second delay and this activity finishes. Otherwise a PrivacyDialog is shown. Its
 * agree button stores the flag and takes the same delayed path, while disagree just closes this
 * activity.
 */
package com.tallalia.dtzm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import com.tallalia.dtzm.R;
import com.tallalia.dtzm.dialog.PrivacyDialog;
import com.tallalia.dtzm.utils.SharedPreferencesUtils;

/**
 * 启动页：首次启动时显示隐私协议对话框，同意后跳转到主页面。
 */
public class SplashActivity extends FragmentActivity {

    private FrameLayout mContainer;
    private PrivacyDialog mPrivacyDialog;
    /**
     * Mirrors the stored AGREE_PRIVACY flag; it is set to true on agreement before the flag is
     * persisted.
     */
    private boolean mIsAgreed;
    private boolean mForceGoMain;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_layout);
        mContainer = findViewById(R.id.splash_container);

        mIsAgreed = SharedPreferencesUtils.getBoolean(this, "AGREE_PRIVACY", false);
        if (mIsAgreed) {
            jumpToNextActivity();
        } else {
            mPrivacyDialog = new PrivacyDialog();
            mPrivacyDialog.setOnButtonClickListener(new PrivacyDialog.OnButtonClickListener() {
                @Override
                public void onDisagree() {
                    mPrivacyDialog.dismiss();
                    finish();
                }

                @Override
                public void onAgree() {
                    mIsAgreed = true;
                    mPrivacyDialog.dismiss();
                    SharedPreferencesUtils.saveBoolean(SplashActivity.this, "AGREE_PRIVACY", true);
                    jumpToNextActivity();
                }
            });
            // Back presses and outside taps cannot dismiss the dialog, so only one of its two
            // buttons decides the outcome.
            mPrivacyDialog.setCancelable(false);
            mPrivacyDialog.show(getSupportFragmentManager(), "privacyDialog");
        }
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        showSplashAd();
    }

    private void jumpToNextActivity() {
        // A Handler made with no argument binds to the calling thread's looper, here the main
        // thread. The start and finish therefore run on the UI thread after 1000 ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(SplashActivity.this, MainActivity.class));
                finish();
            }
        }, 1000);
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    private void showSplashAd() {
    }

    protected void checkAndRequestPermission() {
    }

}
