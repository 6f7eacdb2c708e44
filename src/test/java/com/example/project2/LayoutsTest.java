/*
 * Robolectric test that lists src/main/res/layout and maps each file name, minus .xml, to its
 * R.layout field by reflection. Each layout is inflated under AppTheme with a FrameLayout parent
 * but not attached, and the assertion message names any layout that yields null.
 */
package com.example.project2;

import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** Every layout the app ships inflates with the app's theme. */
@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {

    @Test
    public void everyLayoutInflates() throws Exception {
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        for (String file : new File("src/main/res/layout").list()) {
            String name = file.substring(0, file.length() - ".xml".length());
            // getField throws for a file name that has no matching R.layout constant, which fails
            // the test.
            int id = R.layout.class.getField(name).getInt(null);
            assertNotNull(name, LayoutInflater.from(context).inflate(id, new FrameLayout(context), false));
        }
    }
}
