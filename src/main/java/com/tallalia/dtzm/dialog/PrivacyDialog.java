/*
 * Shows the user agreement text with its two bracketed titles turned into tappable spans, plus
 * agree and disagree buttons. Button taps go to an OnButtonClickListener set by the caller, and if
 * none is set, either button just dismisses the dialog.
 */
package com.tallalia.dtzm.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.tallalia.dtzm.R;
import com.tallalia.dtzm.view.MyClickableSpan;

public class PrivacyDialog extends DialogFragment {
    private View mRootView;
    private TextView mTextView;
    private RelativeLayout mAgree;
    private RelativeLayout mDisagree;
    private OnButtonClickListener mOnButtonClickListener;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The window background is made transparent, so only the inflated layout's own background
        // is drawn.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mRootView = inflater.inflate(R.layout.dialog_privacy, container, false);
        mTextView = mRootView.findViewById(R.id.privacy_text);
        mDisagree = mRootView.findViewById(R.id.privacy_disagree);
        mAgree = mRootView.findViewById(R.id.privacy_agree);

        String content = getString(R.string.app_dialog_user_agreement_content);
        // The string resource must contain both bracketed titles. Each span starts at the title's
        // last occurrence and covers six characters: the two brackets and the four-character
        // title.
        int iPrivacyStart = content.lastIndexOf("《隐私政策》");
        int iProtocolStart = content.lastIndexOf("《用户协议》");
        SpannableString spannablePrivacyString = new SpannableString(content);
        // Each span receives the bare title and an empty string; what a tap does is up to
        // MyClickableSpan.
        spannablePrivacyString.setSpan(new MyClickableSpan(getContext(), "隐私政策", ""), iPrivacyStart,
                iPrivacyStart + 6, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spannablePrivacyString.setSpan(new MyClickableSpan(getContext(), "用户协议", ""), iProtocolStart,
                iProtocolStart + 6, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod lets taps inside the TextView reach the spans.
        mTextView.setMovementMethod(LinkMovementMethod.getInstance());
        mTextView.setText(spannablePrivacyString);
        mDisagree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When a listener is set, it decides whether to close the dialog; this code
                // dismisses only when no listener is set.
                if (mOnButtonClickListener != null) mOnButtonClickListener.onDisagree();
                else dismiss();
            }
        });
        mAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnButtonClickListener != null) mOnButtonClickListener.onAgree();
                else dismiss();
            }
        });
        return mRootView;
    }

    /**
     * Passing null restores the default behaviour of dismissing on either button.
     */
    public void setOnButtonClickListener(OnButtonClickListener listener) {
        this.mOnButtonClickListener = listener;
    }

    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    /**
     * Callbacks for the two buttons; the dialog does not dismiss itself when one is set, so
     * implementations close it if needed.
     */
    public interface OnButtonClickListener {
        public void onDisagree();

        public void onAgree();
    }
}
