// Stand-in for the umeng share SDK's platform list (com.umeng): the platforms the callers name.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    QQ, WEIXIN, SINA, MORE;

    public String getName() {
        return name();
    }
}
