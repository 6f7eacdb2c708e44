/*
 * Grid screen for choosing a QR page type, returning the choice to the caller as the extra_h5_type
 * result. initViews creates the shared list, adapter and loading dialog, then loadLocalTypes fills
 * the list from the Room table and decides whether to fetch from the cloud. A cloud reply passes
 * through the handler as 65539 to parseResponse. That method rewrites the table on the executor
 * and posts the sorted list back as 65538, and 65537 signals any failure. Both the title's left
 * button and the confirm button end the screen through returnResult.
 */
package com.example.project2.activity.loveregionactivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.landalia.plugincommonbase.BaseActivity;
import com.landalia.plugincommonbase.callback.MusicRequestCallback;
import com.landalia.plugincommonbase.utils.CommonUtils;
import com.landalia.pluginmain.ad.AdManager;
import com.landalia.pluginmain.cloudmodule.CloudRequestUtils;
import com.landalia.pluginmain.commonui.dialog.LoadingDialog;
import com.landalia.pluginmain.commonui.view.CustomTitle;
import com.landalia.pluginmain.utils.ExecutorHolder;
import com.landalia.pluginmain.room.PluginmainDataBase;
import com.landalia.pluginmain.room.entity.QrTypeEntity;
import com.example.project2.R;
import com.example.project2.adapter.QrTypeAdapter;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoveQRH5TypeSelectActivity extends BaseActivity {

    private Activity activity;
    private CustomTitle titleView;
    private RecyclerView recyclerView;
    private QrTypeAdapter adapter;
    private View confirmButton;
    private LoadingDialog loadingDialog;

    /**
     * Created once in initViews and only cleared or added to afterwards, never reassigned. The
     * same object is handed to QrTypeAdapter, and refreshList calls notifyDataSetChanged after
     * each change.
     */
    private List<QrTypeEntity> qrTypes;

    /**
     * Bound to the main looper, so messages sent from the cloud callback or the executor thread
     * update views on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 65537:
                    onLoadFailed();
                    break;
                case 65538:
                    // A fresh list from parseResponse replaces the adapter's rows here, on the main
                    // thread.
                    if (msg.obj != null) {
                        qrTypes.clear();
                        qrTypes.addAll((List<QrTypeEntity>) msg.obj);
                    }
                    refreshList();
                    break;
                // The raw reply is parsed here on the main thread, and parseResponse moves only
                // the database writes to the executor.
                case 65539:
                    String json = (String)msg.obj;
                    parseResponse(json);
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    private void loadLocalTypes() {
        /**
         * 先使用缓存的数据；没有记录查询日期或日期已过期时，再访问网络请求数据
         */
        qrTypes.addAll(PluginmainDataBase.getInstance(activity).qrTypeDao().getAll());
        Collections.sort(qrTypes, new H5ShapesWeightComparator());
        // An empty cache sends nothing here and the grid stays empty until the cloud reply
        // arrives. A message without obj only refreshes, because the rows are already in qrTypes.
        if (qrTypes != null && qrTypes.size() > 0) {
            handler.sendEmptyMessage(65538);
        }
        if (TextUtils.isEmpty(getUpdateTime())) {
            Log.i("LOG_LoveQRH5TypeSelect", "getQueryDate isEmpty");
            requestH5Types();
        }
        // Passes today's date first and the stored date second. A missing date was already handled
        // by the check above.
        if (CommonUtils.isDateOneBigger(CommonUtils.getCurrentDate(), getUpdateTime())) {
            Log.i("LOG_LoveQRH5TypeSelect", "isDateOneBigger");
            requestH5Types();
        }
    }

    private void initViews() {
        titleView = findViewById(R.id.custom_title);
        titleView.setLeftBtnOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                returnResult();
            }
        });
        // Left button ends the screen through returnResult as well, so leaving by the title also
        // sends the current selection back.
        titleView.setLeftBtnText(getString(R.string.h5_type_conncet));
        qrTypes = new ArrayList<>();
        recyclerView = findViewById(R.id.shapes_recycler_view);
        adapter = new QrTypeAdapter(activity, qrTypes);
        confirmButton = findViewById(R.id.confirm_button);
        confirmButton.setOnClickListener(this);

        // The grid has two columns.
        final GridLayoutManager layoutManager = new GridLayoutManager(activity, 2);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        // Built before loadLocalTypes runs, because requestH5Types shows this dialog immediately.
        LoadingDialog.LoadingDialogBuilder builder = new LoadingDialog.LoadingDialogBuilder(this);
        builder.setMessage(getString(R.string.loading));
        builder.setCancelOutside(true);
        builder.setCancelable(true);
        loadingDialog = builder.create();
        loadLocalTypes();
        AdManager.showAd(this, R.id.ad_banner_container);
    }

    /**
     * Shows the dialog and starts the query. The dialog is dismissed later by parseResponse or
     * onLoadFailed, depending on the outcome.
     */
    private void requestH5Types() {
        loadingDialog.show();
        CloudRequestUtils.queryH5Type(new MusicRequestCallback() {
            @Override
            public void onSuccess(int errCode, Object object) {
                // Only errCode 0 counts as success. The date is saved only once this reply parses,
                // so failed fetches are retried on the next open.
                if (errCode == 0) {
                    String jsonString = (String) object;
                    Log.i("LOG_LoveQRH5TypeSelect", "onSuccess: err_code : " + errCode);
                    Message msg = new Message();
                    msg.what = 65539;
                    msg.obj = jsonString;
                    handler.sendMessage(msg);
                } else {
                    handler.sendEmptyMessage(65537);
                }
            }

            @Override
            public void onFailure(int errCode, Object object) {
                handler.sendEmptyMessage(65537);
            }
        });
    }

    private void refreshList() {
        adapter.notifyDataSetChanged();
    }

    /**
     * Stores today's date under a fixed preference key, and getUpdateTime reads the same key.
     * loadLocalTypes compares this value to decide when to fetch again.
     */
    private void saveUpdateTime() {
        CommonUtils.putPrefString(activity, "TWO_DEMENSION_CODE_LoveQRH5TypeSelectActivity", CommonUtils.getCurrentDate());
    }

    private String getUpdateTime() {
        return CommonUtils.getPrefString(activity, "TWO_DEMENSION_CODE_LoveQRH5TypeSelectActivity");
    }

    /**
     * The selection is read from the adapter at the moment of closing. The result is always
     * RESULT_OK, and LoveRegionStep1Activity reads it under the same extra_h5_type key.
     */
    private void returnResult() {
        Intent intent = new Intent();
        intent.putExtra("extra_h5_type", adapter.getSelectedType());
        setResult(RESULT_OK, intent);
        activity.finish();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.confirm_button) {
            returnResult();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.activity_love_qr_h5_type_select);
        initViews();
    }

    /**
     * Expects {"data":{"qrTypes":[...]}}. On the executor, the cached table is emptied, each entry
     * is inserted, and 65538 carries the new list to the main thread.
     */
    private void parseResponse(String json) {
        // Dismissed before parsing starts, so both the success and failure paths leave no dialog
        // showing.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        try {
            JSONObject object = new JSONObject(json);
            // org.json getJSONObject and getJSONArray throw JSONException when a key is missing or
            // has the wrong type, so a reply without data or qrTypes ends in the catch below and
            // sends 65537.
            JSONObject dataObject = object.getJSONObject("data");
            final JSONArray jsonArray = dataObject.getJSONArray("qrTypes");
            if (jsonArray == null) {
                handler.sendEmptyMessage(65537);
                return;
            }
            final List<QrTypeEntity> list = new ArrayList<>();
            ExecutorHolder.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    // Old rows are deleted before new ones are inserted. The table then holds only
                    // the latest reply's types, in reply order, and getAll is sorted again at the
                    // next open.
                    PluginmainDataBase.getInstance(activity).qrTypeDao().deleteAll();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = null;
                        try {
                            object = (JSONObject) jsonArray.get(i);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Gson maps each JSON object's fields onto QrTypeEntity, so the entity's
                        // field names must match the reply's keys.
                        QrTypeEntity h5ShapeEntity = new Gson().fromJson(object.toString(), QrTypeEntity.class);
                        PluginmainDataBase.getInstance(activity).qrTypeDao().insertOne(h5ShapeEntity);
                        list.add(h5ShapeEntity);
                    }

                    // Sorted with the same comparator as loadLocalTypes, so cached and freshly
                    // loaded lists show in the same order.
                    Collections.sort(list, new H5ShapesWeightComparator());
                    // The date is stored once the reply has parsed, so a failed one is fetched
                    // again on the next open.
                    saveUpdateTime();
                    Message message = new Message();
                    message.what = 65538;
                    message.obj = list;
                    handler.sendMessage(message);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            handler.sendEmptyMessage(65537);
        } catch (Exception ex) {
            ex.printStackTrace();
            handler.sendEmptyMessage(65537);
        }
    }

    /**
     * Rows already shown from the cache stay in the grid, because only the dialog and a toast are
     * affected.
     */
    private void onLoadFailed() {
        if (null != loadingDialog) {
            loadingDialog.dismiss();
        }
        Toast.makeText(activity, getString(R.string.load_failed), Toast.LENGTH_SHORT)
                .show();
    }

    // Sorts by weight, highest first
    private static class H5ShapesWeightComparator implements Comparator<QrTypeEntity> {
        @Override
        public int compare(QrTypeEntity lhs, QrTypeEntity rhs) {
            if (lhs == null || rhs == null) {
                return 0;
            }
            // Negating lhs minus rhs puts larger weights first. For weights 5 and 3 the result is
            // -(5-3) = -2, so 5 comes before 3.
            return -(lhs.weight - rhs.weight);
        }
    }
}
