/*
 * Covers the start of the app under Robolectric. The opener fetches its config from the local
 * server and caches it, and falls back when the server fails or refuses. The tests also drive the
 * update dialog and the intro pages. Update cases run the Host on a copy of the stub data file
 * with the version code and forced flag edited. One test points the app's base URL at a throwaway
 * server that answers every request with status 0. Results are checked by the current activity,
 * the shown texts and views, and the "status" preferences.
 */
package com.fennerix.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fennerix.app.activity.IntroActivity;
import com.fennerix.app.activity.LoginActivity;
import com.fennerix.app.activity.MainActivity;
import com.fennerix.app.activity.OpenerActivity;
import com.fennerix.app.activity.WebsiteUpdateActivity;
import com.fennerix.app.include.AppConstant;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J1 splash and config, J2 update dialog, J3 intro carousel. */
@RunWith(RobolectricTestRunner.class)
public class StartupTest {

    /**
     * Created in each test; close skips it when a test failed before creating it.
     */
    private Host host;

    @After
    public void close() {
        if (host != null) host.close();
    }

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("status", Context.MODE_PRIVATE);
    }

    /** A copy of the server's data file with the config's update fields changed. */
    private static Path withUpdate(boolean forced) throws Exception {
        // Both replacements match the text exactly; forced decides whether the No button may show.
        String data = new String(Files.readAllBytes(Paths.get("stubs/server/servers.json")), "UTF-8")
                .replace("\"latest_version_code\": 16", "\"latest_version_code\": 17")
                .replace("\"update_forced\": false", "\"update_forced\": " + forced);
        Path p = Files.createTempFile("servers", ".json");
        Files.write(p, data.getBytes("UTF-8"));
        return p;
    }

    @Test
    public void splashCachesTheConfigAndOpensTheIntro() throws Exception {
        host = new Host();
        host.launch(OpenerActivity.class);
        assertEquals(IntroActivity.class, host.current().getClass());
        // The cached reply must carry status 1, unlike the status 0 the rejection test serves.
        assertTrue(prefs().getString("cachedMainRP", "").contains("\"status\":\"1\""));
    }

    @Test
    public void splashFallsBackToTheCachedConfigWhenTheServerFails() throws Exception {
        host = new Host(withUpdate(false));
        host.launch(OpenerActivity.class);
        assertTrue(host.texts().contains("A new version of FenneRix is available."));
        AppConstant.mainRP = null; // a new process: the config in memory is gone, the cached one stays
        // With the server stopped, the second launch can only get the update offer from the cached
        // config.
        host.server.stop();
        host.launch(OpenerActivity.class);
        assertTrue(host.texts().contains("A new version of FenneRix is available."));
    }

    @Test
    public void splashFallsBackToTheDefaultConfigWhenTheServerRejectsIt() throws Exception {
        host = new Host();
        // Port 0 lets the system choose a free port, which is read back to build the base URL.
        HttpServer rejecting = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        rejecting.createContext("/", x -> {
            byte[] reply = "{\"status\":\"0\",\"message\":\"Closed for maintenance\"}".getBytes("UTF-8");
            x.sendResponseHeaders(200, reply.length);
            x.getResponseBody().write(reply);
            x.close();
        });
        rejecting.start();
        // Every request now reaches this server, and its status 0 must not stop the app from going
        // on to the intro.
        AppConstant.BASE_URL = "http://127.0.0.1:" + rejecting.getAddress().getPort() + "/";
        try {
            host.launch(OpenerActivity.class);
            assertEquals(IntroActivity.class, host.current().getClass());
        } finally {
            // Stopped in finally, so a failed assertion still frees the port.
            rejecting.stop(0);
        }
    }

    @Test
    public void optionalUpdateCanBeSkippedToTheMainScreen() throws Exception {
        host = new Host(withUpdate(false));
        host.launch(OpenerActivity.class);
        assertTrue(host.texts().contains("A new version of FenneRix is available."));
        host.tap("bNo");
        assertEquals(MainActivity.class, host.current().getClass());
    }

    @Test
    public void forcedUpdateOffersOnlyTheUpdate() throws Exception {
        host = new Host(withUpdate(true));
        host.launch(OpenerActivity.class);
        // A forced update hides the No button, leaving only the update.
        assertFalse(host.find("bNo").isShown());
        host.tap("bYes");
        assertEquals(WebsiteUpdateActivity.class, host.current().getClass());
    }

    @Test
    public void introPagesThroughToTheLoginScreen() throws Exception {
        host = new Host();
        host.launch(OpenerActivity.class);
        host.tap("btnNext");
        RecyclerView pages = (RecyclerView) host.find("introRecycler");
        // The second page's image is checked by the drawable resource it was created from.
        ImageView second = pages.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.icon);
        assertEquals(R.drawable.banner_intro2, shadowOf(second.getDrawable()).getCreatedFromResId());
        host.tap("btnNext");
        // On the last page Skip is hidden and Next reads Finish; the third tap ends the intro and
        // stores onboardingDone.
        assertFalse(host.find("skipButton").isShown());
        assertEquals(host.current().getString(R.string.finish), ((TextView) host.find("btnNext")).getText().toString());
        host.tap("btnNext");
        assertEquals(LoginActivity.class, host.current().getClass());
        assertTrue(prefs().getBoolean("onboardingDone", false));
    }

    @Test
    public void introSkipGoesStraightToTheLoginScreen() throws Exception {
        host = new Host();
        host.launch(OpenerActivity.class);
        // Skip from the first page leads straight to login, without paging.
        host.tap("skipButton");
        assertEquals(LoginActivity.class, host.current().getClass());
    }
}
