/*
 * Displays text passed in the launching intent's EXTRA_CONTENT extra in one TextView, under a
 * title bar whose left button closes the screen.
 */
package com.example.project2.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.landalia.plugincommonbase.BaseActivity;
import com.landalia.pluginmain.commonui.view.CustomTitle;
import com.example.project2.R;

public class ScanHistoryShowActivity extends BaseActivity {


    private CustomTitle titleBar;
    private String content = "";
    private TextView contentText;
    private Activity activity;

    private void readIntentContent() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }

        // If the intent lacks this extra, content becomes null instead of keeping its empty
        // default.
        content = intent.getStringExtra("EXTRA_CONTENT");
    }
    private void initViews() {

        titleBar = findViewById(R.id.custom_title_collector);
        titleBar.setTitleText(getString(R.string.historyDetailTitle));
        titleBar.setLeftBtnOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });

        contentText = findViewById(R.id.tv_vcard_content);
        contentText.setText(content);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.layout_vcard_show);
        // The order matters: initViews copies content into the TextView, so the extra must be read
        // first.
        readIntentContent();
        initViews();
    }
}
