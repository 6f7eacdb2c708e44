/*
 * Shows the settings screen. The title bar's left button closes it, and taps on the help and about
 * rows each open their own screen, HelpActivity or AboutActivity.
 */
package com.example.project2;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.example.project2.activity.HelpActivity;
import com.landalia.plugincommonbase.BaseActivity;
import com.landalia.pluginmain.about.AboutActivity;
import com.landalia.pluginmain.commonui.view.CustomTitle;

/**
 * Settings: rows to the help page and the about page.
 */
public class AppSettingActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_setting);
        CustomTitle titleBar = findViewById(R.id.title_bar);
        titleBar.setTitleText(getString(R.string.title_setting));
        titleBar.setLeftBtnOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Both rows use this activity as their listener, so their taps reach onClick below, which
        // tells them apart by view id.
        findViewById(R.id.setting_help).setOnClickListener(this);
        findViewById(R.id.setting_about).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The base class sees each tap first. Ids other than the two rows start nothing here.
        super.onClick(view);
        switch (view.getId()) {
            case R.id.setting_help:
                startActivity(new Intent(this, HelpActivity.class));
                break;
            case R.id.setting_about:
                startActivity(new Intent(this, AboutActivity.class));
                break;
        }
    }
}
