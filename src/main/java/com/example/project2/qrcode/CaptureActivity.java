/*
 * Scans a QR code from the camera preview. Permission is requested in onCreate, and the camera is
 * opened from onResume or from the permission result. The preview starts once both the camera and
 * the surface exist. onPause always releases the camera, and onResume reopens it. Each preview
 * frame is tried with the shared QRCodeReader. The first decoded text releases the camera, is
 * stored, and hands off to the history screen before this activity finishes.
 */
package com.example.project2.qrcode;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.example.project2.R;
import com.example.project2.activity.ScanHistoryShowActivity;
import com.example.project2.room.AppDatabase;
import com.example.project2.room.entity.ScanEntity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.landalia.plugincommonbase.BaseActivity;
import com.landalia.plugincommonbase.utils.CommonUtils;
import com.landalia.pluginmain.ad.AdManager;
import com.landalia.pluginmain.commonui.view.CustomTitle;

import java.io.IOException;

/**
 * Scans a QR code from the camera preview. Each preview frame (NV21) is decoded with zxing; the
 * first text found is saved as a scan record and shown in ScanHistoryShowActivity.
 */
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private static final String TAG = "CaptureActivity";
    /**
     * The request code that onRequestPermissionsResult checks before acting.
     */
    private static final int REQUEST_CAMERA = 1;

    private SurfaceHolder surfaceHolder;
    /**
     * Follows the surface lifecycle. startPreview needs the surface to exist.
     */
    private boolean surfaceReady = false;
    private Camera camera;
    /**
     * One reader is reused for all frames. decode resets it after each attempt.
     */
    private final QRCodeReader reader = new QRCodeReader();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);

        CustomTitle titleBar = findViewById(R.id.title_bar);
        titleBar.setTitleText(getString(R.string.capture_title));
        titleBar.setRightBtnVisible(View.GONE);
        titleBar.setLeftBtnOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        SurfaceView surfaceView = findViewById(R.id.capture_preview);
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);

        // When permission is already granted, nothing is requested here and onResume opens the
        // camera.
        if (!hasCameraPermission()) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
        }
        AdManager.showAd(this, R.id.ad_container);
    }

    private boolean hasCameraPermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_CAMERA) return;
        // An empty grantResults, as happens when the request is interrupted, counts as denial and
        // closes the screen.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            openCamera();
        } else {
            Toast.makeText(this, getString(R.string.capture_no_permission), Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (hasCameraPermission()) {
            openCamera();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The camera is released on pause so it is not held while the screen is hidden. onResume
        // opens it again.
        releaseCamera();
    }

    private void openCamera() {
        // Both onResume and the permission result can call this. The early return keeps a second
        // Camera.open from running.
        if (camera != null) return;
        try {
            camera = Camera.open();
        } catch (RuntimeException e) {
            Log.e(TAG, "openCamera: " + e.getMessage());
        }
        // Camera.open throws when the camera is unavailable and returns null when there is no
        // back-facing camera. Either way camera stays null and nothing more happens.
        if (camera == null) return;
        // Rotates only the displayed preview by 90 degrees. The frame bytes passed to
        // onPreviewFrame keep the sensor orientation.
        camera.setDisplayOrientation(90);
        camera.setPreviewCallback(this);
        if (surfaceReady) {
            startPreview();
        }
    }

    /**
     * The preview display needs a created surface, so this runs from whichever of openCamera and
     * surfaceCreated comes last.
     */
    private void startPreview() {
        try {
            camera.setPreviewDisplay(surfaceHolder);
            camera.startPreview();
        } catch (IOException e) {
            Log.e(TAG, "startPreview: " + e.getMessage());
        }
    }

    private void releaseCamera() {
        if (camera == null) return;
        // The callback is cleared before the preview stops, so no frame arrives for a camera that
        // is being released.
        camera.setPreviewCallback(null);
        camera.stopPreview();
        camera.release();
        camera = null;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        if (camera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The camera is not released here. The next surfaceCreated restarts the preview if a
        // camera is still open.
        surfaceReady = false;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // The frame bytes are laid out by the current preview size, so decode gets that width and
        // height.
        Camera.Size size = camera.getParameters().getPreviewSize();
        String text = decode(data, size.width, size.height);
        if (text != null) {
            onScanned(text);
        }
    }

    /**
     * Returns the QR code's text in the NV21 frame, or null when the frame holds none.
     */
    private String decode(byte[] data, int width, int height) {
        // The crop covers the whole frame. The source reads the first width*height bytes of NV21,
        // which are the luminance plane. The final false means no horizontal flip.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
        try {
            Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
            return result.getText();
        } catch (ReaderException e) {
            return null;
        } finally {
            // Reset runs whether decoding found a code or threw, so no state carries into the next
            // frame.
            reader.reset();
        }
    }

    private void onScanned(String text) {
        // Stops the frames first, so one code makes one record.
        releaseCamera();
        ScanEntity entity = new ScanEntity();
        entity.content = text;
        entity.time = CommonUtils.getCurrentTime();
        entity.scanTimeStamp = String.valueOf(System.currentTimeMillis());
        // The insert runs on the main thread, which the database builder allows.
        AppDatabase.getInstance(this).scanDao().insertOne(entity);

        Intent intent = new Intent(this, ScanHistoryShowActivity.class);
        // The decoded text travels to the history screen under the EXTRA_CONTENT key.
        intent.putExtra("EXTRA_CONTENT", text);
        startActivity(intent);
        // Finishing here means Back from the history screen does not return to the scanner.
        finish();
    }
}
