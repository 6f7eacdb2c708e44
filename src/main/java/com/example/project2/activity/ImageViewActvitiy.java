/*
 * Shows one picture record passed in the intent in a zoomable view with its view and like counts,
 * and lets the user save it to the download folder, like it once, or share it. onCreate reads the
 * record, then initViews binds the buttons, loads the image with Glide, reports a view to the
 * cloud and checks the local favorites table so an image whose URL is already stored shows as
 * liked with the like button locked. Download results arrive through a callback and are posted to
 * a main-looper handler as message 10003 or 10004, which closes the loading dialog and shows a
 * toast. Liking sends a cloud update, changes the screen at once and writes the record plus a
 * favorite row on an executor.
 */
package com.example.project2.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.landalia.plugincommonbase.BaseActivity;
import com.landalia.plugincommonbase.callback.MusicRequestCallback;
import com.landalia.plugincommonbase.utils.StatusBarUtils;
import com.landalia.plugincommonbase.utils.StorageUtils;
import com.landalia.pluginmain.ad.AdManager;
import com.landalia.pluginmain.cloudmodule.CloudRequestUtils;
import com.landalia.pluginmain.cloudmodule.qrcodesay.QrCodeSayUpdateDataRequest;
import com.landalia.pluginmain.commonui.dialog.LoadingDialog;
import com.landalia.pluginmain.utils.ExecutorHolder;
import com.landalia.pluginmain.utils.ShareGuard;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.example.project2.R;
import com.example.project2.room.AppDatabase;
import com.example.project2.room.entity.FavoritePictureEntity;
import com.example.project2.room.entity.QrCodeSayEntity;
import com.github.chrisbanes.photoview.PhotoView;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.util.ArrayList;

public class ImageViewActvitiy extends BaseActivity {
    private View downloadButton;
    private PhotoView photoView;
    private Activity activity;
    private View likeButton;
    private View shareButton;
    private TextView viewCountText;
    private TextView likeCountText;
    private ImageView favoriteIcon;

    private ArrayList<FavoritePictureEntity> favoritePictures;

    private LoadingDialog loadingDialog;

    private QrCodeSayEntity qrCodeSay;

    /**
     * Bound to the main looper so dialog dismissal and toasts triggered from download callbacks
     * run on the UI thread; message 10003 carries the saved file path in obj, 10004 carries
     * nothing.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {

            String temp_filepath;
            // A result that arrives after the screen is gone has no dialog or window to reach.
            if (isDestroyed()) return;
            switch (msg.what) {
                case 10003:
                    loadingDialog.dismiss();
                    temp_filepath = (String) msg.obj;
                    Toast.makeText(activity, activity.getString(R.string.tip_storage_location) + temp_filepath, Toast.LENGTH_LONG).show();
                    break;

                case 10004:
                    loadingDialog.dismiss();
                    Toast.makeText(activity, activity.getString(R.string.error_network_unavailable), Toast.LENGTH_SHORT).show();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * qrCodeSay is set only when the extra is present; otherwise it stays null and initViews
     * finishes the screen.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        if (intent.hasExtra("EXTRA_QRCODESAYBEAN")) {
            qrCodeSay = (QrCodeSayEntity) intent.getSerializableExtra("EXTRA_QRCODESAYBEAN");
        }
    }

    private void initViews() {
        // Returning right after finish keeps the rest of the setup from dereferencing a null
        // record; onCreate still goes on to set the status bar colour.
        if (qrCodeSay == null) {
            Log.i("LOG_ImageViewActvitiy", "initView: qrCodeSayBean == null");
            finish();
            return;
        }

        photoView = findViewById(R.id.iv_photo);
        likeButton = findViewById(R.id.iv_like);
        downloadButton = findViewById(R.id.iv_download);
        shareButton = findViewById(R.id.iv_share);
        likeButton.setOnClickListener(this);
        downloadButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);

        viewCountText = findViewById(R.id.textView_viewCount);
        likeCountText = findViewById(R.id.textView_likeCount);
        favoriteIcon = findViewById(R.id.imgView_favoriteIcon);

        Glide.with(activity)
                .load(qrCodeSay.getImg_url())
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(photoView);

        // Both counts come from the record passed in; the view reported below does not refresh
        // this text.
        viewCountText.setText(String.format(getString(R.string.format_view_count), String.valueOf(qrCodeSay.getView_numbs())));
        likeCountText.setText(String.format(getString(R.string.format_like_count), String.valueOf(qrCodeSay.getTap_liked_numbs())));

        incrementViewCount();

        //如果已收藏，则不可再收藏
        favoritePictures = new ArrayList<>();
        // All favorites are read here, on the calling thread, before the loop compares their URLs
        // with this one.
        favoritePictures.addAll(AppDatabase.getInstance(activity).favoritePictureDao().getAll());

        //刷新喜欢的图片
        for (int i = 0; i < favoritePictures.size(); i++) {
            FavoritePictureEntity favoritePictureEntity = favoritePictures.get(i);
            if (favoritePictureEntity != null && favoritePictureEntity.qrCodeSayEntity != null) {
                String favoritePictureUrl = favoritePictureEntity.qrCodeSayEntity.getImg_url();
                String currentPictureUrl = qrCodeSay.getImg_url();

                // A missing or empty URL on either side never matches, so such a record is never
                // shown as liked.
                if (!TextUtils.isEmpty(favoritePictureUrl) && !TextUtils.isEmpty(currentPictureUrl)) {
                    if (favoritePictureUrl.equals(currentPictureUrl)) {
                        //此图已被收藏
                        favoriteIcon.setBackgroundResource(R.drawable.ic_liked);
                        // Locking the button keeps a second tap from sending another like and
                        // inserting a duplicate favorite row.
                        likeButton.setClickable(false);
                    }
                }
            }
        }

        LoadingDialog.LoadingDialogBuilder builder = new LoadingDialog.LoadingDialogBuilder(this);
        builder.setMessage(getString(R.string.string_loading));
        builder.setCancelable(true);
        builder.setCancelOutside(true);
        // The dialog is built up front so any download can show it; being cancelable, the user may
        // close it while the download goes on, and the later result is still delivered to the
        // handler.
        loadingDialog = builder.create();
    }

    private void downloadImage() {
        //下载到本地
        String saveFileName = System.currentTimeMillis() + ".png";
        if (qrCodeSay.getImg_url().endsWith(".gif")) {
            saveFileName = System.currentTimeMillis() + ".gif";
        }

        loadingDialog.show();

        // On success the callback's result is the saved file's path; the handler message is built
        // inside the callback, so the toast reaches the UI thread whichever thread calls back.
        CloudRequestUtils.downloadImageUrlByOKhttp(qrCodeSay.getImg_url(), StorageUtils.getDownloadDir(activity).getAbsolutePath(), saveFileName, new MusicRequestCallback() {
            @Override
            public void onSuccess(int err_code, Object result) {
                String pathname = (String)result;
                Log.i("LOG_ImageViewActvitiy", "onSuccess: "+ pathname);

                Message msg = new Message();
                msg.what = 10003;
                msg.obj = pathname;
                handler.sendMessage(msg);

                // The scan is wrapped so a failure only logs and the success toast already queued
                // is unaffected.
                try {
                    //刷新本地媒体资源，让其在图库马上可见
                    MediaScannerConnection.scanFile(activity, new String[]{pathname}, null, null);
                } catch (Exception e) {
                    Log.e("LOG_ImageViewActvitiy", e.getMessage());
                }
            }

            @Override
            public void onFailure(int err_code, Object result) {
                Log.i("LOG_ImageViewActvitiy", "onFailuer: ");

                //失败事件
                handler.sendEmptyMessage(10004);
            }
        });
    }

    private void shareQrCode() {
        // Sharing does nothing at all when ShareGuard reports it blocked.
        if (ShareGuard.isBlocked(activity)) {
            return;
        }

        // Every listener callback is empty, so the share outcome is not reported to the user.
        shareImage(activity, qrCodeSay.getImg_url(), new UMShareListener() {
            @Override
            public void onStart(SHARE_MEDIA platform) {

            }

            @Override
            public void onResult(SHARE_MEDIA share_media) {

            }

            @Override
            public void onError(SHARE_MEDIA share_media, Throwable throwable) {

            }

            @Override
            public void onCancel(SHARE_MEDIA share_media) {

            }
        });
    }

    private void addToFavorites() {
        //向云端请求更新图片喜欢次数
        QrCodeSayUpdateDataRequest request = new QrCodeSayUpdateDataRequest();
        request.setId(qrCodeSay.getCloudId());
        // Update type 1 is sent for a like, while incrementViewCount sends 0 for a view.
        request.setUpdateType(1);

        CloudRequestUtils.qrCodeSayUpdateData(request, new MusicRequestCallback() {
            @Override
            public void onSuccess(int err_code, Object result) {
                String result_str = (String)result;
                Log.i("LOG_ImageViewActvitiy", "onSuccess err_code = " + err_code + " result = " + result_str);
            }

            @Override
            public void onFailure(int err_code, Object result) {
                String result_str = (String)result;
                Log.i("LOG_ImageViewActvitiy", "onFailuer err_code = " + err_code + " result = " + result_str);
            }
        });

        //更新本地界面显示，已收藏
        favoriteIcon.setBackgroundResource(R.drawable.ic_liked);
        likeButton.setClickable(false);
        // The shown count is the record's count plus one, e.g. 7 becomes 8; the record's own count
        // field is left unchanged.
        likeCountText.setText(String.format(getString(R.string.format_like_count), String.valueOf(qrCodeSay.getTap_liked_numbs() + 1)));
        Toast.makeText(activity, getString(R.string.tip_add_to_favorite), Toast.LENGTH_SHORT).show();

        //添加到收藏记录
        final FavoritePictureEntity favoritePicture = new FavoritePictureEntity();
        // The flag is set before the insert so the stored record carries it.
        qrCodeSay.setIsFavorite(1);
        favoritePicture.qrCodeSayEntity = qrCodeSay;
        // Both inserts run on the shared executor, the record first and then the favorite row that
        // holds the same object.
        ExecutorHolder.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                AppDatabase.getInstance(activity).qrCodeSayDao().insertOne(qrCodeSay);
                AppDatabase.getInstance(activity).favoritePictureDao().insertOne(favoritePicture);
            }
        });
    }

    /**
     * 更新图片浏览次数至云端
     */
    private void incrementViewCount() {
        QrCodeSayUpdateDataRequest request = new QrCodeSayUpdateDataRequest();
        request.setId(qrCodeSay.getCloudId());
        // Called once from initViews, so each opening of the screen reports one view; the reply is
        // only logged.
        request.setUpdateType(0);

        CloudRequestUtils.qrCodeSayUpdateData(request, new MusicRequestCallback() {
            @Override
            public void onSuccess(int err_code, Object result) {
                String result_str = (String)result;
                Log.i("LOG_ImageViewActvitiy", "onSuccess err_code = " + err_code + " result = " + result_str);
            }

            @Override
            public void onFailure(int err_code, Object result) {
                String result_str = (String)result;
                Log.i("LOG_ImageViewActvitiy", "onFailuer err_code = " + err_code + " result = " + result_str);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The base class handles the click first; then the view id picks download, like or share.
        super.onClick(v);
        int viewId = v.getId();
        switch (viewId) {
            case R.id.iv_download:
                //下载到本地
                downloadImage();
                break;

            case R.id.iv_like:
                //收藏此图片
                addToFavorites();
                break;

            case R.id.iv_share:
                //弹出系统分享弹窗
                shareQrCode();
                break;

            default:
                break;
        }
    }

    //share the only qrcode image
    public static void shareImage(Activity activity, String imageUrl, UMShareListener umShareListener) {
        UMImage image = new UMImage(activity, imageUrl);
        UMImage thumb = new UMImage(activity, imageUrl);
        image.setThumb(thumb);

        new ShareAction(activity)
                .withMedia(image)
                .setDisplayList(SHARE_MEDIA.MORE)
                .setCallback(umShareListener)
                .open();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_image_view);

        // Set before readIntentExtras and initViews, which pass it to Glide, the database and
        // toasts.
        activity = this;

        readIntentExtras();
        initViews();

        StatusBarUtils.setColor(activity, Color.BLACK);
    }

    @Override
    protected void onResume() {
        super.onResume();
        //广告Banner条
        AdManager.showAd(activity, R.id.fl_adBanner);
    }

}
