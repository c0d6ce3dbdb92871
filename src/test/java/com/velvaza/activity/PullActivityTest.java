/*
 * Robolectric tests of the pull screen, which lists pending login requests from StandInServer and
 * opens the screen matching each one. pulled() starts it, waits until the list or the no-pending
 * text is set, and lays the list out so its rows exist. One test checks that each of three
 * requests opens a different screen, and the other checks the empty state.
 */
package com.velvaza.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gov.in.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import standin.StandInServer;
import testsupport.AppTest;

public class PullActivityTest extends AppTest {

    /** Opens the pull screen and waits for its list (#15). */
    private static PullActivity pulled() {
        PullActivity pull = Robolectric.buildActivity(PullActivity.class).setup().get();
        RecyclerView list = pull.findViewById(R.id.recyclerview);
        // The wait ends either when the list has an adapter or when the empty-state text is shown.
        waitFor(() -> list.getAdapter() != null || pull.findViewById(R.id.no_pending_txt).getVisibility() == View.VISIBLE);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return pull;
    }

    @Test
    public void pendingRequestsAreListedAndOpenTheirScreens() {
        StandInServer.Account alice = activate("alice");
        server.addLoginRequest(alice, "Mail", "10.0.0.1", "Pune", "India", null);
        // The last argument chooses the target screen: null opens NotificationActivity, "true"
        // opens ExtraSecurityActivity, and "deny" opens UpdateMail.
        server.addLoginRequest(alice, "Mail", "10.0.0.2", "Pune", "India", "true");
        // An empty city leaves only the country in the location text.
        server.addLoginRequest(alice, "Mail", "10.0.0.3", "", "India", "deny");
        Class<?>[] screens = {NotificationActivity.class, ExtraSecurityActivity.class, UpdateMail.class};
        for (int i = 0; i < screens.length; i++) {
            // A tap finishes the pull screen, so a fresh one is opened on each pass to tap the
            // next row.
            PullActivity pull = pulled();
            RecyclerView list = pull.findViewById(R.id.recyclerview);
            assertEquals(3, list.getAdapter().getItemCount());
            assertEquals(View.GONE, pull.findViewById(R.id.no_pending_txt).getVisibility());
            assertEquals("10.0.0." + (i + 1), ((TextView) list.getChildAt(i).findViewById(R.id.txt_ip)).getText().toString());
            assertEquals(i == 2 ? "India" : "Pune,India", ((TextView) list.getChildAt(i).findViewById(R.id.txt_country)).getText().toString());
            list.getChildAt(i).performClick();
            assertEquals(screens[i].getName(), shadowOf(pull).getNextStartedActivity().getComponent().getClassName());
            assertTrue(pull.isFinishing());
        }
    }

    @Test
    public void withoutRequestsShowsNoPending() {
        activate("alice");
        assertEquals(View.VISIBLE, pulled().findViewById(R.id.no_pending_txt).getVisibility());
    }
}
