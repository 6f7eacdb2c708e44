/*
 * Shows the personal page. onCreateView inflates it, keeps the host activity and wires the menu
 * entries and three counter views to this fragment's onClick. onClick dispatches by view id to
 * small methods that start an activity, open a help page or share the app. Each onResume calls
 * loadCounts, which reads the saved QR codes, scan records and love letter rows from two Room
 * databases on an executor, stores the results in fields and posts a message. refreshHandler, on
 * the main looper, receives that message and calls updateCounts to show the numbers.
 */
package com.example.project2.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.landalia.plugincommonbase.utils.AppInfoUtils;
import com.landalia.plugincommonbase.utils.ShareUtils;
import com.landalia.pluginmain.commonui.WebViewActivity;
import com.landalia.pluginmain.utils.ExecutorHolder;
import com.landalia.pluginmain.room.PluginmainDataBase;
import com.landalia.pluginmain.room.entity.LoveLetterEntity;
import com.example.project2.AppSettingActivity;
import com.example.project2.HistoryActivity;
import com.example.project2.R;
import com.example.project2.ScanHistoryActivity;
import com.example.project2.activity.FavoriteActivity;
import com.example.project2.activity.MyBusinessCardActivity;
import com.example.project2.activity.MyRecommendedActivity;
import com.example.project2.room.AppDatabase;

import java.util.List;

public class MineFragment extends Fragment implements View.OnClickListener {
    private Activity hostActivity;
    private View historyButton;
    private View settingsButton;
    private View businessCardButton;
    private View recommendedButton;
    private TextView qrCountView;
    private TextView scanCountView;
    private TextView balanceView;
    private View qrHelpButton;
    private View favoriteButton;
    private View scanHistoryButton;
    private View shareButton;
    /**
     * Written by the background task in loadCounts and read on the main thread in updateCounts.
     * They start at 0 and are shown only after the first load finishes.
     */
    private int qrCount = 0;
    private int scanCount = 0;
    private int balance = 0;
    /**
     * Bound to the main looper so updateCounts touches the views on the UI thread, whichever
     * thread posts the message.
     */
    private Handler refreshHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // 统计数据加载完成
            if (msg.what == 65537) {
                updateCounts();
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Every lookup is against the inflated root. The settings entry is found by the id
     * menu_setting.
     */
    private void initViews(View view) {
        scanHistoryButton = view.findViewById(R.id.mine_scan_history);
        scanHistoryButton.setOnClickListener(this);
        historyButton = view.findViewById(R.id.mine_history);
        historyButton.setOnClickListener(this);
        businessCardButton = view.findViewById(R.id.mine_business);
        businessCardButton.setOnClickListener(this);
        shareButton = view.findViewById(R.id.mine_share_app);
        shareButton.setOnClickListener(this);


        recommendedButton = view.findViewById(R.id.mine_recommend);
        recommendedButton.setOnClickListener(this);
        // Hidden right after getting its listener, so openRecommended only runs if something makes
        // this entry visible again.
        recommendedButton.setVisibility(View.GONE);
        favoriteButton = view.findViewById(R.id.mine_favorite);
        favoriteButton.setOnClickListener(this);
        qrHelpButton = view.findViewById(R.id.mine_qr_help);
        qrHelpButton.setOnClickListener(this);
        settingsButton = view.findViewById(R.id.menu_setting);
        settingsButton.setOnClickListener(this);

        // These three text views are the targets updateCounts writes the counts into.
        qrCountView = view.findViewById(R.id.mine_user_create);
        qrCountView.setOnClickListener(this);
        scanCountView = view.findViewById(R.id.mine_user_scan);
        scanCountView.setOnClickListener(this);
        balanceView = view.findViewById(R.id.mine_user_balance);
        balanceView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Dispatches by view id. An id without a case is ignored.
        switch (view.getId()) {
            case R.id.mine_scan_history:
                openScanHistory();
                break;
            case R.id.mine_history:
                openHistory();
                break;
            case R.id.mine_business:
                openBusinessCard();
                break;
            case R.id.mine_recommend:
                openRecommended();
                break;
            case R.id.mine_qr_help:
                openHelp();
                break;
            case R.id.mine_favorite:
                openFavorites();
                break;
            case R.id.menu_setting:
                openSettings();
                break;
            case R.id.mine_share_app:
                shareApp();
                break;

        }
    }

    /**
     * Some launches here go through the host activity and others through the fragment's own
     * startActivity. Either way the named activity starts.
     */
    private void openFavorites() {
        Intent intent = new Intent(hostActivity, FavoriteActivity.class);
        hostActivity.startActivity(intent);
    }

    private void openSettings() {
        Intent intent = new Intent(hostActivity, AppSettingActivity.class);
        hostActivity.startActivity(intent);
    }

    private void openRecommended() {
        startActivity(new Intent(hostActivity, MyRecommendedActivity.class));
    }

    private void openScanHistory() {
        Intent intent = new Intent(hostActivity, ScanHistoryActivity.class);
        hostActivity.startActivity(intent);
    }

    private void openBusinessCard() {
        startActivity(new Intent(hostActivity, MyBusinessCardActivity.class));
    }

    private void openHistory() {
        Intent intent = new Intent(hostActivity, HistoryActivity.class);
        hostActivity.startActivity(intent);
    }

    private void openHelp() {
        Intent intent = new Intent(hostActivity, WebViewActivity.class);
        // Passes a fixed help page address to the web view screen under WebViewActivity.EXTRA_URL.
        intent.putExtra(WebViewActivity.EXTRA_URL, "http://www.app-help.example/common/help/qrcodeHelp");
        startActivity(intent);
    }

    private void shareApp() {
        ShareUtils.shareText(hostActivity, AppInfoUtils.getShareText(hostActivity));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View mineView = inflater.inflate(R.layout.fragment_mine, container, false);
        // Stored before initViews. The click handlers and loadCounts use it as their Context.
        hostActivity = getActivity();
        initViews(mineView);
        return mineView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so counts changed on screens opened from here show up when the
        // user returns.
        loadCounts();
    }

    private void loadCounts() {
        // The database reads run on the shared executor instead of the main thread. Their results
        // come back through refreshHandler.
        ExecutorHolder.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // Uses the host activity captured in onCreateView as the Context for both database
                // singletons.
                PluginmainDataBase pluginmainDataBase = PluginmainDataBase.getInstance(hostActivity);
                List<LoveLetterEntity> loveLetterEntities = pluginmainDataBase.loveLetterDao().getAll();
                // Each count is the size of the full list that getAll returns.
                qrCount = PluginmainDataBase.getInstance(hostActivity).qrDao().getAll().size();
                scanCount = AppDatabase.getInstance(hostActivity).scanDao().getAll().size();
                // -1 marks that there is no love letter row. Only the first row's balance is read.
                int balanceVal = -1;
                if (loveLetterEntities != null && loveLetterEntities.size() > 0) {
                    balanceVal = loveLetterEntities.get(0).balance;
                }
                // Negative values clamp to 0. With no rows, -1 becomes 0; a stored balance of -5
                // also shows as 0, while 12 stays 12.
                balanceVal = balanceVal < 0 ? 0 : balanceVal;
                balance = balanceVal;
                // The fields are assigned before this post, so the handler reads the new values.
                refreshHandler.sendEmptyMessage(65537);
            }
        });
    }

    /**
     * Runs on the main thread from refreshHandler and writes the three stored fields as decimal
     * text.
     */
    private void updateCounts() {
        scanCountView.setText(String.valueOf(scanCount));
        qrCountView.setText(String.valueOf(qrCount));
        balanceView.setText(String.valueOf(balance));
    }
}
