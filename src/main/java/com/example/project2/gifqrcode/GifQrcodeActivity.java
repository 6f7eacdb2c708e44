/*
 * Draws a QR code onto each decoded GIF frame, one frame after another. The chosen GIF is read
 * into memory on the shared executor and decoded into bitmaps with their delays. Each frame then
 * goes through an asynchronous QR render that starts the render of the next frame. When the last
 * frame is done, qrFrames and qrDelays are filled and shown as an AnimationDrawable. Save reads
 * those two lists, encodes a looping GIF, and then records it. The working flag and a dialog that
 * cannot be cancelled make generate and save exclusive. finishWork, run on the UI thread, is the
 * only place that clears the flag.
 */
package com.example.project2.gifqrcode;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.gifdecoder.StandardGifDecoder;
import com.example.project2.R;
import com.github.sumimakito.awesomeqr.AwesomeQRCode;
import com.landalia.plugincommonbase.BaseActivity;
import com.landalia.plugincommonbase.utils.CommonUtils;
import com.landalia.plugincommonbase.utils.ShareUtils;
import com.landalia.plugincommonbase.utils.StorageUtils;
import com.landalia.pluginmain.ad.AdManager;
import com.landalia.pluginmain.commonui.view.CustomTitle;
import com.landalia.pluginmain.room.PluginmainDataBase;
import com.landalia.pluginmain.room.entity.QREntity;
import com.landalia.pluginmain.utils.ExecutorHolder;
import com.landalia.pluginmain.utils.ShareGuard;
import com.squareup.gifencoder.GifEncoder;
import com.squareup.gifencoder.ImageOptions;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Renders a QR code over every frame of a picked GIF. Generate previews the animated result; save
 * writes it as an animated GIF into the save dir and records it in QR history; share sends the
 * last saved file.
 */
public class GifQrcodeActivity extends BaseActivity {
    private static final String TAG = "GifQrcodeActivity";
    /**
     * The request code that onActivityResult checks to recognise the answer from the GIF picker.
     */
    private static final int PICK_GIF_INTENT = 823;
    /**
     * Passed to the renderer as size and margin for each frame's QR code.
     */
    private static final int QR_SIZE = 400;
    private static final int QR_MARGIN = 20;

    private EditText contentInput;
    private TextView gifNameText, savedPathText;
    private ImageView resultImage;
    private AlertDialog progressDialog;
    /**
     * Holds this activity so the anonymous runnables and callbacks can use it as their Context.
     */
    private Activity activity;
    /**
     * Set only by a successful pick. generate copies it before it starts background work.
     */
    private Uri gifUri;
    /**
     * The rendered frames of the last generate and each frame's delay in milliseconds.
     */
    private List<Bitmap> qrFrames;
    /**
     * Kept in step with qrFrames: qrDelays.get(i) is the display time in milliseconds of
     * qrFrames.get(i). The list is passed on to the AnimationDrawable and the encoder.
     */
    private List<Integer> qrDelays;
    /**
     * Set while a generate or save runs, so further taps are ignored.
     */
    private boolean working = false;
    /**
     * Absolute path of the last saved GIF, empty until the first save; the share button reads it.
     */
    String savedPath = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gif_qrcode);
        activity = this;

        CustomTitle titleBar = findViewById(R.id.title_bar);
        titleBar.setTitleText(getString(R.string.gif_qr_title));
        // The right title button is hidden. Of the title buttons, only the left one (close) acts
        // on this screen.
        titleBar.setRightBtnVisible(View.GONE);
        titleBar.setLeftBtnOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        contentInput = findViewById(R.id.gif_qr_content);
        gifNameText = findViewById(R.id.gif_qr_name);
        savedPathText = findViewById(R.id.gif_qr_saved_path);
        resultImage = findViewById(R.id.gif_qr_image);
        findViewById(R.id.gif_qr_pick).setOnClickListener(this);
        findViewById(R.id.gif_qr_generate).setOnClickListener(this);
        findViewById(R.id.gif_qr_save).setOnClickListener(this);
        findViewById(R.id.gif_qr_share).setOnClickListener(this);

        AdManager.showAd(this, R.id.ad_container);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.gif_qr_pick:
                // ACTION_GET_CONTENT limited to the image/gif type. The chosen uri comes back
                // through onActivityResult with PICK_GIF_INTENT.
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/gif");
                startActivityForResult(intent, PICK_GIF_INTENT);
                break;
            case R.id.gif_qr_generate:
                generate();
                break;
            case R.id.gif_qr_save:
                // qrFrames stays null until a generate finishes with every frame rendered, so a
                // save tapped before that does nothing.
                if (qrFrames != null) {
                    save();
                }
                break;
            case R.id.gif_qr_share:
                // savedPath is empty until the first save succeeds. Until then the tap only shows
                // a toast.
                if (!TextUtils.isEmpty(savedPath)) {
                    // When ShareGuard.isBlocked returns true, nothing is shared and no toast is
                    // shown.
                    if (ShareGuard.isBlocked(activity))
                        return;
                    // Shares the file through the FileProvider authority given here. That string
                    // has to match the authority declared for the provider.
                    ShareUtils.shareFile(activity, savedPath, "com.example.project2.FileProvider");
                } else {
                    Toast.makeText(activity, getString(R.string.share_pic_error2), Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick, or one without data, keeps the GIF picked earlier.
        if (requestCode == PICK_GIF_INTENT && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            gifUri = data.getData();
            gifNameText.setText(CommonUtils.getFileName(activity, gifUri));
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void generate() {
        // A second tap while work runs is dropped. The dialog that cannot be cancelled usually
        // blocks taps as well.
        if (working) return;
        if (gifUri == null) {
            Toast.makeText(activity, getString(R.string.gif_qr_no_gif), Toast.LENGTH_SHORT).show();
            return;
        }
        working = true;
        showProgress();
        // Empty input is replaced by a fixed placeholder, so the renderer always gets text. save
        // stores the raw text instead, which can be empty.
        final String content = contentInput.getText().length() == 0 ? "noting input" : contentInput.getText().toString();
        // The uri is captured here, so a pick made while the task runs does not change which file
        // is decoded.
        final Uri uri = gifUri;
        ExecutorHolder.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                List<Bitmap> frames = new ArrayList<>();
                List<Integer> delays = new ArrayList<>();
                try {
                    StandardGifDecoder decoder = new StandardGifDecoder(new FrameBitmapProvider());
                    decoder.read(readBytes(uri));
                    // Frames are collected only on STATUS_OK. A bad status or an IOException
                    // leaves frames empty, and the read-failed toast follows.
                    if (decoder.getStatus() == GifDecoder.STATUS_OK) {
                        for (int i = 0; i < decoder.getFrameCount(); i++) {
                            // advance moves the decoder to the next frame, beginning with frame 0.
                            // getNextDelay and getNextFrame then describe that frame. For a
                            // 3-frame GIF the loop yields frames 0, 1 and 2 with their delays in
                            // the same order.
                            decoder.advance();
                            delays.add(decoder.getNextDelay());
                            frames.add(decoder.getNextFrame());
                        }
                    }
                } catch (IOException e) {
                    Log.e(TAG, "generate: " + e.getMessage());
                }
                if (frames.isEmpty()) {
                    finishWork(getString(R.string.gif_qr_read_failed));
                    return;
                }
                // The chain starts with an empty rendered list, so the first render uses frame 0.
                renderFrame(content, frames, delays, new ArrayList<Bitmap>());
            }
        });
    }

    /**
     * Reads the whole uri into a byte array for the decoder. openInputStream can return null, and
     * that case becomes an IOException so generate treats it as a read failure.
     */
    private byte[] readBytes(Uri uri) throws IOException {
        InputStream in = getContentResolver().openInputStream(uri);
        if (in == null) throw new IOException("no stream for " + uri);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            // The stream is closed even when a read throws.
            in.close();
        }
    }

    /**
     * Renders the QR code over frames.get(rendered.size()); each success renders the next frame,
     * and the last one shows the result.
     */
    private void renderFrame(final String content, final List<Bitmap> frames, final List<Integer> delays,
                             final List<Bitmap> rendered) {
        AwesomeQRCode.Renderer renderOptions = new AwesomeQRCode.Renderer();
        renderOptions.contents(content);
        renderOptions.size(QR_SIZE);
        renderOptions.margin(QR_MARGIN);
        // The index of the frame to draw on equals the number of frames rendered so far. This ties
        // each recursive call to the next unrendered frame.
        renderOptions.background(frames.get(rendered.size()));
        renderOptions.renderAsync(new AwesomeQRCode.Callback() {
            @Override
            public void onRendered(AwesomeQRCode.Renderer renderOptions, Bitmap qrCode) {
                rendered.add(qrCode);
                // Example: with 3 frames, rendered sizes 1 and 2 each start another render, and
                // size 3 falls through to publish the result.
                if (rendered.size() < frames.size()) {
                    renderFrame(content, frames, delays, rendered);
                    return;
                }
                // The lists are published and the animation is built on the UI thread. This post
                // happens before finishWork's post, so the preview is in place before working is
                // cleared.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // qrFrames and qrDelays change only here, after all frames have rendered.
                        // A failed run leaves the previous result in place.
                        qrFrames = rendered;
                        qrDelays = delays;
                        AnimationDrawable animation = new AnimationDrawable();
                        for (int i = 0; i < rendered.size(); i++) {
                            // Each frame gets its decoded delay, in milliseconds, as its
                            // AnimationDrawable duration.
                            animation.addFrame(new BitmapDrawable(getResources(), rendered.get(i)), delays.get(i));
                        }
                        resultImage.setImageDrawable(animation);
                        animation.start();
                    }
                });
                finishWork(null);
            }

            @Override
            public void onError(AwesomeQRCode.Renderer renderOptions, Exception e) {
                // The frames rendered so far are dropped. The dialog closes with the render-failed
                // toast.
                e.printStackTrace();
                finishWork(getString(R.string.gif_qr_render_failed));
            }
        });
    }

    /**
     * Writes the rendered frames as an animated GIF, then records it in QR history.
     */
    private void save() {
        // Same guard as generate. Both share the working flag, so a save and a generate never
        // overlap.
        if (working) return;
        working = true;
        showProgress();
        // The lists are captured before the background task starts, so the task works on the set
        // published by the last successful generate.
        final List<Bitmap> frames = qrFrames;
        final List<Integer> delays = qrDelays;
        // The history entry gets the text in the box when save is tapped. That text may differ
        // from the text that was rendered.
        final String content = contentInput.getText().toString();
        ExecutorHolder.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // The file is named after the current time in milliseconds, inside the save dir
                // from StorageUtils.
                File file = new File(StorageUtils.getSaveDir(activity), System.currentTimeMillis() + ".gif");
                try {
                    OutputStream out = new FileOutputStream(file);
                    // The canvas size comes from frame 0. The list is not empty, because qrFrames
                    // is set only after a non-empty list of frames has rendered in full.
                    int width = frames.get(0).getWidth();
                    int height = frames.get(0).getHeight();
                    // 0 loops: the GIF repeats forever.
                    GifEncoder encoder = new GifEncoder(out, width, height, 0);
                    for (int i = 0; i < frames.size(); i++) {
                        Bitmap frame = frames.get(i);
                        // Reads the frame as ARGB ints in row-major order with a stride of the
                        // frame width. The encoder gets that width and each frame's own delay.
                        int[] pixels = new int[frame.getWidth() * frame.getHeight()];
                        frame.getPixels(pixels, 0, frame.getWidth(), 0, 0, frame.getWidth(), frame.getHeight());
                        encoder.addImage(pixels, frame.getWidth(),
                                new ImageOptions().setDelay(delays.get(i), TimeUnit.MILLISECONDS));
                    }
                    // finishEncoding writes the end of the GIF before the stream is closed.
                    encoder.finishEncoding();
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    // On a write failure the method returns before the history insert, so no entry
                    // points at a broken file.
                    finishWork(getString(R.string.qr_book_save_failed));
                    return;
                }
                final String path = file.getAbsolutePath();
                QREntity entity = new QREntity();
                entity.content = content;
                entity.time = CommonUtils.getCurrentTime();
                entity.imgPath = path;
                // The database insert runs on the executor thread, after the file is complete.
                PluginmainDataBase.getInstance(activity).qrDao().insertOne(entity);
                // Asks the media scanner to index the new file so gallery apps can list it.
                MediaScannerConnection.scanFile(activity, new String[]{path}, null, null);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // savedPath is written on the UI thread. The share button reads it there.
                        savedPath = path;
                        savedPathText.setText(getString(R.string.qr_book_saved_path) + savedPath);
                    }
                });
                finishWork(null);
            }
        });
    }

    private void showProgress() {
        // A new dialog for each run. It cannot be cancelled, so only finishWork closes it.
        progressDialog = new AlertDialog.Builder(this).setMessage(getString(R.string.qr_dialog_message)).setCancelable(false).create();
        progressDialog.show();
    }

    /**
     * Closes the dialog and shows the message, if any, on the UI thread.
     */
    private void finishWork(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                if (message != null) {
                    Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                }
                // working is cleared on the UI thread together with the dismiss, so the next
                // generate or save is accepted only once the dialog is gone.
                working = false;
            }
        });
    }

    /**
     * Gives the GIF decoder fresh buffers; every decoded frame stays with its own bitmap.
     */
    private static class FrameBitmapProvider implements GifDecoder.BitmapProvider {
        @Override
        public Bitmap obtain(int width, int height, Bitmap.Config config) {
            // Each request gets a new bitmap of the asked size and config.
            return Bitmap.createBitmap(width, height, config);
        }

        @Override
        public void release(Bitmap bitmap) {
        }

        /**
         * Byte and int buffers are allocated anew on each request too. The release methods do
         * nothing, so no buffer is pooled.
         */
        @Override
        public byte[] obtainByteArray(int size) {
            return new byte[size];
        }

        @Override
        public void release(byte[] bytes) {
        }

        @Override
        public int[] obtainIntArray(int size) {
            return new int[size];
        }

        @Override
        public void release(int[] array) {
        }
    }
}
