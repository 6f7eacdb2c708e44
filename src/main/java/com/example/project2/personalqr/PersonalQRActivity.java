/*
 * A menu screen for picking a personal QR code style. Six entries each open PersonalQRSkipActivity
 * with an EXTRA_QR_TYPE number from 1 to 6, and one more entry opens FuctionQRcodeActivity. The
 * type number is the only data passed on. PersonalQRSkipActivity and PersonalQRShowActivity use
 * the same numbers in their switch statements, so the three files must agree on them. The screen
 * shows an ad each time it resumes.
 */
package com.example.project2.personalqr;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.landalia.plugincommonbase.BaseActivity;
import com.landalia.pluginmain.ad.AdManager;
import com.landalia.pluginmain.commonui.view.CustomTitle;
import com.example.project2.FuctionQRcodeActivity;
import com.example.project2.R;

public class PersonalQRActivity extends BaseActivity {

    /**
     * Set to this in onCreate so the anonymous click listeners can use the activity as a Context
     * and call finish on it.
     */
    private Activity activity;

    // 标题栏
    private CustomTitle titleBar;

    /**
     * One field shared by every click listener; each click overwrites it with a new Intent before
     * starting it, so it carries no state between clicks.
     */
    private Intent intent = null;

    /**
     * 初始化标题栏
     */
    private void initTitleBar() {
        // Must run after setContentView, otherwise findViewById cannot find the title bar.
        titleBar = findViewById(R.id.title_bar);
        titleBar.setLeftBtnOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
        // This menu has no right-hand action, so that button is removed from the layout instead of
        // just being hidden.
        titleBar.setRightBtnVisible(View.GONE);
        titleBar.setTitleText(getString(R.string.qr_type_personal));
    }

    /**
     * 初始化标题栏，并为各二维码类型的入口设置点击事件
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_qr);
        activity = this;
        // 初始化标题栏
        initTitleBar();

        // 类型1
        findViewById(R.id.layout_dot).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent = new Intent(activity, PersonalQRSkipActivity.class);
                // Type 1 here becomes title qr_dot in the next screen and the dot-style code in
                // PersonalQRShowActivity; changing a number means changing both switches too.
                intent.putExtra("EXTRA_QR_TYPE", 1);
                startActivity(intent);
            }
        });

        // 类型2
        findViewById(R.id.layout_random_dot).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent = new Intent(activity, PersonalQRSkipActivity.class);
                intent.putExtra("EXTRA_QR_TYPE", 2);
                startActivity(intent);
            }
        });

        // 类型3
        findViewById(R.id.layout_rounded).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent = new Intent(activity, PersonalQRSkipActivity.class);
                intent.putExtra("EXTRA_QR_TYPE", 3);
                startActivity(intent);
            }
        });

        // 类型4
        findViewById(R.id.layout_dot_polygon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent = new Intent(activity, PersonalQRSkipActivity.class);
                intent.putExtra("EXTRA_QR_TYPE", 4);
                startActivity(intent);
            }
        });

        // 类型5
        findViewById(R.id.layout_polygon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent = new Intent(activity, PersonalQRSkipActivity.class);
                intent.putExtra("EXTRA_QR_TYPE", 5);
                startActivity(intent);
            }
        });

        // 类型6
        findViewById(R.id.layout_random_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent = new Intent(activity, PersonalQRSkipActivity.class);
                intent.putExtra("EXTRA_QR_TYPE", 6);
                startActivity(intent);
            }
        });

        // 其他二维码功能页
        findViewById(R.id.layout_sharepic).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the six style entries, this one passes no EXTRA_QR_TYPE.
                intent = new Intent(activity, FuctionQRcodeActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        // The ad is placed in onResume rather than onCreate, so it is shown again each time the
        // user comes back to this screen.
        super.onResume();
        // 展示广告
        AdManager.showAd(activity, R.id.ad_container);
    }
}
