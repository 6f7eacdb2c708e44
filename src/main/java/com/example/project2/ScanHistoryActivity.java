/*
 * Lists every scan record from the app database in a vertical list, with a title-bar button that
 * closes the screen, and shows an ad each time the screen resumes.
 */
package com.example.project2;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.landalia.plugincommonbase.BaseActivity;
import com.landalia.pluginmain.ad.AdManager;
import com.landalia.pluginmain.commonui.view.CustomTitle;
import com.example.project2.adapter.ScanHistoryAdapter;
import com.example.project2.room.AppDatabase;
import com.example.project2.room.entity.ScanEntity;

import java.util.ArrayList;
import java.util.List;

public class ScanHistoryActivity extends BaseActivity {

    private CustomTitle titleBar;
    private RecyclerView recyclerView;
    private ScanHistoryAdapter adapter;
    private List<ScanEntity> scanList;
    private Context context;

    /**
     * Records are read once, synchronously, when the screen is created, so rows added while it
     * stays open appear only when it is opened again.
     */
    private void setupList() {
        titleBar = findViewById(R.id.titlebar);
        titleBar.setLeftBtnOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        recyclerView = findViewById(R.id.history_result_list);
        scanList = new ArrayList<>();
        adapter = new ScanHistoryAdapter(context, scanList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // Reverse layout with stack-from-end draws the list starting from its last element at the
        // top.
        layoutManager.setStackFromEnd(true);
        layoutManager.setReverseLayout(true);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);

        scanList.clear();
        scanList.addAll(AppDatabase.getInstance(this).scanDao().getAll());
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_history);

        // Set before setupList, which passes it to the adapter and the layout manager.
        context = this;

        setupList();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AdManager.showAd(this,R.id.scann_ad_container);
    }
}
