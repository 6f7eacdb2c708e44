/*
 * Shows a two-column grid of GIF-making types: cached entries from the local Room database first,
 * then further pages fetched from the cloud as the list is scrolled to its end. Pagination state
 * (currentPage, totalPages, firstPage) lives in the activity and is only changed from
 * requestGifTypes and from code run by the main-looper handler. Cloud callbacks do no UI work
 * themselves; they post messages to the handler, which parses results, updates the list and cache,
 * or rolls the page counter back on failure.
 */
package com.example.project2.gifmake;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.landalia.plugincommonbase.BaseActivity;
import com.landalia.plugincommonbase.callback.MusicRequestCallback;
import com.landalia.plugincommonbase.utils.NetworkUtils;
import com.landalia.pluginmain.ad.AdManager;
import com.landalia.pluginmain.cloudmodule.CloudRequestUtils;
import com.landalia.pluginmain.cloudmodule.gifmake.GifMakeTypeRequest;
import com.landalia.pluginmain.commonui.dialog.LoadingDialog;
import com.landalia.pluginmain.commonui.view.CustomTitle;
import com.landalia.pluginmain.utils.ExecutorHolder;
import com.landalia.pluginmain.room.PluginmainDataBase;
import com.landalia.pluginmain.room.entity.GifMakeTypeResponse;
import com.example.project2.R;
import com.example.project2.adapter.GifMakeAdapter;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GifMakeTypeActivity extends BaseActivity {
    /**
     * Handler message codes: REQUEST_FILTER_SUCCESS carries the raw response string in obj,
     * LOAD_COMPLETE hides the footer, and REQUEST_FAILED and REQUEST_NO_DATA both go to
     * handleRequestError, where only REQUEST_FAILED rolls the page back.
     */
    private static final int REQUEST_FILTER_SUCCESS = 1003;
    private static final int REQUEST_NO_DATA = 1004;
    private static final int LOAD_COMPLETE = 10001;
    private static final int REQUEST_FAILED = 10002;

    private CustomTitle customTitle;
    private RecyclerView recyclerView;
    private LoadingDialog loadingDialog;

    private List<GifMakeTypeResponse> gifMakeTypeList;
    private GifMakeAdapter adapter;
    private Activity activity;

    /**
     * Starts at 1 so that the first request for page 1 passes the bound check before any response
     * has reported the real page count.
     */
    private int totalPages = 1;
    /**
     * Number of the last page requested; it is raised before the request is sent and lowered again
     * if that request fails.
     */
    private int currentPage = 0;
    /**
     * Stays true until the first cloud page is parsed, so only that page clears the cached entries
     * shown at startup.
     */
    private boolean firstPage = true;

    /**
     * Must run after initViews, because it sets the adapter on recyclerView and requestGifTypes
     * uses loadingDialog; the cache read here runs synchronously inside onCreate.
     */
    private void loadData() {
        // Show cached types first, then request the next page from the cloud.
        gifMakeTypeList = new ArrayList<>();
        PluginmainDataBase pluginmainDataBase = PluginmainDataBase.getInstance(activity);
        List<GifMakeTypeResponse> gifMakeTypeResponseList = pluginmainDataBase.gifMakeTypeResponseDao().getAll();
        gifMakeTypeList.addAll(gifMakeTypeResponseList);
        adapter = new GifMakeAdapter(activity, gifMakeTypeList);
        GridLayoutManager layoutManager = new GridLayoutManager(activity, 2);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        requestGifTypes();
    }

    private void initViews() {
        customTitle = findViewById(R.id.custom_title);
        customTitle.setLeftBtnOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.finish();
            }
        });
        customTitle.setTitleText(getString(R.string.gif_make_title));
        recyclerView = findViewById(R.id.fragment_recyclerview);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Every scroll event that ends at the bottom calls requestGifTypes; the page bound
                // and network checks there decide whether a request is actually sent.
                if (isAtBottom(recyclerView)) {
                    requestGifTypes();
                }
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });

        LoadingDialog.LoadingDialogBuilder loadingDialogBuilder = new LoadingDialog.LoadingDialogBuilder(this);
        loadingDialogBuilder.setMessage(getString(R.string.loading));
        loadingDialogBuilder.setCancelable(true);
        loadingDialogBuilder.setCancelOutside(true);
        loadingDialog = loadingDialogBuilder.create();
    }

    private void requestGifTypes() {
        // The footer is shown before the checks, so both early-return branches below hide it
        // again.
        adapter.showFooter();
        GifMakeTypeRequest request = new GifMakeTypeRequest();
        // For example, with currentPage 2 and totalPages 3, page 3 is requested; once it succeeds
        // currentPage is 3, so the next call computes page 4, which is greater than 3, and
        // returns.
        int page = currentPage + 1;
        if (page > totalPages) {
            adapter.hideFooter();
            return;
        } else if (!NetworkUtils.isNetworkConnected(activity)) {
            Toast.makeText(activity, getString(R.string.request_failed_msg), Toast.LENGTH_LONG).show();
            adapter.hideFooter();
            return;
        }

        // Incremented before the request is sent so the REQUEST_FAILED path can undo it with a
        // single decrement.
        currentPage++;
        loadingDialog.show();
        request.setPageNo(currentPage);
        request.setPageSize(10);

        // Both outcomes are handed to the main-looper handler, so parsing, list changes and toasts
        // do not run inside the callback itself.
        CloudRequestUtils.queryGifType(request, new MusicRequestCallback() {
            @Override
            public void onSuccess(int err_code, Object msg) {
                Log.i("LOG_GifMakeType", "err_code " + err_code + ",msg : " + msg.toString());
                String res = (String) msg;
                Message message = new Message();
                message.what = REQUEST_FILTER_SUCCESS;
                message.obj = res;
                handler.sendMessage(message);
            }

            @Override
            public void onFailure(int err_code, Object msg) {
                Log.i("LOG_GifMakeType", "err_code " + err_code + ",msg : " + msg.toString());
                handler.sendEmptyMessage(REQUEST_FAILED);
            }
        });
    }

    /**
     * Bound to the main looper, so every message case, and the pagination fields it touches, runs
     * on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case REQUEST_FILTER_SUCCESS:
                    String res = (String) msg.obj;
                    parseCloudData(res);
                    break;
                case REQUEST_FAILED:
                    handleRequestError(msg);
                    break;
                case LOAD_COMPLETE:
                    onLoadComplete(msg);
                    break;
                case REQUEST_NO_DATA:
                    handleRequestError(msg);
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before initViews and loadData, since the title click listener, the adapter and the
        // database lookups all use this reference.
        activity = this;
        setContentView(R.layout.activity_gif_make_type);
        initViews();
        loadData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Called on every resume, so the ad container is asked to show an ad each time the
        // activity returns to the foreground.
        AdManager.showAd(activity, R.id.main_ad_container);
    }

    private void onLoadComplete(Message msg) {
        adapter.hideFooter();
    }

    /**
     * Dismisses the dialog for both failure codes; REQUEST_NO_DATA has no case of its own, so
     * currentPage keeps its value and that page is not retried.
     */
    private void handleRequestError(Message msg) {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        switch (msg.what) {
            case REQUEST_FILTER_SUCCESS:
                break;
            case REQUEST_FAILED:
                // The page was not loaded, so the next request asks for it again.
                currentPage--;
                Toast.makeText(activity, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * Reports the bottom once offset plus extent reaches the full range; for example, offset 900,
     * extent 600 and range 1500 give 1500 >= 1500, true. Content shorter than the view also counts
     * as the bottom, since offset is 0 and extent covers the range.
     */
    protected boolean isAtBottom(RecyclerView recyclerView) {
        if (null == recyclerView) return false;
        int offset = recyclerView.computeVerticalScrollOffset();
        int extent = recyclerView.computeVerticalScrollExtent();
        int range = recyclerView.computeVerticalScrollRange();
        int bottomPosition = offset + extent;
        return bottomPosition >= range;
    }

    private void parseCloudData(String data) {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        Log.i("LOG_GifMakeType", "pareCloudData = " + data);
        try {
            JSONObject jsonObject = new JSONObject(data);
            // Read from every response, so the page bound used by requestGifTypes always follows
            // the latest server value; a missing key throws JSONException and ends in
            // REQUEST_FAILED.
            totalPages = jsonObject.getInt("totalPages");
            JSONArray jsonArray = jsonObject.getJSONArray("data");
            if (jsonArray == null) {
                handler.sendEmptyMessage(REQUEST_NO_DATA);
                return;
            }

            // The first cloud page replaces the cached entries.
            if (firstPage) {
                gifMakeTypeList.clear();
                firstPage = false;
            }
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = (JSONObject) jsonArray.get(i);
                String json = object.toString();
                // Each element is mapped onto the Room entity with Gson; the database insert is
                // queued on the shared executor, off the main thread, while the entity is added to
                // the shown list at once.
                GifMakeTypeResponse response = new Gson().fromJson(json, GifMakeTypeResponse.class);
                ExecutorHolder.getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        PluginmainDataBase pluginmainDataBase = PluginmainDataBase.getInstance(activity);
                        pluginmainDataBase.gifMakeTypeResponseDao().insertOne(response);
                    }
                });
                gifMakeTypeList.add(response);
            }
            // Posted rather than called directly, so hideFooter runs on a later handler turn,
            // after this page's items are in the list.
            Message message = new Message();
            message.what = LOAD_COMPLETE;
            handler.sendMessage(message);
        } catch (JSONException e) {
            // Any parse error is treated like a failed request, so currentPage is decremented and
            // the same page is asked for again on the next scroll to the bottom.
            e.printStackTrace();
            handler.sendEmptyMessage(REQUEST_FAILED);
        } catch (Exception e) {
            e.printStackTrace();
            handler.sendEmptyMessage(REQUEST_FAILED);
        }
    }

}
