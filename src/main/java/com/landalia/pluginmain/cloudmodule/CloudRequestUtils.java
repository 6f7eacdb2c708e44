/*
 * Each public method pairs a server path with its request. POST endpoints pass a request object to
 * post, which turns it into JSON, while GET endpoints and the download build a url and go to get.
 * Both end in enqueue on the one shared client, which reports the outcome to the callback as
 * response text, a saved file path or a failure. Calls return at once, so results arrive only
 * through the callback and never by the time the method returns.
 */
package com.landalia.pluginmain.cloudmodule;

import android.util.Log;

import com.google.gson.Gson;
import com.landalia.plugincommonbase.callback.MusicRequestCallback;
import com.landalia.pluginmain.cloudmodule.acrostic.AcrosticRequest;
import com.landalia.pluginmain.cloudmodule.adconfig.AdConfigRequest;
import com.landalia.pluginmain.cloudmodule.gifmake.GifMakeRequest;
import com.landalia.pluginmain.cloudmodule.gifmake.GifMakeTypeRequest;
import com.landalia.pluginmain.cloudmodule.lovestory.LoveStoryQueryRequest;
import com.landalia.pluginmain.cloudmodule.lovestory.LoveStoryRequst;
import com.landalia.pluginmain.cloudmodule.lovestory.LoveViewOrLoveNumRequest;
import com.landalia.pluginmain.cloudmodule.qrcode.QrCodeRequest;
import com.landalia.pluginmain.cloudmodule.qrcodesay.QrCodeSayUpdateDataRequest;
import com.landalia.pluginmain.cloudmodule.qrcodesay.QrcodeSayRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 云端接口。请求体为 JSON，HTTP 200 时 onSuccess(0, 返回内容)，否则 onFailure(状态码, 信息)；
 * 回调在 OkHttp 的线程上。服务器地址取系统属性 cloud.base.url。
 */
public class CloudRequestUtils {
    private static final String TAG = "LOG_CloudRequestUtils";
    /**
     * Content type for every POST body; its charset also sets how the JSON string is encoded.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * One client serves all calls, so they share its connection pool and dispatcher threads.
     */
    private static final OkHttpClient client = new OkHttpClient();

    public static String baseUrl() {
        // Read on every request, so a changed property redirects later calls. Paths are appended
        // with no separator, so the value must end with a slash, as the default does.
        return System.getProperty("cloud.base.url", "http://api.service.example/");
    }

    public static void queryAdConfig(AdConfigRequest request, MusicRequestCallback callback) {
        post("adconfig/queryAdConfig", request, callback);
    }

    public static void acrosticGenerate(AcrosticRequest request, MusicRequestCallback callback) {
        post("acrostic/generate", request, callback);
    }

    public static void queryGifType(GifMakeTypeRequest request, MusicRequestCallback callback) {
        post("gifmake/queryGifType", request, callback);
    }

    public static void makeGif(GifMakeRequest request, MusicRequestCallback callback) {
        post("gifmake/makeGif", request, callback);
    }

    public static void queryQrCodeSay(QrcodeSayRequest request, MusicRequestCallback callback) {
        post("qrcodesay/queryQrCodeSay", request, callback);
    }

    public static void qrCodeSayUpdateData(QrCodeSayUpdateDataRequest request, MusicRequestCallback callback) {
        post("qrcodesay/updateData", request, callback);
    }

    public static void queryLoveStory(LoveStoryQueryRequest request, MusicRequestCallback callback) {
        post("lovestory/queryLoveStory", request, callback);
    }

    public static void addLoveStory(LoveStoryRequst request, MusicRequestCallback callback) {
        post("lovestory/addLoveStory", request, callback);
    }

    public static void incrementViewOrLoveNum(LoveViewOrLoveNumRequest request, MusicRequestCallback callback) {
        post("lovestory/incrementViewOrLoveNum", request, callback);
    }

    public static void insertSingleQrText(QrCodeRequest request, MusicRequestCallback callback) {
        post("qrcode/insertSingleQrText", request, callback);
    }

    /**
     * GET endpoints send no body; buildGetCommP(true) starts the query string with the common
     * parameters.
     */
    public static void queryH5Type(MusicRequestCallback callback) {
        get(baseUrl() + "qrcode/queryQrTypes" + CloudRequestHelper.buildGetCommP(true), callback, null);
    }

    public static void queryChooseMusic(MusicRequestCallback callback) {
        get(baseUrl() + "music/queryMusics" + CloudRequestHelper.buildGetCommP(true), callback, null);
    }

    /**
     * 下载 url 到 dir/name，成功时 onSuccess(0, 保存路径)。
     */
    public static void downloadImageUrlByOKhttp(String url, String dir, String name, MusicRequestCallback callback) {
        get(url, callback, new File(dir, name));
    }

    /**
     * Gson writes fields under their Java names and leaves out null ones, so field names such as
     * pkg_name are the JSON keys the server receives.
     */
    private static void post(String path, Object request, MusicRequestCallback callback) {
        String json = new Gson().toJson(request);
        Log.i(TAG, "post " + path + " " + json);
        enqueue(new Request.Builder().url(baseUrl() + path).post(RequestBody.create(JSON, json)).build(),
                callback, null);
    }

    /**
     * A null saveFile means the body comes back as text; a file means the body is written there
     * instead.
     */
    private static void get(String url, MusicRequestCallback callback, File saveFile) {
        enqueue(new Request.Builder().url(url).build(), callback, saveFile);
    }

    private static void enqueue(Request request, final MusicRequestCallback callback, final File saveFile) {
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.i(TAG, "onFailure: " + call.request().url() + " " + e);
                // No HTTP status exists here, so -1 stands for connection, timeout or cancellation
                // errors.
                callback.onFailure(-1, e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // Only exactly 200 counts as success; a 201 or 204 reply, for example, goes to
                    // onFailure with that code.
                    if (response.code() != 200) {
                        callback.onFailure(response.code(), response.message());
                    } else if (saveFile == null) {
                        callback.onSuccess(0, response.body().string());
                    } else {
                        // If the folders cannot be made, opening the stream throws
                        // FileNotFoundException, an IOException, which the catch reports as -1.
                        saveFile.getParentFile().mkdirs();
                        try (FileOutputStream out = new FileOutputStream(saveFile)) {
                            // bytes() holds the whole download in memory before the single write.
                            out.write(response.body().bytes());
                        }
                        // Reached only after try-with-resources has closed the stream, so the file
                        // is complete when the callback gets its path.
                        callback.onSuccess(0, saveFile.getAbsolutePath());
                    }
                } catch (IOException e) {
                    callback.onFailure(-1, e.getMessage());
                } finally {
                    // Runs on every branch, including the non-200 and exception paths, so the
                    // connection is always released.
                    response.close();
                }
            }
        });
    }
}
