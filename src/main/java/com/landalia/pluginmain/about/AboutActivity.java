/*
 * Shows the about screen: the title bar's left button closes it, and the version name of this
 * app's own installed package, read from the package manager, is formatted into the version text.
 */
package com.landalia.pluginmain.about;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.landalia.plugincommonbase.BaseActivity;
import com.landalia.pluginmain.R;
import com.landalia.pluginmain.commonui.view.CustomTitle;

/**
 * The app's name and version.
 */
public class AboutActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        CustomTitle titleBar = findViewById(R.id.title_bar);
        titleBar.setTitleText(getString(R.string.title_about));
        titleBar.setLeftBtnOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Starts empty so that, if the lookup throws, the format string still gets a value and the
        // screen shows with no version.
        String versionName = "";
        try {
            // Flag 0 asks for no extra package details; only versionName is read.
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        TextView versionText = findViewById(R.id.about_version);
        versionText.setText(getString(R.string.about_version_format, versionName));
    }
}
