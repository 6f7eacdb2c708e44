/*
 * Lets the user fill in text lines for one animated picture template, request the picture from a
 * cloud service, preview it, download it and share the saved file. onCreate must call initViews
 * before initInputs. initInputs loads the template cover into the preview, adds one input field
 * per template line and attaches the make and download buttons that initViews looked up. Its cover
 * load also dismisses the loading dialog that initViews created and showed. Network callbacks post
 * what codes to resultHandler on the main looper, which parses the make result, loads the
 * generated picture and records the downloaded file path that sharing needs.
 */
package com.example.project2.gifmake;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.landalia.plugincommonbase.BaseActivity;
import com.landalia.plugincommonbase.callback.MusicRequestCallback;
import com.landalia.plugincommonbase.utils.DensityUtils;
import com.landalia.plugincommonbase.utils.ShareUtils;
import com.landalia.plugincommonbase.utils.StorageUtils;
import com.landalia.pluginmain.MyApplication;
import com.landalia.pluginmain.ad.AdManager;
import com.landalia.pluginmain.cloudmodule.CloudRequestUtils;
import com.landalia.pluginmain.cloudmodule.gifmake.GifMakeRequest;
import com.landalia.pluginmain.cloudmodule.gifmake.GifMakeResponse;
import com.landalia.pluginmain.commonui.dialog.LoadingDialog;
import com.landalia.pluginmain.commonui.view.CustomTitle;
import com.landalia.pluginmain.room.entity.GifMakeTypeResponse;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.example.project2.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 生成的GIF结果页面
 */
public class GifMakeRequestActivity extends BaseActivity {
    private final static String TAG = "LOG_GifMakeRequest";
    /**
     * Template passed in by the caller. It supplies the cover URL, the number of input lines and
     * the name sent in the make request.
     */
    private GifMakeTypeResponse gifType;
    /**
     * One entry per created field, in display order. Each field's index becomes its key in the
     * request body.
     */
    private List<EditText> inputFields;
    private LinearLayout inputContainer;
    /**
     * Set only from a parsed make result. downloadGif ignores taps while it is empty.
     */
    private String gifUrl;
    private ImageView gifPreview;
    private Button makeButton;
    private Button downloadButton;
    private LoadingDialog loadingDialog;
    private CustomTitle titleBar;
    private Activity activity;
    private GifMakeResponse response;
    /**
     * Path of the last successful download. The share button refuses to share until it is set.
     */
    private String savedFilePath;


    /**
     * Returns early if there is no intent or no template extra. In that case no fields are built,
     * neither button gets a listener, and the dialog shown by initViews stays up until the user
     * cancels it.
     */
    private void initInputs() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        gifType = (GifMakeTypeResponse) intent.getSerializableExtra("EXTRA_GIF_MAKE_OBJ");
        if (gifType == null) {
            return;
        }
        inputFields = new ArrayList<>();
        //加载封面图; the loading dialog shown on open stays until the cover has loaded or failed.
        Glide.with(MyApplication.getAppContext()).load(gifType.getStaticExampleUrl()).diskCacheStrategy(DiskCacheStrategy.ALL)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        // Returning false leaves Glide's own failure handling for the image view
                        // in place.
                        loadingDialog.dismiss();
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        // Returning false lets Glide set the loaded drawable into the preview
                        // itself.
                        loadingDialog.dismiss();
                        return false;
                    }
                }).into(gifPreview);
        // One field is created per template line. A count of zero or less leaves the container
        // empty, and the request body then becomes an empty JSON object.
        int gifLineNumb = gifType.getGifLineNumb();
        for (int i = 0; i < gifLineNumb; i++) {
            EditText editText = new EditText(activity);
            // Each field is 45dp tall with 16dp side margins converted to pixels. The 8 used for
            // the top and bottom margins and the padding are raw pixels, not dp.
            int fieldHeight = DensityUtils.dip2px(activity, 45);
            // MATCH_PARENT makes each field span the container width.
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, fieldHeight);
            param.setMargins(DensityUtils.dip2px(activity, 16), 8, DensityUtils.dip2px(activity, 16), 8);
            editText.setPadding(8,8,8,8);
            editText.setMaxLines(1);
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(15)});//限制长度15
            editText.setFitsSystemWindows(true);
            editText.setBackgroundResource(R.drawable.bg_edit_background);
            editText.setLayoutParams(param);
            // The hint is numbered from 1, so the first field's hint is the format string filled
            // with "1".
            editText.setHint(String.format(getString(R.string.gif_type_hint), i + 1 + ""));
            inputFields.add(editText);
            inputContainer.addView(editText);
        }
        // Listeners are attached only after the fields exist, so a make request reads the complete
        // field list.
        makeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestMakeGif();
            }
        });
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                downloadGif();
            }
        });
    }

    /**
     * Sets up the title bar, looks up the views initInputs needs and creates the loading dialog,
     * showing it at once. The user can cancel the dialog with back or by touching outside it.
     */
    private void initViews() {
        titleBar = findViewById(R.id.titlebar);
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
                // Sharing works only after a download has succeeded and stored its path. Otherwise
                // a toast is shown and nothing is shared.
                if (TextUtils.isEmpty(savedFilePath)) {
                    Toast.makeText(activity, getString(R.string.gif_download_not_success), Toast.LENGTH_SHORT).show();
                    return;
                }
                // The file is shared through the named FileProvider authority.
                ShareUtils.shareFile(activity, savedFilePath, "com.example.project2.FileProvider");
            }
        });
        titleBar.setTitleText(getString(R.string.gif_make_tips));
        gifPreview = findViewById(R.id.gif_iv);
        inputContainer = findViewById(R.id.inputs_layout);
        makeButton = findViewById(R.id.btn_make);
        downloadButton = findViewById(R.id.btn_download);
        LoadingDialog.LoadingDialogBuilder builder = new LoadingDialog.LoadingDialogBuilder(activity);
        builder.setMessage(getString(R.string.display_ad_loading));
        builder.setCancelable(true);
        builder.setCancelOutside(true);
        loadingDialog = builder.create();
        loadingDialog.show();
    }

    /**
     * Needs the picture URL from a successful make. Without one, the tap is ignored.
     */
    private void downloadGif() {
        if (TextUtils.isEmpty(gifUrl)) {
            return;
        }
        String filename;
        // The extension follows the URL: one ending in .gif saves as <current millis>.gif, and
        // anything else as <current millis>.png.
        if (gifUrl.endsWith(".gif")) {
            filename = System.currentTimeMillis() + ".gif";
        } else {
            filename = System.currentTimeMillis() + ".png";
        }
        loadingDialog.show();

        // Saves into the app's save directory. The callback reports to resultHandler as 10005 with
        // the path, or as 10006 on failure.
        CloudRequestUtils.downloadImageUrlByOKhttp(gifUrl, StorageUtils.getSaveDir(activity).getAbsolutePath(),
                filename, new MusicRequestCallback() {
                    @Override
                    public void onSuccess(int err_code, Object ext) {
                        String savedPath = (String) ext;
                        Log.i(TAG, "onSuccess: " + savedPath);
                        Message msg = new Message();
                        msg.what = 10005;
                        msg.obj = savedPath;
                        // Posted before the media scan, so the success handling does not wait on
                        // it.
                        resultHandler.sendMessage(msg);
                        try {
                            // Asks the media scanner to index the new file so gallery apps can
                            // list it. A failure here is only logged, and the stored path is still
                            // kept.
                            MediaScannerConnection.scanFile(activity, new String[]{savedPath}, null, null);
                        } catch (Exception e) {
                            Log.e(TAG, e.getMessage());
                        }
                    }

                    @Override
                    public void onFailure(int err_code, Object ext) {
                        Log.i(TAG, "onFailuer: ");
                        resultHandler.sendEmptyMessage(10006);
                    }
                });
    }

    /**
     * Requires initInputs to have completed, since it reads gifType and inputFields.
     */
    private void requestMakeGif() {
        loadingDialog.show();
        //请求制作动图项目
        GifMakeRequest requestObj = new GifMakeRequest();
        requestObj.setName(gifType.getGifName());
        // Fields are keyed by index, and Gson writes the integer keys as strings. For example, the
        // inputs hi and there become {"0":"hi","1":"there"}.
        Map<Integer, String> body = new HashMap<>();
        for (int i = 0; i < inputFields.size(); i++) {
            EditText field = inputFields.get(i);
            String content = field.getText().toString();
            body.put(i, content);
        }
        String jsonBody = new Gson().toJson(body);
        requestObj.setBody(jsonBody);
        Log.i(TAG, "sendRequestMakeMsg : " + requestObj.toString());

        // On success the raw reply is posted as 1003 for parsing on the main thread. On failure
        // 10002 is posted with no payload.
        CloudRequestUtils.makeGif(requestObj, new MusicRequestCallback() {
            @Override
            public void onSuccess(int err_code, Object ext) {
                Log.i(TAG, "err_code : " + err_code + " msg: " + ext);
                Message msg = new Message();
                msg.what = 1003;
                msg.obj = ext;
                resultHandler.sendMessage(msg);
            }

            @Override
            public void onFailure(int err_code, Object ext) {
                Log.i(TAG, "err_code : " + err_code + " msg: " + ext);
                resultHandler.sendEmptyMessage(10002);
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept as a field so the anonymous listeners and callbacks can use this activity as their
        // Context.
        activity = this;
        setContentView(R.layout.dialog_gif_make);
        // initViews must run first, because initInputs uses the preview, container, buttons and
        // dialog that it sets up.
        initViews();
        initInputs();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy");
        if (resultHandler != null) {
            // Drops the messages still queued at this point so they are not handled after
            // destruction.
            resultHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Shows an ad on every resume, into the layout with this id.
        AdManager.showAd(activity, R.id.gif_make_request_layout);
    }

    /**
     * Bound to the main looper so every UI change happens on the main thread, whichever thread a
     * network callback uses. Field initializers run before onCreate, so the callbacks find it set.
     */
    private Handler resultHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 制作请求成功，解析返回结果
                case 1003:
                    loadingDialog.dismiss();
                    String jsonStr = (String) msg.obj;
                    // The reply string is parsed into a GifMakeResponse. Then 10001 is queued, so
                    // showing the picture happens in a later pass of the handler.
                    response = new Gson().fromJson(jsonStr, GifMakeResponse.class);
                    resultHandler.sendEmptyMessage(10001);
                    break;
                case 1004:
                    showMakeError(msg);
                    break;
                // 制作请求失败
                case 10002:
                    loadingDialog.dismiss();
                    showMakeError(msg);
                    break;
                // 加载生成的动图
                case 10001:
                    showGifFromResponse(msg);
                    break;
                // 下载成功
                case 10005:
                    loadingDialog.dismiss();
                    // Keeps the path for the title bar's share button and shows it in the toast.
                    String filepath = (String) msg.obj;
                    savedFilePath = filepath;
                    Toast.makeText(activity,
                            activity.getString(R.string.gif_tip_download_success) +
                                    filepath, Toast.LENGTH_LONG).show();
                    break;
                // 下载失败
                case 10006:
                    loadingDialog.dismiss();
                    Toast.makeText(activity, activity.getString(R.string.gif_tip_download_failure),
                            Toast.LENGTH_SHORT).show();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    private void showGifFromResponse(Message msg) {
        // The response's file path becomes the download source. If it is empty, the preview keeps
        // the cover and download taps stay ignored.
        gifUrl = response.getFilePath();
        if (!TextUtils.isEmpty(gifUrl)) {
            Glide.with(MyApplication.getAppContext()).load(gifUrl).diskCacheStrategy(DiskCacheStrategy.ALL).into(gifPreview);
        }
    }

    private void showMakeError(Message msg) {
        // Only code 10002 produces a toast here. Any other code passes through without one.
        switch (msg.what) {
            case 10002:
                Toast.makeText(activity, getString(R.string.gif_tip_generate_gif_failure), Toast.LENGTH_SHORT).show();
                break;
        }
    }


}
