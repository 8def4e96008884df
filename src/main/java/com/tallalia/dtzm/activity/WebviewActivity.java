/*
 * Shows one of two text documents under a title taken from the "name" extra. A missing or empty
 * extra falls back to the privacy policy title. The exact name "用户协议" loads the agreement.txt
 * asset line by line. Any other name shows the privacy_content string resource.
 */
package com.tallalia.dtzm.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.tallalia.dtzm.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class WebviewActivity extends Activity {

    private TextView textView;
    private String url;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);
        String name = getIntent().getStringExtra("name");
        if (TextUtils.isEmpty(name)) {
            name = "隐私政策";
        }
        TextView title = findViewById(R.id.privacy_title);
        title.setText(name);

        findViewById(R.id.webview_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView content=findViewById(R.id.privacy_content);
        // The match is exact and case-sensitive, so only the exact title that WallpaperActivity
        // sends selects the agreement.
        if (name.equals("用户协议")){
            content.setText(getTermsString());
        }else {
            content.setText(getString(R.string.privacy_content));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    /**
     * Every line, the last one included, is re-terminated with CRLF, so the text ends with a line
     * break. On an IOException the method returns null, which the TextView shows as empty text.
     */
    private String getTermsString() {
        StringBuilder result = new StringBuilder();
        try {
            BufferedReader br = new BufferedReader(new InputStreamReader(getAssets().open("agreement.txt")));
            String line = null;
            while ((line = br.readLine()) != null) {
                result.append(line);
                result.append("\r\n");
            }
            br.close();
            return result.toString();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
}
