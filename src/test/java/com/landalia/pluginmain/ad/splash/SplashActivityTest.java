/*
 * Drives the splash screen's first start under Robolectric: the agreement dialog, the permission
 * request and its answer, the statement and ad config from the test server, and the hand-over to
 * the main tabs. setUp starts the server and blanks the stored permission flag. launch builds the
 * splash from a launcher intent, click presses a dialog button and runs queued main-thread work,
 * and answerPermissions replies to the request the splash made. The tests cover agreeing and
 * granting, refusing then cancelling, and disagreeing.
 */
package com.landalia.pluginmain.ad.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.TextView;

import com.example.project2.MainTabsActivity;
import com.example.project2.TestSupport;
import com.landalia.plugincommonbase.config.ConfigKeys;
import com.landalia.plugincommonbase.utils.CommonUtils;
import com.landalia.pluginmain.R;
import com.landalia.pluginmain.room.PluginmainDataBase;
import com.landalia.pluginmain.utils.SpUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    private SplashActivity splash;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        // A first start: the stored preferences outlive a test, and an earlier ask may skip this one.
        SpUtils.put("com.landalia.pluginmain.ad.splash.SplashPresenter_KEY_SP_REQUEST_PERMISSION", "");
    }

    private void launch() {
        // The launcher action and category with the app's package mirror how the home screen
        // starts the app.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.example.project2", SplashActivity.class.getName());
        splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
    }

    private void click(int button) {
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(button).performClick();
        // Idling runs what the button posted, such as the next dialog or the permission request.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Answers the splash's permission request with the given result for every permission. */
    private void answerPermissions(int result) {
        // The last request the shadow recorded; if the splash asked nothing this is null and the
        // next line throws.
        ShadowActivity.PermissionsRequest asked = shadowOf(splash).getLastRequestedPermission();
        int[] results = new int[asked.requestedPermissions.length];
        Arrays.fill(results, result);
        if (result == PackageManager.PERMISSION_GRANTED) {
            // Granting in the shadow too keeps later permission checks in line with the results
            // passed in.
            shadowOf(splash.getApplication()).grantPermissions(asked.requestedPermissions);
        }
        splash.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
    }

    private void assertHandsOverToMainTabs() {
        // Three seconds of looper time let a delayed hand-over run before the started intent is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainTabsActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void agreeAndGrantShowStatementFetchAdConfigAndOpenMainTabs() throws Exception {
        // A red statement is stored before launch so the splash has one to show.
        PluginmainDataBase.getInstance(RuntimeEnvironment.getApplication())
                .getOpenHelper().getWritableDatabase()
                .execSQL("insert into SplashStatements (statements, txtColor) values (?, ?)", new Object[]{"Hello", "#FF0000"});
        launch();
        click(AlertDialog.BUTTON_POSITIVE);
        answerPermissions(PackageManager.PERMISSION_GRANTED);
        TextView statement = splash.findViewById(R.id.txtStatements);
        // Statement and ad config both arrive off the main thread, so this waits up to 5000 ms for
        // both.
        TestSupport.waitFor(() -> "Hello".contentEquals(statement.getText())
                && !CommonUtils.getPrefString(splash, ConfigKeys.AD_CONFIG_KEY).isEmpty(), 5000);
        // "#FF0000" parses to opaque red, 0xFFFF0000.
        assertEquals(0xFFFF0000, statement.getCurrentTextColor());
        assertHandsOverToMainTabs();

        // The agreement is kept: the next start asks nothing.
        launch();
        // The first launch showed the agreement dialog; the count staying at 1 means the second
        // showed none.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void refusedPermissionsExplainAndCancelStillOpensMainTabs() {
        launch();
        click(AlertDialog.BUTTON_POSITIVE);
        answerPermissions(PackageManager.PERMISSION_DENIED);
        AlertDialog explain = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        String message = shadowOf(explain).getMessage().toString();
        // The explanation names both the phone state and the storage permission.
        assertTrue(message.contains(splash.getString(R.string.explain_phone_state_permission)));
        assertTrue(message.contains(splash.getString(R.string.explain_write_external_storage_permission)));
        click(AlertDialog.BUTTON_NEGATIVE);
        assertHandsOverToMainTabs();
    }

    @Test
    public void disagreeFinishesWithoutGoingOn() {
        launch();
        click(AlertDialog.BUTTON_NEGATIVE);
        // Even after three seconds, disagreeing must have asked no permission and started nothing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getLastRequestedPermission());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
