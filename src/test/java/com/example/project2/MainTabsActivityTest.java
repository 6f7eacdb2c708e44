/*
 * Robolectric tests of the main tabs screen. Before each test the stub server starts and both the
 * plugin and app databases are emptied. start builds the activity and then blocks until the shared
 * background queue drains, so database work begun during setup is done before assertions. The
 * tests cover the daily love-letter top-up, exit on a second back press, each home tile's screen
 * and tracking event, the mine tab's rows and app share, and the mine counts refreshed on resume.
 */
package com.example.project2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.example.project2.acrostic.AcrosticMakeActivity;
import com.example.project2.activity.FavoriteActivity;
import com.example.project2.activity.HelpActivity;
import com.example.project2.activity.MyBusinessCardActivity;
import com.example.project2.activity.loveregionactivity.LoveRegionStep1Activity;
import com.example.project2.fragment.HomeFragment;
import com.example.project2.fragment.MineFragment;
import com.example.project2.gifmake.GifMakeTypeActivity;
import com.example.project2.gifqrcode.GifQrcodeActivity;
import com.example.project2.personalqr.PersonalQRActivity;
import com.example.project2.qrcode.CaptureActivity;
import com.example.project2.room.AppDatabase;
import com.example.project2.room.entity.ScanEntity;
import com.landalia.pluginmain.about.AboutActivity;
import com.landalia.pluginmain.commonui.WebViewActivity;
import com.landalia.pluginmain.room.PluginmainDataBase;
import com.landalia.pluginmain.room.entity.LoveLetterEntity;
import com.landalia.pluginmain.room.entity.QREntity;
import com.landalia.pluginmain.utils.ExecutorHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class MainTabsActivityTest {
    /**
     * Handle to the plugin database, emptied before each test so the balance starts with no row.
     */
    private PluginmainDataBase db;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        db = PluginmainDataBase.getInstance(RuntimeEnvironment.getApplication());
        // Both databases are cleared, so every test starts counts and the balance from empty
        // tables.
        db.clearAllTables();
        AppDatabase.getInstance(RuntimeEnvironment.getApplication()).clearAllTables();
    }

    /**
     * Builds a fresh activity on each call. The get below blocks until the empty task runs, by
     * which time every task queued before it has finished.
     */
    private ActivityController<MainTabsActivity> start() throws Exception {
        ActivityController<MainTabsActivity> controller = Robolectric.buildActivity(MainTabsActivity.class).setup();
        // The one background thread runs its queue in order.
        ExecutorHolder.getExecutor().submit(() -> { }).get();
        return controller;
    }

    /**
     * Asserts the table holds exactly one row, so a top-up must update that row rather than add
     * one, then returns its balance.
     */
    private int storedBalance() {
        List<LoveLetterEntity> rows = db.loveLetterDao().getAll();
        assertEquals(1, rows.size());
        return rows.get(0).balance;
    }

    private static View page(Activity main, Class<? extends Fragment> type) {
        for (Fragment fragment : ((MainTabsActivity) main).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        throw new AssertionError(type.getName());
    }

    private static Activity open(Activity from, View row, Class<? extends Activity> screen) {
        row.performClick();
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(screen, started).setup().get();
    }

    @Test
    public void balanceIsTenOnFirstOpenAndGrowsByThreeOncePerNewDay() throws Exception {
        // A first open with an empty table gives 10; a second open on the same day leaves it at
        // 10.
        start();
        assertEquals(10, storedBalance());
        start();
        assertEquals(10, storedBalance());

        // Backdates last_modify by one day, written as yyyy-MM-dd HH:mm:ss with US digits, so the
        // next open counts as a new day.
        LoveLetterEntity row = db.loveLetterDao().getAll().get(0);
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        row.last_modify = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(yesterday.getTime());
        db.loveLetterDao().updateOne(row);
        // Example: after yesterday's date, 10 becomes 13 on this open; opening again the same day
        // keeps 13.
        start();
        assertEquals(13, storedBalance());
        start();
        assertEquals(13, storedBalance());
    }

    /**
     * Sends a full down and up pair so the activity sees one complete back key press.
     */
    private static void pressBack(Activity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() throws Exception {
        MainTabsActivity activity = start().get();
        // The first press only shows the exit_hint toast and leaves the activity running.
        pressBack(activity);
        assertFalse(activity.isFinishing());
        assertEquals(activity.getString(R.string.exit_hint), ShadowToast.getTextOfLatestToast());
        // A second press straight after the first finishes the activity.
        pressBack(activity);
        assertTrue(activity.isFinishing());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void eachHomeTileOpensItsScreenAndSendsItsEvent() throws Exception {
        MainTabsActivity main = start().get();
        View home = page(main, HomeFragment.class);
        // Each row holds the tile's view id, the screen it must start and the event id expected
        // under the LOG_EventTracker tag.
        Object[][] tiles = {
                {R.id.menu_capture, CaptureActivity.class, "1010"},
                {R.id.menu_function_qrcode, FuctionQRcodeActivity.class, "1004"},
                {R.id.menu_love_awesome_qrcode, AweSomeQRcodeActivity.class, "1005"},
                {R.id.menu_love_region, LoveRegionStep1Activity.class, "1012"},
                {R.id.menu_personal_qr, PersonalQRActivity.class, "1006"},
                {R.id.menu_gif_qrcode, GifQrcodeActivity.class, "1013"},
                {R.id.menu_make_gif, GifMakeTypeActivity.class, "1008"},
                {R.id.menu_acrostic, AcrosticMakeActivity.class, "1014"},
                {R.id.menu_setting, AppSettingActivity.class, "1009"},
                {R.id.menu_about, AboutActivity.class, "1007"}};
        for (Object[] tile : tiles) {
            // The log is cleared for each tile, so entry 0 is this tile's event, formatted as
            // onEvent: id {click=1}.
            ShadowLog.clear();
            open(main, home.findViewById((Integer) tile[0]), (Class<? extends Activity>) tile[1]);
            assertEquals("onEvent: " + tile[2] + " {click=1}",
                    ShadowLog.getLogsForTag("LOG_EventTracker").get(0).msg);
        }
    }

    @Test
    public void mineTabRowsOpenTheirScreensAndShareTheAppText() throws Exception {
        MainTabsActivity main = start().get();
        ViewPager pager = main.findViewById(R.id.viewPage);
        // The pager has three pages; tab bar child 2 selects the last one, which holds
        // MineFragment.
        assertEquals(3, pager.getAdapter().getCount());
        ((ViewGroup) main.findViewById(R.id.tabsIndicator)).getChildAt(2).performClick();
        assertEquals(2, pager.getCurrentItem());
        View mine = page(main, MineFragment.class);
        open(main, mine.findViewById(R.id.mine_scan_history), ScanHistoryActivity.class);
        open(main, mine.findViewById(R.id.mine_history), HistoryActivity.class);
        open(main, mine.findViewById(R.id.mine_business), MyBusinessCardActivity.class);
        open(main, mine.findViewById(R.id.mine_favorite), FavoriteActivity.class);
        // The help row opens the web view with EXTRA_URL set.
        assertNotNull(open(main, mine.findViewById(R.id.mine_qr_help), WebViewActivity.class)
                .getIntent().getStringExtra(WebViewActivity.EXTRA_URL));
        // The settings screen is opened from the mine tab's menu_setting row, and its help and
        // about rows are tapped on settings itself.
        Activity settings = open(main, mine.findViewById(R.id.menu_setting), AppSettingActivity.class);
        open(settings, settings.findViewById(R.id.setting_help), HelpActivity.class);
        open(settings, settings.findViewById(R.id.setting_about), AboutActivity.class);

        mine.findViewById(R.id.mine_share_app).performClick();
        // The share row starts a chooser, and the ACTION_SEND intent sits in the chooser's
        // EXTRA_INTENT.
        Intent send = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(main.getString(R.string.commonbase_share_app_text), send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void mineCountsFollowSavedCodesScansAndBalanceOnEveryResume() throws Exception {
        // The controller is kept so the test can pause and resume the same activity.
        ActivityController<MainTabsActivity> controller = start();
        View mine = page(controller.get(), MineFragment.class);
        TextView codes = mine.findViewById(R.id.mine_user_create);
        TextView scans = mine.findViewById(R.id.mine_user_scan);
        TextView balance = mine.findViewById(R.id.mine_user_balance);
        // The balance is filled in asynchronously, so the test polls up to 5000 ms for the
        // first-open value of 10.
        TestSupport.waitFor(() -> "10".equals(balance.getText().toString()), 5000);
        assertEquals("0", codes.getText().toString());

        // Inserts one saved code and one scan directly, bypassing the screens that would create
        // them.
        db.qrDao().insertOne(new QREntity());
        AppDatabase.getInstance(controller.get()).scanDao().insertOne(new ScanEntity());
        // A pause and resume must refresh both counts; the test polls until each reads 1.
        controller.pause().resume();
        TestSupport.waitFor(() -> "1".equals(codes.getText().toString())
                && "1".equals(scans.getText().toString()), 5000);
        // The balance stays 10, because a resume on the same day adds nothing.
        assertEquals("10", balance.getText().toString());
    }
}
