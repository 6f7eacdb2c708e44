/*
 * Checks the scan history screen against a real Room database. Each test first inserts two scans
 * with unique texts, opens the activity, then finds the row drawn highest on screen. One test
 * expects the later insert on top, and expects a tap on it to start an activity carrying its text.
 * The other long-presses that row, confirms the dialog, and polls until both the list and the
 * database have lost it while the earlier scan stays stored.
 */
package com.example.project2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.example.project2.room.AppDatabase;
import com.example.project2.room.dao.ScanDao;
import com.example.project2.room.entity.ScanEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ScanHistoryActivityTest {

    private ScanDao dao;
    private String older;
    private String newer;

    /**
     * Both rows get the same time text, so only content and scanTimeStamp, which both carry the
     * unique text, tell them apart.
     */
    private void scan(String text) {
        ScanEntity entity = new ScanEntity();
        entity.content = text;
        entity.time = "2024-01-01 10:00:00";
        entity.scanTimeStamp = text;
        dao.insertOne(entity);
    }

    @Before
    public void twoScans() {
        dao = AppDatabase.getInstance(RuntimeEnvironment.getApplication()).scanDao();
        // The nanoTime suffix keeps these texts distinct from any rows already in the shared
        // database, so stored() and the text checks match only this test's scans.
        older = "older " + System.nanoTime();
        newer = "newer " + System.nanoTime();
        scan(older);
        scan(newer);
    }

    private boolean stored(String text) {
        return dao.getAll().stream().anyMatch(e -> text.equals(e.content));
    }

    /** The row drawn at the top of the list. */
    private static View topRow(RecyclerView list) {
        // Child order need not match screen order, so the child with the smallest top wins; an
        // empty list leaves top null and returns it.
        View top = list.getChildAt(0);
        for (int i = 1; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).getTop() < top.getTop()) top = list.getChildAt(i);
        }
        return top;
    }

    @Test
    public void newestIsOnTopAndATapShowsItsText() {
        ScanHistoryActivity activity = Robolectric.buildActivity(ScanHistoryActivity.class).setup().get();
        View row = topRow(activity.findViewById(R.id.history_result_list));
        assertEquals(newer, ((TextView) row.findViewById(R.id.textview_content_scan_record)).getText().toString());
        row.performClick();
        Intent shown = shadowOf(activity).getNextStartedActivity();
        assertEquals(newer, shown.getStringExtra("EXTRA_CONTENT"));
    }

    @Test
    public void aLongPressAsksThenDeletesTheRow() throws Exception {
        ScanHistoryActivity activity = Robolectric.buildActivity(ScanHistoryActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.history_result_list);
        // Counted before the long press so the wait below can expect exactly one row fewer.
        int rows = list.getAdapter().getItemCount();
        topRow(list).performLongClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Polls the adapter and the database together, idling the main looper between checks, so
        // the test goes on only once the delete has reached both.
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == rows - 1 && !stored(newer), 5000);
        // The earlier scan must survive, showing that only the pressed row was removed.
        assertTrue(stored(older));
    }
}
