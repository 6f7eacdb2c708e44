/*
 * Shows the saved QR history rows from the database in a vertical RecyclerView, with a back
 * button. The list is read once, in onCreate, so entries saved while this screen stays open appear
 * only after it is recreated.
 */
package com.example.project2;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.landalia.plugincommonbase.BaseActivity;
import com.landalia.pluginmain.ad.AdManager;
import com.landalia.pluginmain.room.PluginmainDataBase;
import com.landalia.pluginmain.room.entity.QREntity;
import com.example.project2.adapter.QrHistoryAdapter;

import java.util.ArrayList;
import java.util.List;

public class HistoryActivity extends BaseActivity {
    private RecyclerView recyclerView;
    private QrHistoryAdapter adapter;
    private List<QREntity> historyList;
    private Context context;
    private LinearLayout backLayout;

    private void loadHistory() {
        recyclerView = findViewById(R.id.qr_book_history_recyclerView);
        historyList = new ArrayList<>();
        adapter = new QrHistoryAdapter(context, historyList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // With reverse layout and stack-from-end, the last element returned by getAll is drawn at
        // the top and the first at the bottom.
        layoutManager.setStackFromEnd(true);
        layoutManager.setReverseLayout(true);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);
        historyList.clear();

        // The query runs synchronously on the UI thread, and the adapter, which holds this same
        // list, is told to refresh once afterwards.
        historyList.addAll(PluginmainDataBase.getInstance(this).qrDao().getAll());

        adapter.notifyDataSetChanged();

        backLayout = findViewById(R.id.qr_back);
        backLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.qr_back:
                finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.project2_activity_qr_book_history);
        context = this;
        loadHistory();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The banner is requested on every resume.
        AdManager.showAd(this, R.id.ad_banner);
    }

}
