/*
 * Paging body for qrcodesay/queryQrCodeSay. Ints default to 0, so a request that never sets
 * imgType queries every image type.
 */
package com.landalia.pluginmain.cloudmodule.qrcodesay;

/**
 * imgType 1-3 只查该类图片，0 查全部。
 */
public class QrcodeSayRequest {
    private int pageNo;
    private int pageSize;
    private int queryType;
    private int imgType;

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setQueryType(int queryType) {
        this.queryType = queryType;
    }

    public void setImgType(int imgType) {
        this.imgType = imgType;
    }
}
