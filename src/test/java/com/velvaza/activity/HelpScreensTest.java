/*
 * Walks the help hub, tour slides, videos, web pages, about, logs, contact, update, chat and
 * scanner screens. Several static helpers are shared. open checks a started intent's target class
 * and builds that activity. click and drawer press a view or a labelled drawer row and then open
 * whatever the source activity started. pager gives the slides pager an explicit size so its pages
 * exist, and drawableOf reads the resource id a drawable was created from. The tests chain these
 * helpers, each opening the screen from the previous screen's next started intent.
 */
package com.velvaza.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.database.AuthPushDbHelper;
import app.dialog.WebViewDialog;
import app.fragment.ActivatedDeviceFragmentTest;
import app.model.DeviceInfo;

import com.gov.in.R;
import com.velvaza.app.MyApplication;
import com.velvaza.utils.AppConstants;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.Test;
import org.robolectric.Robolectric;

import testsupport.AppTest;

public class HelpScreensTest extends AppTest {

    static <T extends Activity> T open(Class<T> cls, Intent started) {
        // Fails if the intent targets another class, so a wrong navigation shows up here rather
        // than in a later assertion.
        assertEquals(cls.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(cls, started).setup().get();
    }

    /** Clicks a view and opens the screen it starts. */
    static <T extends Activity> T click(Activity a, int id, Class<T> cls) {
        a.findViewById(id).performClick();
        return open(cls, shadowOf(a).getNextStartedActivity());
    }

    /** Clicks the drawer row with the label and opens the screen it starts. */
    static <T extends Activity> T drawer(Activity a, String label, Class<T> cls) {
        RecyclerView nav = a.findViewById(R.id.nav_list);
        // The list is not attached to a sized window; measuring and laying it out at 800x1920
        // creates its row views so they can be searched by label.
        nav.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        nav.layout(0, 0, 800, 1920);
        for (int i = 0; i < nav.getChildCount(); i++) {
            View row = nav.getChildAt(i);
            // A row is either itself a TextView or holds one with id textview; rows with neither
            // are skipped.
            TextView text = row instanceof TextView ? (TextView) row : row.findViewById(R.id.textview);
            // contentEquals compares the label with the CharSequence as shown, and every row with
            // matching text is clicked.
            if (text != null && label.contentEquals(text.getText())) {
                row.performClick();
            }
        }
        return open(cls, shadowOf(a).getNextStartedActivity());
    }

    static ViewPager pager(Activity a) {
        ViewPager pager = a.findViewById(R.id.viewpager);
        // Laying the pager out at 1080x1600 makes it create its pages, so getChildAt(0) returns
        // the first page's view.
        pager.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, 1080, 1600);
        return pager;
    }

    static int drawableOf(ImageView v) {
        // Reads the resource id the shadow recorded, for example R.drawable.one, instead of
        // comparing bitmaps.
        return shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void helpHubLeadsToTheTourSlides() {
        // This static field outlives a single test, so it is set to a known value before the
        // settings screen is built.
        AppConstants.isOtpVisible = false;
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        HelpActivity help = drawer(settings, "Help Videos", HelpActivity.class);
        TakeTourActivity tour = click(help, R.id.ll_take_tour, TakeTourActivity.class);

        ViewPagerActivity slides = click(tour, R.id.ll_weblogin, ViewPagerActivity.class);
        ViewPager pager = pager(slides);
        // The adapter reports 7 pages while the dot row has 6 children, and the first dot starts
        // blue.
        assertEquals(7, pager.getAdapter().getCount());
        assertEquals(R.drawable.one, drawableOf(pager.getChildAt(0).findViewById(R.id.img_placeholder)));
        LinearLayout dots = slides.findViewById(R.id.ll_rolls);
        assertEquals(6, dots.getChildCount());
        assertEquals(R.drawable.blue_dots, drawableOf((ImageView) dots.getChildAt(0)));

        slides.findViewById(R.id.img_right).performClick();
        assertEquals(1, pager.getCurrentItem());
        // Moving right marks dot 1 blue and returns dot 0 to white; moving left goes back to page
        // 0.
        assertEquals(R.drawable.blue_dots, drawableOf((ImageView) dots.getChildAt(1)));
        assertEquals(R.drawable.white_dots, drawableOf((ImageView) dots.getChildAt(0)));
        slides.findViewById(R.id.img_left).performClick();
        assertEquals(0, pager.getCurrentItem());

        // swiping on from the last picture ends the tour in the help hub; so does skip
        pager.setCurrentItem(5, false);
        assertNull(shadowOf(slides).getNextStartedActivity());
        pager.beginFakeDrag();
        pager.fakeDragBy(-300);
        pager.endFakeDrag();
        open(HelpActivity.class, shadowOf(slides).getNextStartedActivity());
        // Skip also leads back to HelpActivity.
        click(slides, R.id.tv_skip, HelpActivity.class);

        // The tour's imap entry opens the same slides activity with 7 pages, starting from a
        // different first picture.
        ViewPagerActivity imap = click(tour, R.id.ll_imap, ViewPagerActivity.class);
        pager = pager(imap);
        assertEquals(7, pager.getAdapter().getCount());
        assertEquals(R.drawable.seven, drawableOf(pager.getChildAt(0).findViewById(R.id.img_placeholder)));
    }

    @Test
    public void videosAndWebPagesLoadTheirContent() {
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        WatchVideoActivity videos = click(help, R.id.ll_watch_video, WatchVideoActivity.class);
        WebActivity web = click(videos, R.id.ll_weblogin, WebActivity.class);
        // Each video entry opens WebActivity on a local GIF asset of its own.
        assertEquals("file:///android_asset/weblogin.gif", shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
        web = click(videos, R.id.ll_imap, WebActivity.class);
        assertEquals("file:///android_asset/launchmail.gif", shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());

        String viewer = "https://drive.google.com/viewerng/viewer?embedded=true&url=";
        String[][] pages = {{"Policy", viewer + "https://mail-portal.example/videos/docs/privacy-policy.pdf"},
                {"EMAIL FAQ", viewer + "https://app-portal.example/opt/faq/email-template-faq.pdf"},
                {"KAVACH FAQ", viewer + "https://app-portal.example/opt/faq/app-faq.pdf"},
                {"VIDEO", "https://videos.example/v/1.mp4"}};
        // key runs from 2 to 5 and selects pages[key - 2]: key 2 expects the Policy title with a
        // viewer-prefixed PDF, and key 5 expects the VIDURLKEY value loaded as is.
        for (int key = 2; key <= 5; key++) {
            Bundle b = new Bundle();
            b.putInt("key", key);
            // VIDURLKEY is set in every bundle, but only key 5 is expected to load it.
            b.putString("VIDURLKEY", "https://videos.example/v/1.mp4");
            web = Robolectric.buildActivity(WebActivity.class, new Intent(app, WebActivity.class).putExtra("bundle", b)).setup().get();
            assertEquals(pages[key - 2][0], ((TextView) web.findViewById(R.id.toolbar_left_tv)).getText().toString());
            assertEquals(pages[key - 2][1], shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
        }
    }

    @Test
    public void smallScreensShowTheirContent() {
        activate("alice");
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        AboutActivity about = drawer(settings, "About", AboutActivity.class);
        assertEquals("Version 4.6.8 (44)", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());
        assertEquals(app.getString(R.string.app_name), ((TextView) about.findViewById(R.id.tv_app_name)).getText().toString());

        // the logs screen lists the current user's rows only
        String user = MyApplication.getInstance().getCurrentAccount(app).getUsrName();
        // Uses the same timestamp format as the access-log rows; this local variable hides the
        // inherited server field inside this method.
        SimpleDateFormat server = new SimpleDateFormat("HH:mm:ss z MMM dd, yyyy", Locale.ENGLISH);
        server.setTimeZone(TimeZone.getTimeZone("GMT+05:30"));
        // One row for the current user and one for another name; the logs list must show only one
        // row.
        for (String name : new String[]{user, "someone-else"}) {
            DeviceInfo log = new DeviceInfo();
            log.setUserName(name);
            log.setAppName("webmail");
            log.setDateTime(server.format(new Date()));
            AuthPushDbHelper.getInstance(app).insertLog(log);
        }
        LogsActivity logs = drawer(settings, "Logs", LogsActivity.class);
        RecyclerView list = logs.findViewById(R.id.rv_logs);
        assertEquals(1, list.getAdapter().getItemCount());

        ContactAdministratorActivity contact = Robolectric.buildActivity(ContactAdministratorActivity.class).setup().get();
        contact.findViewById(R.id.toolbar_left_tv).performClick();
        // The contact screen's toolbar text acts as a back button and finishes the activity.
        assertTrue(contact.isFinishing());
        // The update screen stays open after setup.
        assertFalse(Robolectric.buildActivity(AppUpdateActivity.class).setup().get().isFinishing());

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ChatBotWeb chat = click(home, R.id.chat, ChatBotWeb.class);
        WebView chatView = chat.findViewById(R.id.webView);
        // The chat screen loads its fixed page with JavaScript enabled.
        assertEquals("http://192.168.1.116/index.html", shadowOf(chatView).getLastLoadedUrl());
        assertTrue(chatView.getSettings().getJavaScriptEnabled());
    }

    @Test
    public void scannerShowsItsInstructionsUntilProceed() {
        Activity scanner = Robolectric.buildActivity(SimpleScannerActivityZxing.class).setup().get();
        // the scanner's own dialog: work left over from an earlier test may show another one meanwhile
        Dialog dialog = ActivatedDeviceFragmentTest.dialog(WebViewDialog.class);
        // The dialog's context wraps the scanner activity, which shows that this is the scanner's
        // own dialog.
        assertEquals(scanner, ((ContextWrapper) dialog.getContext()).getBaseContext());
        assertTrue(dialog.isShowing());
        ImageView gif = dialog.findViewById(R.id.webview);
        // The instruction GIF is set asynchronously, so the test waits for the drawable.
        waitFor(() -> gif.getDrawable() != null);
        dialog.findViewById(R.id.btn_proceed).performClick();
        // Proceed dismisses the dialog.
        assertFalse(dialog.isShowing());
    }
}
