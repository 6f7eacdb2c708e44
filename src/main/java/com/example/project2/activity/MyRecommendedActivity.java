/*
 * Shows the static screen from layout_my_recommended under a title bar whose left button closes
 * the activity; no data is loaded.
 */
package com.example.project2.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.landalia.plugincommonbase.BaseActivity;
import com.landalia.pluginmain.commonui.view.CustomTitle;
import com.example.project2.R;

public class MyRecommendedActivity extends BaseActivity {

    private Activity activity;
    private CustomTitle titleBar;
    /**
     * Must run after setContentView, because findViewById reads the inflated layout.
     */
    private void initViews() {
        titleBar = findViewById(R.id.custom_title);
        titleBar.setLeftBtnOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
        titleBar.setTitleText(getString(R.string.sideMenuMyRecommended));
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_my_recommended);
        activity = this;
        initViews();
    }
}
