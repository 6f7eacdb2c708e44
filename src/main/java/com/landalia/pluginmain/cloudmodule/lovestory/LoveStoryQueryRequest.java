/*
 * Paging body for lovestory/queryLoveStory. Ints left unset are sent as 0, and 0 is none of the
 * listed queryType orders, so queryType must be set to get one of them.
 */
package com.landalia.pluginmain.cloudmodule.lovestory;

/**
 * queryType: 5 最新在前，4 最早在前，3 浏览最多在前，2 浏览最少在前。
 */
public class LoveStoryQueryRequest {
    private String source;
    private int pageNo;
    private int pageSize;
    private int queryType;

    public void setSource(String source) {
        this.source = source;
    }

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setQueryType(int queryType) {
        this.queryType = queryType;
    }
}
