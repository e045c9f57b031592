/*
 * Starts ThemeApiService directly with an action and extras, and checks the local broadcast it
 * sends back. The first two tests run against ThemeServer; the last uses a bare HTTP server that
 * answers every path with an empty JSON object. call registers a receiver for the callback action
 * before starting the service, then waits up to Harness.await's ten seconds for the first
 * broadcast. The assertions cover http_status_code, server_code, the decoded fields and the paths
 * that ThemeServer logged.
 */
package com.zenlanor.cma.clauncher.theme;

import static com.zenlanor.cma.clauncher.Harness.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.sun.net.httpserver.HttpServer;
import com.zenlanor.cma.clauncher.Harness;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import server.ThemeServer;

@RunWith(RobolectricTestRunner.class)
public class ThemeApiServiceTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ThemeServer server;

    @Before
    public void startServer() throws Exception {
        server = Harness.startServer(folder.getRoot());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * extras are key and value pairs, so there must be an even number of them.
     */
    private Intent call(String action, String callback, String... extras) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        final List<Intent> results = new ArrayList<Intent>();
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                results.add(intent);
            }
        }, new IntentFilter(callback));
        Intent request = new Intent(context, ThemeApiService.class).setAction(action);
        for (int i = 0; i < extras.length; i += 2) {
            request.putExtra(extras[i], extras[i + 1]);
        }
        // The receiver is registered first so that a broadcast sent during startCommand is not
        // missed.
        Robolectric.buildService(ThemeApiService.class, request).create().startCommand(0, 1);
        assertTrue(await(() -> !results.isEmpty()));
        return results.get(0);
    }

    @Test
    public void checkVersionBroadcastsTheLatestApk() throws Exception {
        byte[] apk = new byte[3000];
        new Random(1).nextBytes(apk);
        Files.write(new File(folder.getRoot(), "launcher-2.apk").toPath(), apk);

        Intent result = call("cyou.cma.clauncher.theme.check.version", "cyou.cma.clauncher.theme.version.callback",
                "channel", "preview");
        assertEquals(200, result.getIntExtra("http_status_code", 0));
        assertEquals(100, result.getIntExtra("server_code", 0));
        assertEquals(Harness.md5(apk), result.getStringExtra("md5"));
        assertEquals(3000, result.getIntExtra("size", 0));
        // The url comes from the server's reply and is not the loopback address, because requests
        // reach the server through the proxy properties.
        assertEquals("http://api.theme-host.example/apk/launcher-2.apk", result.getStringExtra("url"));
        // With one param, the params extra reads key, colon, value, then a space.
        assertEquals("channel:preview ", result.getStringExtra("params"));
        // The intent's channel extra becomes the channel query param.
        assertTrue(server.requests.contains("/client/apk/getLastestApk.do?channel=preview"));
    }

    @Test
    public void supportLauncherLookupHandsOnTheBodyForKnownTemplatesOnly() throws Exception {
        // Template 7 has launchers 21 and 22. Template 8 is not listed, which gives the 404 server
        // code below.
        Files.write(new File(folder.getRoot(), "support.properties").toPath(), "7=21,22\n".getBytes());
        String action = "cyou.cma.clauncher.theme.get.support.launcher";
        String callback = "cyou.cma.clauncher.theme.support.launcher.info.callback";

        Intent known = call(action, callback, "templateId", "7", "templateVersionCode", "3");
        assertEquals(200, known.getIntExtra("http_status_code", 0));
        assertEquals(100, known.getIntExtra("server_code", 0));
        JSONObject data = new JSONObject(known.getStringExtra("supportLauncherInfos")).getJSONObject("data");
        assertEquals("[21,22]", data.getJSONArray("launchers").toString());
        // The templateVersionCode extra is sent as the versionCode query param.
        assertTrue(server.requests.contains("/client/themetemplate/get.do?templateId=7&versionCode=3"));

        Intent unknown = call(action, callback, "templateId", "8", "templateVersionCode", "3");
        assertEquals(404, unknown.getIntExtra("server_code", 0));
    }

    @Test
    public void aReplyWithoutItsDataObjectIsReportedWithServerCodeZero() throws Exception {
        HttpServer bare = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        bare.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, 2);
            exchange.getResponseBody().write("{}".getBytes());
            exchange.close();
        });
        bare.start();
        System.setProperty("http.proxyPort", Integer.toString(bare.getAddress().getPort()));
        try {
            Intent version = call("cyou.cma.clauncher.theme.check.version", "cyou.cma.clauncher.theme.version.callback",
                    "channel", "preview");
            assertEquals(200, version.getIntExtra("http_status_code", 0));
            // A default of -1 tells an explicit 0 apart from a missing extra.
            assertEquals(0, version.getIntExtra("server_code", -1));
            // With server_code 0 and status 200, mVersionReceiver would show the server-error
            // toast and start no download.
            assertFalse(version.hasExtra("url"));
            Intent support = call("cyou.cma.clauncher.theme.get.support.launcher",
                    "cyou.cma.clauncher.theme.support.launcher.info.callback", "templateId", "7", "templateVersionCode", "3");
            assertEquals(200, support.getIntExtra("http_status_code", 0));
            assertEquals(0, support.getIntExtra("server_code", -1));
        } finally {
            bare.stop(0);
        }
    }
}
