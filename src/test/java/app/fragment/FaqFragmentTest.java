package app.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.gov.in.R;
import com.velvaza.activity.HomeActivity;
import com.velvaza.activity.HomeActivityTest;
import com.velvaza.activity.WebActivityAll;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import testsupport.AppTest;

public class FaqFragmentTest extends AppTest {

    @Test
    public void faqLinkDownloadsPdfAndOpensIt() throws Exception {
        activate("alice");
        HomeActivity home = HomeActivityTest.home();
        HomeActivityTest.tab(home, 4);
        home.findViewById(R.id.tv_kavachfaq).performClick();
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(home).getNextStartedActivity()) != null);
        Intent open = started[0];
        assertEquals(WebActivityAll.class.getName(), open.getComponent().getClassName());
        assertEquals("/opt/faq/FAQ_Guide.pdf", server.last("docs.example").path);
        File pdf = new File(open.getStringExtra("file"));
        assertEquals(new File(app.getCacheDir(), "Kavach.pdf"), pdf);
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/standin/standin.pdf")), Files.readAllBytes(pdf.toPath()));
        WebActivityAll viewer = Robolectric.buildActivity(WebActivityAll.class, open).setup().get();
        assertEquals("file:///android_asset/index.html?" + pdf, shadowOf((WebView) viewer.findViewById(R.id.webView)).getLastLoadedUrl());
    }
}
