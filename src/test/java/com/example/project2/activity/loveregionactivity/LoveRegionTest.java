/*
 * Runs the love-letter page flow end to end against the stub cloud with native graphics, so saved
 * images hold real pixels. The long test goes from the home tile through type, music and date
 * selection on step 1 to step 2. There, generating charges the balance once, saving writes a PNG,
 * and the decoded QR address serves a page holding the entered text. Other tests cover the
 * once-a-day refresh of page types, music playback and the returned choice, a shorter fresh music
 * list, and step 1's refusal without a type. Child screens are built from the intents their
 * parents started, and returnTo feeds their results back.
 */
package com.example.project2.activity.loveregionactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.project2.MainTabsActivity;
import com.example.project2.R;
import com.example.project2.TestSupport;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.landalia.plugincommonbase.utils.CommonUtils;
import com.landalia.pluginmain.commonui.WebViewActivity;
import com.landalia.pluginmain.room.PluginmainDataBase;
import com.landalia.pluginmain.room.dao.QrTypeDao;
import com.landalia.pluginmain.room.entity.MusicSelectEntity;
import com.landalia.pluginmain.room.entity.QrTypeEntity;
import com.landalia.pluginmain.utils.ExecutorHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.time.LocalDate;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LoveRegionTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        // Clears FileProvider's cached roots so file URIs resolve against this test's files dir
        // rather than the first test's.
        TestSupport.forgetFileProviderRoots();
    }

    /** Home tile, type, music and date chosen, then a saved and shared code of the stored page. */
    @Test
    public void homeTileToSavedCodeOfTheStoredPage() throws Exception {
        MainTabsActivity tabs = Robolectric.buildActivity(MainTabsActivity.class).setup().get();
        // Waits for the love-letter table to be filled before the home tile is tapped.
        TestSupport.waitFor(() -> !PluginmainDataBase.getInstance(app).loveLetterDao().getAll().isEmpty(), 5000);
        tabs.findViewById(R.id.menu_love_region).performClick();
        LoveRegionStep1Activity step1 = Robolectric.buildActivity(LoveRegionStep1Activity.class,
                shadowOf(tabs).getNextStartedActivity()).setup().get();

        step1.findViewById(R.id.love_qr_select_shape_button).performClick();
        LoveQRH5TypeSelectActivity types = child(step1, LoveQRH5TypeSelectActivity.class);
        // Row 0 opens a preview web page for its type, whose URL ends in qrType=2.
        row(types, R.id.shapes_recycler_view, 0).findViewById(R.id.item_container).performClick();
        Intent preview = shadowOf(types).getNextStartedActivity();
        assertTrue(preview.getStringExtra(WebViewActivity.EXTRA_URL).endsWith("qrcode/preview?qrType=2"));
        types.findViewById(R.id.confirm_button).performClick();
        // Feeds the type screen's result back to step 1, which then shows the chosen type's title.
        returnTo(step1, types);
        assertEquals("星空夜语", text(step1, R.id.love_qr_shape_desc_view));

        step1.findViewById(R.id.love_qr_select_music_button).performClick();
        SelectBackMusicActivity music = child(step1, SelectBackMusicActivity.class);
        // Waits only until row 0 exists so the list has loaded; leaving with back still returns a
        // choice.
        row(music, R.id.recycler_view, 0);
        music.findViewById(R.id.back).performClick();
        returnTo(step1, music);
        assertEquals("心跳", text(step1, R.id.love_qr_select_music_title_view));

        step1.findViewById(R.id.check_together_date_button).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are 0-based, so month 1 is February and the view shows 2021-02-14.
        picker.updateDate(2021, 1, 14);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2021-02-14", text(step1, R.id.together_date_view));

        ((EditText) step1.findViewById(R.id.love_qr_title_input)).setText("Our day");
        ((EditText) step1.findViewById(R.id.love_qr_user_name_1_input)).setText("Ann");
        ((EditText) step1.findViewById(R.id.love_qr_user_name_2_input)).setText("Ben");
        ((EditText) step1.findViewById(R.id.love_qr_content_input)).setText("Meet me at noon");
        step1.findViewById(R.id.title_right_btn).performClick();
        LoveRegionStep2Activity step2 = Robolectric.buildActivity(LoveRegionStep2Activity.class,
                shadowOf(step1).getNextStartedActivity()).setup().get();
        // The starting balance is 10, and one generate lowers it to 9.
        TestSupport.waitFor(() -> "10".equals(text(step2, R.id.tvBalance)), 5000);
        View result = step2.findViewById(R.id.result_layout);
        step2.findViewById(R.id.generate_button).performClick();
        TestSupport.waitFor(() -> result.getVisibility() == View.VISIBLE && "9".equals(text(step2, R.id.tvBalance)), 10000);

        // Back to the options and generate again: restyled from the stored page, no second charge.
        step2.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        step2.findViewById(R.id.generate_button).performClick();
        TestSupport.waitFor(() -> result.getVisibility() == View.VISIBLE, 10000);
        // Waits for a no-op task on the executor and idles the main looper before the stored
        // balance is read.
        ExecutorHolder.getExecutor().submit(() -> { }).get();
        shadowOf(Looper.getMainLooper()).idle();
        // Still 9, so the second generate made no further charge.
        assertEquals(9, PluginmainDataBase.getInstance(app).loveLetterDao().getAll().get(0).balance);
        assertEquals("9", text(step2, R.id.tvBalance));

        step2.findViewById(R.id.save_button).performClick();
        // The path label shows the save tips prefix followed by the file path.
        String path = text(step2, R.id.path).substring(step2.getString(R.string.string_save_tips).length());
        // Waits until the qr table holds a row for that file.
        TestSupport.waitFor(() -> PluginmainDataBase.getInstance(app).qrDao().getAll().stream()
                .anyMatch(row -> path.equals(row.imgPath)), 5000);

        byte[] png = Files.readAllBytes(Paths.get(path));
        // Opened as a scanning phone would: the decoded address as it is.
        try (InputStream in = new URL(decode(BitmapFactory.decodeByteArray(png, 0, png.length))).openStream()) {
            // The \A delimiter makes Scanner return the whole page as one token.
            String page = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            assertTrue(page.contains("Our day") && page.contains("Ann") && page.contains("Ben"));
            // The page must also name files/music_1.wav.
            assertTrue(page.contains("Meet me at noon") && page.contains("2021-02-14") && page.contains("files/music_1.wav"));
        }

        step2.findViewById(R.id.titleBar).performClick();
        // Tapping the title bar starts a chooser for sharing.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(step2).getNextStartedActivity().getAction());
    }

    /** Page types: fetched when no date is stored or it is older than today, not again today; highest weight first. */
    @Test
    public void pageTypesAreFetchedOncePerDay() throws Exception {
        // No stored date fetches, today's date does not, and yesterday's does.
        assertFetches(null, true);
        assertFetches(CommonUtils.getCurrentDate(), false);
        assertFetches(LocalDate.now().minusDays(1).toString(), true);
    }

    private void assertFetches(String date, boolean fetch) throws Exception {
        QrTypeDao dao = PluginmainDataBase.getInstance(app).qrTypeDao();
        // Each case starts from one cached type row with id 99, so a fetch shows up as that row
        // being replaced.
        dao.deleteAll();
        QrTypeEntity cached = new QrTypeEntity();
        cached.qr_type_id = 99;
        cached.type_desc = "cached";
        dao.insertOne(cached);
        // The stored date decides whether the screen fetches; null leaves no date stored.
        CommonUtils.putPrefString(app, "TWO_DEMENSION_CODE_LoveQRH5TypeSelectActivity", date);
        // A fetch is detected by a new dialog appearing during setup.
        int dialogs = ShadowDialog.getShownDialogs().size();
        LoveQRH5TypeSelectActivity types = Robolectric.buildActivity(LoveQRH5TypeSelectActivity.class).setup().get();
        assertEquals(fetch, ShadowDialog.getShownDialogs().size() > dialogs);
        if (!fetch) {
            assertEquals("cached", ((TextView) row(types, R.id.shapes_recycler_view, 0).findViewById(R.id.descriptionText)).getText().toString());
            return;
        }
        RecyclerView list = types.findViewById(R.id.shapes_recycler_view);
        // A fetch replaces the cached row, leaving four types in both the list and the table.
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 4 && dao.getAll().size() == 4, 5000);
        // The fetched types in their expected order, highest weight first.
        String[] byWeight = {"星空夜语", "暖阳时光", "粉色心动", "清新森林"};
        for (int i = 0; i < byWeight.length; i++) {
            assertEquals(byWeight[i], ((TextView) row(types, R.id.shapes_recycler_view, i).findViewById(R.id.descriptionText)).getText().toString());
        }
        // After a fetch the stored date becomes today, which is what stops a second fetch that
        // day.
        assertEquals(CommonUtils.getCurrentDate(), CommonUtils.getPrefString(app, "TWO_DEMENSION_CODE_LoveQRH5TypeSelectActivity"));
    }

    /** Music: the selected row plays its tone with a moving seek bar; finishing returns that row. */
    @Test
    public void selectedMusicPlaysAndIsReturned() throws Exception {
        for (int id = 1; id <= 2; id++) {
            // Registers both music URLs with ShadowMediaPlayer, each 5000 ms long with no
            // preparation delay, so playback can start.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(System.getProperty("cloud.base.url")
                    + "files/music_" + id + ".wav")), new ShadowMediaPlayer.MediaInfo(5000, 0));
        }
        SelectBackMusicActivity music = Robolectric.buildActivity(SelectBackMusicActivity.class).setup().get();
        // Row 1 is the music returned later as music_id 2.
        row(music, R.id.recycler_view, 1).findViewById(R.id.container_music_select).performClick();
        SeekBar bar = row(music, R.id.recycler_view, 1).findViewById(R.id.progress_play_musicselect);
        // Advances the main looper 1200 ms so the seek bar's progress updates run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
        assertEquals(View.VISIBLE, bar.getVisibility());
        // The bar's maximum is the 5000 ms duration.
        assertEquals(5000, bar.getMax());
        assertTrue(bar.getProgress() > 0);

        music.findViewById(R.id.back).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(music).getResultCode());
        assertEquals(2, ((MusicSelectEntity) shadowOf(music).getResultIntent().getSerializableExtra("extra_db")).music_id);
    }

    /** The cloud's three musics replace a longer cached list whose last row was chosen. */
    @Test
    public void shorterFreshMusicListKeepsAValidChoice() throws Exception {
        // Four cached musics, ids 11 to 14, make the cached list longer than the cloud's three.
        for (int id = 11; id <= 14; id++) {
            MusicSelectEntity cached = new MusicSelectEntity();
            cached.music_id = id;
            cached.music_title = "cached " + id;
            PluginmainDataBase.getInstance(app).musicSelectDao().insertOne(cached);
        }
        // Only create() runs, so the looper can be stepped one task at a time.
        SelectBackMusicActivity music = Robolectric.buildActivity(SelectBackMusicActivity.class).create().get();
        RecyclerView list = music.findViewById(R.id.recycler_view);
        // the cached rows' refresh stands in the queue before the cloud's reply
        for (int i = 0; i < 20 && list.getAdapter().getItemCount() == 0; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        int last = list.getAdapter().getItemCount() - 1;
        // More than four rows must show, so the last index, 4 or more, lies past the end of the
        // three-row fresh list.
        assertTrue("rows " + (last + 1), last > 3);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        // Chooses the last cached row after a manual layout has given it a view.
        list.getChildAt(last).findViewById(R.id.container_music_select).performClick();
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 3, 5000);

        music.findViewById(R.id.back).performClick();
        // With the chosen index gone, the returned entity is the first fresh music, id 1.
        assertEquals(1, ((MusicSelectEntity) shadowOf(music).getResultIntent().getSerializableExtra("extra_db")).music_id);
    }

    /** Step 1 refuses to go on without a page type. */
    @Test
    public void stepOneRefusesMissingType() {
        LoveRegionStep1Activity step1 = Robolectric.buildActivity(LoveRegionStep1Activity.class).setup().get();
        ((EditText) step1.findViewById(R.id.love_qr_content_input)).setText("Meet me at noon");
        step1.findViewById(R.id.title_right_btn).performClick();
        assertEquals(step1.getString(R.string.please_add_h5_content_and_type), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(step1).getNextStartedActivity());
    }

    private static <T extends Activity> T child(Activity parent, Class<T> type) {
        // Takes the activity the parent started for a result and checks its class before building
        // it from that intent.
        Intent intent = shadowOf(parent).getNextStartedActivityForResult().intent;
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void returnTo(Activity parent, Activity child) {
        // Hands the child's result code and intent to the parent as if the child had finished.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** Waits for the list's row i and lays the list out so that the row has a view. */
    private static View row(Activity activity, int listId, int i) throws Exception {
        RecyclerView list = activity.findViewById(listId);
        // Waits for at least i+1 items, then measures and lays out the list at 480 by 4000 px so
        // rows get views; getChildAt(i) relies on rows 0 to i fitting in that height.
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() > i, 5000);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list.getChildAt(i);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String decode(Bitmap bitmap) throws Exception {
        // Packs the bitmap into ARGB ints, one per pixel, for zxing's RGBLuminanceSource.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        // HybridBinarizer turns luminance into black and white, and decode throws when no QR code
        // is found.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
    }
}
