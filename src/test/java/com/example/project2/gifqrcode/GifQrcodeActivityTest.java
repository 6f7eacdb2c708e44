/*
 * Robolectric tests with native graphics, so bitmaps hold real pixels, check GifQrcodeActivity,
 * which turns a picked GIF and entered text into a QR GIF. One test encodes a three-frame GIF,
 * returns it as the picker result, then generates and saves. It then reads the saved file with
 * ImageIO and ZXing to check the frame count and decoded text, and checks the database row and the
 * share chooser. The other checks that with no GIF picked, nothing is drawn or saved.
 */
package com.example.project2.gifqrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ImageView;

import com.example.project2.R;
import com.example.project2.TestSupport;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.landalia.pluginmain.room.PluginmainDataBase;
import com.squareup.gifencoder.GifEncoder;
import com.squareup.gifencoder.ImageOptions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GifQrcodeActivityTest {

    /** A GIF of three light frames, as a user's picked file. */
    private static File gifOfThreeFrames(Activity activity) throws Exception {
        // The file goes into the activity's cache directory, where a picker result could point.
        File file = new File(activity.getCacheDir(), "picked.gif");
        FileOutputStream out = new FileOutputStream(file);
        // The encoder writes 60 by 60 frames; each addImage gets the full pixel array with 60 as
        // its width and a 100 ms frame delay.
        GifEncoder encoder = new GifEncoder(out, 60, 60, 0);
        for (int color : new int[]{0xffffe0e0, 0xffe0ffe0, 0xffe0e0ff}) {
            int[] pixels = new int[60 * 60];
            Arrays.fill(pixels, color);
            encoder.addImage(pixels, 60, new ImageOptions().setDelay(100, TimeUnit.MILLISECONDS));
        }
        encoder.finishEncoding();
        out.close();
        return file;
    }

    @Test
    public void aPickedGifBecomesASavedGifQrOfAsManyFrames() throws Exception {
        GifQrcodeActivity activity = Robolectric.buildActivity(GifQrcodeActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.gif_qr_content)).setText("gif content");
        activity.findViewById(R.id.gif_qr_pick).performClick();
        // The pick click must have gone through startActivityForResult; receiveResult answers it
        // with RESULT_OK and a file Uri, as a picker would.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(gifOfThreeFrames(activity))));

        activity.findViewById(R.id.gif_qr_generate).performClick();
        // qrFrames is read by reflection and stays null until generation ends, polled for up to
        // 20000.
        TestSupport.waitFor(() -> ReflectionHelpers.getField(activity, "qrFrames") != null, 20000);
        activity.findViewById(R.id.gif_qr_save).performClick();
        // savedPath starts empty and holds the file's path once the save completes.
        TestSupport.waitFor(() -> !activity.savedPath.isEmpty(), 20000);

        ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
        reader.setInput(ImageIO.createImageInputStream(new File(activity.savedPath)));
        // Three frames in means three frames out.
        assertEquals(3, reader.getNumImages(true));
        BufferedImage first = reader.read(0);
        int[] pixels = first.getRGB(0, 0, first.getWidth(), first.getHeight(), null, 0, first.getWidth());
        RGBLuminanceSource source = new RGBLuminanceSource(first.getWidth(), first.getHeight(), pixels);
        // ZXing must decode the entered text from the first saved frame.
        assertEquals("gif content", new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText());

        // The save also records the path in the plugin database's qr table.
        assertTrue(PluginmainDataBase.getInstance(activity).qrDao().getAll().stream()
                .anyMatch(e -> activity.savedPath.equals(e.imgPath)));
        TestSupport.forgetFileProviderRoots();
        activity.findViewById(R.id.gif_qr_share).performClick();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void noGifPickedMakesNothing() {
        // With no GIF picked, generate and save do nothing but show the gif_qr_no_gif toast. The
        // image view stays without a drawable and savedPath stays empty.
        GifQrcodeActivity activity = Robolectric.buildActivity(GifQrcodeActivity.class).setup().get();
        activity.findViewById(R.id.gif_qr_generate).performClick();
        activity.findViewById(R.id.gif_qr_save).performClick();
        assertEquals(activity.getString(R.string.gif_qr_no_gif), ShadowToast.getTextOfLatestToast());
        assertNull(((ImageView) activity.findViewById(R.id.gif_qr_image)).getDrawable());
        assertTrue(activity.savedPath.isEmpty());
    }
}
