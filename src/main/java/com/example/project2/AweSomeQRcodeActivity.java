/*
 * An Android screen that turns settings from text fields, checkboxes and optional picked images
 * into a QR code bitmap, shows it in place of the input form, and can save, record and share it.
 * Logo and background bitmaps are set in onActivityResult or cleared by buttons, and the Generate
 * handler reads them along with every field. It then calls generateQrCode, which renders
 * asynchronously and stores the result in qrBitmap for the Save button. saveBitmap writes a PNG,
 * sets savedPath for the share action and inserts a history row. The generating flag plus a modal
 * dialog allow only one render at a time.
 */
package com.example.project2;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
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
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.github.sumimakito.awesomeqr.AwesomeQRCode;
import com.landalia.plugincommonbase.BaseActivity;
import com.landalia.plugincommonbase.utils.CommonUtils;
import com.landalia.plugincommonbase.utils.ShareUtils;
import com.landalia.plugincommonbase.utils.StorageUtils;
import com.landalia.pluginmain.ad.AdManager;
import com.landalia.pluginmain.utils.ExecutorHolder;
import com.landalia.pluginmain.utils.ShareGuard;
import com.landalia.pluginmain.room.PluginmainDataBase;
import com.landalia.pluginmain.room.entity.QREntity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class AweSomeQRcodeActivity extends BaseActivity {
    private ViewGroup inputPanel, resultPanel;
    private ImageView qrImageView;
    private EditText backgroundColorInput, foregroundColorInput;
    private EditText contentInput, sizeInput, marginInput, logoScaleInput, logoSizeInput, pixelSizeInput,
            ratioInput, borderInput;
    private Button pickLogoButton, clearLogoButton;
    private Button generateButton, saveButton;
    private CheckBox autoColorCheckBox, defaultColorCheckBox, logoSizeCheckBox, transparentCheckBox;
    private Button pickBackgroundButton, clearBackgroundButton;
    /**
     * Built anew for each generateQrCode call; it cannot be cancelled by the user and is dismissed
     * by whichever render callback runs.
     */
    private AlertDialog progressDialog;
    /**
     * Null means no logo; set by a successful pick, reset by the clear button, and passed to the
     * renderer on every Generate.
     */
    private Bitmap logoBitmap = null;
    private Bitmap backgroundBitmap;
    /**
     * Null until the first render succeeds; the Save button does nothing while it is null.
     */
    private Bitmap qrBitmap;
    private LinearLayout backLayout;
    private LinearLayout shareLayout;
    private TextView logoPathText, backgroundPathText, savedPathText;
    /**
     * Request codes tell onActivityResult which picker returned; the two only need to differ from
     * each other and match the startActivityForResult calls.
     */
    private final int PICK_LOGO_INTENT = 822;
    private final int PICK_BACKGROUND_INTENT = 379;
    /**
     * Set true before a render starts and reset in either callback on the UI thread; while true,
     * further Generate taps return at once.
     */
    private boolean generating = false;
    private Activity activity;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick or a result without a Uri falls through untouched, so the current
        // images stay as they were.
        if (resultCode == Activity.RESULT_OK && data.getData() != null) {
            try {
                Uri imageUri = data.getData();
                if (requestCode == PICK_LOGO_INTENT) {
                    // decodeFile returns null when the file cannot be decoded: a failed pick too.
                    logoBitmap = BitmapFactory.decodeFile(ImagePathHelper.getRealPath(AweSomeQRcodeActivity.this,imageUri));
                    // Throwing routes a failed decode to the catch below, which blanks the logo
                    // path and shows the logo error; logoBitmap has already been set to null by
                    // then, so the earlier logo is no longer used.
                    if (logoBitmap == null) throw new IllegalArgumentException("not an image: " + imageUri);
                    logoPathText.setText(CommonUtils.getFileName(activity,imageUri));
                    Toast.makeText(AweSomeQRcodeActivity.this, getString(R.string.qr_book_chooseLogo), Toast.LENGTH_SHORT).show();
                } else if (requestCode == PICK_BACKGROUND_INTENT) {
                    // OutOfMemoryError is an Error, not an Exception, so the outer catch would not
                    // see it. Caught here, it leaves backgroundBitmap as it was and shows the
                    // failure.
                    try {
                        backgroundBitmap = BitmapFactory.decodeFile(ImagePathHelper.getRealPath(AweSomeQRcodeActivity.this,imageUri));
                        // As for the logo: a null decode has already cleared backgroundBitmap, and
                        // the outer catch blanks the background path text.
                        if (backgroundBitmap == null) throw new IllegalArgumentException("not an image: " + imageUri);
                        backgroundPathText.setText(CommonUtils.getFileName(activity,imageUri));
                        Toast.makeText(AweSomeQRcodeActivity.this, getString(R.string.qr_book_chooseBackground), Toast.LENGTH_SHORT).show();
                    }catch (OutOfMemoryError o){
                        Log.i("LOG_AweSomeQRcode", "onActivityResult: "+o.getMessage());
                        Toast.makeText(AweSomeQRcodeActivity.this, getString(R.string.qr_book_choose_background_err), Toast.LENGTH_SHORT).show();
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                if (requestCode == PICK_LOGO_INTENT){
                    logoPathText.setText("");
                    Toast.makeText(AweSomeQRcodeActivity.this, getString(R.string.qr_book_choose_logo_err), Toast.LENGTH_SHORT).show();
                }
                else if (requestCode == PICK_BACKGROUND_INTENT) {
                    backgroundPathText.setText("");
                    Toast.makeText(AweSomeQRcodeActivity.this, getString(R.string.qr_book_choose_background_err), Toast.LENGTH_SHORT).show();
                }
            }
        }
        // Runs for every result, handled or not, so the base class still sees it.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        // The base class handles the click first; this switch then covers only share and back.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.qr_share:
                // savedPath stays empty until saveBitmap succeeds, so Share before any save shows
                // an error toast instead.
                if (!TextUtils.isEmpty(savedPath)) {
                    // When ShareGuard reports a block, the click ends with no share and no toast.
                    if (ShareGuard.isBlocked(activity))
                        return;
                    ShareUtils.shareFile(activity, savedPath, "com.example.project2.FileProvider");
                } else {
                    Toast.makeText(AweSomeQRcodeActivity.this, getString(R.string.share_pic_error2), Toast.LENGTH_SHORT).show();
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
        // The layout has to be set before the lookups below, which would otherwise find no views.
        setContentView(R.layout.project2_activity_awesomeqrcode);
        // Kept so anonymous listeners can reach the activity, since inside them this names the
        // listener.
        activity = this;

        inputPanel = findViewById(R.id.qr_input_panel);
        resultPanel = findViewById(R.id.qr_result_panel);
        ScrollView sv = findViewById(R.id.scrollView);
        ScrollView sc = findViewById(R.id.scrollView);

        qrImageView = findViewById(R.id.qr_imageView);
        backgroundColorInput = findViewById(R.id.qr_backgroundColorInput);
        foregroundColorInput = findViewById(R.id.qr_foregroundColorInput);
        contentInput = findViewById(R.id.qr_fieldEditText);
        sizeInput = findViewById(R.id.qr_sizeInput);
        marginInput = findViewById(R.id.qr_marginInput);
        logoScaleInput = findViewById(R.id.qr_logoScaleInput);
        pickLogoButton = findViewById(R.id.qr_buttonChooseLogo);
        pickBackgroundButton = findViewById(R.id.qr_buttonChooseBackground);
        clearLogoButton = findViewById(R.id.qr_buttonClearLogo);
        clearBackgroundButton = findViewById(R.id.qr_buttonClearBackground);

        generateButton = findViewById(R.id.qr_buttonGenerate);
        saveButton = findViewById(R.id.qr_buttonSaveImage);

        autoColorCheckBox = findViewById(R.id.qr_autoColorCheckbox);
        defaultColorCheckBox = findViewById(R.id.qr_defaultColorCheckbox);
        logoSizeCheckBox = findViewById(R.id.qr_logoSizeCheckbox);
        transparentCheckBox = findViewById(R.id.qr_transpantCheckbox);

        logoSizeInput = findViewById(R.id.qr_logoSizeInput);
        pixelSizeInput = findViewById(R.id.qr_pixelSizeInput);
        ratioInput = findViewById(R.id.qr_ratioInput);
        borderInput = findViewById(R.id.qr_borderInput);
        logoSizeInput = findViewById(R.id.qr_logoSizeInput);

        logoPathText = findViewById(R.id.qr_book_logo_path);
        backgroundPathText = findViewById(R.id.qr_book_background_path);
        savedPathText = findViewById(R.id.qr_book_saved_path);

        backLayout = findViewById(R.id.qr_back);
        // Both header layouts send their clicks to this activity's onClick override.
        backLayout.setOnClickListener(this);

        shareLayout = findViewById(R.id.qr_share);
        shareLayout.setOnClickListener(this);

        // Checking default colours disables both colour fields; Generate then uses black on white
        // and never parses them.
        defaultColorCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                backgroundColorInput.setEnabled(!isChecked);
                foregroundColorInput.setEnabled(!isChecked);
            }
        });

        logoSizeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Only the enabled state follows the checkbox; Generate still parses any text in
                // the logo size field.
                logoSizeInput.setEnabled(isChecked);
            }
        });

        pickLogoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                // Up to KitKat ACTION_GET_CONTENT is used; later versions use
                // ACTION_OPEN_DOCUMENT, and CATEGORY_OPENABLE limits choices to items that can be
                // opened as streams.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                    intent = new Intent(Intent.ACTION_GET_CONTENT);
                } else {
                    intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                }
                intent.setType("image/*");
                startActivityForResult(intent, PICK_LOGO_INTENT);
            }
        });

        pickBackgroundButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                // Same picker choice as for the logo; the result comes back under
                // PICK_BACKGROUND_INTENT.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                    intent = new Intent(Intent.ACTION_GET_CONTENT);
                } else {
                    intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                }
                intent.setType("image/*");
                startActivityForResult(intent, PICK_BACKGROUND_INTENT);
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (qrBitmap != null) {
                    saveBitmap(qrBitmap);
                }
            }
        });

        clearLogoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dropping the reference is enough: the next Generate passes null to the renderer.
                logoBitmap = null;
                Toast.makeText(activity, getString(R.string.qr_book_logoCleared), Toast.LENGTH_SHORT)
                        .show();
            }
        });

        clearBackgroundButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backgroundBitmap = null;
                Toast.makeText(activity, getString(R.string.qr_book_backgroundCleared), Toast.LENGTH_SHORT)
                .show();

            }
        });


        generateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // An empty field falls back to a default: size 800, margin 20, logo scale 0.3,
                    // logo size 128, pixel size 10, border 8, ratio 10. Text such as "abc" in the
                    // size field makes parseInt throw NumberFormatException, and unreadable colour
                    // text makes Color.parseColor throw IllegalArgumentException when default
                    // colours are off; both land in the catch below.
                    generateQrCode(contentInput.getText().length() == 0 ? "noting input" : contentInput.getText().toString(),
                            sizeInput.getText().length() == 0 ? 800 : Integer.parseInt(sizeInput.getText().toString()),
                            marginInput.getText().length() == 0 ? 20 : Integer.parseInt(marginInput.getText().toString()),
                            logoScaleInput.getText().length() == 0 ? 0.3f : Float.parseFloat(logoScaleInput.getText().toString()),
                            defaultColorCheckBox.isChecked() ? Color.BLACK : Color.parseColor(foregroundColorInput.getText().toString()),
                            defaultColorCheckBox.isChecked() ? Color.WHITE : Color.parseColor(backgroundColorInput.getText().toString()),
                            logoBitmap, autoColorCheckBox.isChecked(), defaultColorCheckBox.isChecked(), logoSizeCheckBox.isChecked(),
                            logoSizeInput.getText().length() == 0 ? 128 : Integer.parseInt(logoSizeInput.getText().toString()),
                            transparentCheckBox.isChecked(),
                            backgroundBitmap,
                            pixelSizeInput.getText().length() == 0 ? 10: Integer.parseInt(pixelSizeInput.getText().toString()),
                            borderInput.getText().length() == 0 ? 8 : Integer.parseInt(borderInput.getText().toString()),
                            ratioInput.getText().length() == 0 ? 10 : Float.parseFloat(ratioInput.getText().toString()));

                } catch (Exception e) {
                    // The arguments are parsed before generateQrCode is entered, so a bad field
                    // fails before the generating flag is set or the dialog appears.
                    Toast.makeText(activity, getString(R.string.qr_book_behaviour_error), Toast.LENGTH_LONG).show();
                }
            }
        });

        AdManager.showAd(this, R.id.ad_banner);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the result panel is shown, Back returns to the input form and consumes the key;
        // with the form visible, Back goes to the superclass.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && inputPanel.getVisibility() != View.VISIBLE) {
            inputPanel.setVisibility(View.VISIBLE);
            resultPanel.setVisibility(View.GONE);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the request repeats each time the screen returns to the
        // foreground while write access is still denied.
        ensureStoragePermission();
    }

    /**
     * Both storage permissions are requested together, although only the write permission is
     * checked first.
     */
    private static String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private void ensureStoragePermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, permissions, 1);
        }
    }

    private void generateQrCode(String content, int size, int margin, float logoScale,
                                int foregroundColor, int backgroundColor, Bitmap logoBitmap,
                                boolean autoColor, boolean defaultColor, boolean logoSize, int logoSizeWidth,
                                boolean transparent, Bitmap backgroundImage, int pixelSize, int border, float ratio) {
        // A tap during a render is ignored rather than queued.
        if (generating) return;
        generating = true;
        progressDialog = new AlertDialog.Builder(this).setMessage(getString(R.string.qr_dialog_message)).setCancelable(false).create();
        progressDialog.show();

        // Each argument goes to one renderer setter, and the renderer holds them until renderAsync
        // starts.
        AwesomeQRCode.Renderer renderOptions = new AwesomeQRCode.Renderer();
        renderOptions.contents(content);
        renderOptions.size(size);
        renderOptions.margin(margin);
        renderOptions.logoScale(logoScale);
        renderOptions.colorDark(foregroundColor);
        renderOptions.colorLight(backgroundColor);
        renderOptions.logo(logoBitmap);
        renderOptions.whiteMargin(autoColor);
        renderOptions.autoColor(defaultColor);
        renderOptions.binarize(transparent);
        renderOptions.roundedDots(logoSize);
        renderOptions.binarizeThreshold(logoSizeWidth);
        renderOptions.background(backgroundImage);
        renderOptions.logoMargin(pixelSize);
        renderOptions.logoRadius(border);
        renderOptions.dotRoundness(ratio);
        // Both callbacks switch to the UI thread with runOnUiThread before touching views,
        // qrBitmap or generating.
        renderOptions.renderAsync(new AwesomeQRCode.Callback() {
            @Override
            public void onRendered(AwesomeQRCode.Renderer renderOptions, final Bitmap qrCode) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // qrBitmap is replaced only on success, so after an error Save still
                        // writes the previous code.
                        qrBitmap = qrCode;
                        qrImageView.setImageBitmap(qrCode);
                        inputPanel.setVisibility(View.GONE);
                        resultPanel.setVisibility(View.VISIBLE);
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        generating = false;
                    }
                });
            }

            @Override
            public void onError(AwesomeQRCode.Renderer renderOptions, Exception e) {
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        // On error the form is shown again so settings can be changed; the failure
                        // appears only as a stack trace, with no toast.
                        inputPanel.setVisibility(View.VISIBLE);
                        resultPanel.setVisibility(View.GONE);
                        generating = false;
                    }
                });
            }
        });
    }

    /**
     * Empty until the first successful save; each later save overwrites it with the newest file.
     */
    String savedPath = "";

    private void saveBitmap(Bitmap bitmap) {
        try {
            // The image is compressed to PNG in memory first; PNG is lossless, so the quality
            // value 100 has no effect.
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            byte[] bitmapBytes = outputStream.toByteArray();
            // The name is the current time in milliseconds, so two saves in the same millisecond
            // would share one file name.
            File file = new File(StorageUtils.getSaveDir(activity), System.currentTimeMillis() + ".png");
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            // The finally block closes the stream even when the write fails; the exception then
            // reaches the outer catch.
            try {
                fileOutputStream.write(bitmapBytes);
            } finally {
                fileOutputStream.close();
            }
            // Assigned only after the write succeeds, so a failed save keeps the previous path.
            savedPath = file.getAbsolutePath();

            final QREntity entity = new QREntity();
            // The content is read from the field at save time, not from the code that was
            // rendered.
            entity.content = contentInput.getText().toString();
            entity.time = CommonUtils.getCurrentTime();
            entity.imgPath = savedPath;

            // The insert runs on a background executor and the screen does not wait for it, so a
            // failed insert is not reported by the catch below.
            ExecutorHolder.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    PluginmainDataBase.getInstance(activity).qrDao().insertOne(entity);
                }
            });

            // A media scan registers the new file so gallery apps can list it; no completion
            // callback is used.
            MediaScannerConnection.scanFile(activity, new String[]{file.getAbsolutePath()}, null, null);

            savedPathText.setText(getString(R.string.qr_book_saved_path) + savedPath);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, getString(R.string.qr_book_save_failed), Toast.LENGTH_LONG).show();
        }
    }
}
