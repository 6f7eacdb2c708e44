/*
 * Shows a saved QR image whose file path comes from the "EXTRA_IMAGE_PATH" intent extra, loads it
 * with Glide, prints the path and offers share and back. onCreate sets the layout before
 * showQrCode looks up views, and the imagePath set there is what the share click later uses.
 */
package com.example.project2;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.landalia.plugincommonbase.BaseActivity;
import com.landalia.plugincommonbase.utils.ShareUtils;
import com.landalia.pluginmain.ad.AdManager;
import com.landalia.pluginmain.utils.ShareGuard;
import com.bumptech.glide.Glide;

public class AweSomeQRcodeViewActivity extends BaseActivity implements View.OnClickListener{

    private ImageView qrImageView;
    private TextView pathText;
    private LinearLayout backLayout;
    private LinearLayout shareLayout;
    private String imagePath = "";

    private Activity activity;

    private void showQrCode() {
        // A missing extra gives null; turning it into "" keeps the isEmpty check and the label
        // from ever seeing null.
        imagePath = getIntent().getStringExtra("EXTRA_IMAGE_PATH");
        if (TextUtils.isEmpty(imagePath)) {
            imagePath = "";
        }

        qrImageView = findViewById(R.id.qr_imageView);
        pathText = findViewById(R.id.qr_book_saved_path);

        // Glide decodes the file off the UI thread and sets it on the view when ready.
        Glide.with(activity).load(imagePath).into(qrImageView);

        pathText.setText(getString(R.string.qr_book_saved_path) + imagePath);

        backLayout = findViewById(R.id.qr_back);
        backLayout.setOnClickListener(this);

        shareLayout = findViewById(R.id.qr_share);
        shareLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.qr_share:
                // An empty path shows the share error toast instead of sharing.
                if (!TextUtils.isEmpty(imagePath)) {
                    if (ShareGuard.isBlocked(activity))
                        return;
                    ShareUtils.shareFile(activity, imagePath, "com.example.project2.FileProvider");
                } else {
                    Toast.makeText(AweSomeQRcodeViewActivity.this, getString(R.string.share_pic_error2), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.qr_back:
                finish();
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.project2_activity_awesomeqrcode_view);
        activity = this;

        showQrCode();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Placed in onResume, so the banner request runs again each time the screen returns.
        AdManager.showAd(activity, R.id.ad_banner);
    }
}
