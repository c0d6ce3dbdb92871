/*
 * Checks that the logs tab of the home screen lists only the activated user's access-log rows, and
 * narrows them by application type and by a date range chosen in the period dialog. log writes
 * rows straight into the database, each stamped a given number of hours before now in GMT+05:30.
 * The test then builds the home activity and moves its pager to the logs page. shownIps reads the
 * IP column of every adapter position, so each assertion compares IPs in display order. pick
 * drives the date picker a range field opens, then idles the main looper so the filtered list is
 * in place before the next assertion.
 */
package app.fragment;

import static app.fragment.ActivatedDeviceFragmentTest.dialog;
import static app.fragment.ActivatedDeviceFragmentTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.database.AuthPushDbHelper;
import app.dialog.PeriodDialog;
import app.model.DeviceInfo;

import com.gov.in.R;
import com.velvaza.activity.HomeActivity;
import com.velvaza.utils.DateUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import testsupport.AppTest;

public class LogsFragmentTest extends AppTest {
    /** Stores an access-log row the way the push service records a login request. */
    private void log(String user, String appName, String ip, int hoursAgo) throws Exception {
        // The same text format is handed to DateUtils.convertDate; the fixed GMT+05:30 zone makes
        // the stored text independent of the machine's own zone.
        SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss z MMM dd, yyyy", Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("GMT+05:30"));
        // The 3600L literal makes the product a long, so large offsets cannot overflow int; for
        // example 5 * 24 hours gives 120 * 3600000 ms before now.
        String date = format.format(new Date(System.currentTimeMillis() - hoursAgo * 3600L * 1000));
        DeviceInfo info = new DeviceInfo();
        info.setUserName(user);
        info.setAppName(appName);
        info.setOrganization(appName.equals("imap") ? "Auto Accepted" : "Example Org");
        info.setDateTime(date);
        info.setRandomKey("key");
        info.setAppId("101");
        info.setLocation("Pune,India");
        info.setResult(1);
        info.setIpAddress(ip);
        info.setPushQuery("login");
        info.setFormattedDate(DateUtils.convertDate(date));
        AuthPushDbHelper.getInstance(app).insertLog(info);
    }

    /**
     * Set inside the waitFor below and read by shownIps; it stays null until a LogsFragment has a
     * view.
     */
    private View logsView;

    private List<String> shownIps() {
        RecyclerView list = logsView.findViewById(R.id.rv_logs);
        List<String> ips = new ArrayList<>();
        // Counts from the adapter rather than from laid-out children, so the result is the whole
        // list and not only what would fit on screen.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            ips.add(((TextView) row(list, i).findViewById(R.id.txt_ip)).getText().toString());
        }
        return ips;
    }

    /** Picks a date in the date picker a range field opens. */
    private void pick(TextView field, Calendar day) {
        field.performClick();
        DatePickerDialog picker = dialog(DatePickerDialog.class);
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void listsTheUsersLogsByTypeAndDateRange() throws Exception {
        activate("alice");
        log("alice", "webmail", "198.51.100.1", 0);
        log("alice", "imap", "198.51.100.2", 1);
        log("alice", "webmail", "198.51.100.3", 5 * 24);
        log("bob", "webmail", "198.51.100.4", 0);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((ViewPager) home.findViewById(R.id.pager)).setCurrentItem(3);
        waitFor(() -> {
            for (Fragment f : home.getSupportFragmentManager().getFragments()) {
                // Keeps the earlier value for fragments that are not the logs tab or have no view
                // yet, so a later pass of the loop cannot reset a found view to null.
                logsView = f instanceof LogsFragment && f.getView() != null ? f.getView() : logsView;
            }
            return logsView != null;
        });
        // The row logged for the other user is absent, and the rows appear newest first: 0, 1 and
        // 120 hours old.
        assertEquals(List.of("198.51.100.1", "198.51.100.2", "198.51.100.3"), shownIps());
        logsView.findViewById(R.id.webmail).performClick();
        // The webmail filter drops the imap row; the imap filter then keeps only that row.
        assertEquals(List.of("198.51.100.1", "198.51.100.3"), shownIps());
        logsView.findViewById(R.id.imap).performClick();
        assertEquals(List.of("198.51.100.2"), shownIps());

        logsView.findViewById(R.id.txt_select_date).performClick();
        PeriodDialog range = dialog(PeriodDialog.class);
        // Start is today minus 6 days and end is start plus 2, so today minus 4: only the
        // five-day-old row falls inside.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, -6);
        pick(range.getDateStart(), day);
        day.add(Calendar.DATE, 2);
        pick(range.getDateEnd(), day);
        assertEquals(List.of("198.51.100.3"), shownIps());
        // Switching the type filter keeps the chosen date range applied.
        logsView.findViewById(R.id.webmail).performClick();
        assertEquals(List.of("198.51.100.3"), shownIps());

        // a range without logs says so and shows all logs again
        logsView.findViewById(R.id.txt_select_date).performClick();
        range = dialog(PeriodDialog.class);
        // day was today minus 4, so it becomes today minus 8; picking that single day for both
        // ends gives a range with no rows.
        day.add(Calendar.DATE, -4);
        pick(range.getDateStart(), day);
        pick(range.getDateEnd(), day);
        assertTrue(dialog(AlertDialog.class).isShowing());
        // After the empty-range alert the list falls back to all three of the user's rows.
        assertEquals(3, shownIps().size());
    }
}
