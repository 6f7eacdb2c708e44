/*
 * Hosts the main screen as three swipeable pages (home, a tab container and a "mine" page) tied to
 * a tab bar, and tops up a stored daily balance each time it is created. onCreate sets the layout
 * and builds the pages. It then runs the ad, balance, page-shown tracking, default-account and app
 * setup calls in that order. The pager adapter also listens for page changes and reports each
 * selected page to ActivityHelper. Back needs two presses within two seconds to finish the screen.
 */
package com.example.project2;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.landalia.plugincommonbase.BaseActivity;
import com.landalia.plugincommonbase.utils.ActivityHelper;
import com.landalia.plugincommonbase.utils.CommonUtils;
import com.landalia.pluginmain.ad.AdManager;
import com.landalia.pluginmain.account.LoginUtils;
import com.landalia.pluginmain.core.AppInitializer;
import com.landalia.pluginmain.utils.ExecutorHolder;
import com.landalia.pluginmain.room.PluginmainDataBase;
import com.landalia.pluginmain.room.entity.LoveLetterEntity;
import com.example.project2.fragment.HomeFragment;
import com.example.project2.fragment.MineFragment;
import com.example.project2.fragment.TabContainerFragment;
import com.yinglan.alphatabs.AlphaTabsIndicator;

import java.util.ArrayList;
import java.util.List;

public class MainTabsActivity extends BaseActivity {
    private HomeFragment homeFragment;
    private TabContainerFragment toolsFragment;
    private MineFragment mineFragment;
    private ViewPager viewPager;
    private AlphaTabsIndicator tabIndicator;
    private Activity activity;
    /**
     * Starts at 0, so the first back press is always more than 2000 ms later and only shows the
     * hint.
     */
    private long lastBackPressTime;

    private void initTabs() {
        // The fragments must exist before the adapter is built, because its constructor copies
        // these fields into its page list; created later, the list would hold nulls.
        homeFragment = new HomeFragment();
        toolsFragment = new TabContainerFragment();
        mineFragment = new MineFragment();
        viewPager = findViewById(R.id.viewPage);
        TabsPagerAdapter tabsPagerAdapter = new TabsPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(tabsPagerAdapter);
        viewPager.addOnPageChangeListener(tabsPagerAdapter);
        // With only three pages, a limit of 4 keeps every page alive once created.
        viewPager.setOffscreenPageLimit(4);

        tabIndicator = findViewById(R.id.tabsIndicator);
        tabIndicator.setViewPager(viewPager);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_tabs_layout);

        // Saved before the calls below, since refreshLoveLetterBalance, ActivityHelper and the
        // adapter's page listener all read this field.
        activity = this;
        initTabs();
        AdManager.initAds(this);
        refreshLoveLetterBalance();

        ActivityHelper.init(activity, null);
        ActivityHelper.onPageShown(activity);

        LoginUtils.getInstance().createDefaultAccount();

        AppInitializer.getInstance().init(this);
    }

    /**
     * Only the first row from getAll is used. With no rows it inserts one with balance 10.
     * Otherwise, when CommonUtils.isNewDay reports a new day between now and last_modify, it adds
     * 3 and stamps the current time: a balance of 10 last set yesterday becomes 13, and stays 13
     * on a second launch today. The read runs on the calling thread; the write is queued on the
     * shared executor.
     */
    private void refreshLoveLetterBalance() {
        List<LoveLetterEntity> loveList = PluginmainDataBase.getInstance(activity).loveLetterDao().getAll();
        if (null != loveList && loveList.size() > 0) {
            LoveLetterEntity loveLetterEntity = loveList.get(0);
            String last_modify = loveLetterEntity.last_modify;
            String curDate = CommonUtils.getCurrentTime();
            if (CommonUtils.isNewDay(curDate, last_modify)) {
                loveLetterEntity.balance = loveLetterEntity.balance + 3;
                loveLetterEntity.last_modify = curDate;
                ExecutorHolder.getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        PluginmainDataBase.getInstance(activity).loveLetterDao().updateOne(loveLetterEntity);
                    }
                });
            }
        } else {
            final LoveLetterEntity loveLetterEntity = new LoveLetterEntity();
            loveLetterEntity.last_modify = CommonUtils.getCurrentTime();
            loveLetterEntity.balance = 10; //first open
            ExecutorHolder.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    PluginmainDataBase.getInstance(activity).loveLetterDao().insertOne(loveLetterEntity);
                }
            });
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Example: presses at 5000 and 6200 ms are 1200 ms apart, so the second one finishes;
            // a press at 8000 after one at 5000 shows the hint again and restarts the window.
            if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                lastBackPressTime = System.currentTimeMillis();
                Toast.makeText(activity, getString(R.string.exit_hint), Toast.LENGTH_SHORT).show();
                return false;
            } else {
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private class TabsPagerAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener{

        private List<Fragment> mPages = new ArrayList<>();
        public TabsPagerAdapter(FragmentManager fm) {
            super(fm);
            mPages.add(homeFragment);
            mPages.add(toolsFragment);
            mPages.add(mineFragment);
        }

        @Override
        public int getCount() {
            return mPages.size();
        }

        @Override
        public Fragment getItem(int position) {
            return mPages.get(position);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Index 1 always holds toolsFragment, a TabContainerFragment, so every selected page
            // calls onPageShown, whichever branch it takes.
            if (1 != position) {
                ActivityHelper.onPageShown(activity);
            } else if (mPages.get(position) instanceof TabContainerFragment) {
                ActivityHelper.onPageShown(activity);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }
}
