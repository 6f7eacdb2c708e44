/*
 * First step of building a QR page: the user enters a title, text and two names, picks a date, and
 * chooses music and a QR type. Music and type come from child screens started with request codes
 * 4098 and 4099 and are stored by onActivityResult. The date picker's choice travels through the
 * main-looper handler as message 65537 into togetherDateView. The title's next-step button runs
 * goToStep2, which packs everything into a QrCodeRequest and starts LoveRegionStep2Activity with
 * it.
 */
package com.example.project2.activity.loveregionactivity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.landalia.plugincommonbase.BaseActivity;
import com.landalia.plugincommonbase.utils.CommonUtils;
import com.landalia.pluginmain.ad.AdManager;
import com.landalia.pluginmain.cloudmodule.qrcode.QrCodeRequest;
import com.landalia.pluginmain.commonui.view.CustomTitle;
import com.landalia.pluginmain.room.entity.MusicSelectEntity;
import com.landalia.pluginmain.room.entity.QrTypeEntity;
import com.example.project2.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class LoveRegionStep1Activity extends BaseActivity {
    private Activity activity;

    private TextView musicTitleView;
    private TextView typeDescView;
    private EditText qrTitleInput;
    private EditText qrTextInput;
    private EditText userName1Input;
    private EditText userName2Input;
    private TextView togetherDateView;
    private CustomTitle titleView;

    private View musicButton;
    private View dateButton;
    private View typeButton;
    /**
     * Selections made on the child screens stay null until a result with data arrives, and
     * goToStep2 relies on that null for its checks.
     */
    private QrTypeEntity selectedQrType;
    private MusicSelectEntity selectedMusic;

    /**
     * 65537 is the only code handled, and it carries the formatted date string in obj.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 65537) {
                updateTogetherDate(msg);
            }
            super.handleMessage(msg);
        }
    };

    private void openMusicSelector() {
        Intent intent = new Intent(activity, SelectBackMusicActivity.class);
        startActivityForResult(intent, 4098);
    }

    /**
     * Content text and QR type are the only required values. Title, names and date may be empty,
     * and music may be left unset.
     */
    private void goToStep2() {
        String content = qrTextInput.getText().toString().trim();
        // -1 marks that no type has been chosen yet, so a selected type with qr_type_id -1 would
        // also be rejected.
        int type = selectedQrType != null ? selectedQrType.qr_type_id : -1;
        if (TextUtils.isEmpty(content) || type == -1) {
            Toast.makeText(activity, getString(R.string.please_add_h5_content_and_type), Toast.LENGTH_SHORT)
                    .show();
            return;
        }
        String qrTitle = qrTitleInput.getText().toString().trim();
        String qrUserName1 = userName1Input.getText().toString().trim();
        String qrUserName2 = userName2Input.getText().toString().trim();
        // Read from the view rather than a field, so this is the last date the picker wrote or the
        // view's starting text.
        String qrTogetherDate = togetherDateView.getText().toString().trim();

        QrCodeRequest requst = new QrCodeRequest();
        requst.setQrTitle(qrTitle);
        requst.setQrText(content);
        requst.setQrType(type);
        requst.setQrUserName1(qrUserName1);
        requst.setQrUserName2(qrUserName2);
        requst.setQrTogetherDate(qrTogetherDate);
        requst.setQrSource(CommonUtils.getSource(activity));
        if (selectedMusic != null) {
            // setMusicID is called only when music was picked, so without music the request keeps
            // whatever default QrCodeRequest has.
            requst.setMusicID(selectedMusic.music_id);
        }

        Intent intent = new Intent(activity, LoveRegionStep2Activity.class);
        // The next screen has to read this extra under the same extra_intent_requst key.
        intent.putExtra("extra_intent_requst", requst);
        startActivity(intent);
    }

    private void openQrTypeSelector() {
        Intent intent = new Intent(activity, LoveQRH5TypeSelectActivity.class);
        startActivityForResult(intent, 4099);
    }

    private void initViews() {
        titleView = findViewById(R.id.custom_title);
        titleView.setLeftBtnOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });

        titleView.setRightBtnVisible(View.VISIBLE);
        titleView.setRightBtnText(getString(R.string.next_step));
        titleView.setRightBtnImgVisible(View.INVISIBLE);
        titleView.setRightBtnOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToStep2();
            }
        });

        dateButton = findViewById(R.id.check_together_date_button);
        dateButton.setOnClickListener(this);
        togetherDateView = findViewById(R.id.together_date_view);
        musicTitleView = findViewById(R.id.love_qr_select_music_title_view);

        typeButton = findViewById(R.id.love_qr_select_shape_button);
        typeButton.setOnClickListener(this);
        typeDescView = findViewById(R.id.love_qr_shape_desc_view);

        qrTitleInput = findViewById(R.id.love_qr_title_input);
        qrTextInput = findViewById(R.id.love_qr_content_input);

        userName1Input = findViewById(R.id.love_qr_user_name_1_input);
        userName2Input = findViewById(R.id.love_qr_user_name_2_input);

        musicButton = findViewById(R.id.love_qr_select_music_button);
        musicButton.setOnClickListener(this);
        AdManager.showAd(this, R.id.ad_banner_container);
    }

    private void showDatePicker() {
        // The picker opens on today's date. Calendar.MONTH is zero-based, matching what
        // DatePickerDialog expects, so the values are passed on unchanged.
        Calendar date = Calendar.getInstance();
        int year = date.get(Calendar.YEAR);
        int month = date.get(Calendar.MONTH);
        int day = date.get(Calendar.DAY_OF_MONTH);
        Log.i("LOG_LoveRegionSkip", "calender year is " + year + "month is " + month + "day is " + day);

        DatePickerDialog datePickerDialog = new DatePickerDialog(activity, DatePickerDialog.THEME_HOLO_DARK, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                Log.i("LOG_LoveRegionSkip", "year is " + year + " month + 1 is : " + month + (1) + " day of month is : " + day);
                Calendar calendar = Calendar.getInstance();
                // The month stays zero-based for calendar.set, and SimpleDateFormat prints it
                // one-based. Picking February gives month 1, which yields 02 in the yyyy-MM-dd
                // pattern.
                calendar.set(year, month, day);
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                String togetherDate = sdf.format(calendar.getTime());
                // The formatted string goes through the handler as 65537 instead of being set on
                // the view here.
                Message msg = new Message();
                msg.what = 65537;
                msg.obj = togetherDate;
                handler.sendMessage(msg);
            }
        }, year, month, day);
        datePickerDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked. A null data Intent, such as when a child screen closes
        // without setting a result, keeps the earlier choice and its label.
        if (4098 == requestCode) {
            if (data != null) {
                selectedMusic = (MusicSelectEntity) data.getSerializableExtra("extra_db");
                if (selectedMusic != null) {
                    musicTitleView.setText(selectedMusic.music_title);
                }
            }
        } else if (4099 == requestCode) {
            if (data != null) {
                // Reads the extra_h5_type key that LoveQRH5TypeSelectActivity.returnResult writes,
                // and shows the type's type_desc.
                selectedQrType = (QrTypeEntity) data.getSerializableExtra("extra_h5_type");
                if (selectedQrType != null) {
                    typeDescView.setText(selectedQrType.type_desc);
                }
            }
        }
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.love_qr_select_music_button:
                openMusicSelector();
                break;
            case R.id.check_together_date_button:
                showDatePicker();
                break;
            case R.id.love_qr_select_shape_button:
                openQrTypeSelector();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_love_region_step1);
        // activity must be set before initViews, because the title listener and later the pickers
        // and intents use it.
        activity = this;
        initViews();
    }

    /**
     * Writes the date text into togetherDateView, which goToStep2 reads later.
     */
    private void updateTogetherDate(Message msg) {
        if (msg == null) {
            Log.i("LOG_LoveRegionSkip", "updateTogetherView: msg == null");
            return;
        }
        String togetherDate = (String) msg.obj;
        togetherDateView.setText(togetherDate);
    }
}
