/*
 * Body for qrcodesay/updateData. id picks the item; updateType is 0 when unset, so an unset
 * request adds a view.
 */
package com.landalia.pluginmain.cloudmodule.qrcodesay;

/**
 * updateType 0 浏览数加一，1 喜欢数加一。
 */
public class QrCodeSayUpdateDataRequest {
    private int id;
    private int updateType;

    public void setId(int id) {
        this.id = id;
    }

    public void setUpdateType(int updateType) {
        this.updateType = updateType;
    }
}
