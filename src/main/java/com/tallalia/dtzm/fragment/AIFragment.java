/*
 * Lets the user pick one of three preset head images as a merge target, then sends the picture
 * shown in the main image view, together with that target, to AuthService.faceMerge. Each image is
 * turned into a Base64 string through Base64Util. Tapping a head replaces the stored target, and
 * the start button falls back to the first head when none has been chosen. The merge call runs on
 * a new thread so it does not block the UI thread.
 */
package com.tallalia.dtzm.fragment;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.tallalia.dtzm.R;
import com.tallalia.dtzm.utils.AuthService;
import com.tallalia.dtzm.utils.Base64Util;

public class AIFragment extends Fragment implements View.OnClickListener {

    private ImageView mHead1;
    private ImageView mHead2;
    private ImageView mHead3;
    private View mSelect;
    private View mStart;
    private ImageView mIv;
    /**
     * Base64 of the chosen head image; it stays null until a head is tapped or start is pressed.
     */
    private String mTraget;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_ai,container,false);
        mIv=view.findViewById(R.id.ai_iv);
        mHead1=view.findViewById(R.id.ai_head01);
        mHead2=view.findViewById(R.id.ai_head02);
        mHead3=view.findViewById(R.id.ai_head03);
        mSelect=view.findViewById(R.id.ai_head_select);
        mStart=view.findViewById(R.id.ai_start);
        mHead1.setOnClickListener(this);
        mHead2.setOnClickListener(this);
        mHead3.setOnClickListener(this);
        mSelect.setOnClickListener(this);
        mStart.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ai_head01:
                getTragetBase64(mHead1);
                break;
            case R.id.ai_head02:
                getTragetBase64(mHead2);
                break;
            case R.id.ai_head03:
                getTragetBase64(mHead3);
                break;
            case R.id.ai_start:
                // Falling back to the first head gives the merge a target even when the user never
                // tapped a head.
                if(TextUtils.isEmpty(mTraget)){
                    getTragetBase64(mHead1);
                }
                // Both this line and getTragetBase64 cast the drawable to BitmapDrawable, so each
                // image view must hold a bitmap drawable or the cast throws.
                Bitmap bitmap = ((BitmapDrawable) mIv.getDrawable()).getBitmap();
                String temp = Base64Util.bitmapToBase64(bitmap);
                // temp is computed here on the UI thread, but mTraget is read only when the thread
                // runs, so a head tapped in between changes the target that is sent.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        AuthService.faceMerge(temp,mTraget);
                    }
                }).start();
                break;
        }

    }

    /**
     * Encodes the view's current bitmap and stores it as the merge target, replacing any earlier
     * choice.
     */
    private void getTragetBase64(ImageView iv){
        Bitmap bitmap = ((BitmapDrawable) iv.getDrawable()).getBitmap();
         mTraget = Base64Util.bitmapToBase64(bitmap);
        Log.i("TAG", mTraget+"");
    }
}
