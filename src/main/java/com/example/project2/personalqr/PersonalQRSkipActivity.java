/*
 * An input screen between the style menu and the QR display. It reads EXTRA_QR_TYPE, titles itself
 * by that number and collects the text to encode. On confirm, non-empty text is sent with the same
 * type number to PersonalQRShowActivity. readIntent must run before initViews, because the title
 * switch depends on qrType.
 */
package com.example.project2.personalqr;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.landalia.plugincommonbase.BaseActivity;
import com.landalia.pluginmain.ad.AdManager;
import com.landalia.pluginmain.commonui.view.CustomTitle;
import com.example.project2.R;

public class PersonalQRSkipActivity extends BaseActivity {

    private Activity activity;

    // 标题栏
    private CustomTitle titleBar;

    // 只需要输入内容
    private EditText contentInput;
    /**
     * Registered with this activity as listener, so clicks reach onClick and then submitContent.
     */
    private View confirmButton;

    // 控制的相关参数
    private int qrType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_qr_skip);
        activity = this;

        // 1. read intent
        readIntent();
        // 2. view init
        initViews();
    }

    /**
     * Only the confirm button is routed here.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_confirm:
                submitContent();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 展示广告
        AdManager.showAd(activity, R.id.ad_container);
    }

    // 1. read intent
    private void readIntent() {
        // With no intent the activity finishes. A missing type falls back to 0, which leaves the
        // default title and makes submitContent start nothing.
        if (getIntent() != null) {
            qrType = getIntent().getIntExtra("EXTRA_QR_TYPE", 0);

            if (qrType == 7) {
                Bundle bundle = getIntent().getExtras();
                Uri logoUri = (Uri) bundle.get("imgLogoUri");
                int rectSize = getIntent().getIntExtra("size", 1);
            }
        } else {
            // finish only schedules closing; onCreate still goes on to initViews.
            finish();
        }
    }

    // 2. view init
    private void initViews() {
        titleBar = findViewById(R.id.title_bar);
        // Types 1 to 6 reuse the same title strings as PersonalQRShowActivity. Type 7 has its own
        // title here but no target screen in submitContent.
        switch (qrType) {
            case 1:
                titleBar.setTitleText(getString(R.string.qr_dot));
                break;
            case 2:
                titleBar.setTitleText(getString(R.string.qr_random_dot));
                break;
            case 3:
                titleBar.setTitleText(getString(R.string.qr_rounded));
                break;
            case 4:
                titleBar.setTitleText(getString(R.string.qr_dot_polygon));
                break;
            case 5:
                titleBar.setTitleText(getString(R.string.qr_type_polygon));
                break;
            case 6:
                titleBar.setTitleText(getString(R.string.qr_random_img));
                break;
            case 7:
                titleBar.setTitleText(getString(R.string.qr_type_by_path));
                break;
        }
        titleBar.setLeftBtnOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
        // No right-hand action on this screen, so that button is removed.
        titleBar.setRightBtnVisible(View.GONE);

        contentInput = findViewById(R.id.edt_content);
        confirmButton = findViewById(R.id.btn_confirm);
        confirmButton.setOnClickListener(this);
    }

    private void submitContent() {
        String content = contentInput.getText().toString();
        // Catches both an empty field and whitespace-free nothing; text made only of spaces still
        // passes, because isEmpty checks length only.
        if (TextUtils.isEmpty(content)) {
            Toast.makeText(activity, getString(R.string.toast_input_mobile), Toast.LENGTH_LONG).show();
            return;
        }

        // 跳转页面
        Intent intent = null;
        // Each case sends the same number it received, so the Show screen's switch picks the same
        // style the user chose from the menu.
        switch (qrType) {
            case 1:
                intent = new Intent(activity, PersonalQRShowActivity.class);
                intent.putExtra("EXTRA_QR_TYPE", 1);
                break;
            case 2:
                intent = new Intent(activity, PersonalQRShowActivity.class);
                intent.putExtra("EXTRA_QR_TYPE", 2);
                break;
            case 3:
                intent = new Intent(activity, PersonalQRShowActivity.class);
                intent.putExtra("EXTRA_QR_TYPE", 3);
                break;
            case 4:
                intent = new Intent(activity, PersonalQRShowActivity.class);
                intent.putExtra("EXTRA_QR_TYPE", 4);
                break;
            case 5:
                intent = new Intent(activity, PersonalQRShowActivity.class);
                intent.putExtra("EXTRA_QR_TYPE", 5);
                break;
            case 6:
                intent = new Intent(activity, PersonalQRShowActivity.class);
                intent.putExtra("EXTRA_QR_TYPE", 6);
                break;
        }
        // Only types 1 to 6 have a screen to show them; any other type stays here.
        if (intent == null) return;
        // Passed under EXTRA_QR_CONTENT, the key PersonalQRShowActivity reads in its readIntent.
        intent.putExtra("EXTRA_QR_CONTENT", content);
        startActivity(intent);
    }
}
