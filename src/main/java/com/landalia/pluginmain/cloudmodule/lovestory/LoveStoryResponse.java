/*
 * Holds one story's id, text, author nickname and counts. It has only getters, so its fields are
 * filled by deserialization, and being Serializable it can travel in an Intent extra. think_id is
 * the same id that LoveViewOrLoveNumRequest takes.
 */
package com.landalia.pluginmain.cloudmodule.lovestory;

import java.io.Serializable;

public class LoveStoryResponse implements Serializable {
    private int think_id;
    private String title;
    private String content;
    private String writerNickName;
    private int viewNumber;
    private int loveNumber;

    public int getThink_id() {
        return think_id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getWriterNickName() {
        return writerNickName;
    }

    public int getViewNumber() {
        return viewNumber;
    }

    public int getLoveNumber() {
        return loveNumber;
    }
}
