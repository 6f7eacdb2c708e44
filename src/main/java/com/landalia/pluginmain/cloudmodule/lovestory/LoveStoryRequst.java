/*
 * Body for lovestory/addLoveStory, written only through setters. Gson sends every int even when it
 * is unset, so contentLen, isForbid, loveNumber and viewNumber go out as 0 unless set, while unset
 * strings are left out.
 */
package com.landalia.pluginmain.cloudmodule.lovestory;

public class LoveStoryRequst {
    private String title;
    private String content;
    /**
     * Not derived from content here; the caller has to set it, for example 120 for a 120-character
     * story, or the server receives 0.
     */
    private int contentLen;
    private String writerNickName;
    private String contactNumber;
    private String inneruserid;
    private int isForbid;
    private String source;
    private int loveNumber;
    private int viewNumber;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setContentLen(int contentLen) {
        this.contentLen = contentLen;
    }

    public void setWriterNickName(String writerNickName) {
        this.writerNickName = writerNickName;
    }

    public void setContactNumber(String contactNumber) {
        this.contactNumber = contactNumber;
    }

    public void setInneruserid(String inneruserid) {
        this.inneruserid = inneruserid;
    }

    public void setIsForbid(int isForbid) {
        this.isForbid = isForbid;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setLoveNumber(int loveNumber) {
        this.loveNumber = loveNumber;
    }

    public void setViewNumber(int viewNumber) {
        this.viewNumber = viewNumber;
    }
}
