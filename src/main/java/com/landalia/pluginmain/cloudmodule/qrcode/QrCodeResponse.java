/*
 * Reply holding the qrcodeUrl string, which can be both read and set.
 */
package com.landalia.pluginmain.cloudmodule.qrcode;

public class QrCodeResponse {
    private String qrcodeUrl;

    public String getQrcodeUrl() {
        return qrcodeUrl;
    }

    public void setQrcodeUrl(String qrcodeUrl) {
        this.qrcodeUrl = qrcodeUrl;
    }
}
