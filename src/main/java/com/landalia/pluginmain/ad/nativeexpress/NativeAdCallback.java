/*
 * Receives native express ad events from NativeExpressAdHelper: the ad view on load and close, an
 * error code and message when no ad is available, and the view's toString text otherwise.
 */
package com.landalia.pluginmain.ad.nativeexpress;

import android.view.View;

public interface NativeAdCallback {
    void onAdLoaded(View adView);

    void onAdLeftApplication(String adInfo);

    void onAdClosed(View adView);

    void onAdOpenOverlay(String adInfo);

    void onAdCloseOverlay(String adInfo);

    void onRenderFail(String adInfo);

    void onAdClicked(String adInfo);

    void onAdExposure(String adInfo);

    void onRenderSuccess(String adInfo);

    void onNoAd(int errorCode, String errorMsg);
}
