/*
 * Screen where the user writes a story with a title, content, nickname and contact, then sends it
 * through CloudRequestUtils.addLoveStory. A tap on the submit button runs submit, which first
 * calls checkInput to read and validate the four fields into member variables, then builds a
 * LoveStoryRequst from them. Every outcome, from validation or from the request callback, becomes
 * a numeric message for the handler. The handler shows the matching toast and manages the loading
 * dialog, the submit button and closing the screen.
 */
package com.example.project2.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import com.landalia.plugincommonbase.BaseActivity;
import com.landalia.plugincommonbase.callback.MusicRequestCallback;
import com.landalia.plugincommonbase.utils.CommonUtils;
import com.landalia.pluginmain.ad.AdManager;
import com.landalia.pluginmain.cloudmodule.CloudRequestUtils;
import com.landalia.pluginmain.cloudmodule.lovestory.LoveStoryRequst;
import com.landalia.pluginmain.commonui.dialog.ProgressDialog;
import com.landalia.pluginmain.commonui.view.CustomTitle;
import com.example.project2.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class WriteActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Trimmed copies of the inputs, filled by checkInput as it runs and read by submit afterwards,
     * so submit must only use them after checkInput returns true.
     */
    private String title;
    private String content;
    private String writerNickName;
    private String contact;

    private EditText titleInput;
    private EditText contentInput;
    private EditText nicknameInput;
    private EditText contactInput;

    private Button submitButton;

    private ProgressDialog loadingDialog;

    /**
     * Set to this in onCreate before initViews, because initViews builds the loading dialog with
     * it and the handler uses it for toasts and finish.
     */
    private Activity activity;

    private CheckBox qqCheckBox;
    private CheckBox phoneCheckBox;
    private List<CheckBox> checkBoxes;

    /**
     * Built with no Looper argument, so it binds to the looper of the thread that creates the
     * activity. Request callbacks post here instead of touching views directly.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Codes: 10001 a required field is empty, 10002 saved, 10003 content too short, 10004
            // refused or failed, 10005 title or nickname too long, 10006 contact too long. Only
            // 10002 and 10004 close the loading dialog, since the other codes are sent by
            // checkInput before the dialog is shown.
            switch (msg.what) {
                case 10001:
                    Toast.makeText(activity, activity.getString(R.string.please_add_something), Toast.LENGTH_LONG).show();
                    break;
                case 10002:
                    Toast.makeText(activity, activity.getString(R.string.add_success), Toast.LENGTH_LONG).show();
                    // The dialog is cancelled before finish, so it does not stay attached to a
                    // closing activity.
                    loadingDialog.cancel();
                    activity.finish();
                    break;
                case 10003:
                    Toast.makeText(activity, activity.getString(R.string.content_to_short), Toast.LENGTH_LONG).show();
                    break;
                case 10004:
                    submitButton.setClickable(true);
                    Toast.makeText(activity, activity.getString(R.string.add_failed), Toast.LENGTH_LONG).show();
                    loadingDialog.cancel();
                    break;
                case 10005:
                    Toast.makeText(activity, activity.getString(R.string.contact_and_nick_name_to_long), Toast.LENGTH_LONG).show();
                    break;
                case 10006:
                    Toast.makeText(activity, activity.getString(R.string.contact_to_long), Toast.LENGTH_LONG).show();
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Reached only from onClick. When neither contact box is checked, setContactNumber is not
     * called at all and the request goes out without a contact number.
     */
    private void submit() {
        if (!checkInput()) {
            return;
        }

        // The button is disabled before the request so a second tap cannot send a duplicate. Only
        // the 10004 path (refused or failed) turns it back on.
        submitButton.setClickable(false);
        loadingDialog.show();
        LoveStoryRequst request = new LoveStoryRequst();
        // The contact type is appended after the length check. For example, a 20-character number
        // with Phone checked is sent as 26 characters.
        if (qqCheckBox.isChecked()) {
            request.setContactNumber(contact + ";QQ");
        } else if (phoneCheckBox.isChecked()) {
            request.setContactNumber(contact + ";Phone");
        }
        request.setContent(content);
        request.setContentLen(content.length());
        request.setInneruserid("");
        request.setIsForbid(0);
        request.setSource(CommonUtils.getSource(this));
        request.setWriterNickName(writerNickName);
        // The love and view counts are sent as the fixed value 10 and the forbid flag as 0 on
        // every submission.
        request.setLoveNumber(10);
        request.setTitle(title);
        request.setViewNumber(10);

        // Both callbacks only send messages, so all UI work stays on the handler's thread.
        CloudRequestUtils.addLoveStory(request, new MusicRequestCallback() {
            @Override
            public void onSuccess(int errCode, Object result) {
                String backStr = (String)result;
                try {
                    JSONObject jsonObject = new JSONObject(backStr);
                    // Success is decided by the err_no field of the reply body, not by errCode.
                    // For example, {"err_no":200} gives 10002, and any other value, a missing key
                    // or non-JSON text gives 10004.
                    if(jsonObject.getInt("err_no") == 200){
                        handler.sendEmptyMessage(10002);
                    } else{
                        handler.sendEmptyMessage(10004);
                    }

                } catch (Exception e) {
                    handler.sendEmptyMessage(10004);
                }

            }

            @Override
            public void onFailure(int errCode, Object result) {
                Log.e("LOG_WriteActivity","onFailed:  add  data to db......");
                handler.sendEmptyMessage(10004);
            }
        });
    }

    /**
     * Checks run in a fixed order and stop at the first failure, so the user sees one toast per
     * tap. The order is title empty, content length, nickname empty, contact empty, title or
     * nickname too long, contact too long.
     */
    private boolean checkInput() {
        title = getTrimmedText(titleInput);
        if (getTrimmedText(titleInput).isEmpty()) {
            handler.sendEmptyMessage(10001);
            return false;
        }

        content = getTrimmedText(contentInput);
        // Content needs more than 20 characters after trimming. A 20-character text gets 10003,
        // and a 21-character text passes.
        if (content.length() <= 20) {
            handler.sendEmptyMessage(10003);
            return false;
        }
        if (getTrimmedText(contentInput).isEmpty()) {
            handler.sendEmptyMessage(10001);
            return false;
        }

        writerNickName = getTrimmedText(nicknameInput);
        if (getTrimmedText(nicknameInput).isEmpty()) {
            handler.sendEmptyMessage(10001);
            return false;
        }

        contact = getTrimmedText(contactInput);
        if (getTrimmedText(contactInput).isEmpty()) {
            handler.sendEmptyMessage(10001);
            return false;
        }
        // The upper limit for title, nickname and contact is 20 characters each, counted after
        // trimming, so 20 passes and 21 fails.
        if (title.length() > 20 || writerNickName.length() > 20) {
            handler.sendEmptyMessage(10005);
            return false;
        }
        if(contact.length() > 20){
            handler.sendEmptyMessage(10006);
            return false;
        }

        return true;
    }

    private void initViews() {
        CustomTitle customTitle = findViewById(R.id.custom_title);
        titleInput = findViewById(R.id.title_eidt);
        contentInput = findViewById(R.id.content_edit);
        contactInput = findViewById(R.id.contact_edit);
        nicknameInput = findViewById(R.id.writer_nickname_edit);
        submitButton = findViewById(R.id.submit_button);
        submitButton.setOnClickListener(this);

        // Both boxes are added to this list after their listeners are set up.
        checkBoxes = new ArrayList<>();
        qqCheckBox = findViewById(R.id.qq_check_box);
        phoneCheckBox = findViewById(R.id.phone_check_box);
        // Only one contact type can be checked at a time
        qqCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Checking one box unchecks the other. setChecked fires a listener only when the
                // state changes, so the other box receives isChecked false and does nothing, and
                // there is no loop. Unchecking the checked box leaves both unchecked.
                if (isChecked) {
                    qqCheckBox.setChecked(true);
                    phoneCheckBox.setChecked(false);
                }
            }
        });
        phoneCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    qqCheckBox.setChecked(false);
                    phoneCheckBox.setChecked(true);
                }
            }
        });

        checkBoxes.add(qqCheckBox);
        checkBoxes.add(phoneCheckBox);
        loadingDialog = new ProgressDialog(activity);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.submit_button) {
            submit();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_write);
        // activity must be set before initViews, which passes it to the ProgressDialog
        // constructor.
        activity = this;
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not only on the first start, so the banner is requested again
        // whenever the screen returns to the front.
        AdManager.showAd(activity, R.id.ad_banner_container);
    }

    /**
     * trim strips leading and trailing whitespace, so input of only spaces counts as empty in
     * checkInput.
     */
    private String getTrimmedText(EditText editText) {
        return editText.getText().toString().trim();
    }
}
