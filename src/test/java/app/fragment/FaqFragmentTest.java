/*
 * Checks the FAQ link on Home's fifth tab. Tapping it downloads a PDF from the server into the app
 * cache and starts the web viewer with the file path; the viewer loads the file into its WebView
 * through a bundled asset page. The second test lets the download finish on the AsyncTask pool but
 * destroys Home before the main looper runs its result, and expects no activity to be started.
 */
package app.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.webkit.WebView;

import com.gov.in.R;
import com.velvaza.activity.HomeActivity;
import com.velvaza.activity.HomeActivityTest;
import com.velvaza.activity.WebActivityAll;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.ThreadPoolExecutor;

import testsupport.AppTest;

public class FaqFragmentTest extends AppTest {

    @Test
    public void faqLinkDownloadsPdfAndOpensIt() throws Exception {
        activate("alice");
        HomeActivity home = HomeActivityTest.home();
        HomeActivityTest.tab(home, 4);
        home.findViewById(R.id.tv_kavachfaq).performClick();
        // A one-slot array lets the lambda store the intent it polled, since a lambda cannot
        // assign a local variable.
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(home).getNextStartedActivity()) != null);
        Intent open = started[0];
        assertEquals(WebActivityAll.class.getName(), open.getComponent().getClassName());
        // The request path the server recorded for the documents host.
        assertEquals("/opt/faq/FAQ_Guide.pdf", server.last("docs.example").path);
        File pdf = new File(open.getStringExtra("file"));
        // Saved under a fixed name in the app's cache directory.
        assertEquals(new File(app.getCacheDir(), "Kavach.pdf"), pdf);
        // Byte for byte the same file the server sent.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/standin/standin.pdf")), Files.readAllBytes(pdf.toPath()));
        WebActivityAll viewer = Robolectric.buildActivity(WebActivityAll.class, open).setup().get();
        // The viewer passes the file path as the query of its bundled HTML page.
        assertEquals("file:///android_asset/index.html?" + pdf, shadowOf((WebView) viewer.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void leavingBeforeTheDownloadEndsOpensNothing() throws Exception {
        activate("alice");
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        waitFor(() -> controller.get().getApiResponse() != null);
        HomeActivityTest.tab(controller.get(), 4);
        while (shadowOf(controller.get()).getNextStartedActivity() != null) {
            // only what the tap starts counts
        }
        controller.get().findViewById(R.id.tv_kavachfaq).performClick();
        // waits for the download without running the main looper (waitFor would), so its result stays queued until the screen is gone
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // A 20-second limit; each pass sleeps 20 ms, and the test fails once the limit passes.
        long end = System.currentTimeMillis() + 20000;
        // Done when the pool is idle with nothing queued and the server has seen the request.
        while (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty() || server.last("docs.example") == null) {
            assertTrue(System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
        // Home is torn down while the download's result is still queued on the main looper.
        controller.pause().stop().destroy();
        // The queued result runs only now, after destroy, and must not start the viewer.
        ShadowLooper.idleMainLooper();
        assertEquals(null, shadowOf(controller.get()).getNextStartedActivity());
    }
}
