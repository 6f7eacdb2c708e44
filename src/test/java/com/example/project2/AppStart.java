/*
 * Robolectric test of a cold start, step by step. The splash's first dialog must be accepted
 * before any permission request exists. Robolectric only records that request, so the test grants
 * the permissions and delivers the result itself. It then advances the main looper's clock for the
 * splash's delayed move on and rebuilds the recorded tabs intent as a real activity. Each tab is
 * clicked, its background answers are allowed to arrive, and its window is rendered to a PNG.
 */
package com.example.project2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.landalia.pluginmain.ad.splash.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;

/**
 * The host's part of starting the app: the stub cloud, the launcher activity, a user who agrees
 * and grants, and a PNG of the splash and of each main tab in target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        TestSupport.startServer();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.example.project2", SplashActivity.class.getName());
        // setup drives create, start and resume, after which the test expects an alert dialog to
        // be showing.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();

        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the main-looper work the click queued; after this a permission request is expected
        // to be recorded.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest asked = shadowOf(splash).getLastRequestedPermission();
        // Grants in the shadow application too, so later checkSelfPermission calls report granted,
        // not only the delivered result.
        shadowOf(splash.getApplication()).grantPermissions(asked.requestedPermissions);
        // One PERMISSION_GRANTED per requested permission, the same length as the request, as the
        // system would answer.
        int[] granted = new int[asked.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        // Robolectric does not answer permission requests itself, so the activity's handler is
        // called with the recorded request code and permissions.
        splash.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
        shadowOf(Looper.getMainLooper()).idle();
        shot(splash, "splash");

        // Moves the looper clock forward three seconds so work posted with a delay up to that
        // length runs. The next started activity must then be the tabs screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainTabsActivity.class.getName(), next.getComponent().getClassName());
        // Robolectric records started intents without launching them, so the tabs activity is
        // built from the recorded intent.
        MainTabsActivity tabs = Robolectric.buildActivity(MainTabsActivity.class, next).setup().get();
        String[] names = {"tab_home", "tab_stories", "tab_mine"};
        ViewGroup tabBar = tabs.findViewById(R.id.tabsIndicator);
        // Tab bar children 0 to 2 line up with names by index.
        for (int i = 0; i < names.length; i++) {
            tabBar.getChildAt(i).performClick();
            // Lets the page's cloud answers arrive on their background threads.
            shadowOf(Looper.getMainLooper()).idle();
            // A real sleep, since background threads run on the wall clock, not looper time. The
            // second idle then delivers what they posted to the main thread.
            Thread.sleep(1500);
            shadowOf(Looper.getMainLooper()).idle();
            shot(tabs, names[i]);
        }
    }

    /**
     * Measures and lays out the decor view at exactly 480 by 800 before drawing, so the bitmap has
     * a defined size. PNG is lossless, so the quality value 100 is ignored.
     */
    private static void shot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        // The directory is relative to the working directory; mkdirs does nothing when it already
        // exists.
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
