/*
 * Lists the saved favorites in a two-column vertical staggered grid. loadFavorites reads every
 * FavoritePictureEntity row from the Room database on the calling thread and adds each row's
 * qrCodeSayEntity to items, a list shared with QrCodeSayAdapter. A scroll listener records the
 * last visible position as the list moves and logs when the list rests at its end. A native
 * express ad helper loads an ad after the favorites and hands any ad view to the adapter near the
 * end of the list.
 */
package com.example.project2.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.landalia.plugincommonbase.BaseActivity;
import com.landalia.pluginmain.ad.nativeexpress.NativeAdCallback;
import com.landalia.pluginmain.ad.nativeexpress.NativeExpressAdHelper;
import com.landalia.pluginmain.commonui.view.CustomTitle;
import com.example.project2.R;
import com.example.project2.adapter.QrCodeSayAdapter;
import com.example.project2.fragment.QrCodeSayFragment;
import com.example.project2.room.AppDatabase;
import com.example.project2.room.entity.FavoritePictureEntity;

import java.util.ArrayList;
import java.util.List;

public class FavoriteActivity extends BaseActivity {

    private Activity activity;
    private CustomTitle titleBar;
    private QrCodeSayAdapter adapter;
    /**
     * The same list is given to the adapter, so anything added here shows after a
     * notifyDataSetChanged.
     */
    private List<Object> items;
    private RecyclerView recyclerView;
    protected QrCodeSayFragment.LayoutManagerType layoutType;
    /**
     * One slot per span, filled by findLastVisibleItemPositions; it is allocated on first use and
     * reused.
     */
    private int[] lastVisiblePositions;
    private int lastVisiblePosition;
    /**
     * Written by onScrollStateChanged and read at once for the end-of-list check.
     */
    private int scrollState = RecyclerView.SCROLL_STATE_IDLE;
    private NativeExpressAdHelper nativeExpressAdHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorite);
        setupViews(this);
    }

    @Override
    public void onClick(View view) {

    }

    private void setupViews(Activity activity) {
        this.activity = this;
        items = new ArrayList<>();

        recyclerView = activity.findViewById(R.id.recyclerview);
        final StaggeredGridLayoutManager staggeredLayoutManager =
                new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        // With gap handling off, the manager does not move items between columns by itself; the
        // listener asks it to redo span assignments instead.
        staggeredLayoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        // Set here, so the layout-type detection in onScrolled finds it already filled and goes
        // straight to the switch.
        layoutType = QrCodeSayFragment.LayoutManagerType.StaggeredGridLayout;
        recyclerView.setLayoutManager(staggeredLayoutManager);
        adapter = new QrCodeSayAdapter(this.activity, items);
        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Asks the staggered manager to recompute which column each item sits in whenever
                // the scroll state changes.
                staggeredLayoutManager.invalidateSpanAssignments();

                scrollState = newState;

                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                int childCount = layoutManager.getChildCount();
                int itemCount = layoutManager.getItemCount();
                // The end counts as reached when the list is idle and the furthest visible
                // position is at or past the last index. For example, with 10 items and
                // lastVisiblePosition 9, 9 >= 9 holds and the log line runs.
                if (childCount > 0 && scrollState == RecyclerView.SCROLL_STATE_IDLE
                        && lastVisiblePosition >= itemCount - 1) {
                    Log.i("FavoriteActivity", "onScrollStateChanged: ...");
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();

                // Works out the layout type only once from the manager's class; any other manager
                // throws.
                if (layoutType == null) {
                    if (layoutManager instanceof LinearLayoutManager) {
                        layoutType = QrCodeSayFragment.LayoutManagerType.LinearLayout;
                    } else if (layoutManager instanceof GridLayoutManager) {
                        layoutType = QrCodeSayFragment.LayoutManagerType.GridLayout;
                    } else if (layoutManager instanceof StaggeredGridLayoutManager) {
                        layoutType = QrCodeSayFragment.LayoutManagerType.StaggeredGridLayout;
                    } else {
                        throw new RuntimeException(
                                "Unsupported LayoutManager used. Valid ones are LinearLayoutManager, GridLayoutManager and StaggeredGridLayoutManager");
                    }
                }

                switch (layoutType) {
                    case LinearLayout:
                        lastVisiblePosition =
                                ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
                        break;
                    case GridLayout:
                        lastVisiblePosition =
                                ((GridLayoutManager) layoutManager).findLastVisibleItemPosition();
                        break;
                    case StaggeredGridLayout:
                        StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) layoutManager;
                        if (lastVisiblePositions == null) {
                            // Sized to the span count, 2 for the manager built above.
                            lastVisiblePositions = new int[staggeredGridLayoutManager.getSpanCount()];
                        }

                        // 获取每一列最后一个可见的ItemPosition
                        staggeredGridLayoutManager.findLastVisibleItemPositions(lastVisiblePositions);
                        // Takes the furthest position over all columns. For example, spans ending
                        // at [7, 8] give 8.
                        lastVisiblePosition = findMax(lastVisiblePositions);
                        break;
                    default:
                        break;
                }
            }
        });

        titleBar = findViewById(R.id.title_bar);
        titleBar.setLeftBtnOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FavoriteActivity.this.activity.finish();
            }
        });

        loadFavorites();

        nativeExpressAdHelper = new NativeExpressAdHelper(this, new NativeAdCallback() {
            @Override
            public void onAdOpenOverlay(String code) {

            }

            @Override
            public void onAdClicked(String code) {

            }

            @Override
            public void onAdExposure(String code) {

            }

            @Override
            public void onAdCloseOverlay(String code) {

            }

            @Override
            public void onRenderSuccess(String code) {

            }

            @Override
            public void onRenderFail(String code) {

            }

            @Override
            public void onAdLoaded(View view) {
                if (null != view) {
                    // Passes the index of the current last item. For example, with 5 favorites the
                    // ad view goes to the adapter with position 4.
                    int position = items.size() - 1;
                    adapter.insertView(position, view);
                }
                // Runs even when no view arrives, so the list is redrawn on every load callback.
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onAdClosed(View view) {
                if (null != adapter) {
                    // Lets the adapter drop the closed ad's view.
                    adapter.removeAdView(view);
                }
            }

            @Override
            public void onNoAd(int index, String code) {
            }

            @Override
            public void onAdLeftApplication(String code) {

            }
        });

        nativeExpressAdHelper.loadAd();
    }

    private void loadFavorites() {
        List<FavoritePictureEntity> favoritePictureEntities = new ArrayList<>();
        // getAll runs synchronously here, on the thread that called onCreate.
        favoritePictureEntities.addAll(AppDatabase.getInstance(activity).favoritePictureDao().getAll());

        for (int i = 0; i < favoritePictureEntities.size(); i++) {
            // Only the nested qrCodeSayEntity of each row reaches the adapter, in the order the
            // DAO returns them.
            items.add(favoritePictureEntities.get(i).qrCodeSayEntity);
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * Starts from the first element and keeps the largest value, so the array must hold at least
     * one value.
     */
    private int findMax(int[] lastPositions) {
        int max = lastPositions[0];
        for (int value : lastPositions) {
            if (value > max) {
                max = value;
            }
        }
        return max;
    }
}
