/*
 * Paging body for gifmake/queryGifType; Gson writes primitive ints, so unset fields go out as 0.
 */
package com.landalia.pluginmain.cloudmodule.gifmake;

public class GifMakeTypeRequest {
    private int pageNo;
    private int pageSize;

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }
}
