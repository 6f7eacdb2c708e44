/*
 * Exercises the image viewer opened from the discover tab, whose intent carries the image entity
 * under EXTRA_QRCODESAYBEAN. The like test taps like and then reads the image's row back from the
 * stub cloud through cloudRow until the like count changes. It then checks the mine tab's
 * favourites grid and a reopened viewer. The other test downloads the image, takes the saved path
 * from the toast, and checks the share chooser's inner intent. Before each test the stub server is
 * started and the app database emptied.
 */
package com.example.project2.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.example.project2.MainTabsActivity;
import com.example.project2.R;
import com.example.project2.TestSupport;
import com.example.project2.fragment.StoriesAndFeedsTest;
import com.example.project2.room.AppDatabase;
import com.example.project2.room.entity.QrCodeSayEntity;
import com.landalia.plugincommonbase.callback.MusicRequestCallback;
import com.landalia.pluginmain.cloudmodule.CloudRequestUtils;
import com.landalia.pluginmain.cloudmodule.qrcodesay.QrcodeSayRequest;
import com.landalia.pluginmain.utils.ExecutorHolder;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.CompletableFuture;

@RunWith(RobolectricTestRunner.class)
public class ImageViewActvitiyTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        // Emptied so favourites from earlier tests do not reach the favourites grid count.
        AppDatabase.getInstance(RuntimeEnvironment.getApplication()).clearAllTables();
    }

    /** The image's row as the cloud holds it now. */
    private static JSONObject cloudRow(int id) throws Exception {
        QrcodeSayRequest request = new QrcodeSayRequest();
        request.setPageNo(1);
        request.setPageSize(100);
        // Both callbacks complete the future, so body.get() returns instead of hanging when the
        // request fails; a failure body that is not JSON then makes the JSONObject constructor
        // throw.
        CompletableFuture<Object> body = new CompletableFuture<>();
        CloudRequestUtils.queryQrCodeSay(request, new MusicRequestCallback() {
            @Override
            public void onSuccess(int code, Object data) {
                body.complete(data);
            }

            @Override
            public void onFailure(int code, Object data) {
                body.complete(data);
            }
        });
        // Rows sit under data.result.data, and only one page of up to 100 rows is read.
        JSONArray rows = new JSONObject((String) body.get()).getJSONObject("data").getJSONObject("result").getJSONArray("data");
        int i = 0;
        // Scans until the id matches; an id absent from that page runs past the end and
        // getJSONObject throws.
        while (rows.getJSONObject(i).getInt("id") != id) {
            i++;
        }
        return rows.getJSONObject(i);
    }

    @Test
    public void likeCountsOnTheCloudShowsInFavouritesAndStaysLockedOnReopen() throws Exception {
        MainTabsActivity main = StoriesAndFeedsTest.openDiscoverTab();
        Intent open = StoriesAndFeedsTest.openFirstImage(main);
        QrCodeSayEntity image = (QrCodeSayEntity) open.getSerializableExtra("EXTRA_QRCODESAYBEAN");
        // Both counts are taken from the entity before the viewer opens, so later asserts can
        // expect exactly one more.
        int views = image.getView_numbs();
        int likes = image.getTap_liked_numbs();

        ImageViewActvitiy view = Robolectric.buildActivity(ImageViewActvitiy.class, open).setup().get();
        assertEquals(views + " views", ((TextView) view.findViewById(R.id.textView_viewCount)).getText().toString());
        // A single tap adds the image to favourites, raises the shown count by one and disables
        // the button.
        view.findViewById(R.id.iv_like).performClick();
        assertEquals(view.getString(R.string.tip_add_to_favorite), ShadowToast.getTextOfLatestToast());
        assertEquals((likes + 1) + " likes", ((TextView) view.findViewById(R.id.textView_likeCount)).getText().toString());
        assertFalse(view.findViewById(R.id.iv_like).isClickable());
        // The like reaches the cloud in the background, so this polls up to 100 times at 50 ms,
        // about 5 s, while the count is unchanged.
        for (int i = 0; i < 100 && cloudRow(image.getId()).getInt("tap_liked_numbs") == likes; i++) {
            Thread.sleep(50);
        }
        assertEquals(likes + 1, cloudRow(image.getId()).getInt("tap_liked_numbs"));
        // The view count also rose by one, from opening the viewer.
        assertEquals(views + 1, cloudRow(image.getId()).getInt("view_numbs"));
        // Blocks until a no-op task on the app's executor has run, before the favourites are read.
        ExecutorHolder.getExecutor().submit(() -> { }).get();

        // The mine tab's favourites row lists the liked image in two columns.
        ((ViewGroup) main.findViewById(R.id.tabsIndicator)).getChildAt(2).performClick();
        main.findViewById(R.id.mine_favorite).performClick();
        FavoriteActivity favorites = Robolectric.buildActivity(FavoriteActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        RecyclerView grid = favorites.findViewById(R.id.recyclerview);
        assertEquals(2, ((StaggeredGridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(2, grid.getAdapter().getItemCount());
        ImageViewActvitiy again = Robolectric.buildActivity(ImageViewActvitiy.class, open).setup().get();
        // A fresh viewer built from the same intent still has the like button locked.
        assertFalse(again.findViewById(R.id.iv_like).isClickable());
    }

    @Test
    public void downloadSavesTheImageAndShareHandsItOn() throws Exception {
        Intent open = StoriesAndFeedsTest.openFirstImage(StoriesAndFeedsTest.openDiscoverTab());
        ImageViewActvitiy view = Robolectric.buildActivity(ImageViewActvitiy.class, open).setup().get();
        String prefix = view.getString(R.string.tip_storage_location);
        view.findViewById(R.id.iv_download).performClick();
        // String.valueOf turns a missing toast into "null", so the wait keeps polling instead of
        // throwing.
        StoriesAndFeedsTest.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith(prefix));
        // The toast text after the storage prefix is the saved file's path.
        File saved = new File(ShadowToast.getTextOfLatestToast().substring(prefix.length()));
        assertTrue(saved.length() > 0);

        view.findViewById(R.id.iv_share).performClick();
        // The activity started on share carries the send intent as EXTRA_INTENT, and that intent's
        // text is the image URL.
        Intent share = shadowOf(view).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(((QrCodeSayEntity) open.getSerializableExtra("EXTRA_QRCODESAYBEAN")).getImg_url(),
                share.getStringExtra(Intent.EXTRA_TEXT));
    }
}
