/*
 * Robolectric tests drive the second tab of the main screen: its story list (sorting, paging, view
 * counts, and a story sent through WriteActivity) and its image feeds. Before each test the local
 * server is started and the app database is emptied. The static helpers open the tab, pick a feed
 * page, poll until a condition holds while advancing the main looper, and wait until a feed has
 * loaded and the shared executor has taken up its work. These helpers are public static, so other
 * test classes can call them. Two tests change the "cloud.base.url" system property to steer
 * requests elsewhere and restore it in a finally block.
 */
package com.example.project2.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.example.project2.MainTabsActivity;
import com.example.project2.R;
import com.example.project2.TestSupport;
import com.example.project2.activity.LoveStoryShowActivity;
import com.example.project2.activity.WriteActivity;
import com.example.project2.activity.WriteActivityTest;
import com.example.project2.room.AppDatabase;
import com.example.project2.room.entity.QrCodeSayEntity;
import com.google.android.material.tabs.TabLayout;
import com.landalia.pluginmain.utils.ExecutorHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class StoriesAndFeedsTest {
    /**
     * Instance comes from AppDatabase.getInstance, so it is shared between tests; only
     * clearAllTables in setUp keeps rows from one test out of the next.
     */
    private AppDatabase db;

    @Before
    public void setUp() throws Exception {
        // The server must be up before any activity is built, because the screens fetch their
        // first pages as soon as they open.
        TestSupport.startServer();
        db = AppDatabase.getInstance(RuntimeEnvironment.getApplication());
        db.clearAllTables();
    }

    /** Starts the app's main screen on its second tab, as a tap on the tab bar does. */
    public static MainTabsActivity openDiscoverTab() {
        // setup() takes the activity through create, start and resume, so its views exist before
        // the tab bar is clicked.
        MainTabsActivity main = Robolectric.buildActivity(MainTabsActivity.class).setup().get();
        ((ViewGroup) main.findViewById(R.id.tabsIndicator)).getChildAt(1).performClick();
        return main;
    }

    /**
     * Selects the tab, then reads that page's fragment from the pager adapter and returns its
     * list; this relies on getItem(tab) giving a fragment whose view already exists, or getView()
     * is null.
     */
    public static RecyclerView openFeed(MainTabsActivity main, int tab) {
        ((TabLayout) main.findViewById(R.id.tabLayout)).getTabAt(tab).select();
        ViewPager pages = main.findViewById(R.id.viewPager);
        return ((FragmentPagerAdapter) pages.getAdapter()).getItem(tab).getView().findViewById(R.id.recyclerView);
    }

    /**
     * Each poll first advances the main looper by 20 ms of simulated time, so results posted to
     * the main thread are applied before the condition is checked; 8000 is passed as
     * TestSupport.waitFor's limit.
     */
    public static void waitFor(BooleanSupplier condition) throws Exception {
        TestSupport.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return condition.getAsBoolean();
        }, 8000);
    }

    /** Taps the first image of the first feed page and gives the intent it starts. */
    public static Intent openFirstImage(MainTabsActivity main) throws Exception {
        RecyclerView feed = openFeed(main, 1);
        // loadedCount with 9 waits for more than nine rows and for queued executor work, so row 0
        // is bound before its image is clicked; getNextStartedActivity gives null if the click
        // started nothing.
        loadedCount(feed, 9);
        feed.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imageView_rcyview_item).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    /**
     * Gives null when no view holder is bound at that position, so waitFor conditions built on
     * equals keep polling instead of throwing.
     */
    private static String text(RecyclerView list, int position, int id) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : ((TextView) holder.itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void sentStoryShowsFirstAfterSortAndCountsAViewWhenOpened() throws Exception {
        MainTabsActivity main = openDiscoverTab();
        RecyclerView stories = main.findViewById(R.id.storyRecyclerView);
        // The first page must be in, at least ten stories, before the new story is written.
        waitFor(() -> stories.getAdapter().getItemCount() >= 10);

        main.findViewById(R.id.addButton).performClick();
        // WriteActivity is built from the exact intent that the add button started, so it gets the
        // extras the main screen passes.
        WriteActivity write = Robolectric.buildActivity(WriteActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // System.nanoTime() % 100000 adds at most five digits, so the title changes from run to
        // run.
        String title = "Story " + System.nanoTime() % 100000;
        String content = "We met on a rainy day at the station.";
        write.findViewById(R.id.qq_check_box).performClick();
        WriteActivityTest.submit(write, title, content, "Lin", "12345");
        // Sending is done once WriteActivity has finished; only after that can the sort reload
        // include the new story.
        waitFor(write::isFinishing);

        // Sort: newest first, from the first page again.
        main.findViewById(R.id.sort_button).performClick();
        waitFor(() -> title.equals(text(stories, 0, R.id.title)));
        // A freshly sent story is expected at the top with the view count text "10".
        assertEquals("10", text(stories, 0, R.id.viewCountText));

        // Clicking the row starts LoveStoryShowActivity, and the shown content must equal what was
        // submitted.
        stories.findViewHolderForAdapterPosition(0).itemView.performClick();
        LoveStoryShowActivity show = Robolectric.buildActivity(LoveStoryShowActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals(content, ((TextView) show.findViewById(R.id.story_content)).getText().toString());

        // The first click must move the new story off the top, and the second must bring it back
        // with "11". Together they show that opening the story counted a view and that the list
        // was fetched again.
        main.findViewById(R.id.sort_button).performClick();
        waitFor(() -> !title.equals(text(stories, 0, R.id.title)));
        main.findViewById(R.id.sort_button).performClick();
        waitFor(() -> title.equals(text(stories, 0, R.id.title)) && "11".equals(text(stories, 0, R.id.viewCountText)));
    }

    /** Every story title the list holds, each row bound on one tall page. */
    private static List<String> titles(RecyclerView stories) {
        // A 480 by 100000 exact measure and layout gives every row room, so the RecyclerView binds
        // a holder for each and text can read every title.
        stories.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY));
        stories.layout(0, 0, 480, 100000);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < stories.getAdapter().getItemCount(); i++) {
            titles.add(text(stories, i, R.id.title));
        }
        return titles;
    }

    @Test
    public void scrollingWhileAPageLoadsAsksOnceAndSortStartsAtPageOne() throws Exception {
        MainTabsActivity main = openDiscoverTab();
        RecyclerView stories = main.findViewById(R.id.storyRecyclerView);
        waitFor(() -> stories.getAdapter().getItemCount() >= 10);
        // A 200 px tall viewport holds only a few rows, so scrollBy can actually reach the end and
        // trigger the next page.
        stories.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        stories.layout(0, 0, 480, 200);
        // Three scroll callbacks reach the bottom before page 2 is answered.
        stories.scrollBy(0, 100000);
        stories.scrollBy(0, -50);
        stories.scrollBy(0, 50);
        // More than ten rows means page 2 has arrived.
        waitFor(() -> stories.getAdapter().getItemCount() > 10);
        // Half a second of real time plus an idle lets any second, duplicate response arrive and
        // be applied before the titles are compared.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        List<String> titles = titles(stories);
        // The set size equals the list size only when no title repeats; the message prints all
        // titles on failure.
        assertEquals(titles.toString(), new HashSet<>(titles).size(), titles.size());

        main.findViewById(R.id.sort_button).performClick();
        // Exactly ten rows after sorting means the list was reset to page 1 instead of appended
        // to.
        waitFor(() -> stories.getAdapter().getItemCount() == 10);
    }

    @Test
    public void leavingWhileAStoryRequestIsOutIsQuiet() throws Exception {
        // A controller is kept so the activity can be paused, stopped and destroyed while its
        // request is still out.
        ActivityController<MainTabsActivity> controller = Robolectric.buildActivity(MainTabsActivity.class).setup();
        ((ViewGroup) controller.get().findViewById(R.id.tabsIndicator)).getChildAt(1).performClick();
        String server = System.getProperty("cloud.base.url");
        // Port 0 picks a free loopback port, and accept() is never called, so the sort's request
        // gets no reply while the screen is torn down.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            System.setProperty("cloud.base.url", "http://127.0.0.1:" + silent.getLocalPort() + "/");
            controller.get().findViewById(R.id.sort_button).performClick();
            controller.pause().stop().destroy();
        } finally {
            System.setProperty("cloud.base.url", server);
        }
        // The silent server is gone: the request fails after the screen has.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void storiesAndFeedsComeBackWhenTheirTabIsBuiltAgain() throws Exception {
        MainTabsActivity main = openDiscoverTab();
        for (Fragment tab : main.getSupportFragmentManager().getFragments()) {
            if (tab instanceof TabContainerFragment) {
                // commitNow applies each step at once: detach drops the tab's view and attach
                // builds it again, and both lists must be present in the rebuilt view.
                main.getSupportFragmentManager().beginTransaction().detach(tab).commitNow();
                main.getSupportFragmentManager().beginTransaction().attach(tab).commitNow();
                shadowOf(Looper.getMainLooper()).idle();
                assertNotNull(tab.getView().findViewById(R.id.storyRecyclerView));
                assertNotNull(tab.getView().findViewById(R.id.recyclerView));
            }
        }
    }

    /**
     * Jumps to the last item, then sends a real down, move and up sequence, a 200 px upward drag.
     * This passes the list through touch scrolling and release, not only the jump of
     * scrollToPosition, so scroll listeners see the list stop at the end.
     */
    private static void dragToEnd(RecyclerView list) {
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 300, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 50, 100, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 50, 100, 0));
    }

    /** Waits until more than atLeast rows are loaded and the background work is done. */
    public static int loadedCount(RecyclerView feed, int atLeast) throws Exception {
        waitFor(() -> feed.getAdapter().getItemCount() > atLeast);
        // Blocks until an empty task has run on the shared executor, so work queued before it has
        // been picked up; the 50 ms idle then applies results posted back to the main thread.
        ExecutorHolder.getExecutor().submit(() -> { }).get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        return feed.getAdapter().getItemCount() - 1;
    }

    @Test
    public void feedShowsCachedRowsOfItsTypeThenCloudPagesWithoutDuplicates() throws Exception {
        // Two rows are cached before the screen opens: id 1 with image type 1 and id 2 with image
        // type 2. The feed at tab 1 then holds two items before any cloud page is applied.
        for (int id = 1; id <= 2; id++) {
            QrCodeSayEntity cached = new QrCodeSayEntity();
            cached.setId(id);
            cached.setImg_type(id);
            db.qrCodeSayDao().insertOne(cached);
        }
        MainTabsActivity main = openDiscoverTab();
        RecyclerView feed = openFeed(main, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        assertEquals(2, feed.getAdapter().getItemCount());

        // Scrolling stops on the last item: page 1 of type 1 (ids 1, 4, .. 28) replaces the cached id 1.
        dragToEnd(feed);
        assertEquals(10, loadedCount(feed, 10));
        // Page 2 holds the last two images of type 1.
        dragToEnd(feed);
        assertEquals(12, loadedCount(feed, 12));
    }
}
