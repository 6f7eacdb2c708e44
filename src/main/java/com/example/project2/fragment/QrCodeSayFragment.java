/*
 * Shows entries of one image type, given as the TYPE argument, in a two-column staggered grid. It
 * fills the list first from matching rows in the local Room database. It then asks the cloud for a
 * page when the tab first becomes visible with nothing stored, and again each time scrolling stops
 * at the end. Replies go to a main-looper Handler; saveCloudData parses and stores them on an
 * executor thread, merges the page into items on the main thread and posts MSG_LOAD_FINISHED,
 * which hides the footer and loads an ad. The paging fields are shared between those two threads.
 */
package com.example.project2.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.landalia.plugincommonbase.callback.MusicRequestCallback;
import com.landalia.pluginmain.ad.nativeexpress.NativeAdCallback;
import com.landalia.pluginmain.ad.nativeexpress.NativeExpressAdHelper;
import com.landalia.pluginmain.cloudmodule.CloudRequestUtils;
import com.landalia.pluginmain.cloudmodule.qrcodesay.QrcodeSayRequest;
import com.landalia.pluginmain.commonui.dialog.LoadingDialog;
import com.landalia.pluginmain.commonui.dialog.LoadingDialog.LoadingDialogBuilder;
import com.landalia.pluginmain.commonui.view.CustomStaggeredGridLayoutManager;
import com.landalia.pluginmain.utils.ExecutorHolder;
import com.example.project2.R;
import com.example.project2.adapter.QrCodeSayAdapter;
import com.example.project2.room.AppDatabase;
import com.example.project2.room.dao.QrCodeSayDao;
import com.example.project2.room.entity.QrCodeSayEntity;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Declares View.OnClickListener, but its onClick does nothing.
 */
public class QrCodeSayFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = "LOG_QrCodeSayFragment";

    /**
     * Handler message codes; only MSG_REQ_SUCCESS carries data, the raw response String in obj.
     */
    private static final int MSG_REQ_SUCCESS = 1004;
    private static final int MSG_LOAD_FINISHED = 10001;
    private static final int MSG_REQ_FAILURE = 10002;

    private NativeExpressAdHelper adHelper;

    /**
     * Set to StaggeredGridLayout in onViewCreated, so onScrolled detects the layout type only
     * while this is null.
     */
    protected LayoutManagerType layoutManagerType;

    public enum LayoutManagerType {
        LinearLayout,
        StaggeredGridLayout,
        GridLayout
    }

    private Activity activity;
    private QrCodeSayAdapter adapter;
    private List<Object> items;
    private RecyclerView recyclerView;

    private LoadingDialog loadingDialog = null;
    /**
     * Written by onScrolled and read by onScrollStateChanged to decide whether the end of the list
     * is on screen.
     */
    private int lastVisiblePosition;
    /**
     * One slot per span, allocated on the first scroll and reused after that.
     */
    private int[] lastVisiblePositions;
    /**
     * volatile because saveCloudData writes these on an executor thread while requestMoreData
     * reads them on the main thread. totalPages starts at 2 so the first request passes the page
     * check; the next request asks for currentPage + 1.
     */
    private volatile int totalPages = 2;
    private volatile int pageSize = 10;
    private volatile int currentPage = 0;
    private int scrollState = 0;
    private volatile int totalCount;
    /**
     * Image type from the TYPE argument, read in loadFromDatabase (-1 if absent). It filters
     * database rows and, for values 1 to 3, sets the request's image type.
     */
    private int type;

    /**
     * The first finish, posted by loadFromDatabase, only dismisses the footer; each later finish
     * hides it and loads an ad.
     */
    private boolean firstLoad = true;
    /**
     * Cleared when the database yields rows or once the first visible-tab request is sent; while
     * it is true, setUserVisibleHint still has a load to make.
     */
    private boolean needsInitialLoad = true;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Only inflates; the list, dialog and first data are set up in onViewCreated, once the
        // view exists.
        return inflater.inflate(R.layout.qr_code_say_fragment, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        activity = getActivity();
        items = new ArrayList<>();
        recyclerView = view.findViewById(R.id.recyclerView);
        // GAP_HANDLING_NONE stops the layout from moving items between the two columns by itself;
        // onScrollStateChanged asks for span reassignment instead.
        CustomStaggeredGridLayoutManager staggeredGridLayoutManager = new CustomStaggeredGridLayoutManager(2,
                StaggeredGridLayoutManager.VERTICAL);
        staggeredGridLayoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        layoutManagerType = LayoutManagerType.StaggeredGridLayout;
        //设置为两列
        recyclerView.setLayoutManager(staggeredGridLayoutManager);
        adapter = new QrCodeSayAdapter(activity, items);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // When scrolling stops with the last visible position on the last item, the next page
            // is requested: with 20 items and last visible 19, 19 >= 19 holds. An empty layout
            // with no children never triggers it.
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Runs on every state change so the staggered layout recomputes which column each
                // item takes.
                staggeredGridLayoutManager.invalidateSpanAssignments();
                scrollState = newState;
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                int totalItemCount = layoutManager.getItemCount();
                int childCount = layoutManager.getChildCount();
                if (childCount > 0) {
                    if (scrollState == RecyclerView.SCROLL_STATE_IDLE && lastVisiblePosition >= totalItemCount - 1) {
                        Log.i(TAG, "onScrollStateChanged: ...");
                        requestMoreData();
                    }
                }
            }

            // Records the highest visible adapter position for the layout in use;
            // onScrollStateChanged reads it when scrolling stops.
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();

                // GridLayoutManager extends LinearLayoutManager, so a grid matches the first
                // branch and is treated as linear.
                if (layoutManagerType == null) {
                    if (layoutManager instanceof LinearLayoutManager) {
                        layoutManagerType = LayoutManagerType.LinearLayout;
                    } else if (layoutManager instanceof GridLayoutManager) {
                        layoutManagerType = LayoutManagerType.GridLayout;
                    } else if (layoutManager instanceof StaggeredGridLayoutManager) {
                        layoutManagerType = LayoutManagerType.StaggeredGridLayout;
                    } else {
                        throw new RuntimeException(
                                "Unsupported LayoutManager used. Valid ones are LinearLayoutManager, GridLayoutManager and StaggeredGridLayoutManager");
                    }
                }

                switch (layoutManagerType) {
                    case LinearLayout:
                        lastVisiblePosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();

                        break;
                    case GridLayout:
                        lastVisiblePosition = ((GridLayoutManager) layoutManager).findLastVisibleItemPosition();

                        break;
                    // Each span reports its own last visible position, and the largest of them
                    // marks the end of the visible content.
                    case StaggeredGridLayout:
                        StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) layoutManager;

                        if (lastVisiblePositions == null) {
                            lastVisiblePositions = new int[staggeredGridLayoutManager.getSpanCount()];
                        }

                        staggeredGridLayoutManager.findLastVisibleItemPositions(lastVisiblePositions);

                        lastVisiblePosition = findMaxPosition(lastVisiblePositions);

                        break;
                }
            }
        });

        LoadingDialogBuilder builder = new LoadingDialogBuilder(activity);
        builder.setMessage(activity.getString(R.string.data_loading));
        builder.setCancelable(true);
        builder.setCancelOutside(true);
        loadingDialog = builder.create();

        // Runs after the adapter exists. The MSG_LOAD_FINISHED it posts takes the firstLoad
        // branch, which does not need adHelper, built just below.
        loadFromDatabase();

        adHelper = new NativeExpressAdHelper(getActivity(), new NativeAdCallback() {
            // Places the ad at index items.size() - 1 through the adapter: with 8 entries it goes
            // to index 7, just before the last one, then the list is redrawn.
            @Override
            public void onAdLoaded(View adView) {
                if (adView != null) {
                    int position = items.size() - 1;
                    adapter.insertView(position, adView);
                }
                adapter.notifyDataSetChanged();
            }

            // This and the other empty callbacks below take no action.
            @Override
            public void onAdClicked(String type) {

            }

            @Override
            public void onAdExposure(String type) {

            }

            // Closing an ad removes its view from the adapter.
            @Override
            public void onAdClosed(View adView) {
                if (adapter != null) {
                    adapter.removeAdView(adView);
                }
            }

            @Override
            public void onRenderSuccess(String type) {
            }

            @Override
            public void onRenderFail(String type) {

            }

            @Override
            public void onNoAd(int errorCode, String errorMessage) {

            }

            @Override
            public void onAdOpenOverlay(String type) {

            }

            @Override
            public void onAdLeftApplication(String type) {

            }

            @Override
            public void onAdCloseOverlay(String type) {

            }
        });
    }

    /**
     * Returns the largest of the per-span positions, for example 9 from [7, 9]. The array needs at
     * least one slot, which a span count of 2 gives.
     */
    private int findMaxPosition(int[] positions) {
        int maxPosition = positions[0];

        for (int position : positions) {
            if (position > maxPosition) {
                maxPosition = position;
            }
        }

        return maxPosition;
    }

    /**
     * Called by the pager when this page's visibility changes; before attachment getActivity() is
     * null and nothing happens. It fetches only on the first visible showing, and only if the
     * database gave no rows.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getActivity() != null && getUserVisibleHint() && needsInitialLoad) {
            // 刚打开界面需要弹出
            loadingDialog.show();
            requestMoreData();
            needsInitialLoad = false;
        }
    }

    /**
     * Page limit as the server last reported it: with currentPage 3 and totalPages 3 it posts a
     * failure, which hides the footer and closes the dialog. Otherwise it shows the footer and
     * asks for page currentPage + 1 with query type 0.
     */
    private void requestMoreData() {
        Log.i(TAG, "requestMoreData: ");
        if (currentPage + 1 > totalPages) {
            Log.i(TAG, "requestMoreData: currentPage + 1 > totalPages");
            handler.sendEmptyMessage(MSG_REQ_FAILURE);
            return;
        }
        adapter.showFooter();
        QrcodeSayRequest request = new QrcodeSayRequest();
        request.setPageNo(currentPage + 1);
        request.setPageSize(pageSize);
        request.setQueryType(0);
        // Only types 1 to 3 set an image type; any other value leaves it unset on the request.
        if (type == 1) {
            request.setImgType(1);
        } else if (type == 2) {
            request.setImgType(2);
        } else if (type == 3) {
            request.setImgType(3);
        }
        // Both callbacks only forward to the handler; the success response is cast to String.
        CloudRequestUtils.queryQrCodeSay(request, new MusicRequestCallback() {
            @Override
            public void onSuccess(int statusCode, Object response) {
                String data = (String) response;
                Log.i(TAG, "queryQrCodeSay result data = " + data);
                Message message = handler.obtainMessage();
                message.what = MSG_REQ_SUCCESS;
                message.obj = data;
                handler.sendMessage(message);
            }

            @Override
            public void onFailure(int errorCode, Object error) {
                handler.sendEmptyMessage(MSG_REQ_FAILURE);
            }
        });
    }

    /**
     * Bound to the main looper, so footer, dialog and ad calls run on the UI thread even though
     * saveCloudData works on an executor.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REQ_SUCCESS:
                    saveCloudData((String) msg.obj);
                    break;
                case MSG_REQ_FAILURE:
                    onLoadFailed();
                    break;
                case MSG_LOAD_FINISHED:
                    onLoadFinished();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * The dialog is closed only once needsInitialLoad is false. After an empty database load it
     * stays true until setUserVisibleHint sends the first request.
     */
    private void onLoadFinished() {
        if (firstLoad) {
            firstLoad = false;
            adapter.dismissFooter();
        } else {
            adapter.hideFooter();
            adHelper.loadAd();
        }
        if (!needsInitialLoad) {
            loadingDialog.dismiss();
        }

    }

    /**
     * Hides the footer and closes the dialog; no message is shown to the user.
     */
    private void onLoadFailed() {
        adapter.hideFooter();
        loadingDialog.dismiss();
    }

    /**
     * Reads TYPE from the arguments set by newInstance, then keeps only non-null rows whose
     * img_type equals it, all on the main thread. Finding any row clears needsInitialLoad, so the
     * tab does not fetch when first shown.
     */
    private void loadFromDatabase() {
        type = getArguments().getInt("TYPE", -1);
        ArrayList<QrCodeSayEntity> entities =
                (ArrayList<QrCodeSayEntity>) AppDatabase.getInstance(activity).qrCodeSayDao().getAll();
        for (int i = 0; i < entities.size(); i++) {
            QrCodeSayEntity entity = entities.get(i);
            if (entity != null) {
                if (entity.getImg_type() == type) {
                    items.add(entity);
                }
            }
        }
        // Posted even when no row matched, so the footer state is settled through the first branch
        // of onLoadFinished.
        handler.sendEmptyMessage(MSG_LOAD_FINISHED);
        if (items.size() > 0) {
            needsInitialLoad = false;
        }
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * The type goes into the arguments rather than a field so it survives re-creation of the
     * fragment; loadFromDatabase reads it with getArguments().
     */
    public static Fragment newInstance(int type) {
        Fragment fragment = new QrCodeSayFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("TYPE", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * An empty response counts as a failure. Parsing and database writes run on the executor, and
     * the page joins the list on the main thread. Any missing key or malformed JSON ends in
     * MSG_REQ_FAILURE.
     */
    private void saveCloudData(String data) {
        if (TextUtils.isEmpty(data)) {
            handler.sendEmptyMessage(MSG_REQ_FAILURE);
            return;
        }

        // 将这些代码放在线程中处理入库操作
        ExecutorHolder.getExecutor().execute(new Runnable() {//执行任务
            @Override
            public void run() {
                // Runs off the main thread; it writes the volatile paging fields and the database
                // but leaves items to the main thread.
                Gson gson = new Gson();
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    JSONObject dataObject = jsonObject.getJSONObject("data");
                    JSONObject result = dataObject.getJSONObject("result");
                    // The server's paging values replace the local ones before the data array is
                    // read.
                    totalCount = result.getInt("count");
                    totalPages = result.getInt("totalPages");
                    pageSize = result.getInt("pageSize");
                    currentPage = result.getInt("currentPage");
                    final JSONArray datas = result.getJSONArray("data");
                    QrCodeSayDao dao = AppDatabase.getInstance(activity).qrCodeSayDao();
                    // Called before the loop, so rows inserted before a failing element stay
                    // stored even though the reply then counts as failed.
                    dao.deleteOne(type, 0);

                    // cloudId设置为云端返回的id做唯一标识
                    final List<QrCodeSayEntity> page = new ArrayList<>();
                    for (int i = 0; i < datas.length(); i++) {
                        QrCodeSayEntity entity = gson.fromJson(
                                datas.getJSONObject(i).toString(), QrCodeSayEntity.class);
                        entity.setCloudId(entity.getId());
                        // Each entity is inserted on its own and also kept for the main-thread
                        // merge.
                        AppDatabase.getInstance(activity).qrCodeSayDao().insertOne(entity);
                        page.add(entity);
                    }

                    // The adapter reads items on the main thread, so the page joins it there.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The page is appended first, then the whole list is rebuilt without
                            // repeats by equals, and an element equal to an earlier one takes that
                            // earlier slot. For example, [A, B, A2] with A equal to A2 becomes
                            // [A2, B].
                            items.addAll(page);
                            // 去掉重复的，防止有重复的
                            List<Object> temp = new ArrayList<>();
                            for (int i = 0; i < items.size(); i++) {
                                if (temp.contains(items.get(i))) {
                                    temp.set(temp.indexOf(items.get(i)), items.get(i));
                                } else {
                                    temp.add(items.get(i));
                                }
                            }
                            // items is cleared and refilled rather than replaced because the
                            // adapter holds this same list instance.
                            items.clear();
                            items.addAll(temp);

                            // onLoadFinished then updates the footer, loads an ad and closes the
                            // dialog.
                            handler.sendEmptyMessage(MSG_LOAD_FINISHED);
                        }
                    });
                } catch (Exception e) {
                    handler.sendEmptyMessage(MSG_REQ_FAILURE);
                    Log.i(TAG, "onSuccess: " + e.getStackTrace());
                }
            }
        });
    }

}
