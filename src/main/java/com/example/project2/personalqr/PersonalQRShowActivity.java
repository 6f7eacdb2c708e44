/*
 * Draws one styled QR code from the content and type number sent by PersonalQRSkipActivity, and
 * lets the user adjust it, add a logo, save it and share it. onCreate reads the extras first and
 * then builds the views, because the type switch in initViews decides the title, which controls
 * are shown and which QrBitmapFactory method draws the code. The field qrBitmap always holds the
 * last bitmap put into the ImageView. The share image button writes that bitmap to storage and
 * records it in the Room database. The saved path goes into the static
 * QrTypeFragment.savedImagePath, which the title bar's share button reads.
 */
package com.example.project2.personalqr;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.landalia.plugincommonbase.BaseActivity;
import com.landalia.plugincommonbase.utils.BitmapUtils;
import com.landalia.plugincommonbase.utils.ShareUtils;
import com.landalia.plugincommonbase.utils.CommonUtils;
import com.landalia.pluginmain.ad.AdManager;
import com.landalia.pluginmain.commonui.view.CustomTitle;
import com.landalia.pluginmain.utils.ExecutorHolder;
import com.landalia.pluginmain.utils.ShareGuard;
import com.landalia.pluginmain.room.PluginmainDataBase;
import com.landalia.pluginmain.room.entity.QREntity;
import com.example.project2.QrTypeFragment;
import com.example.project2.R;
import com.example.project2.personalqr.render.QrBitmapFactory;

public class PersonalQRShowActivity extends BaseActivity {

    private Activity activity;

    // 标题
    private CustomTitle titleBar;

    // 相关参数
    private int qrType;
    /**
     * Text from the Skip screen's input; it is encoded into every bitmap and also stored in the
     * saved database row.
     */
    private String content;

    // 按钮控制区
    private View plusButton;
    private View minusButton;
    /**
     * Despite its id, this button adds the centre logo; writing to disk is done by shareButton
     * through saveQrCode.
     */
    private View saveButton;
    private View shareButton;
    private TextView valueText;

    // 二维码相关组件

    private ImageView qrImage; // 二维码图片
    private TextView pathText; // 二维码保存路径

    // 当前生成的二维码
    private Bitmap qrBitmap;

    // 元素参数
    private float scale = 0.1f;
    /**
     * Polygon side count for types 4 and 5, kept between 3 and 10 by the minus and plus listeners.
     * The scale field above is used only by type 3, which sets it to 0.5 before the first draw.
     */
    private int size = 3;

    // 随机图片类型用到的图片
    private Bitmap backgroundBitmap;
    /**
     * Loaded only for type 6 and reused by its logo button, so that button does not reload the
     * seven tiles and the background.
     */
    private Bitmap[] fillBitmaps;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_show);
        // readIntent must come before initViews, because the switch there reads qrType and
        // content.
        activity = this;

        // 1. read intents
        readIntent();
        // 2. view init
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 展示广告
        AdManager.showAd(activity, R.id.ad_container);
    }

    /**
     * Handles clicks routed here through setOnClickListener(this); only the share image button is
     * registered this way.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.img_btn_share:
                // Saves whatever is currently shown: the plain code, or the logo version if the
                // logo button was pressed last.
                saveQrCode(qrBitmap);
                break;
        }
    }

    // 1. read intents
    private void readIntent() {
        // When there is no intent the screen finishes. When EXTRA_QR_TYPE is missing it falls back
        // to 0, which matches no case in initViews, so no code is drawn.
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }

        qrType = intent.getIntExtra("EXTRA_QR_TYPE", 0);
        // May be null if the extra is absent. The Skip screen only sends non-empty text.
        content = intent.getStringExtra("EXTRA_QR_CONTENT");
    }

    // 2. view init
    private void initViews() {
        // 初始化标题栏
        titleBar = findViewById(R.id.title_bar);
        titleBar.setRightBtnVisible(View.VISIBLE);
        titleBar.setRightBtnOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shares the file from the most recent saveQrCode call, which may come from
                // another screen, since the path is static; with no path yet, a toast asks the
                // user to create one first.
                if (!TextUtils.isEmpty(QrTypeFragment.savedImagePath)) {
                    if (ShareGuard.isBlocked(activity)) return;
                    // The authority string must match the FileProvider declared for the app, or
                    // building the content URI for the file fails.
                    ShareUtils.shareFile(activity, QrTypeFragment.savedImagePath, "com.example.project2.FileProvider");
                } else {
                    Toast.makeText(activity, getString(R.string.sharepic_null), Toast.LENGTH_SHORT).show();
                }
            }
        });
        titleBar.setLeftBtnOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        shareButton = findViewById(R.id.img_btn_share);
        // The listener is the activity itself, so the click lands in onClick above.
        shareButton.setOnClickListener(this);
        pathText = findViewById(R.id.tv_path);

        // Each case fills the same layout. Types 3, 4 and 5 show the minus/value/plus row; types
        // 1, 2 and 6 hide it and only draw the code once.
        switch (qrType) {
            case 1:
                titleBar.setTitleText(getString(R.string.qr_dot));
                qrImage = findViewById(R.id.iv_qr);
                findViewById(R.id.layout_slice_btn).setVisibility(View.GONE);

                saveButton = findViewById(R.id.btn_save);

                // Every code in this screen is drawn with the number 1000 as its size argument,
                // both for the first preview and for the logo version.
                qrBitmap = QrBitmapFactory.createDotQrCode(content, 1000);
                qrImage.setImageBitmap(qrBitmap);

                // 中心位置添加logo
                saveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A fresh code is built on each press, so the logo goes onto a new bitmap
                        // rather than onto the one already on screen.
                        Bitmap imgBitmap = QrBitmapFactory.createDotQrCode(content, 1000);
                        Bitmap logoBitmap = BitmapLoader.load(activity, R.drawable.logo);
                        QrBitmapFactory.addLogo(imgBitmap, logoBitmap, 0.2f);
                        qrBitmap = imgBitmap;
                        qrImage.setImageBitmap(imgBitmap);
                    }
                });

                break;
            case 2:
                titleBar.setTitleText(getString(R.string.qr_random_dot));
                qrImage = findViewById(R.id.iv_qr);
                findViewById(R.id.layout_slice_btn).setVisibility(View.GONE);


                saveButton = findViewById(R.id.btn_save);

                qrBitmap = QrBitmapFactory.createRandomDotQrCode(content, 1000);
                qrImage.setImageBitmap(qrBitmap);

                // 中心位置添加logo
                saveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bitmap imgBitmap = QrBitmapFactory.createRandomDotQrCode(content, 1000);
                        Bitmap logoBitmap = BitmapLoader.load(activity, R.drawable.logo);
                        QrBitmapFactory.addLogo(imgBitmap, logoBitmap, 0.2f);
                        qrBitmap = imgBitmap;
                        qrImage.setImageBitmap(imgBitmap);
                    }
                });

                break;
            case 3:
                titleBar.setTitleText(getString(R.string.qr_rounded));
                qrImage = findViewById(R.id.iv_qr);
                findViewById(R.id.layout_slice_btn).setVisibility(View.VISIBLE);

                minusButton = findViewById(R.id.btn_minus);
                plusButton = findViewById(R.id.btn_plus);
                valueText = findViewById(R.id.tv_value);
                saveButton = findViewById(R.id.btn_save);

                // Rounded type starts at 0.5, not at the field default of 0.1.
                scale = 0.5f;
                valueText.setText(scale + "");
                refreshScaleQr();

                minusButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 最小值0.1
                        if (scale > 0.1f) {
                            // Going through tenths keeps float steps from drifting. For example,
                            // 0.5 gives round(5 - 1) / 10 = 0.4, and at 0.1 the check fails, so
                            // 0.1 is the floor.
                            scale = Math.round(scale * 10 - 1) / 10f;
                            valueText.setText(scale + "");
                            refreshScaleQr();
                        }
                    }
                });

                plusButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 最大值1.0
                        if (scale < 1.0f) {
                            // Mirror of the minus step: 0.9 gives round(9 + 1) / 10 = 1.0, and
                            // then the check scale < 1.0f stops further increases.
                            scale = Math.round(scale * 10 + 1) / 10f;
                            valueText.setText(scale + "");
                            refreshScaleQr();
                        }
                    }
                });

                // 中心位置添加logo
                saveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Uses the scale chosen on the slider at press time, so the logo version
                        // keeps the user's setting.
                        Bitmap imgBitmap = QrBitmapFactory.createRoundedQrCode(content, 1000, scale);
                        Bitmap logoBitmap = BitmapLoader.load(activity, R.drawable.logo);
                        QrBitmapFactory.addLogo(imgBitmap, logoBitmap, 0.2f);
                        qrBitmap = imgBitmap;
                        qrImage.setImageBitmap(imgBitmap);
                    }
                });
                break;
            case 4:
                titleBar.setTitleText(getString(R.string.qr_dot_polygon));
                qrImage = findViewById(R.id.iv_qr);
                findViewById(R.id.layout_slice_btn).setVisibility(View.VISIBLE);

                minusButton = findViewById(R.id.btn_minus);
                plusButton = findViewById(R.id.btn_plus);
                valueText = findViewById(R.id.tv_value);
                saveButton = findViewById(R.id.btn_save);

                // size is not reset here, so it starts at the field value 3, the minimum.
                valueText.setText(size + "");
                refreshPolygonDotQr();

                minusButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 最小值3
                        if (size > 3) {
                            // Stays within 3..10 because the guard checks before the change; each
                            // step redraws immediately.
                            size--;
                            valueText.setText(size + "");
                            refreshPolygonDotQr();
                        }
                    }
                });
                plusButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 最大值10
                        if (size < 10) {
                            size++;
                            valueText.setText(size + "");
                            refreshPolygonDotQr();
                        }
                    }
                });

                // 中心位置添加logo
                saveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Uses the current size, so the logo version matches the side count on
                        // screen.
                        Bitmap imgBitmap = QrBitmapFactory.createPolygonDotQrCode(content, 1000, size);
                        Bitmap logoBitmap = BitmapLoader.load(activity, R.drawable.logo);
                        QrBitmapFactory.addLogo(imgBitmap, logoBitmap, 0.2f);
                        qrBitmap = imgBitmap;
                        qrImage.setImageBitmap(imgBitmap);
                    }
                });
                break;
            case 5:
                titleBar.setTitleText(getString(R.string.qr_type_polygon));
                qrImage = findViewById(R.id.iv_qr);
                findViewById(R.id.layout_slice_btn).setVisibility(View.VISIBLE);

                minusButton = findViewById(R.id.btn_minus);
                plusButton = findViewById(R.id.btn_plus);
                valueText = findViewById(R.id.tv_value);
                saveButton = findViewById(R.id.btn_save);

                valueText.setText(size + "");
                // Type 5 shares the size field and the 3..10 range with type 4 but draws with
                // createPolygonQrCode.
                refreshPolygonQr();

                minusButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 最小值3
                        if (size > 3) {
                            size--;
                            valueText.setText(size + "");
                            refreshPolygonQr();
                        }
                    }
                });

                plusButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 最大值10
                        if (size < 10) {
                            size++;
                            valueText.setText(size + "");
                            refreshPolygonQr();
                        }
                    }
                });

                // 中心位置添加logo
                saveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Rebuilt with the current size so the logo version matches what the
                        // slider shows.
                        Bitmap imgBitmap = QrBitmapFactory.createPolygonQrCode(content, 1000, size);
                        Bitmap logoBitmap = BitmapLoader.load(activity, R.drawable.logo);
                        QrBitmapFactory.addLogo(imgBitmap, logoBitmap, 0.2f);
                        qrBitmap = imgBitmap;
                        qrImage.setImageBitmap(imgBitmap);
                    }
                });
                break;
            case 6:
                titleBar.setTitleText(getString(R.string.qr_random_img));
                qrImage = findViewById(R.id.iv_qr);
                findViewById(R.id.layout_slice_btn).setVisibility(View.GONE);

                saveButton = findViewById(R.id.btn_save);

                // 二维码矩阵的填充图片
                fillBitmaps = new Bitmap[7];
                fillBitmaps[0] = BitmapLoader.load(this, R.drawable.first_0);
                fillBitmaps[1] = BitmapLoader.load(this, R.drawable.first_1);
                fillBitmaps[2] = BitmapLoader.load(this, R.drawable.first_2);
                fillBitmaps[3] = BitmapLoader.load(this, R.drawable.first_3);
                fillBitmaps[4] = BitmapLoader.load(this, R.drawable.first_4);
                fillBitmaps[5] = BitmapLoader.load(this, R.drawable.first_5);
                fillBitmaps[6] = BitmapLoader.load(this, R.drawable.first_6);

                backgroundBitmap = BitmapLoader.load(this, R.drawable.bg);
                // Drawn once here; type 6 has no slider, so only the logo button draws it again.
                qrBitmap = QrBitmapFactory.createRandomImageQrCode(content, 1000, fillBitmaps, backgroundBitmap);
                qrImage.setImageBitmap(qrBitmap);

                saveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Here backgroundBitmap is the field loaded above. The local on the next
                        // line holds the centre logo.
                        Bitmap imgBitmap = QrBitmapFactory.createRandomImageQrCode(content, 1000, fillBitmaps, backgroundBitmap);
                        Bitmap logoBitmap = BitmapLoader.load(activity, R.drawable.logo);
                        QrBitmapFactory.addLogo(imgBitmap, logoBitmap, 0.2f);
                        qrBitmap = imgBitmap;
                        qrImage.setImageBitmap(imgBitmap);
                    }
                });
                break;
        }
    }

    // 按当前比例刷新二维码
    private void refreshScaleQr() {
        // Each refresh replaces qrBitmap, so a later save writes the redrawn code without any logo
        // added before.
        Bitmap imgBitmap = QrBitmapFactory.createRoundedQrCode(content, 1000, scale);
        qrBitmap = imgBitmap;
        qrImage.setImageBitmap(imgBitmap);
    }

    // 按当前大小刷新二维码
    private void refreshPolygonDotQr() {
        Bitmap imgBitmap = QrBitmapFactory.createPolygonDotQrCode(content, 1000, size);
        qrBitmap = imgBitmap;
        qrImage.setImageBitmap(imgBitmap);
    }

    // 按当前大小刷新二维码
    private void refreshPolygonQr() {
        Bitmap imgBitmap = QrBitmapFactory.createPolygonQrCode(content, 1000, size);
        qrBitmap = imgBitmap;
        qrImage.setImageBitmap(imgBitmap);
    }

    // 保存二维码到本地
    private void saveQrCode(final Bitmap bitmap) {
        try {
            String path = BitmapUtils.saveBitmap(activity, bitmap);
            // Stored statically so the title bar share button, and other screens using
            // QrTypeFragment, can find the last saved image.
            QrTypeFragment.savedImagePath = path;
            final QREntity entity = new QREntity();
            entity.content = content;
            entity.time = CommonUtils.getCurrentTime();
            entity.imgPath = path;

            // The insert runs on a background executor because Room does not allow database access
            // on the main thread by default; the path label is updated right away, without waiting
            // for the insert.
            ExecutorHolder.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    // Uses the activity as the Context for the database singleton.
                    PluginmainDataBase.getInstance(activity).qrDao().insertOne(entity);
                }
            });
            pathText.setText(getString(R.string.qr_save_path_prefix) + path);

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, getString(R.string.qr_code_save_failed), Toast.LENGTH_LONG).show();
        }
    }
}
