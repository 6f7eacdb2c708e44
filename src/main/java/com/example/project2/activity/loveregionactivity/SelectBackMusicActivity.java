/*
 * Shows a selectable list of background music, first from a local database cache and then replaced
 * by a cloud query, and returns the chosen entry to the caller. onCreate calls initViews, which
 * sets up the title bar, list, loading dialog and back button and then calls loadLocalMusic.
 * loadLocalMusic in turn starts requestMusicList. The cloud callbacks do not touch views; they
 * post messages to handler on the main looper, which dispatches to parseMusicResponse,
 * onLoadFailed or refreshList. musicList is shared state: the database read replaces it, the
 * parser clears and refills it, and each refresh hands it to the adapter.
 */
package com.example.project2.activity.loveregionactivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.landalia.plugincommonbase.BaseActivity;
import com.landalia.plugincommonbase.callback.MusicRequestCallback;
import com.landalia.plugincommonbase.utils.TaskHelper;
import com.landalia.pluginmain.ad.AdManager;
import com.landalia.pluginmain.cloudmodule.CloudRequestUtils;
import com.landalia.pluginmain.commonui.dialog.LoadingDialog;
import com.landalia.pluginmain.commonui.view.CustomTitle;
import com.landalia.pluginmain.utils.ExecutorHolder;
import com.landalia.pluginmain.room.PluginmainDataBase;
import com.landalia.pluginmain.room.entity.MusicSelectEntity;
import com.example.project2.R;
import com.example.project2.adapter.MusicSelectAdapter;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectBackMusicActivity extends BaseActivity {
    private static final String TAG = "SelectBackMusicActivity";
    /**
     * The three what codes only need to differ from one another so handleMessage can tell the
     * cases apart.
     */
    private static final int WHAT_REFRESH_VIEW = 65537;
    private static final int WHAT_MUSIC_QUERY_FAILED = 65538;
    private static final int WHAT_MUSIC_QUERY_SUCCESSED = 65539;

    private Activity activity;
    private CustomTitle titleBar;
    private RecyclerView recyclerView;
    private List<MusicSelectEntity> musicList;
    private MusicSelectAdapter adapter;
    private TaskHelper taskHelper;
    private LoadingDialog loadingDialog;
    private View backButton;

    /**
     * Bound to the main looper, so every list, adapter, dialog and toast change made from a
     * message runs on the UI thread, whichever thread the cloud callback used.
     */
    private Handler handler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what){
                case WHAT_MUSIC_QUERY_FAILED:
                    onLoadFailed();
                    break;
                case WHAT_MUSIC_QUERY_SUCCESSED:
                    String response = (String)msg.obj;
                    parseMusicResponse(response);
                    break;
                case WHAT_REFRESH_VIEW:
                    refreshList();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Ends the loading state started by requestMusicList and tells the user the query failed; any
     * cached rows already shown stay on screen.
     */
    private void onLoadFailed() {
        if (loadingDialog != null)
            loadingDialog.dismiss();
        Toast.makeText(activity, getString(R.string.no_net_error), Toast.LENGTH_SHORT).show();
    }

    private void loadLocalMusic() {
        // Replaces the empty list made in initViews with the stored rows; this read runs on the
        // calling thread, here the UI thread from onCreate.
        musicList = PluginmainDataBase.getInstance(activity).musicSelectDao().getAll();
        // Cached rows are shown at once, before the network answers; an empty or null cache leaves
        // the screen blank until the cloud result arrives.
        if (musicList != null && musicList.size() > 0) {
            handler.sendEmptyMessage(WHAT_REFRESH_VIEW);
        }
        // The cloud request is made whether or not the cache had rows, so a later success
        // overwrites the cached list.
        requestMusicList();
    }

    private void initViews() {
        musicList = new ArrayList<>();
        titleBar = findViewById(R.id.titleBar);
        titleBar.setLeftBtnText(getString(R.string.finish));
        titleBar.setLeftBtnOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithResult();
            }
        });

        recyclerView = findViewById(R.id.recycler_view);
        taskHelper = new TaskHelper(activity);
        // The adapter gets the initial empty list; later lists reach it through setItems in
        // refreshList.
        adapter = new MusicSelectAdapter(activity, musicList, taskHelper);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);

        LoadingDialog.LoadingDialogBuilder builder = new LoadingDialog.LoadingDialogBuilder(this);
        builder.setMessage(getString(R.string.loading));
        builder.setShowMessage(true);
        // Cancelable, so the user can dismiss the loading dialog while the query is still running.
        builder.setCancelable(true);
        loadingDialog = builder.create();

        backButton = findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithResult();
            }
        });

        // Runs after the adapter and loadingDialog exist, since loading may refresh the adapter
        // and requestMusicList shows the dialog.
        loadLocalMusic();

        // show ad
        AdManager.showAd(this, R.id.main_ad_container);
    }

    private void refreshList() {
        Log.i(TAG, "refreshView musicSelectDBList size is : " + musicList.size());

        // setItems is needed because musicList may be a different object than the one passed to
        // the constructor, for example after loadLocalMusic reassigns it.
        adapter.setItems(musicList);
        adapter.notifyDataSetChanged();
    }

    private void requestMusicList() {
        loadingDialog.show();
        // Both callbacks only forward to handler; the success payload is cast to String and
        // carried as message.obj to parseMusicResponse.
        CloudRequestUtils.queryChooseMusic(new MusicRequestCallback(){

            @Override
            public void onSuccess(int errCode, Object obj) {
                Log.i(TAG, "onSuccess: err_code : " + errCode);
                String jsonStr = (String) obj;

                Message message = new Message();
                message.what = WHAT_MUSIC_QUERY_SUCCESSED;
                message.obj = jsonStr;
                handler.sendMessage(message);
            }

            @Override
            public void onFailure(int errCode, Object obj) {
                handler.sendEmptyMessage(WHAT_MUSIC_QUERY_FAILED);
            }
        });
    }

    private void finishWithResult() {
        // A result is set only when the list has entries; with an empty list the activity finishes
        // with no data and the caller sees the default canceled result.
        if (adapter != null && musicList.size() > 0) {
            MusicSelectEntity musicSelectEntity = adapter.getSelectedItem();
            Intent data = new Intent();
            data.putExtra("extra_db", musicSelectEntity);
            setResult(Activity.RESULT_OK, data);
        }
        activity.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_back_music);

        activity = this;
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // taskHelper is created in initViews during onCreate, so it exists here once creation has
        // completed.
        taskHelper.release();
    }

    /**
     * Expects a JSON object whose "data" object holds a "musics" array; a missing key or wrong
     * type throws JSONException and ends in the failure message.
     */
    private void parseMusicResponse(String musicResponse) {
        if(loadingDialog != null)
            loadingDialog.dismiss();

        JSONObject responseObj;
        try {
            responseObj = new JSONObject(musicResponse);
            JSONObject dataObj = responseObj.getJSONObject("data");
            JSONArray musics = dataObj.getJSONArray("musics");
            if (musics == null) {
                handler.sendEmptyMessage(WHAT_MUSIC_QUERY_FAILED);
                return;
            }
            // The cloud list fully replaces the cached one; for example a reply with three songs
            // clears the list, adds three entities, queues three database inserts and sends one
            // refresh message.
            musicList.clear();
            for (int j = 0; j < musics.length(); j++) {
                JSONObject musicObj = (JSONObject) musics.get(j);
                Gson gson = new Gson();
                final MusicSelectEntity musicEntity = gson.fromJson(musicObj.toString(), MusicSelectEntity.class);
                // Each insert runs on the shared executor so database writes stay off the UI
                // thread; the list is filled without waiting for them.
                ExecutorHolder.getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        PluginmainDataBase.getInstance(activity).musicSelectDao().insertOne(musicEntity);
                    }
                });

                musicList.add(musicEntity);
            }

            Message message = new Message();
            message.what = WHAT_REFRESH_VIEW;
            handler.sendMessage(message);

        } catch (JSONException e) {
            e.printStackTrace();
            handler.sendEmptyMessage(WHAT_MUSIC_QUERY_FAILED);
        } catch (Exception e) {
            e.printStackTrace();
            handler.sendEmptyMessage(WHAT_MUSIC_QUERY_FAILED);
        }
    }

}
