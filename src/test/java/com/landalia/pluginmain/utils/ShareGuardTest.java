package com.landalia.pluginmain.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ShareGuardTest {

    @Test
    public void blocksOnlyAMissingFinishingOrDestroyedScreen() {
        assertTrue(ShareGuard.isBlocked(null));
        ActivityController<Activity> shown = Robolectric.buildActivity(Activity.class).setup();
        assertFalse(ShareGuard.isBlocked(shown.get()));
        shown.get().finish();
        assertTrue(ShareGuard.isBlocked(shown.get()));
        assertTrue(ShareGuard.isBlocked(Robolectric.buildActivity(Activity.class).setup().destroy().get()));
    }
}
