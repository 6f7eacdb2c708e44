/*
 * Robolectric test of the QR history screen. It first reuses QrMakersTest's setup, then inserts
 * two rows with real image files straight through QrDao, bypassing the maker screens. The history
 * is reached from the main screen's mine_history row. The top row is checked, tapped to open the
 * viewer, and shared. A long press with confirmation must drop exactly one adapter row, and the
 * test then waits for the database delete.
 */
package com.example.project2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.landalia.plugincommonbase.utils.BitmapUtils;
import com.landalia.plugincommonbase.utils.CommonUtils;
import com.landalia.pluginmain.room.PluginmainDataBase;
import com.landalia.pluginmain.room.entity.QREntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** The QR history lists saved codes newest first; tap views and shares; long press deletes. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HistoryActivityTest {

    @Before
    public void setUp() throws Exception {
        // Borrows QrMakersTest's setup, so external storage, FileProvider roots, the stub server
        // and storage permissions match those tests.
        new QrMakersTest().setUp();
    }

    /**
     * Saves a blank 40 by 40 bitmap as the row's image and inserts the row directly. It returns
     * the image path, which identifies the row later.
     */
    private static String saved(String content) throws Exception {
        QREntity entity = new QREntity();
        entity.content = content;
        entity.time = CommonUtils.getCurrentTime();
        entity.imgPath = BitmapUtils.saveBitmap(RuntimeEnvironment.getApplication(),
                Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888));
        PluginmainDataBase.getInstance(RuntimeEnvironment.getApplication()).qrDao().insertOne(entity);
        Thread.sleep(5);
        return entity.imgPath;
    }

    @Test
    public void listsNewestFirstViewsSharesAndDeletes() throws Exception {
        saved("older code");
        String newest = saved("newest code");
        // open builds the main screen, taps mine_history and builds the HistoryActivity the tap
        // started.
        HistoryActivity history = QrMakersTest.open(R.id.mine_history, HistoryActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = history.findViewById(R.id.qr_book_history_recyclerView);
        // The child under point (1, 1) is the topmost laid-out row, which must hold the second,
        // newer save.
        View top = list.findChildViewUnder(1, 1);
        assertEquals("newest code", ((TextView) top.findViewById(R.id.contentText)).getText().toString());

        top.performClick();
        Intent intent = shadowOf(history).getNextStartedActivity();
        // The row's click passes its image path under EXTRA_IMAGE_PATH, which the viewer screen is
        // built from.
        assertEquals(newest, intent.getStringExtra("EXTRA_IMAGE_PATH"));
        AweSomeQRcodeViewActivity view = Robolectric.buildActivity(AweSomeQRcodeViewActivity.class, intent).setup().get();
        assertTrue(((TextView) view.findViewById(R.id.qr_book_saved_path)).getText().toString().endsWith(newest));
        view.findViewById(R.id.qr_share).performClick();
        // assertShared reads the next started chooser and checks that its stream URI names this
        // file through the FileProvider.
        QrMakersTest.assertShared(view, newest);

        // The count is taken before deleting, so the check below needs exactly one row removed.
        int rows = list.getAdapter().getItemCount();
        top.performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the main-thread work the confirm click posted, so the adapter reflects the removal.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(rows - 1, list.getAdapter().getItemCount());
        // The database delete completes asynchronously, so the test polls for up to 5000 ms until
        // no row keeps the deleted path.
        TestSupport.waitFor(() -> PluginmainDataBase.getInstance(history).qrDao().getAll().stream()
                .noneMatch(row -> row.imgPath.equals(newest)), 5000);
    }
}
