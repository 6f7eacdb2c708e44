/*
 * Places a GDT unified banner ad in an activity's container view and starts loading it. loadBanner
 * looks up the container and builds the banner with a listener that only writes each ad event to
 * the log. It then sizes the banner to the full screen width at a 6.4 to 1 ratio, attaches it, and
 * only then requests the ad.
 */
package com.landalia.plugingdtads;

import android.app.Activity;
import android.graphics.Point;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.comm.util.AdError;

public class GdtAdUtils {

    /**
     * 加载Banner广告
     * @param activity 当前上下文
     * @param containerId 父容器
     * @param appId
     * @param posId 广告ID
     */
    public static void loadBanner(Activity activity, int containerId, String appId, String posId) {
        // containerId must name a ViewGroup in the activity's current layout; if the lookup
        // returns null, addView below throws a NullPointerException.
        ViewGroup holderView = activity.findViewById(containerId);
        UnifiedBannerView banner = new UnifiedBannerView(activity, appId, posId, new UnifiedBannerADListener() {
            @Override
            public void onNoAD(AdError error) {
                Log.i("LOG_GdtAdUtils", "onNoAD " + error.getErrorMsg() + " errorcode = " + error.getErrorCode());
            }

            @Override
            public void onADReceive() {
                Log.i("LOG_GdtAdUtils", "onADReceive: ");
            }

            @Override
            public void onADExposure() {
                Log.i("LOG_GdtAdUtils", "onADExposure: ");
            }

            @Override
            public void onADClosed() {
                Log.i("LOG_GdtAdUtils", "onADClosed: ");
            }

            @Override
            public void onADClicked() {
                Log.i("LOG_GdtAdUtils", "onADClicked: ");
            }

            @Override
            public void onADLeftApplication() {
                Log.i("LOG_GdtAdUtils", "onADLeftApplication: ");
            }

            @Override
            public void onADOpenOverlay() {
                Log.i("LOG_GdtAdUtils", "onADOpenOverlay: ");
            }

            @Override
            public void onADCloseOverlay() {
                Log.i("LOG_GdtAdUtils", "onADCloseOverlay: ");
            }
        });

        Point windowSize = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(windowSize);
        int windowWidth = windowSize.x;
        int width = Math.round(1.0f * windowWidth);
        // Height is the width divided by 6.4 and rounded, so a 1080 px wide screen gives 1080 /
        // 6.4 = 168.75, which rounds to 169 px.
        int height = Math.round(width / 6.4f);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
        // Every call adds a new banner view, so calling again with the same container stacks
        // another one.
        holderView.addView(banner, params);

        banner.loadAD();
    }

}
