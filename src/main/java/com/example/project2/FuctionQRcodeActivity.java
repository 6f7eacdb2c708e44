/*
 * Hosts five QrTypeFragment pages, for types 0 to 4, in a ViewPager tied to a bottom tab
 * indicator. The header share button sends the file in the static QrTypeFragment.savedImagePath.
 * Back first gives each fragment a chance to go back to its input panel. Pager, listeners and ad
 * are set up 300 ms after onCreate, so until then Back goes straight to the superclass and the
 * header has no click listeners.
 */
package com.example.project2;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.landalia.plugincommonbase.BaseActivity;
import com.landalia.plugincommonbase.utils.ShareUtils;
import com.landalia.pluginmain.ad.AdManager;
import com.landalia.pluginmain.utils.ShareGuard;
import com.yinglan.alphatabs.AlphaTabsIndicator;

import java.util.ArrayList;
import java.util.List;

public class FuctionQRcodeActivity extends BaseActivity {
    private LinearLayout backLayout;
    private Activity activity;

    private LinearLayout shareLayout;
    private AlphaTabsIndicator tabsIndicator;

    /**
     * Null until setupPager runs; the instanceof checks in onKeyDown are false for null.
     */
    private QrTypeFragment firstFragment = null;
    private QrTypeFragment secondFragment = null;
    private QrTypeFragment thirdFragment = null;
    private QrTypeFragment fourthFragment = null;
    private QrTypeFragment fifthFragment = null;

    private ViewPager viewPager;

    private void setupPager(){

        firstFragment = (QrTypeFragment) QrTypeFragment.newInstance(0);
        secondFragment = (QrTypeFragment) QrTypeFragment.newInstance(1);
        thirdFragment = (QrTypeFragment) QrTypeFragment.newInstance(2);
        fourthFragment = (QrTypeFragment) QrTypeFragment.newInstance(3);
        fifthFragment = (QrTypeFragment) QrTypeFragment.newInstance(4);

        viewPager = findViewById(R.id.page_container);

        PagerAdapter pagerAdapter = new PagerAdapter(getSupportFragmentManager());

        viewPager.setAdapter(pagerAdapter);
        // The adapter doubles as the page listener so it can recolour the tabs on each page
        // change.
        viewPager.addOnPageChangeListener(pagerAdapter);
        // With a limit of 5 and only five pages, every page stays alive when swiped away and keeps
        // its state.
        viewPager.setOffscreenPageLimit(5);

        backLayout = findViewById(R.id.qr_back);
        backLayout.setOnClickListener(this);

        shareLayout = findViewById(R.id.qr_share);
        shareLayout.setOnClickListener(this);

        tabsIndicator = findViewById(R.id.bottom_tabs);

        tabsIndicator.setViewPager(viewPager);

        AdManager.showAd(activity, R.id.ad_banner);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.qr_share:
                        // The path is a static shared by all fragments, so the last value any of
                        // them set is what gets shared; empty or null shows the error toast.
                        String imagePath = QrTypeFragment.savedImagePath;
                        if (!TextUtils.isEmpty(imagePath)) {
                            if (ShareGuard.isBlocked(activity))
                                return;
                            ShareUtils.shareFile(activity, imagePath, "com.example.project2.FileProvider");
                        } else {
                            Toast.makeText(activity, getString(R.string.share_pic_error2), Toast.LENGTH_SHORT).show();
                        }

                break;
            case R.id.qr_back:
                activity.finish();
                break;
        }

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.project2_activity_function_qr);
        activity = this;

        // The delayed post runs on the main thread after 300 ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // A screen closed within the delay gets no pager.
                if (!isDestroyed()) setupPager();
            }
        }, 300);


    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the key-down event of Back is handled. The fragments are asked in page order, the
        // first to return true consumes the key, and if none does the superclass handles it.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {

            if (firstFragment instanceof QrTypeFragment && firstFragment.showInputPanel())
                return true;
            if (secondFragment instanceof QrTypeFragment && secondFragment.showInputPanel())
                return true;
            if (thirdFragment instanceof QrTypeFragment && thirdFragment.showInputPanel())
                return true;
            if (fourthFragment instanceof QrTypeFragment && fourthFragment.showInputPanel())
                return true;
            if (fifthFragment instanceof QrTypeFragment && fifthFragment.showInputPanel())
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private class PagerAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener {

        /**
         * List order is page order, which is also the type index passed to newInstance.
         */
        private List<Fragment> fragments = new ArrayList<>();

        public PagerAdapter(FragmentManager fm) {
            super(fm);
            fragments.add(firstFragment);
            fragments.add(secondFragment);
            fragments.add(thirdFragment);
            fragments.add(fourthFragment);
            fragments.add(fifthFragment);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            Log.d("FuctionQRcodeActivity", "onPageSelected: position is "+position);
            // Example: with five tabs and position 2 selected, tab 2 gets the tinted background
            // and tabs 0, 1, 3 and 4 turn white.
            for (int i=0;i<tabsIndicator.getChildCount();i++){
                if (position == i) {
                    // #0F000000 is black with alpha 0x0F for the selected tab; the others are
                    // opaque white.
                    tabsIndicator.getTabView(position).setBackgroundColor(
                            Color.parseColor("#0F000000"));
                } else {
                    tabsIndicator.getTabView(i).setBackgroundColor(Color.WHITE);

                }
            }
        }



        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }
}
