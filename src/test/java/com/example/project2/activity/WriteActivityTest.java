/*
 * Checks the story form's input rules and how it handles an unreachable cloud. Each rule is hit by
 * one submit whose other fields are valid, and the test compares the toast it leaves. The failure
 * test points the cloud URL at a closed local port and restores it afterwards.
 */
package com.example.project2.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.example.project2.R;
import com.example.project2.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WriteActivityTest {

    /** Fills the form, taps submit and gives the latest toast. */
    public static String submit(WriteActivity write, String title, String content, String nickname, String contact) {
        ((EditText) write.findViewById(R.id.title_eidt)).setText(title);
        ((EditText) write.findViewById(R.id.content_edit)).setText(content);
        ((EditText) write.findViewById(R.id.writer_nickname_edit)).setText(nickname);
        ((EditText) write.findViewById(R.id.contact_edit)).setText(contact);
        write.findViewById(R.id.submit_button).performClick();
        // Runs posted main-thread work so the toast from the click is in place before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void checksRefuseTheStoryWithTheirToasts() {
        WriteActivity write = Robolectric.buildActivity(WriteActivity.class).setup().get();
        String story = "A story that is long enough to send.";
        assertEquals(write.getString(R.string.please_add_something), submit(write, " ", story, "Lin", "123"));
        // "Twenty characters!!!" has exactly 20 characters and is still refused as too short,
        // while the 36-character story passes.
        assertEquals(write.getString(R.string.content_to_short), submit(write, "Title", "Twenty characters!!!", "Lin", "123"));
        // A 21-character title is refused with the toast named here.
        assertEquals(write.getString(R.string.contact_and_nick_name_to_long),
                submit(write, "A title of 21 letters", story, "Lin", "123"));
        // A 21-digit contact is refused.
        assertEquals(write.getString(R.string.contact_to_long), submit(write, "Title", story, "Lin", "123456789012345678901"));
        // After all the refusals the form can still be submitted and the screen stays open.
        assertTrue(write.findViewById(R.id.submit_button).isClickable());
        assertFalse(write.isFinishing());
    }

    @Test
    public void unreachableCloudReportsTheFailureAndFreesTheForm() throws Exception {
        WriteActivity write = Robolectric.buildActivity(WriteActivity.class).setup().get();
        String server = System.getProperty("cloud.base.url");
        // refusedUrl opens and closes a loopback port, so the request meets a refused connection.
        System.setProperty("cloud.base.url", TestSupport.refusedUrl());
        try {
            submit(write, "Title", "A story that is long enough to send.", "Lin", "123");
            String failed = write.getString(R.string.add_failed);
            TestSupport.waitFor(() -> failed.equals(ShadowToast.getTextOfLatestToast()), 10000);
        } finally {
            // Restores the earlier value, or removes the property if there was none, so later
            // tests still reach the stub server.
            if (server == null) System.clearProperty("cloud.base.url"); else System.setProperty("cloud.base.url", server);
        }
        assertTrue(write.findViewById(R.id.submit_button).isClickable());
        // After the failure the progress dialog is gone and the button is usable again.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(write.isFinishing());
    }
}
