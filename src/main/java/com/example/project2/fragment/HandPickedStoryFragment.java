/*
 * Shows a vertical list of stories loaded page by page from a cloud query. A sort button and a
 * filter button each restart the list from page 1 under another query type, and a native ad is
 * added after each loaded page. loadStories sends the request, and its callback posts the raw
 * response to a main-looper Handler. parseCloudData turns that response into items, then
 * refreshView updates the adapter and loads an ad. currentPage, totalPages, pageSize, loading and
 * replaceData are shared between the request and the reply, and initViews makes the first request
 * before it builds adHelper, which the first reply later uses.
 */
package com.example.project2.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.landalia.plugincommonbase.callback.MusicRequestCallback;
import com.landalia.plugincommonbase.utils.CommonUtils;
import com.landalia.pluginmain.ad.nativeexpress.NativeAdCallback;
import com.landalia.pluginmain.ad.nativeexpress.NativeExpressAdHelper;
import com.landalia.pluginmain.cloudmodule.CloudRequestUtils;
import com.landalia.pluginmain.cloudmodule.lovestory.LoveStoryQueryRequest;
import com.landalia.pluginmain.cloudmodule.lovestory.LoveStoryResponse;
import com.landalia.pluginmain.commonui.dialog.ProgressDialog;
import com.example.project2.R;
import com.example.project2.activity.WriteActivity;
import com.example.project2.adapter.LoveStoryAdapter;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener for the add button only; the sort and filter buttons get their
 * own listeners in initViews.
 */
public class HandPickedStoryFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = "LOG_HandPickedStory";

    /**
     * Message codes for the handler; only MSG_REQ_SUCCESS carries data, the raw response String in
     * obj.
     */
    private static final int MSG_REQ_SUCCESS = 1004;
    private static final int MSG_LOAD_FINISHED = 10001;
    private static final int MSG_REQ_FAILURE = 10002;
    private static final int MSG_UPLOAD_FAILED = 10003;

    private Activity activity;
    private RecyclerView recyclerView;
    private LoveStoryAdapter adapter;
    private List<Object> items;
    private LinearLayoutManager layoutManager;
    private FloatingActionButton addButton;
    /**
     * Built in initViews; the handler's dismiss and cancel calls rely on initViews having run
     * first.
     */
    private ProgressDialog loadingDialog = null;

    /**
     * Both start true in initViews; each tap on the matching button flips the flag and picks the
     * next query type.
     */
    private boolean sortToggled;
    private boolean filterToggled;

    private View sortButton;
    private ImageView sortIcon;
    private ImageView filterIcon;
    private View filterButton;

    private NativeExpressAdHelper adHelper;

    /**
     * Query type sent with every page request, scroll loads included; 3 for the first load, then
     * whichever type the last sort or filter tap chose.
     */
    private int queryType = 3;

    /**
     * Bound to the main looper, so parsing, list changes and view updates from a reply all run on
     * the UI thread, whatever thread the cloud callback uses.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // A reply that arrives after the fragment left its activity has no screen to update.
            if (!isAdded()) return;
            switch (msg.what) {
                case MSG_REQ_SUCCESS:
                    parseCloudData((String) msg.obj);
                    break;
                case MSG_LOAD_FINISHED:
                    refreshView();
                    break;
                case MSG_REQ_FAILURE:
                    onRequestFailed();
                    break;
                case MSG_UPLOAD_FAILED:
                    loadingDialog.dismiss();
                    Toast.makeText(activity, getString(R.string.upload_failed), Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Clears loading so the next scroll to the bottom can try again. It also runs when loadStories
     * finds no page left, so reaching the end of the list shows the try-again toast.
     */
    private void onRequestFailed() {
        loading = false;
        loadingDialog.dismiss();
        Toast.makeText(activity, getString(R.string.data_loading_try_again), Toast.LENGTH_SHORT).show();
    }

    /**
     * Runs after a page has joined items: it closes the dialog, asks for an ad (onAdLoaded inserts
     * it later) and redraws the list with the new rows.
     */
    private void refreshView() {
        Log.i(TAG, "refreshView: ");
        loadingDialog.cancel();
        adHelper.loadAd();
        adapter.notifyDataSetChanged();
    }

    /**
     * Stays true during the first loadStories call, which keeps that first request from showing
     * the dialog; initViews clears it right after.
     */
    private boolean needsInitialLoad = true;
    /**
     * Paging state that parseCloudData replaces with the server's values. totalPages starts at 2
     * so the first request passes the page check before any reply. currentPage is the last page
     * received, and the next request asks for currentPage + 1.
     */
    private int totalPages = 2;
    private int pageSize = 10;
    private int currentPage = 0;

    /**
     * Set by loadStories for the request it sends and read by parseCloudData to decide whether the
     * reply replaces items or appends to them.
     */
    private boolean replaceData = false;

    /**
     * True while a page request is out; scrolling asks for no other page until it is answered.
     */
    private boolean loading = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.hand_picked_story_fragment, container, false);
        // Kept for the adapter, dialog, toasts and requests built later in initViews and
        // loadStories.
        activity = getActivity();
        initViews(view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Only the add button is handled; it opens WriteActivity.
     */
    @Override
    public void onClick(View v) {
        if (v == addButton) {
            Map<String, String> eventMap = new HashMap<>();
            eventMap.put("click", "1");
            Intent intent = new Intent(activity, WriteActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Clears loading before anything else, so an empty or bad reply also lets scrolling ask again.
     * Reads data.result and copies count, totalPages, pageSize and currentPage from it. For
     * example, currentPage 1 with totalPages 3 lets the next scroll ask for page 2, while
     * currentPage 3 stops further loads.
     */
    private void parseCloudData(String data) {
        loading = false;
        Log.i(TAG, "paresCloudData: " + data);
        if (TextUtils.isEmpty(data)) {
            handler.sendEmptyMessage(MSG_REQ_FAILURE);
            return;
        }
        Gson gson = new Gson();
        try {
            JSONObject jsonObject = new JSONObject(data);
            JSONObject dataObject = jsonObject.getJSONObject("data");
            JSONObject result = dataObject.getJSONObject("result");
            int totalCount = result.getInt("count");
            totalPages = result.getInt("totalPages");
            pageSize = result.getInt("pageSize");
            currentPage = result.getInt("currentPage");
            final JSONArray datas = result.getJSONArray("data");
            LoveStoryResponse entity = new LoveStoryResponse();
            // Only a reset (first load, sort or filter) empties the list; a scroll load appends.
            if (replaceData) {
                items.clear();
            }
            // Each array element is turned back into a JSON string and mapped by Gson to a
            // LoveStoryResponse.
            for (int i = 0; i < datas.length(); i++) {
                LoveStoryResponse response = gson.fromJson(
                        ((JSONObject) datas.get(i)).toString(), LoveStoryResponse.class);
                items.add(response);
            }

            // refreshView runs on a later message, after this list change is complete.
            handler.sendEmptyMessage(MSG_LOAD_FINISHED);
        } catch (Exception e) {
            // A missing key, a wrong value type or malformed JSON all end in the failure toast.
            handler.sendEmptyMessage(MSG_REQ_FAILURE);
            Log.i(TAG, "onSuccess: " + e.getStackTrace());
        }
    }

    /**
     * Compares the bottom of the viewport with the content height. With range 2000, extent 800 and
     * offset 1200, 800 + 1200 >= 2000 gives true. A null view gives false.
     */
    protected boolean isScrolledToBottom(RecyclerView recyclerView) {
        if (recyclerView == null) {
            return false;
        }
        return (recyclerView.computeVerticalScrollExtent() + recyclerView.computeVerticalScrollOffset()) >= recyclerView.computeVerticalScrollRange();
    }

    /**
     * The parameter queryType shadows the field. A reset sets currentPage to 0 so the request asks
     * for page 1, and it skips the in-flight check, so a sort or filter tap is sent even while a
     * scroll load is pending.
     */
    private void loadStories(final int queryType, final boolean replaceData) {
        if (replaceData) {
            currentPage = 0;
        }
        if (loading && !replaceData) {
            return;
        }
        // Page limit: with currentPage 2 and totalPages 2, 3 > 2, so no request is sent and the
        // failure path runs instead.
        if (currentPage + 1 > totalPages) {
            Log.i(TAG, "requestMoreData: currentPage + 1 > totalPages");
            handler.sendEmptyMessage(MSG_REQ_FAILURE);
            return;
        }
        // Set before sending, so scroll callbacks that arrive before the reply are dropped by the
        // check above.
        loading = true;
        this.replaceData = replaceData;
        // The first load runs without the dialog; later loads show it until refreshView or a
        // failure closes it.
        if (!needsInitialLoad) {
            loadingDialog.show();
        }

        LoveStoryQueryRequest request = new LoveStoryQueryRequest();
        request.setSource(CommonUtils.getSource(activity));
        // Pages are numbered from 1; pageSize is the server's last value, or 10 before any reply.
        request.setPageNo(currentPage + 1);
        request.setPageSize(pageSize);
        request.setQueryType(queryType);
        // Both callbacks only forward to the handler; the success response is cast to String and
        // carried in message.obj.
        CloudRequestUtils.queryLoveStory(request, new MusicRequestCallback() {
            @Override
            public void onSuccess(int statusCode, Object response) {
                String data = (String) response;
                Log.i(TAG, "queryLoveStory result data = " + data);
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
     * Builds the list over items, wires the buttons and dialog, starts the first load, then
     * creates adHelper. The handler uses loadingDialog and adHelper once replies arrive, so both
     * must exist by then.
     */
    private void initViews(View view) {
        recyclerView = view.findViewById(R.id.storyRecyclerView);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                if (isScrolledToBottom(recyclerView)) {
                   // Fires on every scroll callback while the bottom is reached; loadStories
                   // skips it while a page is still loading.
                   loadStories(queryType, false);
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
        layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        items = new ArrayList<Object>();
        // The adapter holds this same list instance; parseCloudData changes it in place and
        // refreshView notifies the adapter.
        adapter = new LoveStoryAdapter(activity, items);
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);
        recyclerView.setFocusable(false);
        addButton = view.findViewById(R.id.addButton);
        addButton.setOnClickListener(this);

        loadingDialog = new ProgressDialog(activity);
        loadingDialog.setCanceledOnTouchOutside(true);

        sortToggled = true;
        filterToggled = true;

        sortButton = view.findViewById(R.id.sort_button);
        sortIcon = view.findViewById(R.id.icon_sort);
        // From true, the tap switches to query type 5 with the up icon; from false, to 4 with the
        // down icon. Either way the list restarts from page 1.
        sortButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sortToggled) {
                    sortToggled = false;
                    sortIcon.setBackgroundResource(R.drawable.ijoysoft_sort_news_up);
                    queryType = 5;
                    loadStories(queryType, true);
                } else {
                    sortToggled = true;
                    sortIcon.setBackgroundResource(R.drawable.ijoysoft_sort_news_down);
                    queryType = 4;
                    loadStories(queryType, true);
                }
            }
        });

        filterIcon = view.findViewById(R.id.icon_filter);

        filterButton = view.findViewById(R.id.filter_button);
        // From true, the tap switches to query type 3 with the up icon, the same type as the first
        // load; from false, to 2 with the down icon. Either way the list restarts from page 1.
        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (filterToggled) {
                    filterToggled = false;
                    filterIcon.setBackgroundResource(R.drawable.ijoysoft_sort_news_up);
                    queryType = 3;
                    loadStories(queryType, true);
                } else {
                    filterToggled = true;
                    filterIcon.setBackgroundResource(R.drawable.ijoysoft_sort_news_down);
                    queryType = 2;
                    loadStories(queryType, true);
                }
            }
        });

        // The flag is cleared only after the call, so this first request shows no dialog.
        if (needsInitialLoad) {
            queryType = 3;
            loadStories(queryType, true);
            needsInitialLoad = false;
        }

        // Messages from the request above are handled only after initViews returns on the main
        // thread, so adHelper exists by the time refreshView uses it.
        adHelper = new NativeExpressAdHelper(getActivity(), new NativeAdCallback() {
            // Places the ad at index items.size() - 1 through the adapter, so with 10 stories it
            // goes to index 9, just before the last one, then redraws.
            @Override
            public void onAdLoaded(View adView) {
                if (adView != null) {
                    int position = items.size() - 1;
                    adapter.addViewAt(position, adView);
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

}
