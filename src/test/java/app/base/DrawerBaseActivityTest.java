/*
 * Checks the home screen's side drawer. A mail app is registered with the package manager shadow,
 * and the drawer is opened from the toolbar and slid open by stepping the main looper. Each of the
 * eight rows is then checked for its label and tapped. A row with a screen must start exactly that
 * activity, read from the shared started-activity list after clearing it. The email row's chooser
 * arrives later, so it is awaited at the end, together with the IP report recorded by the server.
 */
package app.base;

import static app.fragment.ActivatedDeviceFragmentTest.clearStarted;
import static app.fragment.ActivatedDeviceFragmentTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.gov.in.R;
import com.velvaza.activity.AboutActivity;
import com.velvaza.activity.HelpActivity;
import com.velvaza.activity.HomeActivity;
import com.velvaza.activity.LogsActivity;
import com.velvaza.activity.ManagePolicyActivity;
import com.velvaza.activity.PullActivity;
import com.velvaza.activity.SettingActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import testsupport.AppTest;

public class DrawerBaseActivityTest extends AppTest {
    @Test
    public void eachDrawerRowOpensItsScreenOrRunsItsAction() {
        activate("alice");
        // one mail app on the device
        ResolveInfo mail = new ResolveInfo();
        mail.activityInfo = new ActivityInfo();
        // The package name set here is the one the chooser's wrapped intent must carry at the end
        // of the test.
        mail.activityInfo.packageName = "com.example.mail";
        mail.activityInfo.name = "com.example.mail.Inbox";
        // Registered for both a mailto view intent and the package's launcher intent, so the app
        // is found by either query.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("mailto:")), mail);
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.example.mail"), mail);

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.toolbar_left_tv).performClick();
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        // nothing draws here, so the slide is stepped by hand
        for (int i = 0; i < 100 && !drawer.isDrawerOpen(GravityCompat.START); i++) {
            // Each step moves the looper clock 20 ms and lets the drawer's scroller advance; at
            // most 100 steps (2 seconds of looper time) run before the assert below decides.
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            drawer.computeScroll();
        }
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));

        RecyclerView menu = home.findViewById(R.id.nav_list);
        // A null entry marks the email row, which has no screen of its own; entries line up with
        // the labels index for index.
        Class<?>[] screens = {HomeActivity.class, AboutActivity.class, PullActivity.class, ManagePolicyActivity.class,
                SettingActivity.class, LogsActivity.class, null, HelpActivity.class};
        String[] labels = {"Home", "About", "Pull", "Manage Policy", "Settings", "Logs", "Launch email", "Help Videos"};
        for (int i = 0; i < screens.length; i++) {
            assertEquals(labels[i], ((TextView) row(menu, i).findViewById(R.id.textview)).getText().toString());
            // Cleared before each tap so the next started activity is the one this row started,
            // not one left over from setup or an earlier row.
            clearStarted(home);
            row(menu, i).performClick();
            if (screens[i] != null) {
                assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
            }
        }
        // Launch email reports the IP, then offers the mail app
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        // The chooser only shows up after the email row's asynchronous work, past the later
        // clears, so it is awaited. The help row's start was already taken off the list, which
        // leaves the chooser next.
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("com.example.mail", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getPackage());
        assertTrue(server.last("requestSession_updateDeviceIpGenericNew") != null);
    }
}
