package com.example.project2;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.core.content.FileProvider;

import com.landalia.stubserver.StubCloudServer;

import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Test helpers: the stub cloud server on 127.0.0.1, FileProvider's roots, waiting for background work. */
public final class TestSupport {
    private TestSupport() {
    }

    /** Starts the stub cloud server once per JVM and points the app's server setting at it. */
    public static synchronized void startServer() throws Exception {
        String url = System.getProperty("cloud.base.url");
        if (url == null || !url.startsWith("http://127.0.0.1:")) {
            StubCloudServer server = StubCloudServer.start(0);
            System.setProperty("cloud.base.url", "http://127.0.0.1:" + server.getPort() + "/");
        }
    }

    /** An address on this machine where nothing listens: a port opened and closed again. */
    public static String refusedUrl() throws IOException {
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            return "http://127.0.0.1:" + socket.getLocalPort() + "/";
        }
    }

    /** FileProvider caches the roots of the first test's files dir in a static map: forget them. */
    public static void forgetFileProviderRoots() {
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    /** Runs the main looper until the condition holds; fails after timeoutMs. */
    public static void waitFor(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met within " + timeoutMs + " ms");
            }
            Thread.sleep(20);
        }
    }
}
