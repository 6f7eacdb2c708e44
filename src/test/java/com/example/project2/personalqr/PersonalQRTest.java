/*
 * Drives the personal QR feature through its three screens under Robolectric with native graphics,
 * so real bitmaps are drawn and then read back with ZXing. openStyle walks the list, entry and
 * show screens by clicking and then building each screen from the intent the previous click
 * recorded. The tests then inspect the shown bitmap. They check that every style decodes, with and
 * without the logo added on save, and that share writes a file and a database row. They also check
 * that empty input stays on the entry screen, that rounded modules join, and that the tuning
 * buttons clamp and redraw.
 */
package com.example.project2.personalqr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.project2.R;
import com.example.project2.TestSupport;
import com.example.project2.personalqr.render.QrBitmapFactory;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.landalia.pluginmain.room.PluginmainDataBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PersonalQRTest {

    /**
     * Indexed by type minus one: type 1 clicks layout_dot, type 6 clicks layout_random_img.
     */
    private static final int[] ROWS = {R.id.layout_dot, R.id.layout_random_dot, R.id.layout_rounded,
            R.id.layout_dot_polygon, R.id.layout_polygon, R.id.layout_random_img};

    /** Follows the user: style row, then the text, then the show screen. */
    private Activity openStyle(int type, String text) {
        // Robolectric records started activities instead of starting them, so each screen is built
        // by hand from the intent the previous click recorded.
        Activity list = Robolectric.buildActivity(PersonalQRActivity.class).setup().get();
        list.findViewById(ROWS[type - 1]).performClick();
        Intent toSkip = shadowOf(list).getNextStartedActivity();
        Activity skip = Robolectric.buildActivity(PersonalQRSkipActivity.class, toSkip).setup().get();
        ((EditText) skip.findViewById(R.id.edt_content)).setText(text);
        skip.findViewById(R.id.btn_confirm).performClick();
        Intent toShow = shadowOf(skip).getNextStartedActivity();
        return Robolectric.buildActivity(PersonalQRShowActivity.class, toShow).setup().get();
    }

    private static Bitmap shown(Activity show) {
        // Expects the image view to hold a BitmapDrawable; any other drawable makes the cast
        // throw.
        return ((BitmapDrawable) ((ImageView) show.findViewById(R.id.iv_qr)).getDrawable()).getBitmap();
    }

    /** The code's text, read as a camera sees it (about five pixels a module, a white border). */
    static String decode(Bitmap full) throws Exception {
        // Shrinking by eight brings modules near the size the reader handles; the 1000 px code
        // that type 4 shows becomes 125 px.
        Bitmap bitmap = Bitmap.createScaledBitmap(full, full.getWidth() / 8, full.getHeight() / 8, true);
        // pad is a tenth of the width on each side: with w = 125, pad = 12 and each padded row is
        // 149 pixels.
        int w = bitmap.getWidth(), h = bitmap.getHeight(), pad = w / 10, pw = w + 2 * pad;
        int[] pixels = new int[pw * (h + 2 * pad)];
        // White first, so the border left around the copied code reads as a quiet zone.
        java.util.Arrays.fill(pixels, 0xffffffff);
        // Writes the scaled pixels pad rows down and pad columns in, with pw as the stride so each
        // row lands inside the wider buffer.
        bitmap.getPixels(pixels, pad * pw + pad, pw, 0, 0, w, h);
        RGBLuminanceSource source = new RGBLuminanceSource(pw, h + 2 * pad, pixels);
        // TRY_HARDER makes the reader work harder on the styled modules, which are not plain
        // squares.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)),
                Collections.singletonMap(DecodeHintType.TRY_HARDER, Boolean.TRUE)).getText();
    }

    @Test
    public void everyStyleDecodesToTheEnteredText() throws Exception {
        // Types 1 to 6 match the six rows in ROWS.
        for (int type = 1; type <= 6; type++) {
            Activity show = openStyle(type, "style " + type);
            assertEquals("type " + type, "style " + type, decode(shown(show)));
            // the save button adds the logo; the code still reads
            show.findViewById(R.id.btn_save).performClick();
            assertEquals("type " + type + " with logo", "style " + type, decode(shown(show)));
        }
    }

    @Test
    public void shareSavesRecordsAndTitleSharesTheFile() throws Exception {
        Activity show = openStyle(1, "saved text");
        show.findViewById(R.id.img_btn_share).performClick();
        String label = ((TextView) show.findViewById(R.id.tv_path)).getText().toString();
        // The path is the label from its first '/' on; a label with no slash gives indexOf -1 and
        // substring throws.
        String path = label.substring(label.indexOf('/'));
        assertTrue(new File(path).length() > 0);
        // The row is written off the main thread, so this polls for up to 5000 ms for a row with
        // both this path and the entered text.
        TestSupport.waitFor(() -> PluginmainDataBase.getInstance(show).qrDao().getAll().stream()
                .anyMatch(e -> path.equals(e.imgPath) && "saved text".equals(e.content)), 5000);
        TestSupport.forgetFileProviderRoots();
        show.findViewById(R.id.title_right_btn).performClick();
        // Only the chooser action is checked, not what it wraps.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(show).getNextStartedActivity().getAction());
    }

    @Test
    public void emptyTextStaysOnTheEntryScreen() {
        // Type 1 is passed straight in, skipping the list screen; confirming with no text starts
        // nothing and shows the toast_input_mobile message.
        Activity skip = Robolectric.buildActivity(PersonalQRSkipActivity.class,
                new Intent().putExtra("EXTRA_QR_TYPE", 1)).setup().get();
        skip.findViewById(R.id.btn_confirm).performClick();
        assertNull(shadowOf(skip).getNextStartedActivity());
        assertEquals(skip.getString(R.string.toast_input_mobile), ShadowToast.getTextOfLatestToast());

        // Type 7 has a title but no screen to show it: its text stays here too.
        Activity path = Robolectric.buildActivity(PersonalQRSkipActivity.class,
                new Intent().putExtra("EXTRA_QR_TYPE", 7)).setup().get();
        ((EditText) path.findViewById(R.id.edt_content)).setText("by path");
        path.findViewById(R.id.btn_confirm).performClick();
        assertNull(shadowOf(path).getNextStartedActivity());
    }

    @Test
    public void roundedModulesOfAnOddSizeJoinWithoutSeams() {
        // 21 modules in 200 px: 9 px a module from x = 5; row 0 of the finder is dark.
        Bitmap code = QrBitmapFactory.createRoundedQrCode("hello", 200, 0.5f);
        // x takes 14, 23, 32, 41, 50, so x − 1 is the last pixel of module columns 0 to 4; y = 9
        // is the middle of module row 0 (pixels 5 to 13). A light pixel there would be a seam
        // between rounded modules.
        for (int x = 5 + 9; x < 5 + 9 * 6; x += 9) {
            assertEquals("x " + (x - 1), Color.BLACK, code.getPixel(x - 1, 9));
        }
    }

    @Test
    public void type4KeepsItsStyleOnSave() {
        Activity show = openStyle(4, "polygon dots");
        // One plus press before save; the expected code is then drawn directly with parameter 4 at
        // 1000 px and a 0.2 logo.
        show.findViewById(R.id.btn_plus).performClick();
        show.findViewById(R.id.btn_save).performClick();
        Bitmap expected = QrBitmapFactory.createPolygonDotQrCode("polygon dots", 1000, 4);
        QrBitmapFactory.addLogo(expected, BitmapLoader.load(show, R.drawable.logo), 0.2f);
        // sameAs compares every pixel, so the saved image must keep the tuned value exactly.
        assertTrue(expected.sameAs(shown(show)));
    }

    @Test
    public void tuningStaysInsideItsRangeAndRedraws() {
        // Rows are types 3, 4 and 5, each as {min, max} as tv_value prints them: type 3 runs from
        // 0.1 to 1.0, types 4 and 5 from 3 to 10.
        String[][] limits = {{"0.1", "1.0"}, {"3", "10"}, {"3", "10"}};
        for (int type = 3; type <= 5; type++) {
            Activity show = openStyle(type, "tuning");
            TextView value = show.findViewById(R.id.tv_value);
            // Twelve presses are more than the seven whole steps from 3 to 10, so a value that did
            // not clamp would pass the limit.
            for (int i = 0; i < 12; i++) {
                show.findViewById(R.id.btn_minus).performClick();
            }
            assertEquals(limits[type - 3][0], value.getText().toString());
            Bitmap atMin = shown(show);
            for (int i = 0; i < 12; i++) {
                show.findViewById(R.id.btn_plus).performClick();
            }
            assertEquals(limits[type - 3][1], value.getText().toString());
            // The image at the maximum must differ from the one at the minimum, so the buttons
            // must redraw and not only relabel.
            assertFalse(atMin.sameAs(shown(show)));
        }
    }
}
