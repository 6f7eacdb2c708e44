/*
 * Sets up a carousel over three bundled drawables with a circle indicator; the constructor takes
 * the activity and banner, and initBanner must be called to fill the carousel.
 */
package com.landalia.pluginmain.banner;

import android.app.Activity;

import com.landalia.pluginmain.R;
import com.youth.banner.Banner;
import com.youth.banner.adapter.BannerImageAdapter;
import com.youth.banner.holder.BannerImageHolder;
import com.youth.banner.indicator.CircleIndicator;

import java.util.Arrays;

/**
 * Fills the home screen's carousel.
 */
public class BannerHelper {
    private Activity activity;
    private Banner banner;

    public BannerHelper(Activity activity, Banner banner) {
        this.activity = activity;
        this.banner = banner;
    }

    public void initBanner() {
        // The adapter's data are drawable resource ids, so each bound page just sets its image
        // from the id for that position.
        banner.setAdapter(new BannerImageAdapter<Integer>(Arrays.asList(R.drawable.banner_1, R.drawable.banner_2, R.drawable.banner_3)) {
            @Override
            public void onBindView(BannerImageHolder holder, Integer imageRes, int position, int size) {
                holder.imageView.setImageResource(imageRes);
            }
        });
        banner.setIndicator(new CircleIndicator(activity));
    }
}
