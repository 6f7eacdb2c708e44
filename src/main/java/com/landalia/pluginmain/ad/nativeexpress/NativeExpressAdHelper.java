/*
 * Loads one GDT native express ad for an activity and forwards its events to a NativeAdCallback.
 * loadAd returns at once unless AdManager.isAdEnabled allows ads. Otherwise it builds a
 * full-width, auto-height loader, requests a single ad, renders the first returned view and hands
 * it to the callback. The render result then arrives through onRenderSuccess or onRenderFail.
 */
package com.landalia.pluginmain.ad.nativeexpress;

import android.app.Activity;
import android.util.Log;

import com.landalia.plugincommonbase.config.AppKeyUtils;
import com.landalia.pluginmain.ad.AdManager;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;

import java.util.List;

public class NativeExpressAdHelper {
    private Activity activity;
    /**
     * Replaced by each loadAd call, so it refers to the most recent request.
     */
    private NativeExpressAD nativeExpressAd;

    /**
     * Called without a null check from every ad event, so it must not be null.
     */
    private NativeAdCallback listener;

    public NativeExpressAdHelper(Activity activity, NativeAdCallback listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void loadAd() {
        if (!AdManager.isAdEnabled(activity)) {
            return;
        }

        ADSize adSize = new ADSize(ADSize.FULL_WIDTH, ADSize.AUTO_HEIGHT);
        nativeExpressAd = new NativeExpressAD(activity, adSize,
                AppKeyUtils.getGdtAppId(activity), AppKeyUtils.getNativeExpressPosId(activity), new NativeExpressAD.NativeExpressADListener() {
            @Override
            public void onADLoaded(List<NativeExpressADView> adList) {
                // Only the first view is used, matching the single ad requested by loadAD(1); an
                // empty list would make get(0) throw.
                NativeExpressADView adView = adList.get(0);
                if (adView != null) {
                    // The view is handed over right after render is called; whether rendering
                    // worked is reported separately through onRenderSuccess or onRenderFail.
                    adView.render();
                    listener.onAdLoaded(adView);
                }
            }

            @Override
            public void onRenderFail(NativeExpressADView nativeExpressADView) {
                Log.i("GdtNativeExpressAdHelpe", "onRenderFail: " + nativeExpressADView.toString());
                listener.onRenderFail(nativeExpressADView.toString());
            }

            @Override
            public void onRenderSuccess(NativeExpressADView nativeExpressADView) {

                Log.i("GdtNativeExpressAdHelpe", "onRenderSuccess: " + nativeExpressADView.toString() + ", adInfo: " );
                listener.onRenderSuccess(nativeExpressADView.toString());
            }

            @Override
            public void onADExposure(NativeExpressADView nativeExpressADView) {
                Log.i("GdtNativeExpressAdHelpe", "onADExposure: " + nativeExpressADView.toString());
                listener.onAdExposure(nativeExpressADView.toString());
            }

            @Override
            public void onADClicked(NativeExpressADView nativeExpressADView) {
                Log.i("GdtNativeExpressAdHelpe", "onADClicked: " + nativeExpressADView.toString());
                listener.onAdClicked(nativeExpressADView.toString());
            }

            @Override
            public void onADClosed(NativeExpressADView adView) {
                // Close and load are the only events that pass the view itself instead of its
                // toString text.
                listener.onAdClosed(adView);
            }

            @Override
            public void onADLeftApplication(NativeExpressADView adView) {
                listener.onAdLeftApplication(adView.toString());
            }

            @Override
            public void onADOpenOverlay(NativeExpressADView adView) {
                listener.onAdOpenOverlay(adView.toString());
            }

            @Override
            public void onADCloseOverlay(NativeExpressADView adView) {
                listener.onAdCloseOverlay(adView.toString());
            }

            @Override
            public void onNoAD(AdError adError) {
                Log.i("GdtNativeExpressAdHelpe", String.format("onNoAD, error code: %d, error msg: %s", adError.getErrorCode(),
                        adError.getErrorMsg()));
                // Passes the SDK's error code and message through unchanged.
                listener.onNoAd(adError.getErrorCode(), adError.getErrorMsg());
            }
        });
        // Requests one ad; the outcome comes back through onADLoaded or onNoAD above.
        nativeExpressAd.loadAD(1);
    }
}
