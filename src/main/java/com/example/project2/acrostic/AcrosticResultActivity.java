/*
 * Shows the acrostic made from the AcrosticRequest that AcrosticMakeActivity passes in.
 * readRequest takes the request from the intent and calls requestAcrostic, which shows the loading
 * dialog and calls CloudRequestUtils.acrosticGenerate. Both callback outcomes are turned into
 * messages for a Handler on the main looper, with 10001 for success and 10002 for failure, so
 * views change only on the main thread. The success and failure paths both dismiss the dialog and
 * stop the refresh icon's animation. The refresh button in the title bar resends the same request,
 * and the copy button copies the word together with the shown result.
 */
package com.example.project2.acrostic;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.landalia.plugincommonbase.BaseActivity;
import com.landalia.plugincommonbase.callback.MusicRequestCallback;
import com.landalia.plugincommonbase.utils.AnimUtils;
import com.landalia.plugincommonbase.utils.AppUtils;
import com.landalia.pluginmain.ad.AdManager;
import com.landalia.pluginmain.cloudmodule.CloudRequestUtils;
import com.landalia.pluginmain.cloudmodule.acrostic.AcrosticRequest;
import com.landalia.pluginmain.commonui.dialog.LoadingDialog;
import com.landalia.pluginmain.commonui.view.CustomTitle;
import com.example.project2.R;

public class AcrosticResultActivity extends BaseActivity {

    private Context context;
    private CustomTitle titleBar;
    private TextView wordText;
    private TextView resultText;
    private Button closeButton;
    private Button copyButton;
    private LoadingDialog loadingDialog;

    /**
     * Stays null until readRequest sets it; requestAcrostic does nothing while it is null.
     */
    private AcrosticRequest request;

    // 10001: request succeeded, 10002: request failed
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 10001: {
                    onRequestSucceeded(msg);
                    break;
                }
                case 10002: {
                    onRequestFailed(msg);
                    break;
                }
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_acrostic_result);

        context = this;

        // initViews must run first, because readRequest goes on to requestAcrostic, which uses
        // loadingDialog.
        initViews();
        readRequest();
    }

    private void readRequest() {
        Intent intent = getIntent();
        request = (AcrosticRequest) intent.getSerializableExtra("EXTRA_ACROSTIC_REQUEST");
        // If the extra is missing, the screen closes without sending anything.
        if (intent == null || request == null) {
            finish();
            return;
        }

        requestAcrostic();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AdManager.showAd(this, R.id.ad_container);
    }

    private void initViews() {
        titleBar = findViewById(R.id.title_bar);
        wordText = findViewById(R.id.word);
        resultText = findViewById(R.id.create_result);
        closeButton = findViewById(R.id.btn_close);
        copyButton = findViewById(R.id.btn_copy);

        titleBar.setLeftBtnOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        titleBar.setRightBtnVisible(View.VISIBLE);
        titleBar.setRightBtnImg(R.drawable.sync);
        titleBar.setRightBtnOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The refresh icon spins from here until onRequestSucceeded or onRequestFailed
                // stops it.
                AnimUtils.startAnimation(titleBar.getRightImageView());
                requestAcrostic();
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Copies the word, a blank line, then the shown result; for word "abc" the
                // clipboard gets "abc", two newlines, then the result text.
                String clipText = request.getWord() + "\n\n" + resultText.getText();
                AppUtils.copyToClipboard(context, clipText);
                Toast.makeText(context, getString(R.string.cpMsgSuccess), Toast.LENGTH_LONG).show();
            }
        });

        LoadingDialog.LoadingDialogBuilder builder = new LoadingDialog.LoadingDialogBuilder(this);
        builder.setMessage(getString(R.string.loading));
        // The dialog can be closed with back or a tap outside it.
        builder.setCancelable(true);
        builder.setCancelOutside(true);
        loadingDialog = builder.create();
    }

    private void requestAcrostic() {
        if (request == null) return;

        // Each call shows the dialog and starts a new request, whether it comes from onCreate or
        // from the refresh button.
        loadingDialog.show();
        CloudRequestUtils.acrosticGenerate(request, new MusicRequestCallback() {
            @Override
            public void onSuccess(int err_code, Object result) {
                Log.i("LOG_AcrosticResult", "err_code = " + err_code + " reuslt = " + result);
                Message msg = new Message();
                msg.what = 10001;
                // The raw result travels as msg.obj; onRequestSucceeded casts it to String.
                msg.obj = result;
                handler.sendMessage(msg);
            }

            @Override
            public void onFailure(int err_code, Object result) {
                Log.i("LOG_AcrosticResult", "err_code = " + err_code + " reuslt = " + result);
                // On failure only the code is sent; the result object is logged and then dropped.
                handler.sendEmptyMessage(10002);
            }
        });
    }

    private void onRequestSucceeded(Message msg) {
        String result = (String) msg.obj;
        // A null or empty result is a failure: the views keep their previous text.
        if (TextUtils.isEmpty(result)) {
            handler.sendEmptyMessage(10002);
            return;
        }

        loadingDialog.dismiss();
        AnimUtils.stopAnimation(titleBar.getRightImageView());
        // The word is taken from the request, not the reply, so it always matches what was sent.
        wordText.setText(request.getWord());
        resultText.setText(result);
    }

    private void onRequestFailed(Message msg) {
        // handleMessage routes only 10002 here, so this check never stops a routed message.
        if (msg.what != 10002) return;

        loadingDialog.dismiss();
        AnimUtils.stopAnimation(titleBar.getRightImageView());
        Toast.makeText(context, getString(R.string.createAcrosticError), Toast.LENGTH_SHORT).show();
    }
}
