/*
 * Reply holding one filePath string, which can be read only through its getter.
 */
package com.landalia.pluginmain.cloudmodule.gifmake;

public class GifMakeResponse {
    private String filePath;

    public String getFilePath() {
        return filePath;
    }
}
