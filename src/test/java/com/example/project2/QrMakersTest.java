/*
 * Robolectric tests of the three QR makers, plus shared helpers that other tests reuse. open
 * starts a screen from the main screen the way a tap does. decode reads a saved file back through
 * ZXing. assertShared follows the chooser intent to its FileProvider URI. makeOnPage runs a page's
 * generate and save, then compares the decoded image with the history row. Each test first feeds
 * bad input, such as a bad colour, a non-numeric size or a non-image file, checks the toast, and
 * then makes a valid code end to end.
 */
package com.example.project2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.example.project2.activity.MyBusinessCardActivity;
import com.example.project2.room.AppDatabase;
import com.example.project2.room.entity.MyBusinessCardEntity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.landalia.plugincommonbase.utils.BitmapUtils;
import com.landalia.plugincommonbase.utils.StorageUtils;
import com.landalia.pluginmain.room.PluginmainDataBase;
import com.landalia.pluginmain.room.entity.QREntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;

/** Function QR, awesome QR and business card: form to a saved, recorded, shared QR file. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QrMakersTest {

    /** Host setup: as on a device, Pictures lies in external storage; FileProvider's cached roots go. */
    @Before
    public void setUp() throws Exception {
        // Points external storage at the parent of the public Pictures directory, so Pictures sits
        // directly inside it.
        ShadowEnvironment.setExternalStorageDirectory(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getParentFile().toPath());
        TestSupport.forgetFileProviderRoots();
        TestSupport.startServer();
        // Grants both storage permissions up front, so permission checks in the saving code report
        // granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Starts the app's main screen, taps the tile or row and starts the screen it asks for. */
    static <T extends Activity> T open(int viewId, Class<T> screen) {
        // Builds a fresh main screen on each call, and idle runs the work its setup posted before
        // the tap.
        MainTabsActivity main = Robolectric.buildActivity(MainTabsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(viewId).performClick();
        // Robolectric records the started intent without launching it, so the screen is built from
        // that intent here.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Loads the file and decodes it with ZXing. The pixels feed an RGB luminance source,
     * HybridBinarizer thresholds it, and PURE_BARCODE tells the reader the image holds only the
     * code, so no search for it is done.
     */
    static String decode(String path) throws Exception {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        // One ARGB int per pixel, read row by row with a stride of w.
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels))),
                Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
    }

    /** The file the share button sends through the app's FileProvider. */
    static void assertShared(Activity activity, String path) {
        // The chain is the chooser first, then the wrapped ACTION_SEND, then that intent's
        // EXTRA_STREAM content URI.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The URI must use the authority the app's FileProvider is declared with.
        assertEquals("com.example.project2.FileProvider", uri.getAuthority());
        // Only the file name is compared, because a FileProvider path names a configured root
        // rather than the real directory.
        assertTrue(uri.getPath().endsWith(new File(path).getName()));
    }

    /**
     * Returns the first history row whose imgPath equals path, or null while the background insert
     * has not yet happened.
     */
    private static QREntity qrRow(Activity activity, String path) {
        return PluginmainDataBase.getInstance(activity).qrDao().getAll().stream()
                .filter(row -> row.imgPath.equals(path)).findFirst().orElse(null);
    }

    private static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    /**
     * Finds the fragment whose TYPE argument equals type. The tests use 0 for text, 1 for vCard, 2
     * for Wi-Fi and 4 for an empty page, and get null when no fragment matches.
     */
    private static View page(FuctionQRcodeActivity activity, int type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f.getArguments().getInt("TYPE") == type) return f.getView();
        }
        return null;
    }

    /** Generate and save on one page; the decoded text, checked against the history row. */
    private static String makeOnPage(FuctionQRcodeActivity activity, View page) throws Exception {
        // The result panel appears only when generation finishes, so the test polls up to 20000 ms
        // for it.
        page.findViewById(R.id.generate_button).performClick();
        TestSupport.waitFor(() -> page.findViewById(R.id.result_container).getVisibility() == View.VISIBLE, 20000);
        page.findViewById(R.id.save_button).performClick();
        // The path is read from a static field on QrTypeFragment right after save, so it belongs
        // to the save just made.
        String path = QrTypeFragment.savedImagePath;
        assertTrue(((TextView) page.findViewById(R.id.saved_image_path)).getText().toString().endsWith(path));
        TestSupport.waitFor(() -> qrRow(activity, path) != null, 5000);
        String text = decode(path);
        String content = qrRow(activity, path).content;
        // Empty stored content is drawn as the text noting input, so the decoded text is compared
        // against that instead.
        assertEquals(content.isEmpty() ? "noting input" : content, text);
        return text;
    }

    @Test
    public void functionQrPagesSaveRecordAndShare() throws Exception {
        FuctionQRcodeActivity activity = open(R.id.menu_function_qrcode, FuctionQRcodeActivity.class);
        // Advances looper time 400 ms so the pages' fragments exist before page() searches them.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));

        View text = page(activity, 0);
        // dark is not a colour, so generate shows string_generate_tips and the result stays
        // hidden.
        type(text, R.id.color_dark_input, "dark");
        text.findViewById(R.id.generate_button).performClick();
        assertEquals(activity.getString(R.string.string_generate_tips), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, text.findViewById(R.id.result_container).getVisibility());
        // #000000 is a valid colour, so the next generate goes ahead.
        type(text, R.id.color_dark_input, "#000000");
        type(text, R.id.type_text_input, "hello maker");
        assertEquals("hello maker", makeOnPage(activity, text));

        View vcard = page(activity, 1);
        type(vcard, R.id.type_vcard_name, "Ann Lee");
        type(vcard, R.id.type_vcard_title, "Chef");
        type(vcard, R.id.type_vcard_org, "Inn");
        String card = makeOnPage(activity, vcard);
        // The vCard uses CRLF line ends with VERSION:4.0, and title and org are joined into one
        // NOTE line, Chef at Inn.
        assertTrue(card, card.contains("VERSION:4.0\r\n") && card.contains("FN:Ann Lee") && card.contains("NOTE:Chef at Inn"));

        View wifi = page(activity, 2);
        type(wifi, R.id.type_wifi_ssid, "Home");
        type(wifi, R.id.type_wifi_password, "abc");
        // The Wi-Fi text takes the WIFI:S:ssid;P:password;T:type;; form, with WPA as the type
        // here.
        assertEquals("WIFI:S:Home;P:abc;T:WPA;;", makeOnPage(activity, wifi));

        // Empty content renders the code's placeholder.
        assertEquals("noting input", makeOnPage(activity, page(activity, 4)));

        // The activity-level share button sends the most recent save, here the empty page's image.
        activity.findViewById(R.id.qr_share).performClick();
        assertShared(activity, QrTypeFragment.savedImagePath);
    }

    @Test
    public void functionQrPageBuiltAgainShowsItsOwnForm() {
        FuctionQRcodeActivity activity = open(R.id.menu_function_qrcode, FuctionQRcodeActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f.getArguments().getInt("TYPE") == 2) {
                activity.getSupportFragmentManager().beginTransaction().detach(f).commitNow();
                activity.getSupportFragmentManager().beginTransaction().attach(f).commitNow();
            }
        }
        assertEquals(View.VISIBLE, page(activity, 2).findViewById(R.id.type_wifi).getVisibility());
    }

    @Test
    public void awesomeQrSavesPngRecordsAndShares() throws Exception {
        AweSomeQRcodeActivity activity = open(R.id.menu_love_awesome_qrcode, AweSomeQRcodeActivity.class);
        // A solid red 60 by 60 image is saved to a file and returned as the chosen logo.
        Bitmap red = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        File logo = new File(BitmapUtils.saveBitmap(activity, red));
        activity.findViewById(R.id.qr_buttonChooseLogo).performClick();
        // Answers the recorded picker intent with the logo file's URI, as a gallery pick would.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(logo)));
        assertEquals(activity.getString(R.string.qr_book_chooseLogo), ShadowToast.getTextOfLatestToast());

        View form = activity.getWindow().getDecorView();
        // A non-numeric size makes generation fail, so saving shows the behaviour error and
        // savedPath stays empty.
        type(form, R.id.qr_sizeInput, "big");
        activity.findViewById(R.id.qr_buttonGenerate).performClick();
        activity.findViewById(R.id.qr_buttonSaveImage).performClick();
        assertEquals(activity.getString(R.string.qr_book_behaviour_error), ShadowToast.getTextOfLatestToast());
        assertEquals("", activity.savedPath);
        // An empty size, unlike big, lets generation go ahead with the typed text.
        type(form, R.id.qr_sizeInput, "");
        type(form, R.id.qr_fieldEditText, "awesome text");
        activity.findViewById(R.id.qr_buttonGenerate).performClick();
        TestSupport.waitFor(() -> activity.findViewById(R.id.qr_result_panel).getVisibility() == View.VISIBLE, 20000);
        activity.findViewById(R.id.qr_buttonSaveImage).performClick();
        String path = activity.savedPath;
        // The file is written directly inside the save directory StorageUtils reports.
        assertEquals(StorageUtils.getSaveDir(activity).getAbsolutePath(), new File(path).getParent());
        assertTrue(((TextView) activity.findViewById(R.id.qr_book_saved_path)).getText().toString().endsWith(path));
        assertEquals("awesome text", decode(path));
        // Pixel (400, 400) being red shows the logo was drawn over the code at that point.
        assertEquals(Color.RED, BitmapFactory.decodeFile(path).getPixel(400, 400));
        TestSupport.waitFor(() -> qrRow(activity, path) != null, 5000);
        assertEquals("awesome text", qrRow(activity, path).content);

        activity.findViewById(R.id.qr_share).performClick();
        assertShared(activity, path);
    }

    @Test
    public void businessCardSavesUnderPicturesShowsOnReopenAndShares() throws Exception {
        MyBusinessCardActivity activity = open(R.id.mine_business, MyBusinessCardActivity.class);
        // A text file is returned as the pick, so reading it as an image fails with readImageFail
        // and no logo URI is shown.
        File notes = new File(activity.getCacheDir(), "notes.txt");
        Files.write(notes.toPath(), "not an image".getBytes());
        activity.findViewById(R.id.btn_logo).performClick();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(notes)));
        assertEquals(activity.getString(R.string.readImageFail), ShadowToast.getTextOfLatestToast());
        assertEquals("", ((TextView) activity.findViewById(R.id.tv_logo_image_uri)).getText().toString());

        View form = activity.getWindow().getDecorView();
        type(form, R.id.et_name, "Bo Chan");
        type(form, R.id.et_email, "bo@mail.example");
        // #GG0000 is not hex, so generate shows generateFail; #FF000000, opaque black in ARGB,
        // then succeeds.
        type(form, R.id.edit_foreground_color, "#GG0000");
        activity.findViewById(R.id.btn_generate_go).performClick();
        assertEquals(activity.getString(R.string.generateFail), ShadowToast.getTextOfLatestToast());
        type(form, R.id.edit_foreground_color, "#FF000000");
        activity.findViewById(R.id.btn_generate_go).performClick();
        TestSupport.waitFor(() -> activity.findViewById(R.id.panelGroup2).getVisibility() == View.VISIBLE, 20000);
        activity.findViewById(R.id.btn_save).performClick();
        String path = MyBusinessCardActivity.cardImagePath;
        // The card goes to Pictures/AwesomeQR, not the save directory the awesome QR screen uses.
        assertEquals(new File(Environment.getExternalStoragePublicDirectory("Pictures"), "AwesomeQR"), new File(path).getParentFile());
        assertTrue(((TextView) activity.findViewById(R.id.tv_qr_sep_result)).getText().toString().endsWith(path));
        String card = decode(path);
        assertTrue(card, card.contains("VERSION:4.0") && card.contains("FN:Bo Chan") && card.contains("EMAIL:bo@mail.example"));
        // Polls the app database until its last business-card row carries this path.
        TestSupport.waitFor(() -> {
            java.util.List<MyBusinessCardEntity> all = AppDatabase.getInstance(activity).myBusinessCardDao().getAll();
            return !all.isEmpty() && path.equals(all.get(all.size() - 1).imgPath);
        }, 5000);

        // A new instance built with no intent loads the saved card: the result panel shows and the
        // save button is hidden.
        MyBusinessCardActivity reopened = Robolectric.buildActivity(MyBusinessCardActivity.class).setup().get();
        assertEquals(View.VISIBLE, reopened.findViewById(R.id.panelGroup2).getVisibility());
        assertEquals(View.GONE, reopened.findViewById(R.id.btn_save).getVisibility());
        // The title bar's right button shares the saved card file.
        reopened.findViewById(R.id.title_right_btn).performClick();
        assertShared(reopened, path);
    }
}
