/*
 * Drives the acrostic poem screens against the stub cloud server started before each test. The
 * make screen takes a word, a line length and the position of the word's letters, and marks the
 * chosen length and position buttons with white text and the others with black. Submit starts the
 * result screen, and the tests replay that intent to build it. The result screen fills in the poem
 * in the background, so each check waits for text or a toast; copy and refresh are checked on the
 * result as well.
 */
package com.example.project2.acrostic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.example.project2.R;
import com.example.project2.TestSupport;
import com.landalia.pluginmain.cloudmodule.acrostic.AcrosticRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AcrosticTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
    }

    private static int textColor(AcrosticMakeActivity activity, int id) {
        return ((Button) activity.findViewById(id)).getCurrentTextColor();
    }

    @Test
    public void wordLength7Position2GivesPoemThatIsCopied() throws Exception {
        AcrosticMakeActivity make = Robolectric.setupActivity(AcrosticMakeActivity.class);
        ((EditText) make.findViewById(R.id.input_word)).setText("春江花月");
        // Positions are 1-based: position 2 puts each of the word's letters at index 1 of its
        // line.
        make.findViewById(R.id.btn_pos_2).performClick();
        assertEquals(Color.WHITE, textColor(make, R.id.btn_pos_2));
        assertEquals(Color.BLACK, textColor(make, R.id.btn_pos_1));
        make.findViewById(R.id.btn_submit).performClick();
        Intent intent = shadowOf(make).getNextStartedActivity();

        AcrosticResultActivity result = Robolectric.buildActivity(AcrosticResultActivity.class, intent).setup().get();
        TextView poem = result.findViewById(R.id.create_result);
        // The poem arrives asynchronously; waitFor idles the main looper until it is non-empty or
        // 10 s pass.
        TestSupport.waitFor(() -> poem.getText().length() > 0, 10000);
        assertEquals("春江花月", ((TextView) result.findViewById(R.id.word)).getText().toString());
        String[] lines = poem.getText().toString().split("\n");
        assertEquals(4, lines.length);
        for (int i = 0; i < 4; i++) {
            assertEquals(7, lines[i].length());
            assertEquals("春江花月".charAt(i), lines[i].charAt(1));
        }

        result.findViewById(R.id.btn_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) result.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard text is the word, a blank line, then the poem.
        assertEquals("春江花月\n\n" + poem.getText(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // refresh: the icon spins and a new poem replaces the shown one
        poem.setText("");
        result.findViewById(R.id.title_right_btn).performClick();
        // The spin animation is attached while the request runs and removed once the new poem is
        // shown.
        assertNotNull(result.findViewById(R.id.title_right_img).getAnimation());
        TestSupport.waitFor(() -> poem.getText().length() > 0, 10000);
        assertNull(result.findViewById(R.id.title_right_img).getAnimation());
    }

    @Test
    public void position6RefusedWithLength5AndBlankWordRefused() {
        AcrosticMakeActivity make = Robolectric.setupActivity(AcrosticMakeActivity.class);
        make.findViewById(R.id.btn_length_5).performClick();
        make.findViewById(R.id.btn_pos_6).performClick();
        // Position 6 under length 5 is refused with a toast, and the selection stays on position
        // 1.
        assertEquals(make.getString(R.string.posNotSupportError), ShadowToast.getTextOfLatestToast());
        assertEquals(Color.WHITE, textColor(make, R.id.btn_pos_1));
        assertEquals(Color.WHITE, textColor(make, R.id.btn_length_5));
        assertEquals(Color.BLACK, textColor(make, R.id.btn_length_7));

        ((EditText) make.findViewById(R.id.input_word)).setText("  ");
        make.findViewById(R.id.btn_submit).performClick();
        assertEquals(make.getString(R.string.inputWordError), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(make).getNextStartedActivity());
    }

    @Test
    public void length5AfterPosition6FallsBackToPosition1() throws Exception {
        AcrosticMakeActivity make = Robolectric.setupActivity(AcrosticMakeActivity.class);
        // Position 6 is picked while the default length 7 is active; switching to length 5 then
        // resets the selection to position 1.
        make.findViewById(R.id.btn_pos_6).performClick();
        make.findViewById(R.id.btn_length_5).performClick();
        assertEquals(Color.WHITE, textColor(make, R.id.btn_pos_1));
        assertEquals(Color.BLACK, textColor(make, R.id.btn_pos_6));
        ((EditText) make.findViewById(R.id.input_word)).setText("春风");
        make.findViewById(R.id.btn_submit).performClick();
        AcrosticResultActivity result = Robolectric.buildActivity(AcrosticResultActivity.class,
                shadowOf(make).getNextStartedActivity()).setup().get();
        TextView poem = result.findViewById(R.id.create_result);
        TestSupport.waitFor(() -> poem.getText().length() > 0, 10000);
        String[] lines = poem.getText().toString().split("\n");
        assertEquals(5, lines[1].length());
        assertEquals('风', lines[1].charAt(0));
    }

    @Test
    public void refusedRequestShowsFailureToast() throws Exception {
        // Builds the request directly with the pair the make screen refuses, length 5 and position
        // 6, so it reaches the result screen without the make screen's checks; the test expects
        // the failure toast.
        AcrosticRequest request = new AcrosticRequest();
        request.setWord("春风");
        request.setLength("5");
        request.setPos("6");
        request.setVocab("simple");
        Intent intent = new Intent().putExtra("EXTRA_ACROSTIC_REQUEST", request);
        AcrosticResultActivity result = Robolectric.buildActivity(AcrosticResultActivity.class,
                intent.setClassName("com.example.project2", AcrosticResultActivity.class.getName())).setup().get();
        String failure = result.getString(R.string.createAcrosticError);
        TestSupport.waitFor(() -> failure.equals(ShadowToast.getTextOfLatestToast()), 10000);
    }
}
