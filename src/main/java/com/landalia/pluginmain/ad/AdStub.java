/*
 * Runs AppKeyUtils.init and prepare once, with the application context, when the class is first
 * used; its two public methods do nothing, so calling them only triggers that setup.
 */
package com.landalia.pluginmain.ad;

import android.app.Activity;

import com.landalia.plugincommonbase.config.AppKeyUtils;
import com.landalia.pluginmain.MyApplication;

public class AdStub {

    static {
        AppKeyUtils.init(MyApplication.getAppContext());
        AppKeyUtils.prepare(MyApplication.getAppContext());
    }

    /**
     * @param activity 当前上下文
     */
    public static void prepareAd(Activity activity) {
        //noop
    }

    /**
     * @param activity 当前上下文
     * @param containerId 广告位ID
     */
    public static void prepareAdSlot(Activity activity, int containerId) {
        //noop
    }

}
