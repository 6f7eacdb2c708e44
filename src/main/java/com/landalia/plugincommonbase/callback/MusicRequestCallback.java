package com.landalia.plugincommonbase.callback;

/**
 * Result of a cloud request: code 0 with the body on success, the error code otherwise.
 */
public interface MusicRequestCallback {
    void onSuccess(int code, Object data);

    void onFailure(int code, Object data);
}
