/*
 * Screen that turns a QrCodeRequest received from the launching intent into a styled QR image,
 * then saves it as a PNG and can share it. On generate, the request is sent once to the cloud and
 * the returned lookup URL is cached in a QrCodeResponse. That URL is rendered with AwesomeQRCode
 * using the typed style options and the optional logo and background bitmaps picked through
 * onActivityResult. The network callback and the database work on the shared executor report back
 * only through uiHandler, which runs on the main looper and dispatches success, failure, balance
 * and error messages. A use count kept in the first LoveLetterEntity row is loaded on every resume
 * and reduced after each successful cloud call.
 */
package com.example.project2.activity.loveregionactivity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.github.sumimakito.awesomeqr.AwesomeQRCode;
import com.landalia.plugincommonbase.BaseActivity;
import com.landalia.plugincommonbase.callback.MusicRequestCallback;
import com.landalia.plugincommonbase.utils.CommonUtils;
import com.landalia.plugincommonbase.utils.ShareUtils;
import com.landalia.plugincommonbase.utils.StorageUtils;
import com.landalia.pluginmain.ad.AdManager;
import com.landalia.pluginmain.cloudmodule.CloudRequestHelper;
import com.landalia.pluginmain.cloudmodule.CloudRequestUtils;
import com.landalia.pluginmain.cloudmodule.qrcode.QrCodeRequest;
import com.landalia.pluginmain.cloudmodule.qrcode.QrCodeResponse;
import com.landalia.pluginmain.commonui.dialog.LoadingDialog;
import com.landalia.pluginmain.commonui.view.CustomTitle;
import com.landalia.pluginmain.utils.ShareGuard;
import com.landalia.pluginmain.utils.ExecutorHolder;
import com.landalia.pluginmain.room.PluginmainDataBase;
import com.landalia.pluginmain.room.entity.LoveLetterEntity;
import com.landalia.pluginmain.room.entity.QREntity;
import com.example.project2.ImagePathHelper;
import com.example.project2.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LoveRegionStep2Activity extends BaseActivity {
    /**
     * Distinct message codes that uiHandler switches on; a success message must carry a
     * QrCodeResponse in obj.
     */
    private static final int MESSAGE_SUCCESS = 65537;
    private static final int MESSAGE_FAILED = 65538;
    private static final int MESSAGE_SHOW_BALANCE = 65539;
    private static final int MESSAGE_SHOW_ERROR_MSG = 65540;

    /**
     * Request codes handed to startActivityForResult so onActivityResult can tell a logo pick from
     * a background pick.
     */
    private static final int REQUEST_LOGO = 822;
    private static final int REQUEST_BG = 379;

    /**
     * Both storage permissions are requested together whenever write access is missing.
     */
    private static String[] storagePermissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    private QrCodeRequest qrCodeRequest;

    private CustomTitle titleBar;
    private ViewGroup loadingLayout;
    private ViewGroup resultLayout;
    private ImageView qrImageView;
    private EditText colorInput;
    private EditText darkColorInput;
    private EditText sizeInput;
    private EditText borderWidthInput;
    private EditText logoScaleInput;
    private EditText logoMarginInput;
    private Button pickLogoButton;
    private Button pickBackgroundButton;
    private Button clearLogoButton;
    private Button clearBackgroundButton;
    private Button generateButton;
    private Button saveButton;
    private CheckBox clearBorderCheck;
    private CheckBox defaultColorCheck;
    private CheckBox logoMarginCheck;
    private CheckBox bitmapShadowCheck;
    private EditText logoSizeInput;
    private EditText logoPaddingInput;
    private EditText cornerRadiusInput;

    private TextView logoNameText;
    private TextView backgroundNameText;
    private TextView savedPathText;

    private LoadingDialog progressDialog;

    /**
     * Picked images, or null when none is picked or after a clear; every render reads their
     * current value.
     */
    private Bitmap logoBitmap = null;
    private Bitmap backgroundBitmap;
    /**
     * Last rendered QR image; the save button does nothing while it is null.
     */
    private Bitmap qrBitmap;

    /**
     * Set while a render is in flight so a second tap cannot start another; read and written only
     * on the main thread.
     */
    private boolean generating = false;
    private Activity hostActivity;

    /**
     * Absolute path of the last saved PNG; it stays empty until the first save, and sharing checks
     * for that.
     */
    String savedImagePath = "";

    private TextView balanceText;

    /**
     * Count read from the database on a worker thread and shown after MESSAGE_SHOW_BALANCE;
     * deductBalance subtracts from this cached value.
     */
    private int balance = 0;

    /**
     * First successful cloud response; once set, later generations re-render it with the current
     * options and skip the network and the deduction.
     */
    private QrCodeResponse cachedResponse = null;

    /**
     * Bound to the main looper, so every case below touches views on the UI thread whichever
     * thread sent the message.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_SUCCESS:
                    QrCodeResponse rsp = (QrCodeResponse) msg.obj;
                    generateQrFromResponse(rsp);
                    break;
                case MESSAGE_FAILED:
                    onGenerateFailed();
                    break;
                case MESSAGE_SHOW_BALANCE:
                    updateBalanceText();
                    break;
                case MESSAGE_SHOW_ERROR_MSG:
                    showErrorToast();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled picks fall through untouched, so the previous logo or background stays in
        // place.
        if (resultCode == Activity.RESULT_OK && data.getData() != null) {
            try {
                Uri uri = data.getData();
                if (requestCode == REQUEST_LOGO) {
                    // decodeFile returns null for a file it cannot decode without throwing: a
                    // failed pick too.
                    this.logoBitmap = BitmapFactory.decodeFile(ImagePathHelper.getRealPath(this, uri));
                    // Throwing here sends control to the outer catch, which blanks the name label
                    // and shows the size hint; the field already holds null.
                    if (this.logoBitmap == null) throw new IllegalArgumentException("not an image: " + uri);
                    logoNameText.setText(CommonUtils.getFileName(hostActivity, uri));
                    Toast.makeText(this, getString(R.string.string_picked_logo_pic), Toast.LENGTH_SHORT).show();

                } else if (requestCode == REQUEST_BG) {
                    // OutOfMemoryError is an Error, not an Exception, so the outer catch would not
                    // stop it. A large background image is therefore caught here, logged, and the
                    // failure shown.
                    try {
                        this.backgroundBitmap = BitmapFactory.decodeFile(ImagePathHelper.getRealPath(this, uri));
                        // This exception is not an OutOfMemoryError, so it passes the inner catch
                        // and reaches the outer one.
                        if (this.backgroundBitmap == null) throw new IllegalArgumentException("not an image: " + uri);
                        backgroundNameText.setText(CommonUtils.getFileName(hostActivity, uri));
                        Toast.makeText(this, getString(R.string.string_picked_bg_pic), Toast.LENGTH_SHORT).show();
                    } catch (OutOfMemoryError err) {
                        Log.i("LOG_LoveRegionStep2", "onActivityResult: " + err.getMessage());
                        Toast.makeText(this, getString(R.string.string_low_size_tips), Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();

                // Each request code gets its own message: the logo path shows the high-size hint,
                // the background path the low-size hint.
                if (requestCode == REQUEST_LOGO) {
                    logoNameText.setText("");
                    Toast.makeText(this, getString(R.string.string_high_size_tips), Toast.LENGTH_SHORT).show();
                } else if (requestCode == REQUEST_BG) {
                    backgroundNameText.setText("");
                    Toast.makeText(this, getString(R.string.string_low_size_tips), Toast.LENGTH_SHORT).show();
                }
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_love_region_step2);

        hostActivity = this;
        readIntentRequest();
        initViews();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // While the rendered result has replaced loadingLayout, back swaps the two layouts
            // again and consumes the key; a second back reaches the default handling.
            if (loadingLayout.getVisibility() != View.VISIBLE) {
                loadingLayout.setVisibility(View.VISIBLE);
                resultLayout.setVisibility(View.GONE);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every return to the screen, including after the picker closes, so the prompt
        // repeats until write access is granted and the balance is reread each time.
        requestStoragePermission();
        loadBalance();
    }

    //android6.0以上权限动态申请
    private void requestStoragePermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, storagePermissions, 1);
        }
    }

    private void readIntentRequest() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }

        // The key must match the one the caller used; without it qrCodeRequest stays null,
        // generation always fails, and saved history rows get empty content.
        qrCodeRequest = (QrCodeRequest) intent.getSerializableExtra("extra_intent_requst");
    }

    /**
     * Closes the dialog that generateQr opened before any work started.
     */
    private void onGenerateFailed() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        Toast.makeText(hostActivity, getString(R.string.love_qr_generate_failed), Toast.LENGTH_SHORT).show();
    }

    private void showErrorToast() {
        Toast.makeText(hostActivity, getString(R.string.love_qr_error), Toast.LENGTH_SHORT).show();
    }

    private void initViews() {
        titleBar = findViewById(R.id.titleBar);

        titleBar.setLeftBtnOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hostActivity.finish();
            }
        });

        // A tap anywhere on the title bar shares the last saved file, or shows a toast when
        // nothing has been saved yet; ShareGuard can stop the share without a message.
        titleBar.setRightBtnVisible(View.VISIBLE);

        titleBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(savedImagePath)) {
                    if (ShareGuard.isBlocked(hostActivity)) {
                        return;
                    }
                    ShareUtils.shareFile(hostActivity, savedImagePath, "com.example.project2.FileProvider");
                } else {
                    Toast.makeText(hostActivity, getString(R.string.sharepic_null), Toast.LENGTH_SHORT).show();
                }
            }
        });

        loadingLayout = findViewById(R.id.loading_layout);
        resultLayout = findViewById(R.id.result_layout);
        ScrollView contentScrollView = findViewById(androidx.constraintlayout.widget.R.id.scrollView);
        ScrollView customSizeLayout = findViewById(androidx.constraintlayout.widget.R.id.scrollView);
        qrImageView = findViewById(R.id.qr_image);
        colorInput = findViewById(R.id.color_edittext);
        darkColorInput = findViewById(R.id.dark_color_edittext);
        sizeInput = findViewById(R.id.size_edittext);
        borderWidthInput = findViewById(R.id.border_size_edittext);
        logoScaleInput = findViewById(R.id.logo_scale_edittext);
        pickLogoButton = findViewById(R.id.pick_logo_button);
        pickBackgroundButton = findViewById(R.id.pick_bg_button);
        clearLogoButton = findViewById(R.id.clear_logo_button);
        clearBackgroundButton = findViewById(R.id.clear_bg_button);
        generateButton = findViewById(R.id.generate_button);
        saveButton = findViewById(R.id.save_button);
        clearBorderCheck = findViewById(R.id.clear_border_checkbox);
        defaultColorCheck = findViewById(R.id.default_color_checkbox);
        logoMarginCheck = findViewById(R.id.logo_margin_checkbox);
        bitmapShadowCheck = findViewById(R.id.bitmap_shadow_checkbox);
        logoMarginInput = findViewById(R.id.logo_margin_edittext);
        logoSizeInput = findViewById(R.id.logo_size_edittext);
        cornerRadiusInput = findViewById(R.id.corner_radius_edittext);
        logoPaddingInput = findViewById(R.id.logo_padding_edittext);
        logoMarginInput = findViewById(R.id.logo_margin_edittext);
        logoNameText = findViewById(R.id.pick_logo_name);
        backgroundNameText = findViewById(R.id.pick_bg_name);
        savedPathText = findViewById(R.id.path);

        // When checked, rendering uses black on white and ignores both color fields, so they are
        // disabled to match.
        defaultColorCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                colorInput.setEnabled(!isChecked);
                darkColorInput.setEnabled(!isChecked);
            }
        });

        // The margin field is editable only while this box is checked.
        logoMarginCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                logoMarginInput.setEnabled(isChecked);
            }
        });

        pickLogoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                // On KitKat and below the older GET_CONTENT picker is used, and above it
                // OPEN_DOCUMENT restricted to openable items; either result Uri is turned into a
                // file path in onActivityResult.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                    intent = new Intent(Intent.ACTION_GET_CONTENT);
                } else {
                    intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                }
                intent.setType("image/*");
                startActivityForResult(intent, REQUEST_LOGO);
            }
        });

        pickBackgroundButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                    intent = new Intent(Intent.ACTION_GET_CONTENT);
                } else {
                    intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                }
                intent.setType("image/*");
                startActivityForResult(intent, REQUEST_BG);
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (qrBitmap != null) {
                    saveQrBitmap(qrBitmap);
                }
            }
        });

        clearLogoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the next render loses the logo; an image already shown or saved is
                // unchanged.
                logoBitmap = null;
                Toast.makeText(hostActivity, getString(R.string.string_cleared_logo_pic), Toast.LENGTH_SHORT).show();
            }
        });

        clearBackgroundButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backgroundBitmap = null;
                Toast.makeText(hostActivity, getString(R.string.string_cleared_bg_pic), Toast.LENGTH_SHORT).show();
            }
        });

        generateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                generateQr();
            }
        });

        balanceText = findViewById(R.id.tvBalance);
        balanceText.setOnClickListener(this);

        // The dialog can be cancelled by the user, including by a tap outside it; that only hides
        // it and does not stop the pending request or render.
        LoadingDialog.LoadingDialogBuilder builder = new LoadingDialog.LoadingDialogBuilder(this);
        builder.setMessage(getString(R.string.loading));
        builder.setCancelable(true);
        builder.setCancelOutside(true);
        progressDialog = builder.create();

        AdManager.showAd(this, R.id.main_interstitial_ad);
    }

    /**
     * Reads the first LoveLetterEntity row and falls back to 10 when there are no rows or the
     * first is null. Negative values are shown as 0, so a stored -2 displays 0. The field is
     * written on the executor thread and displayed only after the message reaches uiHandler.
     */
    private void loadBalance() {
        ExecutorHolder.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                //打开数据库读取余额
                List<LoveLetterEntity> loveLetterEntities = PluginmainDataBase.getInstance(hostActivity).loveLetterDao().getAll();
                int newBalance = 10; //默认10次
                if (loveLetterEntities != null && loveLetterEntities.size() > 0) {
                    LoveLetterEntity loveLetterEntity = loveLetterEntities.get(0);
                    if (loveLetterEntity != null) {
                        newBalance = loveLetterEntity.balance;
                    }
                }

                if (newBalance < 0) {
                    newBalance = 0;
                }

                balance = newBalance;
                uiHandler.sendEmptyMessage(MESSAGE_SHOW_BALANCE);
            }
        });
    }

    private void generateQr() {
        // Shown first; each path that ends in a success or failure message later dismisses it.
        progressDialog.show();

        if (cachedResponse != null) {
            Message msg = new Message();
            msg.what = MESSAGE_SUCCESS;
            msg.obj = cachedResponse;
            uiHandler.sendMessage(msg);
        } else {
            // With no request from the intent there is nothing to send, so the failure message is
            // posted at once.
            if (qrCodeRequest == null) {
                Log.i("LOG_LoveRegionStep2", "qrCodeRequest == null");
                uiHandler.sendEmptyMessage(MESSAGE_FAILED);
                return;
            }

            CloudRequestUtils.insertSingleQrText(qrCodeRequest, new MusicRequestCallback() {
                @Override
                public void onSuccess(int errorCode, Object rspData) {
                    Log.i("LOG_LoveRegionStep2", "CloudRequestUtils.insertSingleQrText onSuccess");
                    // Only error code 0 counts as success; any other code, like onFailure, posts
                    // the failure message.
                    if (errorCode == 0) {
                        Log.i("LOG_LoveRegionStep2", "CloudRequestUtils.insertSingleQrText ErrorCode.ERROR_CODE_SUCCESS");
                        String rspString = (String) rspData;
                        try {
                            // The body must have the form {"data":{"qrcodeUrl":...}}; a missing
                            // key or bad JSON throws JSONException and takes the failure path
                            // instead of caching.
                            JSONObject rspJson = new JSONObject(rspString);
                            JSONObject dataJson = rspJson.getJSONObject("data");
                            String qrId = dataJson.getString("qrcodeUrl");

                            cachedResponse = new QrCodeResponse();
                            // The QR encodes this lookup URL built from the returned identifier,
                            // not the request's text, on the server the app's setting names. The
                            // common parameters from CloudRequestHelper are appended after the identifier.
                            String url = CloudRequestUtils.baseUrl() + "qrcode/querySingleQrcodeUrl?identifie=" + qrId + CloudRequestHelper.buildGetCommP(false);
                            cachedResponse.setQrcodeUrl(url);

                            Message msg = new Message();
                            msg.what = MESSAGE_SUCCESS;
                            msg.obj = cachedResponse;
                            uiHandler.sendMessage(msg);

                            // Runs only after a fresh cloud success, never for the cached path, so
                            // one request costs one use.
                            deductBalance();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            uiHandler.sendEmptyMessage(MESSAGE_FAILED);
                        }

                    } else {
                        uiHandler.sendEmptyMessage(MESSAGE_FAILED);
                    }
                }

                @Override
                public void onFailure(int errorCode, Object rspData) {
                    Log.i("LOG_LoveRegionStep2", "CloudRequestUtils.insertSingleQrText onFailuer");
                    uiHandler.sendEmptyMessage(MESSAGE_FAILED);
                }
            });
        }
    }

    //执行次数减一
    private void deductBalance() {
        // Writes the cached balance minus one into the first row, then reloads through
        // loadBalance, which clamps the shown value. For example, 3 becomes 2; 0 is stored as -1
        // and shown as 0. With no rows nothing is written and the default 10 stays on screen.
        ExecutorHolder.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                //查询数据
                List<LoveLetterEntity> loveLetterEntities = PluginmainDataBase.getInstance(hostActivity).loveLetterDao().getAll();

                if (loveLetterEntities != null && loveLetterEntities.size() > 0) {
                    //取出第一个
                    LoveLetterEntity loveLetterEntity = loveLetterEntities.get(0);
                    loveLetterEntity.balance = balance - 1;

                    PluginmainDataBase.getInstance(hostActivity).loveLetterDao().updateOne(loveLetterEntity);

                    loadBalance();
                }
            }
        });
    }

    /**
     * Called only from uiHandler, so the view is updated on the main thread.
     */
    private void updateBalanceText() {
        balanceText.setText(String.valueOf(balance));
    }

    private void generateQrFromResponse(QrCodeResponse rsp) {
        if (rsp == null) {
            uiHandler.sendEmptyMessage(MESSAGE_FAILED);
        }

        try {
            String content = rsp.getQrcodeUrl();
            // An empty URL would give the renderer no contents, so a fixed placeholder text is
            // encoded instead.
            if (content.length() == 0) {
                content = "noting input";
            }
            // Empty fields fall back to defaults: size 800, border 20, logo scale 0.3. Text that
            // is not a number, such as "abc", throws NumberFormatException and ends in the catch
            // below.
            int size = sizeInput.getText().length() == 0 ? 800 : Integer.parseInt(sizeInput.getText().toString());
            int border = borderWidthInput.getText().length() == 0 ? 20 : Integer.parseInt(borderWidthInput.getText().toString());
            float logoScale = logoScaleInput.getText().length() == 0 ? 0.3f : Float.parseFloat(logoScaleInput.getText().toString());
            // With the default box unchecked, an empty or unknown color string makes
            // Color.parseColor throw, so the render never starts and the tips toast appears;
            // "#FF0000" parses.
            int darkColor = defaultColorCheck.isChecked() ? Color.BLACK : Color.parseColor(darkColorInput.getText().toString());
            int color = defaultColorCheck.isChecked() ? Color.WHITE : Color.parseColor(colorInput.getText().toString());
            boolean clearBorder = clearBorderCheck.isChecked();
            boolean expandEdges = defaultColorCheck.isChecked();
            boolean autoColor = logoMarginCheck.isChecked();
            // Further defaults when a field is empty: 128, 10 and 8. The last ratio defaults to
            // 10, widened to 10.0f.
            int logoMargin = logoMarginInput.getText().length() == 0 ? 128 : Integer.parseInt(logoMarginInput.getText().toString());
            boolean pixelInAnchor = bitmapShadowCheck.isChecked();
            int binarizeThreshold = logoSizeInput.getText().length() == 0 ? 10 : Integer.parseInt(logoSizeInput.getText().toString());
            int anchorRadius = logoPaddingInput.getText().length() == 0 ? 8 : Integer.parseInt(logoPaddingInput.getText().toString());
            float roundedDataDotsRatio = cornerRadiusInput.getText().length() == 0 ? 10 : Float.parseFloat(cornerRadiusInput.getText().toString());

            drawQrCode(content, size, border, logoScale, darkColor, color, logoBitmap,
                    clearBorder, expandEdges, autoColor, logoMargin, pixelInAnchor, backgroundBitmap, binarizeThreshold, anchorRadius, roundedDataDotsRatio);

        } catch (Exception exc) {
            // Any parse or lookup failure closes the dialog here, since drawQrCode was never
            // reached to close it.
            progressDialog.dismiss();
            Toast.makeText(hostActivity, getString(R.string.string_generate_tips), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The guard drops the call while an earlier render is in flight. Otherwise it configures an
     * AwesomeQRCode renderer from the arguments and renders off the caller's flow. Both callbacks
     * hop to the UI thread before touching views and clearing the flag, so a failed render does
     * not block later ones.
     */
    private void drawQrCode(String content, int size, int border,
                            float logoScale, int darkColor, int color, Bitmap logo,
                            boolean clearBorder, boolean expandEdges, boolean autoColor,
                            int logoMargin, boolean pixelInAnchor,
                            Bitmap bgBitmap, int binarizeThreshold, int anchorRadius, float roundedDataDotsRatio) {
        if (generating)
            return;

        generating = true;

        // The renderer reads each option from the arguments; passing a null logo or background
        // bitmap renders without that image.
        AwesomeQRCode.Renderer builder = new AwesomeQRCode.Renderer();
        builder.contents(content);
        builder.size(size);
        builder.margin(border);
        builder.logoScale(logoScale);
        builder.colorDark(darkColor);
        builder.colorLight(color);
        builder.logo(logo);
        builder.whiteMargin(clearBorder);
        builder.autoColor(expandEdges);
        builder.binarize(pixelInAnchor);
        builder.roundedDots(autoColor);
        builder.binarizeThreshold(logoMargin);
        builder.background(bgBitmap);
        builder.logoMargin(binarizeThreshold);
        builder.logoRadius(anchorRadius);
        builder.dotRoundness(roundedDataDotsRatio);
        builder.renderAsync(new AwesomeQRCode.Callback() {
                    @Override
                    public void onRendered(AwesomeQRCode.Renderer qrBuilder, final Bitmap qrBitmap) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Stored on the activity so the save button can write this exact
                                // bitmap.
                                LoveRegionStep2Activity.this.qrBitmap = qrBitmap;
                                qrImageView.setImageBitmap(qrBitmap);
                                loadingLayout.setVisibility(View.GONE);
                                resultLayout.setVisibility(View.VISIBLE);
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }

                                generating = false;
                            }
                        });
                    }

                    @Override
                    public void onError(AwesomeQRCode.Renderer qrBuilder, final Exception e) {
                        e.printStackTrace();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                                // On failure the result layout is hidden and the input layout is
                                // shown again, with no toast.
                                loadingLayout.setVisibility(View.VISIBLE);
                                resultLayout.setVisibility(View.GONE);
                                generating = false;
                            }
                        });

                    }
                });
    }

    /**
     * Compresses the bitmap to PNG in memory and writes it to the app's save directory under a
     * millisecond-timestamp name. It then records the path, queues a history row on the executor,
     * and asks the media scanner to index the file. Any exception only shows a toast;
     * savedImagePath keeps its old value if the write fails first.
     */
    private void saveQrBitmap(Bitmap qrBitmap) {
        try {
            ByteArrayOutputStream bao = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value 100 has no effect on the output.
            qrBitmap.compress(Bitmap.CompressFormat.PNG, 100, bao);
            byte[] ba = bao.toByteArray();

            File qrFile = new File(StorageUtils.getSaveDir(hostActivity), System.currentTimeMillis() + ".png");
            FileOutputStream fos = new FileOutputStream(qrFile);
            try {
                fos.write(ba);
            } finally {
                // Closing in finally releases the file handle even when the write throws; the
                // exception still reaches the outer catch.
                fos.close();
            }

            // Set before the history row is built, so the title-bar share and the database row use
            // the same path.
            savedImagePath = qrFile.getAbsolutePath();

            final QREntity entry = new QREntity();
            if (qrCodeRequest != null) {
                // The history row records the request's text, not the lookup URL that the QR
                // actually encodes.
                entry.content = qrCodeRequest.getQrText();
            } else {
                entry.content = "";
            }
            entry.time = CommonUtils.getCurrentTime();
            entry.imgPath = savedImagePath;
            ExecutorHolder.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    PluginmainDataBase.getInstance(hostActivity).qrDao().insertOne(entry);
                }
            });

            String[] filePath = {qrFile.getAbsolutePath()};
            // Passing no MIME type and no callback lets the scanner pick the type from the .png
            // extension and finish without notifying back.
            MediaScannerConnection.scanFile(hostActivity, filePath, null, null);

            savedPathText.setText(getString(R.string.string_save_tips) + savedImagePath);

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, getString(R.string.string_qr_save_tips), Toast.LENGTH_LONG).show();
        }
    }
}
