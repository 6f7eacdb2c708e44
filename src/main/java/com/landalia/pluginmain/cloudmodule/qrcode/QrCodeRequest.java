/*
 * Body for qrcode/insertSingleQrText. Gson sends the qr-prefixed names and musicID as JSON keys,
 * and the ints go out as 0 when unset.
 */
package com.landalia.pluginmain.cloudmodule.qrcode;

import java.io.Serializable;

/**
 * 表白二维码页面的内容，云端保存后返回页面 id。
 */
public class QrCodeRequest implements Serializable {
    private String qrTitle;
    private String qrText;
    private int qrType;
    private String qrUserName1;
    private String qrUserName2;
    /**
     * A plain string, so its format is whatever the caller writes; nothing here parses or checks
     * it.
     */
    private String qrTogetherDate;
    private String qrSource;
    private int musicID;

    /**
     * qrText is the only field with a getter, so callers can read back the text they set.
     */
    public String getQrText() {
        return qrText;
    }

    public void setQrText(String qrText) {
        this.qrText = qrText;
    }

    public void setQrTitle(String qrTitle) {
        this.qrTitle = qrTitle;
    }

    public void setQrType(int qrType) {
        this.qrType = qrType;
    }

    public void setQrUserName1(String qrUserName1) {
        this.qrUserName1 = qrUserName1;
    }

    public void setQrUserName2(String qrUserName2) {
        this.qrUserName2 = qrUserName2;
    }

    public void setQrTogetherDate(String qrTogetherDate) {
        this.qrTogetherDate = qrTogetherDate;
    }

    public void setQrSource(String qrSource) {
        this.qrSource = qrSource;
    }

    public void setMusicID(int musicID) {
        this.musicID = musicID;
    }
}
