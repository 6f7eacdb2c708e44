/*
 * Runs the cloud request helpers against the local test server started before each test and turns
 * their callbacks into a result. The cases are a paged image feed query, a download of a missing
 * file, and a query to a port with nothing listening.
 */
package com.landalia.pluginmain.cloudmodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.example.project2.TestSupport;
import com.landalia.plugincommonbase.callback.MusicRequestCallback;
import com.landalia.pluginmain.cloudmodule.qrcodesay.QrcodeSayRequest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
public class CloudRequestUtilsTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
    }

    /** Runs one call and returns {"success" or "failure", code, data}. */
    private static Object[] call(Consumer<MusicRequestCallback> request) throws Exception {
        // The future lets the test wait for whichever callback fires, on any thread; only the
        // first completion counts.
        CompletableFuture<Object[]> answer = new CompletableFuture<>();
        request.accept(new MusicRequestCallback() {
            @Override
            public void onSuccess(int code, Object data) {
                answer.complete(new Object[]{"success", code, data});
            }

            @Override
            public void onFailure(int code, Object data) {
                answer.complete(new Object[]{"failure", code, data});
            }
        });
        // After ten seconds get throws TimeoutException, so a request that never calls back fails
        // instead of hanging.
        return answer.get(10, TimeUnit.SECONDS);
    }

    @Test
    public void pagedImageFeedAnswersInTheParsedShape() throws Exception {
        QrcodeSayRequest request = new QrcodeSayRequest();
        request.setPageNo(2);
        request.setPageSize(5);
        request.setImgType(2);
        Object[] answer = call(cb -> CloudRequestUtils.queryQrCodeSay(request, cb));
        assertEquals("success", answer[0]);
        // The answer's data is a JSON string with the page under data.result.
        JSONObject result = new JSONObject((String) answer[2]).getJSONObject("data").getJSONObject("result");
        assertEquals(12, result.getInt("count"));
        // 12 rows in pages of 5 give 3 pages, and page 2 is full with rows 6 to 10.
        assertEquals(3, result.getInt("totalPages"));
        assertEquals(5, result.getInt("pageSize"));
        assertEquals(2, result.getInt("currentPage"));
        JSONArray rows = result.getJSONArray("data");
        assertEquals(5, rows.length());
        for (int i = 0; i < rows.length(); i++) {
            // Every row must have the requested type 2.
            assertEquals(2, rows.getJSONObject(i).getInt("img_type"));
        }
    }

    @Test
    public void missingFileReachesOnFailureAndSavesNothing() throws Exception {
        File dir = Files.createTempDirectory("dl").toFile();
        // The base url comes from the cloud.base.url property and must end with '/'.
        String url = System.getProperty("cloud.base.url") + "files/nothing.gif";
        Object[] answer = call(cb -> CloudRequestUtils.downloadImageUrlByOKhttp(url, dir.getPath(), "a.gif", cb));
        assertEquals("failure", answer[0]);
        // The HTTP 404 reaches onFailure as the code, and no file is left behind.
        assertEquals(404, answer[1]);
        assertFalse(new File(dir, "a.gif").exists());
    }

    @Test
    public void serverDownReachesOnFailure() throws Exception {
        String saved = System.getProperty("cloud.base.url");
        int port;
        // Binding port 0 yields a free port; closing the socket leaves nothing listening there.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        System.setProperty("cloud.base.url", "http://127.0.0.1:" + port + "/");
        try {
            Object[] answer = call(cb -> CloudRequestUtils.queryH5Type(cb));
            assertEquals("failure", answer[0]);
        } finally {
            // Restored in finally, so later tests reach the server again.
            System.setProperty("cloud.base.url", saved);
        }
    }
}
