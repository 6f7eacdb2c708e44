/*
 * Builds one kind of QR code per fragment instance. The "TYPE" argument picks which input form is
 * shown (0 text, 1 contact card, 2 Wi-Fi, 3 plain, 4 extra) and which builder turns that form into
 * the encoded string. Generate reads the form plus the styling fields and hands everything to the
 * AwesomeQRCode renderer asynchronously; on success the input panel is swapped for a result panel
 * showing the image. The logo and background bitmaps come from image-picker results and stay in
 * fields until cleared. The last rendered bitmap stays in qrBitmap until Save writes it to a file
 * and records the content, time and path in the database on a background executor.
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
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.landalia.plugincommonbase.utils.BitmapUtils;
import com.landalia.plugincommonbase.utils.CommonUtils;
import com.landalia.pluginmain.room.PluginmainDataBase;
import com.landalia.pluginmain.room.entity.QREntity;
import com.landalia.pluginmain.utils.ExecutorHolder;
import com.github.sumimakito.awesomeqr.AwesomeQRCode;

import ezvcard.Ezvcard;
import ezvcard.VCard;
import ezvcard.VCardVersion;
import ezvcard.parameter.AddressType;
import ezvcard.property.Address;
import ezvcard.property.Birthday;

import java.util.ArrayList;

public class QrTypeFragment extends Fragment implements View.OnClickListener{
    // storage permissions
    private static String[] storagePermissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Checks only write access but asks for both entries of storagePermissions under request code
     * 1; since it runs on every onResume, a refused grant is asked for again each time the
     * fragment returns to the foreground.
     */
    private void requestStoragePermission() {
        if (ContextCompat.checkSelfPermission(hostActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(hostActivity, storagePermissions, 1);
        }
    }

    /**
     * Reads the nine contact fields and writes them as one vCard 4.0 string, adding every field
     * even when its input is empty. Job title and company are not separate properties: they go
     * into one note built from the string_profession_vcard format, title first and company second.
     */
    private String buildVCardString(){
        String name = nameInput.getText().toString();
        String phone = phoneInput.getText().toString();
        String email = emailInput.getText().toString();
        String url = urlInput.getText().toString();
        String bday = birthdayInput.getText().toString();
        String org = companyInput.getText().toString();
        String title = jobTitleInput.getText().toString();
        String adr = addressInput.getText().toString();
        String interest = interestInput.getText().toString();

        VCard vcard = new VCard();
        vcard.setFormattedName(name);
        vcard.addTelephoneNumber(phone);
        vcard.addEmail(email);
        Address address = new Address();
        address.setExtendedAddress(adr);
        // The free-text address goes into the extended-address part only, typed as a work address.
        address.getTypes().add(AddressType.WORK);
        vcard.addAddress(address);
        vcard.addUrl(url);
        vcard.setBirthday(new Birthday(bday));
        vcard.addNote(String.format(hostActivity.getResources().getString(R.string.string_profession_vcard), title, org));
        vcard.addInterest(interest);

        String endStr = Ezvcard.write(vcard).version(VCardVersion.V4_0).go();
        Log.d("QRTypeFragment", "getExchangeVcardStr: end string is : " + endStr);
        return endStr;
    }

    private String getPlainText() {
        return plainTextInput.getText().toString();
    }

    /**
     * The case numbers match the order in which bindViews adds the layouts to inputLayouts, so the
     * visible form and the content read here agree. Any other value, such as the -1 used when the
     * arguments lack "TYPE", returns an empty string, which the generate handler replaces with its
     * placeholder text.
     */
    private String getContentByType() {
        switch (qrType) {
            case 0:
                return textInput.getText().toString();
            case 1:
                return buildVCardString();
            case 2:
                return buildWifiString();
            case 3:
                return getPlainText();
            case 4:
                return getExtraText();
            default:
                return "";
        }
    }

    private String getExtraText() {
        return extraInput.getText().toString();
    }

    /**
     * Example: SSID "Home", password "abc", WPA checked gives "WIFI:S:Home;P:abc;T:WPA;;". With no
     * radio checked the type part is "T:;". A backslash, ';', ',', ':' or '"' in the name or
     * password is escaped with a backslash, as scanners expect.
     */
    private String buildWifiString() {
        StringBuilder sb = new StringBuilder();

        // Both fields are trimmed before escaping, so an SSID typed as " Cafe;1 " is written
        // "S:Cafe\;1;". The radios are tested in the order WPA, WEP, nopass, and the first checked
        // one wins.
        sb.append("WIFI:")
                .append("S:").append(ssidInput.getText().toString().trim().replaceAll("([\\\\;,:\"])", "\\\\$1")).append(";")
                .append("P:").append(passwordInput.getText().toString().trim().replaceAll("([\\\\;,:\"])", "\\\\$1")).append(";")
                .append("T:").append(wpaRadio.isChecked() ? "WPA" : wepRadio.isChecked() ? "WEP" : (noPassRadio.isChecked() ? "nopass" : "")).append(";;");

        return sb.toString();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a confirmed pick that carries a URI is handled; a cancelled pick leaves the current
        // bitmaps and labels as they are.
        if (resultCode ==  Activity.RESULT_OK && data.getData() != null) {

            // 822: logo picture picked, 379: background picture picked
            try {
                // On success the decoded bitmap replaces the previous one and the label shows the
                // picked file's name. Any failure, including the null-decode case below, is
                // caught; it clears the matching label and shows that picker's hint string.
                Uri imageUri = data.getData();
                if (requestCode == 822) {
                    logoBitmap = BitmapFactory.decodeFile(ImagePathHelper.getRealPath(hostActivity, imageUri));
                    // decodeFile returns null for a file it can't decode; that is a failed pick too.
                    if (logoBitmap == null) throw new IllegalArgumentException("not an image: " + imageUri);
                    logoPathText.setText(CommonUtils.getFileName(hostActivity, imageUri));
                    Toast.makeText(hostActivity, getString(R.string.string_picked_logo_pic), Toast.LENGTH_SHORT).show();
                } else if (requestCode == 379) {
                    backgroundBitmap = BitmapFactory.decodeFile(ImagePathHelper.getRealPath(hostActivity, imageUri));
                    if (backgroundBitmap == null) throw new IllegalArgumentException("not an image: " + imageUri);
                    backgroundPathText.setText(CommonUtils.getFileName(hostActivity, imageUri));
                    Toast.makeText(hostActivity, getString(R.string.string_picked_bg_pic), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (requestCode == 822) {
                    logoPathText.setText("");
                    Toast.makeText(hostActivity, getString(R.string.string_high_size_tips), Toast.LENGTH_SHORT).show();
                } else if (requestCode == 379) {
                    backgroundPathText.setText("");
                    Toast.makeText(hostActivity, getString(R.string.string_low_size_tips), Toast.LENGTH_SHORT).show();
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_qrtype, container, false);
        // The arguments come from newInstance; without them getArguments() returns null and this
        // line throws. qrType must be read before bindViews, which uses it to pick the visible
        // form, and a missing "TYPE" gives -1 so no form is shown.
        qrType = getArguments().getInt("TYPE", -1);
        hostActivity = getActivity();
        bindViews(root);

        initViews(root);

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        requestStoragePermission();
    }

    /**
     * Returns true only when it switched the screen from the result panel back to the input panel.
     * It returns false before the views exist and when the input panel is already showing, so a
     * caller can tell whether the call did anything.
     */
    public boolean showInputPanel() {
        if (null == inputContainer) {
            return false;
        }

        if (inputContainer.getVisibility() != View.VISIBLE) {
            inputContainer.setVisibility(View.VISIBLE);
            resultContainer.setVisibility(View.GONE);

            return true;
        }

        return false;
    }

    private void bindViews(View root) {
        // A recreated view binds its layouts again, so the old ones go first.
        inputLayouts.clear();
        TextView type = root.findViewById(R.id.qr_type_tips);
        textLayout = root.findViewById(R.id.type_text);
        textInput = root.findViewById(R.id.type_text_input);
        inputLayouts.add(textLayout);

        vcardLayout = root.findViewById(R.id.type_vcard);
        nameInput = root.findViewById(R.id.type_vcard_name);
        phoneInput = root.findViewById(R.id.type_vcard_telephone);
        emailInput = root.findViewById(R.id.type_vcard_email);
        urlInput = root.findViewById(R.id.type_vcard_url);
        birthdayInput = root.findViewById(R.id.type_vcard_birthday);
        companyInput = root.findViewById(R.id.type_vcard_org);
        jobTitleInput = root.findViewById(R.id.type_vcard_title);
        addressInput = root.findViewById(R.id.type_vcard_adr);
        interestInput = root.findViewById(R.id.type_vcard_interest);
        inputLayouts.add(vcardLayout);

        wifiLayout = root.findViewById(R.id.type_wifi);
        ssidInput = root.findViewById(R.id.type_wifi_ssid);
        passwordInput = root.findViewById(R.id.type_wifi_password);
        wpaRadio = root.findViewById(R.id.wpa);
        wepRadio = root.findViewById(R.id.wep);
        noPassRadio = root.findViewById(R.id.nopass);
        inputLayouts.add(wifiLayout);

        plainLayout = root.findViewById(R.id.type_plain);
        plainTextInput = root.findViewById(R.id.type_plain_input);
        inputLayouts.add(plainLayout);

        extraLayout = root.findViewById(R.id.type_extra);
        extraInput = root.findViewById(R.id.type_extra_input);
        inputLayouts.add(extraLayout);

        // Only the layout whose index equals qrType is shown: with qrType 2 the Wi-Fi form is
        // visible and the other four are gone. For -1 or any value above 4 every form is hidden.
        for (int i = 0; i < inputLayouts.size(); i++) {
            if (i == qrType) {
                inputLayouts.get(i).setVisibility(View.VISIBLE);
            } else {
                inputLayouts.get(i).setVisibility(View.GONE);
            }
        }
    }

    private void initViews(View root) {
        inputContainer = root.findViewById(R.id.input_container);
        resultContainer = root.findViewById(R.id.result_container);
        ScrollView scrollView = root.findViewById(androidx.constraintlayout.widget.R.id.scrollView);
        ScrollView scrollView1 = root.findViewById(androidx.constraintlayout.widget.R.id.scrollView);
        qrImageView = root.findViewById(R.id.qr_code_view);

        lightColorInput = root.findViewById(R.id.color_light_input);
        darkColorInput = root.findViewById(R.id.color_dark_input);
        EditText customHintInput = root.findViewById(R.id.custom_hint_input);

        sizeInput = root.findViewById(R.id.qr_size_input);
        marginInput = root.findViewById(R.id.margin_input);
        borderRatioInput = root.findViewById(R.id.border_ratio_input);

        pickLogoButton = root.findViewById(R.id.pick_logo_button);
        pickBackgroundButton = root.findViewById(R.id.pick_background_button);
        clearLogoButton = root.findViewById(R.id.clear_logo_button);
        clearBackgroundButton = root.findViewById(R.id.clear_background_button);
        generateButton = root.findViewById(R.id.generate_button);
        saveButton = root.findViewById(R.id.save_button);

        antiAliasCheck = root.findViewById(R.id.antialias_checkbox);
        useDefaultColorsCheck = root.findViewById(R.id.use_default_colors_checkbox);
        customBorderCheck = root.findViewById(R.id.custom_border_checkbox);
        embedBackgroundCheck = root.findViewById(R.id.embed_background_checkbox);

        borderWidthInput = root.findViewById(R.id.border_width_input);
        blockSizeInput = root.findViewById(R.id.block_size);
        roundnessInput = root.findViewById(R.id.roundness);
        borderSizeInput = root.findViewById(R.id.border_size);
        borderWidthInput = root.findViewById(R.id.border_width_input);
        logoPathText = root.findViewById(R.id.logo_pic_path);
        backgroundPathText = root.findViewById(R.id.background_pic_path);
        savedPathText = root.findViewById(R.id.saved_image_path);

        // These listeners react only to later changes, so at start the enabled state of the color
        // and border-width inputs comes from the layout, not from the checkboxes.
        useDefaultColorsCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                lightColorInput.setEnabled(!isChecked);
                darkColorInput.setEnabled(!isChecked);
            }
        });

        customBorderCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                borderWidthInput.setEnabled(isChecked);
            }
        });

        pickLogoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent;

                // 822 routes this result to the logo branch of onActivityResult; the background
                // picker uses 379.
                int actionCode = 822;
                // Up to Android 4.4 the generic content picker is used. Later versions use the
                // document picker, where CATEGORY_OPENABLE limits results to items that can be
                // opened as streams.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                    intent = new Intent(Intent.ACTION_GET_CONTENT);
                } else {
                    intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                }
                intent.setType("image/*");

                startActivityForResult(intent, actionCode);
            }
        });

        pickBackgroundButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent;

                int actionCode = 379;

                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                    intent = new Intent(Intent.ACTION_GET_CONTENT);
                } else {
                    intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                }
                intent.setType("image/*");

                startActivityForResult(intent, actionCode);
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing until a render has succeeded, because qrBitmap is only set in
                // onRendered.
                if (null != qrBitmap) {
                    saveQrCode(qrBitmap);
                }
            }
        });

        clearLogoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing only drops the field; the next generate passes null to the renderer as
                // the logo.
                logoBitmap = null;
                Toast.makeText(hostActivity, getString(R.string.string_cleared_logo_pic), Toast.LENGTH_SHORT).show();
            }
        });

        clearBackgroundButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backgroundBitmap = null;
                Toast.makeText(hostActivity, getString(R.string.string_cleared_bg_pic), Toast.LENGTH_SHORT).show();
            }
        });

        generateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Empty content becomes a fixed placeholder, so the renderer never gets an
                    // empty string. Empty numeric fields fall back to defaults: size 800, margin
                    // 20, logo ratio 0.3, border width 128, block size 10, border size 8,
                    // roundness 10. Non-numeric text, or a color Color.parseColor rejects (it
                    // takes forms such as "#FF0000" or "#80FF0000"), throws before rendering
                    // starts and lands in the catch below with a toast.
                    String info = getContentByType();
                    // Arguments are positional and follow generateQrCode's parameter order. When
                    // the default-colors box is checked, black on white is used and the color
                    // fields are never parsed, so their text is not checked at all.
                    generateQrCode(
                            info.length() == 0 ? "noting input" : info,
                            sizeInput.getText().length() == 0 ? 800 : Integer.parseInt(sizeInput.getText().toString()),
                            marginInput.getText().length() == 0 ? 20 : Integer.parseInt(marginInput.getText().toString()),
                            borderRatioInput.getText().length() == 0 ? 0.3f : Float.parseFloat(borderRatioInput.getText().toString()),
                            useDefaultColorsCheck.isChecked() ? Color.BLACK : Color.parseColor(darkColorInput.getText().toString()),
                            useDefaultColorsCheck.isChecked() ? Color.WHITE : Color.parseColor(lightColorInput.getText().toString()),
                            logoBitmap,
                            antiAliasCheck.isChecked(),
                            useDefaultColorsCheck.isChecked(),
                            customBorderCheck.isChecked(),
                            borderWidthInput.getText().length() == 0 ? 128 : Integer.parseInt(borderWidthInput.getText().toString()),
                            embedBackgroundCheck.isChecked(),
                            backgroundBitmap,
                            blockSizeInput.getText().length() == 0 ? 10 : Integer.parseInt(blockSizeInput.getText().toString()),
                            borderSizeInput.getText().length() == 0 ? 8 : Integer.parseInt(borderSizeInput.getText().toString()),
                            roundnessInput.getText().length() == 0 ? 10 : Float.parseFloat(roundnessInput.getText().toString())
                    );
                } catch (Exception e) {
                    Log.d("QRTypeFragment", "onClick: e : " + e.getStackTrace());
                    Toast.makeText(hostActivity, getString(R.string.string_generate_tips), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Index of the content type taken from the "TYPE" argument; it selects both the shown form and
     * the content builder.
     */
    private int qrType;
    private LinearLayout textLayout;
    private EditText textInput;

    private LinearLayout vcardLayout;
    private EditText
            nameInput,
            phoneInput,
            emailInput,
            addressInput,
            urlInput,
            birthdayInput,
            companyInput,
            jobTitleInput,
            interestInput;

    private LinearLayout wifiLayout;
    private EditText ssidInput, passwordInput;
    private RadioButton wpaRadio, wepRadio, noPassRadio;

    private LinearLayout plainLayout;
    private EditText plainTextInput;

    private LinearLayout extraLayout;
    private EditText extraInput;

    /**
     * Position in this list is the type index used by qrType and getContentByType.
     */
    private ArrayList<LinearLayout> inputLayouts = new ArrayList<>();

    private EditText lightColorInput, darkColorInput;

    private EditText sizeInput, marginInput, borderRatioInput;

    private Button pickLogoButton, pickBackgroundButton, clearLogoButton, clearBackgroundButton, generateButton, saveButton;

    private CheckBox antiAliasCheck, useDefaultColorsCheck, customBorderCheck, embedBackgroundCheck;

    private EditText blockSizeInput, roundnessInput, borderSizeInput, borderWidthInput;

    /**
     * Set by the picker results and nulled by the clear buttons. They persist across renders, so
     * the same logo and background are reused until changed.
     */
    private Bitmap logoBitmap = null, backgroundBitmap;

    private ImageView qrImageView;
    private TextView logoPathText, backgroundPathText,savedPathText;
    private ViewGroup inputContainer, resultContainer;

    public static Fragment newInstance(int type) {
        Fragment qrTypeFragment = new QrTypeFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("TYPE", type);
        qrTypeFragment.setArguments(bundle);

        return qrTypeFragment;
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Set in generateQrCode and cleared in both renderer callbacks, so a tap on generate while a
     * render is running is ignored.
     */
    private boolean generating = false;

    /**
     * Shows a non-cancelable progress dialog, passes each argument to one renderer setter and
     * renders asynchronously. Some pairings: antiAliasing goes to whiteMargin, embedBg to
     * binarize, useCustomizedFinderPatterns to roundedDots, finderPatternSize to
     * binarizeThreshold, blockSize to logoMargin and borderSize to logoRadius. So the form's
     * default border width of 128 arrives as the binarize threshold. Both callbacks move to the UI
     * thread before touching views, close the dialog and clear generating; on error the input
     * panel is shown again.
     */
    private void generateQrCode(
            String info,
            int size,
            int margin,
            float ratio,
            int darkColor,
            int lightColor,
            Bitmap logoImage,
            boolean antiAliasing,
            boolean autoColor,
            boolean useCustomizedFinderPatterns,
            int finderPatternSize,
            boolean embedBg,
            Bitmap bg,
            int blockSize,
            int borderSize,
            float roundness
    ) {
        if (generating) return;
        generating = true;
        progressDialog = new AlertDialog.Builder(hostActivity)
                .setMessage(getString(R.string.string_generating_tips))
                .setCancelable(false)
                .create();
        progressDialog.show();
        AwesomeQRCode.Renderer builder = new AwesomeQRCode.Renderer();
        builder.contents(info);
        builder.size(size);
        builder.margin(margin);
        builder.logoScale(ratio);
        builder.colorDark(darkColor);
        builder.colorLight(lightColor);
        builder.logo(logoImage);
        builder.whiteMargin(antiAliasing);
        builder.autoColor(autoColor);
        builder.binarize(embedBg);
        builder.roundedDots(useCustomizedFinderPatterns);
        builder.binarizeThreshold(finderPatternSize);
        builder.background(bg);
        builder.logoMargin(blockSize);
        builder.logoRadius(borderSize);
        builder.dotRoundness(roundness);
        builder.renderAsync(new AwesomeQRCode.Callback() {
                    @Override
                    public void onRendered(AwesomeQRCode.Renderer options, final Bitmap qrImage) {
                        hostActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Kept for the save button; each successful render replaces the
                                // previous image.
                                qrBitmap = qrImage;
                                qrImageView.setImageBitmap(qrImage);
                                inputContainer.setVisibility(View.GONE);
                                resultContainer.setVisibility(View.VISIBLE);
                                if (null != progressDialog) {
                                    progressDialog.dismiss();
                                }
                                generating = false;
                            }
                        });
                    }

                    @Override
                    public void onError(AwesomeQRCode.Renderer options, Exception e) {
                        e.printStackTrace();

                        hostActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (null != progressDialog) {
                                    progressDialog.dismiss();
                                }
                                inputContainer.setVisibility(View.VISIBLE);
                                resultContainer.setVisibility(View.GONE);
                                generating = false;
                            }
                        });
                    }
                });
    }

    private Activity hostActivity;
    private Bitmap qrBitmap;
    private AlertDialog progressDialog;

    /**
     * Writes the bitmap with BitmapUtils.saveBitmap, keeps the returned path in savedImagePath and
     * records a row with the content, current time and path. The content is read again from the
     * form at save time, so edits made after generating are what gets recorded. The insert runs on
     * the shared executor, and the label is set right after scheduling it. An exception while
     * saving or reading the content skips the insert and shows a toast.
     */
    private void saveQrCode(Bitmap image) {
        try {
            final String path = BitmapUtils.saveBitmap(hostActivity, image);
            savedImagePath = path;
            QREntity qrEntity = new QREntity();
            qrEntity.content = getContentByType();
            qrEntity.time = CommonUtils.getCurrentTime();
            qrEntity.imgPath = path;
            ExecutorHolder.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    PluginmainDataBase.getInstance(hostActivity).qrDao().insertOne(qrEntity);
                }
            });
            savedPathText.setText(getString(R.string.string_save_tips) + path);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(hostActivity, getString(R.string.string_qr_save_tips),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Static, so it is shared by every instance and keeps whatever path saveBitmap last returned
     * even after this fragment is gone.
     */
    public static String savedImagePath = "";
}
