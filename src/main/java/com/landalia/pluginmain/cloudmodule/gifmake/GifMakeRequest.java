/*
 * Body for gifmake/makeGif. body is a JSON string nested inside the JSON request, so Gson escapes
 * its quotes.
 */
package com.landalia.pluginmain.cloudmodule.gifmake;

/**
 * name 是模板名，body 是各行文字的 JSON，如 {"0":"hi","1":""}。
 */
public class GifMakeRequest {
    private String name;
    private String body;

    public void setName(String name) {
        this.name = name;
    }

    public void setBody(String body) {
        this.body = body;
    }
}
