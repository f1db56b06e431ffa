/*
 * Tests GadgetsManager's app-info getters and its APK update flow. downloadAndInstallApk fetches a
 * URL from a local HTTP server and reports success or failure by a native onLuaCallback, which a
 * shadow logs under the bridge tag. It saves the file under apk_2_update in external storage and
 * starts an install activity through a content URI. The result arrives asynchronously, so the test
 * polls the log and the started activities.
 */
package com.belvalor.managers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.sun.net.httpserver.HttpServer;

import org.cocos2dx.lua.AppHarness;
import org.junit.Test;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;

public class GadgetsManagerTest extends AppHarness {

    @Test
    public void appInfoAnswers() {
        GadgetsManager gadgets = GadgetsManager.getInstance();
        assertEquals("1.0", gadgets.getVersionBuild());
        assertEquals("1", gadgets.getVersionCode());
        assertEquals("com.belvalor", gadgets.getPackageName());
        assertEquals("Belvalor", gadgets.getAppName());
    }

    /**
     * Polls up to 200 times at 50 ms, about ten seconds, until at least calls bridge entries
     * exist; on timeout it returns whatever arrived, so the assert shows what actually came.
     */
    private List<String> awaitLua(int calls) throws InterruptedException {
        for (int i = 0; i < 200 && lua().size() < calls; i++) {
            Thread.sleep(50);
        }
        return lua();
    }

    @Test
    public void apkIsDownloadedThenInstalledThroughTheFileProvider() throws Exception {
        // Bytes wrap through 0 to 255, so a truncated or shifted copy fails the byte comparison
        // below.
        byte[] apk = new byte[5000];
        for (int i = 0; i < apk.length; i++) {
            apk[i] = (byte) i;
        }
        // Port 0 lets the system pick a free port, which is read back for the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/game.apk", exchange -> {
            exchange.sendResponseHeaders(200, apk.length);
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(apk);
            }
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            // The last two arguments are Lua callback handles; 61 is reported on success, and 64
            // for the second download, which the server answers with 404 because no /missing.apk
            // context exists.
            GadgetsManager.getInstance().downloadAndInstallApk(base + "/game.apk", "game.apk", 61, 62);
            assertEquals(List.of("native onLuaCallback 61"), awaitLua(1));
            // After success, both the total and the downloaded counters equal the 5000 served
            // bytes.
            assertEquals(apk.length, GadgetsManager.getInstance().getApkDownloadTotal());
            assertEquals(apk.length, GadgetsManager.getInstance().getApkDownloadAlready());
            GadgetsManager.getInstance().downloadAndInstallApk(base + "/missing.apk", "missing.apk", 63, 64);
            assertEquals("native onLuaCallback 64", awaitLua(2).get(1));
        } finally {
            server.stop(0);
        }
        // The saved file must match the served bytes exactly.
        File file = new File(Environment.getExternalStorageDirectory(), "apk_2_update/game.apk");
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
        // The install intent uses the package-archive MIME type and a content URI under the
        // com.belvalor.installapk authority.
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(Uri.parse("content://com.belvalor.installapk/apk_2_update/game.apk"), install.getData());

        // Installing by file name alone starts an activity with the same content URI; it arrives
        // asynchronously, so the loop idles the looper and polls.
        GadgetsManager.getInstance().installApk("game.apk");
        Intent again = null;
        for (int i = 0; i < 200 && again == null; i++) {
            Thread.sleep(50);
            lua();
            again = shadowOf(app).getNextStartedActivity();
        }
        assertEquals(install.getData(), again.getData());
    }
}
