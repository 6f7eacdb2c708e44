/*
 * Lets the user fill in contact fields, encodes them as a vCard 4.0 string, and renders that
 * string as a styled QR image through AwesomeQRCode, with an optional logo and background image
 * picked from the system file picker. On start it looks up the last stored card and, if its PNG is
 * still on disk, shows it instead of the input form. Rendering runs asynchronously, and its
 * callbacks switch between the input panel and the result panel and clear the isGenerating flag.
 * Saving writes the rendered bitmap as a PNG under the public Pictures folder, stores a database
 * row with the vCard text, and sets the static cardImagePath that the title bar's share button
 * reads.
 */
package com.example.project2.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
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

import com.landalia.plugincommonbase.BaseActivity;
import com.landalia.plugincommonbase.utils.CommonUtils;
import com.landalia.plugincommonbase.utils.ShareUtils;
import com.landalia.pluginmain.ad.AdManager;
import com.landalia.pluginmain.commonui.view.CustomTitle;
import com.landalia.pluginmain.utils.ExecutorHolder;
import com.landalia.pluginmain.utils.ShareGuard;
import com.bumptech.glide.Glide;
import com.example.project2.ImagePathHelper;
import com.example.project2.R;
import com.example.project2.room.AppDatabase;
import com.example.project2.room.entity.MyBusinessCardEntity;
import com.github.sumimakito.awesomeqr.AwesomeQRCode;

import ezvcard.Ezvcard;
import ezvcard.VCard;
import ezvcard.VCardVersion;
import ezvcard.parameter.AddressType;
import ezvcard.property.Address;
import ezvcard.property.Birthday;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class MyBusinessCardActivity extends BaseActivity {
  /**
   * Path of the card image that the share button sends; it is set when a stored card is shown or a
   * new one is saved. Being static, it is shared by all instances and lasts beyond one activity
   * while the process lives.
   */
  public static String cardImagePath = "";
  private ViewGroup resultPanel;
  private ViewGroup inputPanel;
  private LinearLayout scrollInnerLayout;
  private ArrayList<LinearLayout> innerLayouts = new ArrayList();
  private EditText nameEdit;
  private EditText phoneEdit;
  private EditText emailEdit;
  private EditText homeEdit;
  private EditText birthdayEdit;
  private EditText companyEdit;
  private EditText jobTitleEdit;
  private EditText addressEdit;
  private EditText introductionEdit;
  private EditText gradualDegreeEdit;
  private EditText borderRatioEdit;
  private EditText dimensionEdit;
  private EditText marginEdit;
  private EditText foregroundColorEdit;
  private EditText backgroundColorEdit;
  private EditText logoScaleEdit;
  private EditText logoCornerRadiusEdit;
  private EditText logoMarginEdit;
  private TextView logoUriText;
  private TextView backgroundImageUriText;
  private TextView resultText;
  /**
   * Assigned in onCreate and used as the Context inside listeners and callbacks, where this would
   * mean the anonymous class.
   */
  private Activity activity;
  
  // Request code 822 picks the logo image, 379 picks the background image
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // A cancelled pick leaves the current logo or background image unchanged.
    if (resultCode == Activity.RESULT_OK && data.getData() != null) {
      try {
        Uri uri = data.getData();
        if (requestCode == 822) {
          // The picked Uri goes through ImagePathHelper to a file path and is decoded at full
          // size; the bitmap is kept until it is replaced or removed and is passed to the renderer
          // on every generate.
          logoBitmap = BitmapFactory.decodeFile(ImagePathHelper.getRealPath(activity, uri));
          // decodeFile returns null for a file it can't decode; that is a failed pick too.
          if (logoBitmap == null) throw new IllegalArgumentException("not an image: " + uri);
          // The label shows the picked file's display name as a visible record of the current
          // choice.
          logoUriText.setText(CommonUtils.getFileName(activity, uri));
          Toast.makeText(activity, getString(R.string.addLogoSuccess), Toast.LENGTH_SHORT).show();
        } else if (requestCode == 379) {
          // Same flow as the logo branch, for the image drawn behind the code.
          backgroundImage = BitmapFactory.decodeFile(ImagePathHelper.getRealPath(activity, uri));
          if (backgroundImage == null) throw new IllegalArgumentException("not an image: " + uri);
          backgroundImageUriText.setText(CommonUtils.getFileName(activity, uri));
          Toast.makeText(activity, getString(R.string.addBBisSuccess), Toast.LENGTH_SHORT).show();
        }
      } catch (Exception e) {
        e.printStackTrace();
        // A path, decode or name lookup failure clears only the label of the image that was being
        // picked.
        if (requestCode == 822) {
          logoUriText.setText("");
          Toast.makeText(activity, getString(R.string.readImageFail), Toast.LENGTH_SHORT).show();
        } else if (requestCode == 379) {
          backgroundImageUriText.setText("");
          Toast.makeText(activity, getString(R.string.getBBisFail), Toast.LENGTH_SHORT).show();
        }
      }
    }
    // The base class receives every result, including cancelled picks and request codes that this
    // method ignores.
    super.onActivityResult(requestCode, resultCode, data);
  }
  
  private ImageView qrImageView;
  private Button generateButton;
  private Button logoButton;
  private Button removeLogoButton;
  private CheckBox autoColorCheck;
  /**
   * Logo passed to the renderer, where null means no logo; the picker result sets it and the
   * remove button clears it.
   */
  private Bitmap logoBitmap = null;
  /**
   * Blocks overlapping renders; generateQr sets it, and only the render callbacks, running on the
   * UI thread, reset it.
   */
  private boolean isGenerating = false;
  private AlertDialog progressDialog;
  private CheckBox noBackgroundCheck;
  private CheckBox convertToQrCheck;
  private CheckBox logoBorderCheck;
  private Button saveButton;
  /**
   * Latest successful render; the save button writes it and does nothing while it is null.
   */
  private Bitmap qrBitmap;
  /**
   * Background image passed to the renderer, with the same lifecycle as logoBitmap but under
   * request code 379.
   */
  private Bitmap backgroundImage;
  private Button backgroundImageButton;
  private Button removeBackgroundImageButton;

  /**
   * Wires the title bar and the contact fields; it must run after setContentView because every
   * lookup reads the inflated layout.
   */
  private void initViews() {
    titleBar = findViewById(R.id.custom_title);
    titleBar.setTitleText(getString(R.string.title_myVcard));
    titleBar.setLeftBtnOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        activity.finish();
      }
    });
    titleBar.setRightBtnVisible(View.VISIBLE);
    titleBar.setRightBtnOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Sharing needs a file on disk at cardImagePath; when none exists there, for example
        // before any save or after the PNG was deleted, only a toast appears.
        if (!new File(cardImagePath).exists()) {
          Toast.makeText(activity, activity.getString(R.string.noBcImgAvaliable), Toast.LENGTH_LONG).show();
          return;
        }
        // When ShareGuard blocks, sharing stops here.
        if(ShareGuard.isBlocked(activity)) {
          return;
        }
        ShareUtils.shareFile(activity, cardImagePath, "com.example.project2.FileProvider");

      }
    });
    TextView tvStar = findViewById(R.id.tv_star);

    scrollInnerLayout = findViewById(R.id.ll_scrollInner);
    nameEdit = findViewById(R.id.et_name);
    phoneEdit = findViewById(R.id.et_phone1);
    emailEdit = findViewById(R.id.et_email);
    homeEdit = findViewById(R.id.et_home);
    birthdayEdit = findViewById(R.id.et_bdate);
    companyEdit = findViewById(R.id.et_company);
    jobTitleEdit = findViewById(R.id.et_jobTitle);
    addressEdit = findViewById(R.id.et_address);
    introductionEdit = findViewById(R.id.et_introduction);

    innerLayouts.add(scrollInnerLayout);
    buttonsLayout = findViewById(R.id.ll_4btns);
    buttonsLayout.setOnClickListener(this);
    // The edit buttons stay hidden until a stored card is shown or the result view needs them.
    buttonsLayout.setVisibility(View.GONE);
    // Setting a listener replaces the one assigned just above, so a click always returns to the
    // input form.
    buttonsLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        showInputPanel();
      }
    });
  }

  /**
   * Reads every stored card and keeps the last row returned as lastCard. The result is true only
   * when that row's image file still exists, so an empty table gives false. lastCard is assigned
   * even when its file is gone, and the method then returns false.
   */
  private boolean loadLastCard() {
    List<MyBusinessCardEntity> all = AppDatabase.getInstance(activity).myBusinessCardDao().getAll();
    if (all.size() > 0) {
      lastCard = all.get(all.size() - 1);
      if (lastCard != null && new File(lastCard.imgPath).exists()) {
        return true;
      }
    }
    return false;
  }

  private CustomTitle titleBar;

  private View buttonsLayout;
  private MyBusinessCardEntity lastCard;
  /**
   * Shows the stored card in place of the form and returns early if there is no card or its file
   * is gone. Save is hidden because the image is already on disk, and the edit buttons appear so
   * the user can go back to the form.
   */
  private void showLastCard() {
    if (lastCard == null) {
      return;
    }
    if (!new File(lastCard.imgPath).exists()) {
      return;
    }
    // Pointing cardImagePath at the stored image lets the share button send it without a new save.
    cardImagePath = lastCard.imgPath;
    // Glide loads the file asynchronously into the same ImageView that new renders use.
    Glide.with(activity).load(lastCard.imgPath).into(qrImageView);
    inputPanel.setVisibility(View.GONE);
    resultPanel.setVisibility(View.VISIBLE);
    saveButton.setVisibility(View.GONE);
    buttonsLayout.setVisibility(View.VISIBLE);
  }
  private boolean hasLastCard = false;

  /**
   * Returns to editing: the form and the save button show, and the result view and edit buttons
   * hide. Field values and chosen images are kept.
   */
  private void showInputPanel() {
    inputPanel.setVisibility(View.VISIBLE);
    resultPanel.setVisibility(View.GONE);
    saveButton.setVisibility(View.VISIBLE);
    buttonsLayout.setVisibility(View.GONE);
  }

  
  /**
   * Looks up the generator controls and attaches all their listeners. onCreate calls it after
   * initViews, and showLastCard depends on views assigned by both.
   */
  private void  bindViews(final Activity context) {
    inputPanel = context.findViewById(R.id.panelGroup1);
    resultPanel = context.findViewById(R.id.panelGroup2);
    ScrollView scrollView1 = context.findViewById(R.id.scrollView);
    ScrollView scrollView2 = context.findViewById(R.id.scrollView);
    qrImageView = context.findViewById(R.id.iv_qr_sep);
    backgroundColorEdit = context.findViewById(R.id.edit_background_color);
    foregroundColorEdit = context.findViewById(R.id.edit_foreground_color);
    EditText contentsEdit = context.findViewById(R.id.edit_contents);
    dimensionEdit = context.findViewById(R.id.edit_correction_level);
    marginEdit = context.findViewById(R.id.edit_margin);
    borderRatioEdit = context.findViewById(R.id.edit_border_ratio);
    logoButton = context.findViewById(R.id.btn_logo);
    backgroundImageButton = context.findViewById(R.id.btn_logoBB);
    removeLogoButton = context.findViewById(R.id.btn_no_logo);
    removeBackgroundImageButton = context.findViewById(R.id.btn_no_logoBB);
    generateButton = context.findViewById(R.id.btn_generate_go);
    saveButton = context.findViewById(R.id.btn_save);
    autoColorCheck = context.findViewById(R.id.cb_auto_color);
    noBackgroundCheck = context.findViewById(R.id.cb_no_background);
    convertToQrCheck = context.findViewById(R.id.cb_logo_convert_to_qr);
    logoBorderCheck = context.findViewById(R.id.cb_enable_logo_border);
    gradualDegreeEdit = context.findViewById(R.id.etGradualDegree);
    logoScaleEdit = context.findViewById(R.id.edit_logo_scale);
    logoMarginEdit = context.findViewById(R.id.edit_logo_margin);
    logoCornerRadiusEdit = context.findViewById(R.id.edit_logo_corner_radius);
    gradualDegreeEdit = context.findViewById(R.id.etGradualDegree);
    logoUriText = context.findViewById(R.id.tv_logo_image_uri);

    backgroundImageUriText = context.findViewById(R.id.tv_bbi_uri);
    resultText = context.findViewById(R.id.tv_qr_sep_result);

    // With no background chosen, the colour fields are disabled, because the generate handler then
    // uses black on white and ignores their text.
    noBackgroundCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        backgroundColorEdit.setEnabled(!isChecked);
        foregroundColorEdit.setEnabled(!isChecked);
      }
    });
    // The gradual degree field can be edited only while this box is checked, but generate passes
    // its value either way.
    convertToQrCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        gradualDegreeEdit.setEnabled(isChecked);
      }
    });
    logoButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent intent;
        // Up to KitKat the generic content picker is used; newer versions use the document picker,
        // where CATEGORY_OPENABLE limits the choice to files that can be opened as streams.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
          intent = new Intent(Intent.ACTION_GET_CONTENT);
        } else {
          intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
          intent.addCategory(Intent.CATEGORY_OPENABLE);
        }
        intent.setType("image/*");
        startActivityForResult(intent, 822);
      }
    });
    backgroundImageButton.setOnClickListener(new View.OnClickListener() {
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
        // Same picker as the logo button; its result comes back under request code 379.
        startActivityForResult(intent, 379);
      }
    });
    saveButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Saving is possible only after a successful render has set qrBitmap.
        if (qrBitmap != null) {
          saveQrBitmap(qrBitmap);
        }
      }
    });
    removeLogoButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Only the bitmap is dropped, so the next generate renders without a logo.
        logoBitmap = null;
        Toast.makeText(activity, getString(R.string.removelogoSuccess), Toast.LENGTH_SHORT).show();
      }
    });
    removeBackgroundImageButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        backgroundImage = null;
        Toast.makeText(activity, getString(R.string.removeBBIsSuccess), Toast.LENGTH_SHORT).show();
      }
    });
    generateButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        try {
          // Any parse failure in the arguments below throws here and ends in the failure toast,
          // and no render starts; for example, a size of "abc" raises NumberFormatException, as
          // does colour text that Color.parseColor rejects. With the size left blank and the
          // margin set to 30, the render is 800 wide with margin 30.
          String generateString = buildVcardString();
          // Empty inputs fall back to default render options
          generateQr(
                  generateString.length() == 0 ? "noting input" : generateString,
                  dimensionEdit.getText().length() == 0 ? 800 : Integer.parseInt(dimensionEdit.getText().toString()),
                  marginEdit.getText().length() == 0 ? 20 : Integer.parseInt(marginEdit.getText().toString()),
                  borderRatioEdit.getText().length() == 0 ? 0.3f : Float.parseFloat(borderRatioEdit.getText().toString()),
                  noBackgroundCheck.isChecked() ? Color.BLACK : Color.parseColor(foregroundColorEdit.getText().toString()),
                  noBackgroundCheck.isChecked() ? Color.WHITE : Color.parseColor(backgroundColorEdit.getText().toString()),
                  logoBitmap,
                  autoColorCheck.isChecked(),
                  noBackgroundCheck.isChecked(),
                  convertToQrCheck.isChecked(),
                  gradualDegreeEdit.getText().length() == 0 ? 128 : Integer.parseInt(gradualDegreeEdit.getText().toString()),
                  logoBorderCheck.isChecked(),
                  backgroundImage,
                  logoScaleEdit.getText().length() == 0 ? 10 : Integer.parseInt(logoScaleEdit.getText().toString()),
                  logoCornerRadiusEdit.getText().length() == 0 ? 8 : Integer.parseInt(logoCornerRadiusEdit.getText().toString()),
                  logoMarginEdit.getText().length() == 0 ? 10f : Float.parseFloat(logoMarginEdit.getText().toString())
          );
        } catch (Exception e) {
          Log.d("MyBusinessCardActivity", "onClick: e : " + e.getStackTrace());
          Toast.makeText(activity, getString(R.string.generateFail), Toast.LENGTH_LONG).show();
        }
      }
    });
  }
  private static String[] PERMISSIONS_STORAGE = {
          "android.permission.READ_EXTERNAL_STORAGE",
          "android.permission.WRITE_EXTERNAL_STORAGE"};
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.layout_mybusinesscard);
    activity = this;
    // The last card is looked up before the views exist, but it is shown only after initViews and
    // bindViews because showLastCard touches views that both assign.
    hasLastCard = loadLastCard();
    initViews();
    bindViews(activity);
    if (hasLastCard) {
      showLastCard();
    }

    AdManager.showAd(activity, R.id.fl_adContainer);
  }

  @Override
  public void onResume() {
    super.onResume();
    // The check repeats on every resume, so a missing permission is requested again each time the
    // screen returns to the foreground.
    requestStoragePermission();
  }

  /**
   * Only write access is checked; when it is missing, both read and write are requested together
   * under request code 1.
   */
  private void requestStoragePermission() {
    if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            != PackageManager.PERMISSION_GRANTED
    ) {
      ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE, 1);
    }
  }

  /**
   * Reads all nine text fields and builds a vCard 4.0 string with ez-vcard, adding each field
   * whether or not it was filled in. The result is used both as the QR contents and as the stored
   * row's content.
   */
  private String buildVcardString() {
    String name = nameEdit.getText().toString();
    String phone = phoneEdit.getText().toString();
    String email = emailEdit.getText().toString();
    String home = homeEdit.getText().toString();
    String bday = birthdayEdit.getText().toString();
    String company = companyEdit.getText().toString();
    String jobTitle = jobTitleEdit.getText().toString();
    String address = addressEdit.getText().toString();
    String introduction = introductionEdit.getText().toString();

    VCard vcard = new VCard();

    vcard.setFormattedName(name);
    vcard.addTelephoneNumber(phone);

    vcard.addEmail(email);

    Address addressObj = new Address();
    // The whole address text goes into the extended-address component and is tagged as a work
    // address.
    addressObj.setExtendedAddress(address);
    addressObj.getTypes().add(AddressType.WORK);
    vcard.addAddress(addressObj);
    vcard.addUrl(home);
    // The birthday text is handed to Birthday as typed; nothing here parses it as a date.
    vcard.setBirthday(new Birthday(bday));
    String formatStr = activity.getResources().getString(R.string.vcardNoteFormat);
    // Job title and company are passed to the note format in that order.
    String noteStr = String.format(formatStr, jobTitle, company);
    vcard.addNote(noteStr);
    // The introduction is stored as an interest property.
    vcard.addInterest(introduction);

    String endString = Ezvcard.write(vcard).version(VCardVersion.V4_0).go();
    Log.d("MyBusinessCardActivity", "getExchangeVcardStr: end string is : " + endString);
    return endString;
  }
  /**
   * Returns the AwesomeQR folder inside the shared Pictures directory and creates it when needed;
   * a plain file with that name is deleted first so the folder can be made.
   */
  public static File getQrDirectory() {
    File picturesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
    File dir = new File(picturesDir, "AwesomeQR");

    if (dir.exists() && !dir.isDirectory()) {
      dir.delete();
    }
    dir.mkdirs();

    return dir;
  }

  /**
   * Starts an asynchronous render unless one is already running, in which case the call returns
   * with no effect. A non-cancelable dialog stays up until a callback dismisses it.
   */
  private void generateQr(String data, final int dimension, int margin, float ratio, int foreground, int background, Bitmap croppedLogo, boolean autoColor, boolean noBack, boolean convertToQR, int gradualDegree, boolean enableBorder, Bitmap backgroundBitmap, int logoScale, int cornerRadius, float logoMargin) {
    if (isGenerating) return;
    isGenerating = true;
    progressDialog = new AlertDialog.Builder(activity).
            setMessage(getString(R.string.qrGenerating)).
            setCancelable(false).
            create();
    progressDialog.show();

    AwesomeQRCode.Callback callBack = new AwesomeQRCode.Callback() {
      @Override
      public void onError(AwesomeQRCode.Renderer renderOption, Exception error) {
        error.printStackTrace();
        // Posting to the UI thread keeps the view changes and the isGenerating reset on that
        // thread, whichever thread calls back.
        activity.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            if (progressDialog != null) {
              progressDialog.dismiss();
            }
            inputPanel.setVisibility(View.VISIBLE);
            resultPanel.setVisibility(View.GONE);
            saveButton.setVisibility(View.GONE);
            buttonsLayout.setVisibility(View.GONE);
            isGenerating = false;
          }
        });
      }

      @Override
      public void onRendered(AwesomeQRCode.Renderer renderOption, final Bitmap bitmap) {
        activity.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            // The new image replaces the previous one and becomes what the save button writes.
            qrBitmap = bitmap;
            qrImageView.setImageBitmap(bitmap);
            inputPanel.setVisibility(View.GONE);
            resultPanel.setVisibility(View.VISIBLE);
            saveButton.setVisibility(View.VISIBLE);
            buttonsLayout.setVisibility(View.GONE);

            if (progressDialog != null) {
              progressDialog.dismiss();
            }
            isGenerating = false;
          }
        });
      }
    };
    // The setters below only configure the renderer from the arguments; nothing is drawn until
    // renderAsync.
    AwesomeQRCode.Renderer param = new AwesomeQRCode.Renderer();
    param.contents(data);
    param.size(dimension);
    param.margin(margin);
    param.logoScale(ratio);
    param.colorDark(foreground);
    param.colorLight(background);
    param.logo(croppedLogo);
    param.whiteMargin(autoColor);
    param.autoColor(noBack);
    param.binarize(enableBorder);
    param.roundedDots(convertToQR);
    param.binarizeThreshold(gradualDegree);
    param.background(backgroundBitmap);
    param.logoMargin(logoScale);
    param.logoRadius(cornerRadius);
    param.dotRoundness(logoMargin);

    // Returns at once; the callbacks above finish the run and reset isGenerating.
    param.renderAsync(callBack);

  }

  /**
   * Encodes the bitmap as PNG, which is lossless, so the quality value of 100 has no effect. It
   * then writes a file named by the current time in milliseconds and records that file in the
   * database.
   */
  private void saveQrBitmap(Bitmap bitmap) {
    try {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes);
      byte[] byteArray = bytes.toByteArray();
      File imageFile = new File(getQrDirectory(), System.currentTimeMillis() + ".png");
      FileOutputStream fileOutputStream = new FileOutputStream(imageFile);
      try {
        fileOutputStream.write(byteArray);
      } finally {
        // Closing in finally releases the stream even when the write fails, and the failure still
        // reaches the outer catch.
        fileOutputStream.close();
      }
      // Set before the insert so the share button can send the new file straight away.
      cardImagePath = imageFile.getAbsolutePath();

      MyBusinessCardEntity entity = new MyBusinessCardEntity();
      // The stored vCard is rebuilt from the current field values, not taken from the render.
      entity.content = buildVcardString();
      entity.time = CommonUtils.getCurrentTime();
      entity.imgPath = cardImagePath;
      // The insert runs on the shared executor, off the UI thread, and the success text below
      // appears without waiting for it.
      ExecutorHolder.getExecutor().execute(new Runnable() {
        @Override
        public void run() {
          AppDatabase.getInstance(activity).myBusinessCardDao().insertOne(entity);
        }
      });
      resultText.setText(getString(R.string.saveQrSuccess) + cardImagePath);
    } catch (Exception e) {
      e.printStackTrace();
      Toast.makeText(activity, getString(R.string.saveFail), Toast.LENGTH_LONG).show();
    }
  }
}
