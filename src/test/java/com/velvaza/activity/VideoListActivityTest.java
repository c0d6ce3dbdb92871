/*
 * Drives the help-video list through Robolectric. From the home screen, the see-all link starts
 * the list screen, and the test builds that screen from the recorded intent. Search text then
 * filters the adapter, and tapping a row starts the web screen playing that video. The second test
 * builds the list with no starting intent and checks that a search then leaves the adapter empty.
 */
package com.velvaza.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gov.in.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import testsupport.AppTest;

public class VideoListActivityTest extends AppTest {

    @Test
    public void seeAllListsVideosSearchFiltersAndTapPlaysVideo() {
        activate("alice");
        HomeActivity home = HomeActivityTest.home();
        HomeActivityTest.tab(home, 1);
        home.findViewById(R.id.tv_seeall_emailhelpvideos).performClick();
        // Robolectric records started activities instead of launching them, so the list screen is
        // built from this recorded intent.
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(VideoListActivity.class.getName(), started.getComponent().getClassName());
        VideoListActivity list = Robolectric.buildActivity(VideoListActivity.class, started).setup().get();
        RecyclerView videos = list.findViewById(R.id.recyclerview_videos);
        assertEquals(18, videos.getAdapter().getItemCount());
        assertEquals("Videos", ((TextView) list.findViewById(R.id.toolbar_left_tv)).getText().toString());

        ((EditText) list.findViewById(R.id.etSearch)).setText("calendar");
        // Idling the main looper runs any work the text change posted, so the count below is read
        // after filtering.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, videos.getAdapter().getItemCount());
        // RecyclerView creates child views only after measure and layout; without these calls
        // getChildAt(0) would be null.
        videos.measure(0, 0);
        videos.layout(0, 0, 1080, 1920);
        videos.getChildAt(0).performClick();
        Intent web = shadowOf(list).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        WebActivity player = Robolectric.buildActivity(WebActivity.class, web).setup().get();
        assertEquals("https://videos.example/misc_vod/kavach/Create_a_Calendar_Appointment.mp4",
                shadowOf((WebView) player.findViewById(R.id.webView)).getLastLoadedUrl());
        assertEquals("VIDEO", ((TextView) player.findViewById(R.id.toolbar_left_tv)).getText().toString());
    }

    @Test
    public void searchWithoutVideoListShowsNothing() {
        // Built without an intent, so the screen has no video list, and the search must give zero
        // rows.
        VideoListActivity list = Robolectric.buildActivity(VideoListActivity.class).setup().get();
        ((EditText) list.findViewById(R.id.etSearch)).setText("imap");
        assertEquals(0, ((RecyclerView) list.findViewById(R.id.recyclerview_videos)).getAdapter().getItemCount());
    }
}
