/*
 * Only the name goes into the Intent, under the key "name"; the tests show WebviewActivity chooses
 * both its title and its text from that name.
 */
package com.tallalia.dtzm.view;

import android.content.Context;
import android.content.Intent;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;

import com.tallalia.dtzm.activity.WebviewActivity;

/**
 * 文字里可点击的协议标题，点击后打开对应的协议页面。
 */
public class MyClickableSpan extends ClickableSpan {
    private Context context;
    private String name;

    public MyClickableSpan(Context context, String name, String url) {
        this.context = context;
        this.name = name;
    }

    @Override
    public void onClick(@NonNull View widget) {
        // The span's own stored context starts the activity, not the clicked widget's context.
        Intent intent = new Intent(context, WebviewActivity.class);
        intent.putExtra("name", name);
        context.startActivity(intent);
    }
}
