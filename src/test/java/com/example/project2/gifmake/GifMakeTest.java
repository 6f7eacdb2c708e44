/*
 * Robolectric tests cover the GIF template list (GifMakeTypeActivity) and the make screen
 * (GifMakeRequestActivity): cloud paging, asking again after a failed page, the offline fallback
 * to the cache, and making, downloading and sharing a GIF. setUp starts the local server, calls
 * TestSupport.forgetFileProviderRoots, and leaves exactly one cached template in the plugin
 * database. startTemplates waits for the first cloud page and lays the list out, so view holders
 * exist for clicks and footer reads. One test points "cloud.base.url" at a refused address and
 * restores it in a finally block.
 */
package com.example.project2.gifmake;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.gifdecoder.GifHeaderParser;
import com.example.project2.R;
import com.example.project2.TestSupport;
import com.landalia.pluginmain.room.PluginmainDataBase;
import com.landalia.pluginmain.room.entity.GifMakeTypeResponse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class GifMakeTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        TestSupport.forgetFileProviderRoots();
        // Only gifName is set on the cached template.
        GifMakeTypeResponse cached = new GifMakeTypeResponse();
        cached.gifName = "cached";
        PluginmainDataBase db = PluginmainDataBase.getInstance(RuntimeEnvironment.getApplication());
        // the database outlives each test: start from the one cached template
        db.clearAllTables();
        db.gifMakeTypeResponseDao().insertOne(cached);
    }

    /**
     * The list is laid out after loading, because until then no holder is bound and the tests
     * could not click rows or scroll to the end.
     */
    private static RecyclerView startTemplates() throws Exception {
        GifMakeTypeActivity activity = Robolectric.setupActivity(GifMakeTypeActivity.class);
        RecyclerView list = activity.findViewById(R.id.fragment_recyclerview);
        // the first cloud page of ten replaces the cached template
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 11, 10000);
        layout(list);
        return list;
    }

    /**
     * An exact 480 by 800 measure and layout makes the RecyclerView bind holders for the rows that
     * fit; it is repeated after each change in the item count.
     */
    private static void layout(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
    }

    @Test
    public void templatesPageThroughCloudAndStopAtLastPage() throws Exception {
        RecyclerView list = startTemplates();
        list.scrollBy(0, 100000);
        // Thirteen items are twelve templates plus the footer at position 12, so page 2 added two.
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 13, 10000);
        layout(list);
        // This second scroll is at the end of the last page, and the test checks that it starts no
        // new load.
        list.scrollBy(0, 100000);
        // past the last page nothing is asked: no loading dialog, and the footer says no more
        Dialog loading = ShadowDialog.getLatestDialog();
        assertFalse(loading.isShowing());
        layout(list);
        TextView footer = list.findViewHolderForAdapterPosition(12).itemView.findViewById(R.id.footerText);
        assertEquals(list.getContext().getString(R.string.no_more), footer.getText().toString());
    }

    @Test
    public void aFailedPageIsAskedForAgain() throws Exception {
        RecyclerView list = startTemplates();
        String server = System.getProperty("cloud.base.url");
        // Requests for page 2 now fail, and the error shows as the network_error toast.
        System.setProperty("cloud.base.url", TestSupport.refusedUrl());
        try {
            list.scrollBy(0, 100000);
            String failed = list.getContext().getString(R.string.network_error);
            TestSupport.waitFor(() -> failed.equals(ShadowToast.getTextOfLatestToast()), 10000);
        } finally {
            System.setProperty("cloud.base.url", server);
        }
        // back at the end, page 2 is asked for again
        layout(list);
        // Scrolling up 100 and back down reaches the end again with the server restored; thirteen
        // items show that the failed page was fetched on retry.
        list.scrollBy(0, -100);
        list.scrollBy(0, 100000);
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 13, 10000);
    }

    @Test
    public void offlineShowsCachedTemplatesAndToast() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network reported, the activity gives up on the cloud during setup: the
        // two items and the request_failed_msg toast are checked with no waiting.
        shadowOf(manager).setActiveNetworkInfo(null);
        GifMakeTypeActivity activity = Robolectric.setupActivity(GifMakeTypeActivity.class);
        RecyclerView list = activity.findViewById(R.id.fragment_recyclerview);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(activity.getString(R.string.request_failed_msg), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void makeDownloadShareSavesGifWithOneFramePerLine() throws Exception {
        RecyclerView list = startTemplates();
        // Clicking the first template starts an intent that carries the template as the
        // serializable extra "EXTRA_GIF_MAKE_OBJ". Its getGifLineNumb gives the expected number of
        // inputs and frames.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        int lines = ((GifMakeTypeResponse) intent.getSerializableExtra("EXTRA_GIF_MAKE_OBJ")).getGifLineNumb();
        GifMakeRequestActivity make = Robolectric.buildActivity(GifMakeRequestActivity.class, intent).setup().get();
        // the loading dialog of the opening screen goes once the template's cover is in
        Dialog opening = ShadowDialog.getLatestDialog();
        TestSupport.waitFor(() -> !opening.isShowing(), 10000);

        make.findViewById(R.id.title_right_btn).performClick();
        // Sharing before any download only shows the gif_download_not_success toast.
        assertEquals(make.getString(R.string.gif_download_not_success), ShadowToast.getTextOfLatestToast());

        LinearLayout inputs = make.findViewById(R.id.inputs_layout);
        // The make screen builds one EditText per template line, and each gets its own text.
        assertEquals(lines, inputs.getChildCount());
        for (int i = 0; i < lines; i++) {
            ((EditText) inputs.getChildAt(i)).setText("line " + i);
        }
        make.findViewById(R.id.btn_make).performClick();
        // The latest dialog after the make click is its loading dialog, and making is done once
        // that dialog is gone.
        Dialog loading = ShadowDialog.getLatestDialog();
        TestSupport.waitFor(() -> !loading.isShowing(), 10000);

        make.findViewById(R.id.btn_download).performClick();
        String saved = make.getString(R.string.gif_tip_download_success);
        // String.valueOf turns a missing toast into "null" rather than failing. The success toast
        // is the saved message followed by the file path, so the substring after it is that path.
        TestSupport.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith(saved), 10000);
        File file = new File(ShadowToast.getTextOfLatestToast().substring(saved.length()));
        assertTrue(file.getName().endsWith(".gif"));
        // Glide's GifHeaderParser reads the saved bytes; the frame count must equal the line
        // count, one frame per line.
        assertEquals(lines, new GifHeaderParser().setData(Files.readAllBytes(file.toPath())).parseHeader().getNumFrames());

        make.findViewById(R.id.title_right_btn).performClick();
        // After a download, sharing starts a chooser whose wrapped intent streams a Uri ending in
        // the saved file's name.
        Intent chooser = shadowOf(make).getNextStartedActivity();
        Uri stream = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(file.getName(), stream.getLastPathSegment());
    }
}
