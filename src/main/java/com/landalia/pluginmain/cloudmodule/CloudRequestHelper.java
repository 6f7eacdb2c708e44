/*
 * Builds the shared query-string tail for cloud GET urls from the application context's source
 * value and package name.
 */
package com.landalia.pluginmain.cloudmodule;

import android.content.Context;

import com.landalia.plugincommonbase.utils.CommonUtils;
import com.landalia.pluginmain.MyApplication;

public class CloudRequestHelper {

    /**
     * GET 请求的公共参数：first 为 true 时以 "?" 开头，否则以 "&" 开头。
     */
    public static String buildGetCommP(boolean first) {
        Context context = MyApplication.getAppContext();
        // For example, buildGetCommP(true) gives "?source=<source>&pkg=<package>".
        return (first ? "?" : "&") + "source=" + CommonUtils.getSource(context)
                + "&pkg=" + context.getPackageName();
    }
}
