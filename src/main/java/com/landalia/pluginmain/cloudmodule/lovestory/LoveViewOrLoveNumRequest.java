/*
 * Body for lovestory/incrementViewOrLoveNum; type 1 adds a view, while 0 and 2 both add a like.
 */
package com.landalia.pluginmain.cloudmodule.lovestory;

/**
 * type 1 浏览数加一，其他为喜欢数加一。
 */
public class LoveViewOrLoveNumRequest {
    private int think_id;
    private int type;

    public void setThink_id(int think_id) {
        this.think_id = think_id;
    }

    public void setType(int type) {
        this.type = type;
    }
}
