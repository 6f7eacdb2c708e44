/*
 * Feeds synthetic camera preview frames into the scanner through Robolectric's camera shadow and
 * checks what the preview callback does with them. A frame holding a QR code stores its text in
 * the scan table, opens the history screen with that text and finishes the scanner. A blank frame
 * changes nothing. Camera permission is granted before the activity is built, and the activity's
 * private camera field is read to reach its shadow.
 */
package com.example.project2.qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.hardware.Camera;

import com.example.project2.activity.ScanHistoryShowActivity;
import com.example.project2.room.AppDatabase;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {

    private CaptureActivity activity;
    private Camera camera;

    @Before
    public void openScanner() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        activity = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        // The field name must match the activity's own; the shadow of this camera instance is what
        // invokes the preview callback.
        camera = ReflectionHelpers.getField(activity, "camera");
    }

    /** An NV21 preview frame of the camera's size: a QR code of the text, or white when text is null. */
    private byte[] frame(String text) throws Exception {
        Camera.Size size = camera.getParameters().getPreviewSize();
        // NV21 holds a full luminance plane followed by interleaved chroma at half resolution, 1.5
        // bytes a pixel: a 640×480 preview needs 460800 bytes.
        byte[] nv21 = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(nv21, (byte) 255);
        // Luminance starts at 255 and chroma at the neutral 128, giving a colourless white frame.
        Arrays.fill(nv21, size.width * size.height, nv21.length, (byte) 128);
        if (text != null) {
            // The code goes into the top-left square of the luminance plane, sized to the shorter
            // side; dark modules become 0 and light ones 255.
            int side = Math.min(size.width, size.height);
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
            for (int y = 0; y < side; y++) {
                for (int x = 0; x < side; x++) {
                    nv21[y * size.width + x] = (byte) (matrix.get(x, y) ? 0 : 255);
                }
            }
        }
        return nv21;
    }

    private long stored(String text) {
        // Counts rows with exactly this content, so rows left by other tests do not count.
        return AppDatabase.getInstance(activity).scanDao().getAll().stream().filter(e -> text.equals(e.content)).count();
    }

    @Test
    public void aFrameWithACodeIsStoredShownAndClosesTheScanner() throws Exception {
        // nanoTime makes the text unique, because the database is shared and not cleared here.
        String text = "scanned " + System.nanoTime();
        shadowOf(camera).invokePreviewCallback(frame(text));
        assertEquals(1L, stored(text));
        Intent shown = shadowOf(activity).getNextStartedActivity();
        assertEquals(ScanHistoryShowActivity.class.getName(), shown.getComponent().getClassName());
        assertEquals(text, shown.getStringExtra("EXTRA_CONTENT"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aBlankFrameChangesNothing() throws Exception {
        int before = AppDatabase.getInstance(activity).scanDao().getAll().size();
        shadowOf(camera).invokePreviewCallback(frame(null));
        assertEquals(before, AppDatabase.getInstance(activity).scanDao().getAll().size());
        // A blank frame must start no screen and leave the scanner running.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }
}
