/*
 * Shows the static help layout, sets the title bar text to the help string, and finishes the
 * screen when the title bar's left button is tapped.
 */
package com.example.project2.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.landalia.plugincommonbase.BaseActivity;
import com.landalia.pluginmain.commonui.view.CustomTitle;
import com.example.project2.R;

public class HelpActivity extends BaseActivity {

    private Activity activity;
    private CustomTitle titleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);

        activity = this;

        initViews();
    }

    private void initViews() {
        titleBar = findViewById(R.id.title_bar);
        // The left button closes this screen and returns to the one that opened it.
        titleBar.setLeftBtnOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.finish();
            }
        });
        titleBar.setTitleText(getString(R.string.help));

        TextView tv = findViewById(R.id.text_example);
    }
}
