/*
 * Request body that CloudRequestUtils sends as JSON to acrostic/generate. Every field is a string,
 * and only word has a getter, so the other fields are written by callers and read only by Gson.
 */
package com.landalia.pluginmain.cloudmodule.acrostic;

import java.io.Serializable;

/**
 * 藏头诗请求：word 的每个字在每行的 pos 位置（1-7，或对角线 lr/rl），每行 length 个字。
 */
public class AcrosticRequest implements Serializable {
    private String word;
    private String length;
    private String pos;
    private String vocab;
    private String source;

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }

    public void setLength(String length) {
        this.length = length;
    }

    public void setPos(String pos) {
        this.pos = pos;
    }

    public void setVocab(String vocab) {
        this.vocab = vocab;
    }

    public void setSource(String source) {
        this.source = source;
    }
}
