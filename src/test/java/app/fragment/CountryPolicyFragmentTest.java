/*
 * Tests the country policy tab. The server account gets two country entries, Home is opened on the
 * third pager page, and the tab's list, edit picker and delete flow are driven by taps. Edits and
 * deletes are checked against the server account's country list. The last test binds the picker's
 * adapter directly to check that a reused row holder clears the dates of a country that has none.
 * countryTab and policy are public for use by other tests.
 */
package app.fragment;

import static app.fragment.ActivatedDeviceFragmentTest.clearStarted;
import static app.fragment.ActivatedDeviceFragmentTest.dialog;
import static app.fragment.ActivatedDeviceFragmentTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.devicepolicy.CountryPolicy;
import app.dialog.CountryPickerDialog;
import app.dialog.PeriodDialog;
import app.ui.adapter.DialogCountryAdapter;

import com.gov.in.R;
import com.velvaza.activity.HomeActivity;
import com.velvaza.activity.ManagePolicyActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import standin.StandInServer;
import testsupport.AppTest;

public class CountryPolicyFragmentTest extends AppTest {
    /**
     * One country entry as the server holds it: a start t1 and an end t2 one week apart, both as
     * "yyyy-MM-dd HH:mm" text, plus its ucmId. LinkedHashMap keeps the keys in insertion order.
     */
    public static Map<String, Object> policy(String country, int ucmId) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("country", country);
        m.put("t1", "2030-01-01 10:00");
        m.put("t2", "2030-01-08 10:00");
        m.put("ucmId", ucmId);
        return m;
    }

    /**
     * Set by openCountryTab; tests read it afterwards to see what the server stored.
     */
    private StandInServer.Account account;
    private ActivityController<HomeActivity> home;

    /** Home with the country tab showing the account's India and France policies. */
    private View openCountryTab() {
        account = activate("alice");
        // Countries are added before Home is built, so its first fetch already returns them.
        account.countries.add(policy("India", 1));
        account.countries.add(policy("France", 2));
        home = Robolectric.buildActivity(HomeActivity.class).setup();
        return countryTab(home.get());
    }

    /** The country tab of Home, once the policies have arrived and the tab is shown. */
    public static View countryTab(HomeActivity home) {
        waitFor(() -> home.getApiResponse() != null);
        ((ViewPager) home.findViewById(R.id.pager)).setCurrentItem(2);
        // The fragment's view exists only after the pager creates the page, so it is polled.
        waitFor(() -> countryView(home) != null);
        return countryView(home);
    }

    /**
     * Found among the fragments by type, since the pager creates them; returns null until one of
     * them has a view.
     */
    private static View countryView(HomeActivity home) {
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof CountryPolicyFragment && f.getView() != null) {
                return f.getView();
            }
        }
        return null;
    }

    @Test
    public void editsThePeriodOfATickedCountry() {
        View tab = openCountryTab();
        RecyclerView list = tab.findViewById(R.id.recyclerview);
        assertEquals("India", ((TextView) row(list, 0).findViewById(R.id.chk_country_item_name)).getText().toString());
        assertEquals("France", ((TextView) row(list, 1).findViewById(R.id.chk_country_item_name)).getText().toString());

        // Ticking India marks the row the edit picker is to show.
        row(list, 0).findViewById(R.id.chk_country).performClick();
        tab.findViewById(R.id.img_edit_date).performClick();
        CountryPickerDialog picker = dialog(CountryPickerDialog.class);
        // The end-date field of the picker's first row opens the period dialog for that country.
        row(picker.findViewById(R.id.rv_countries), 0).findViewById(R.id.view_time_stamp_to).performClick();
        PeriodDialog period = dialog(PeriodDialog.class);
        // An end date before the start is refused with a toast, and the dialog stays open for a
        // second try.
        period.getDateEnd().setText("2029-12-01");
        period.getAcceptIcon().performClick();
        assertEquals("End date should be greater than start date.", ShadowToast.getTextOfLatestToast());
        // A date after the 2030-01-01 start is accepted.
        period.getDateEnd().setText("2030-02-01");
        period.getAcceptIcon().performClick();
        picker.findViewById(R.id.btn_submit).performClick();
        waitFor(() -> !picker.isShowing());
        // Only India's end changed, to the new date with its old 10:00 time kept; France's t2 is
        // untouched.
        assertEquals("2030-02-01 10:00", account.countries.get(0).get("t2"));
        assertEquals("2030-01-08 10:00", account.countries.get(1).get("t2"));
        assertTrue(server.last("requestSession_updateCountryDetails") != null);
    }

    @Test
    public void deletesTickedCountriesButNeverTheLast() {
        View tab = openCountryTab();
        tab.findViewById(R.id.img_delete_country).performClick();
        // With nothing ticked, delete only shows the "please select" toast.
        assertEquals(app.getString(R.string.please_select), ShadowToast.getTextOfLatestToast());

        // Cleared so the wait below sees only the activity started by the delete.
        clearStarted(home.get());
        // Ticking row 1 (France) leaves India as the one to keep.
        row(tab.findViewById(R.id.recyclerview), 1).findViewById(R.id.chk_country).performClick();
        tab.findViewById(R.id.img_delete_country).performClick();
        dialog(PeriodDialog.class).getAcceptIcon().performClick();
        waitFor(() -> shadowOf(home.get()).peekNextStartedActivity() != null);
        // The server's list lost France and kept India.
        assertEquals(1, account.countries.size());
        assertEquals("India", account.countries.get(0).get("country"));
        assertEquals(ManagePolicyActivity.class.getName(), shadowOf(home.get()).getNextStartedActivity().getComponent().getClassName());

        // Pausing and resuming makes Home fetch again, so the list shows one country.
        home.pause().resume();
        waitFor(() -> countryView(home.get()) != null && ((RecyclerView) countryView(home.get()).findViewById(R.id.recyclerview)).getAdapter().getItemCount() == 1);
        // With a single country left, delete warns that one is mandatory instead of deleting
        // anything.
        countryView(home.get()).findViewById(R.id.img_delete_country).performClick();
        assertTrue(dialog(PeriodDialog.class).getSubHead().getText().toString().contains("mandatory to have at least one"));
    }

    @Test
    public void tickingEveryCountryAndDeletingWarnsInstead() {
        View tab = openCountryTab();
        RecyclerView list = tab.findViewById(R.id.recyclerview);
        row(list, 0).findViewById(R.id.chk_country).performClick();
        row(list, 1).findViewById(R.id.chk_country).performClick();
        // With both countries ticked, deleting would leave none, so the same warning appears and
        // the server keeps both entries.
        tab.findViewById(R.id.img_delete_country).performClick();
        assertTrue(dialog(PeriodDialog.class).getSubHead().getText().toString().contains("mandatory to have at least one"));
        assertEquals(2, account.countries.size());
    }

    @Test
    public void aReusedPickerRowShowsNoDatesOfAnotherCountry() {
        ArrayList<CountryPolicy> items = new ArrayList<>();
        for (String country : new String[] {"India", "France"}) {
            CountryPolicy p = new CountryPolicy();
            p.setCountry(country);
            p.setEnabled(true);
            items.add(p);
        }
        // Only India gets a start (label) and an end (note); France has neither.
        items.get(0).setLabel("2030-01-01 10:00");
        items.get(0).setNote("2030-01-08 10:00");
        RecyclerView list = new RecyclerView(app);
        list.setLayoutManager(new LinearLayoutManager(app));
        DialogCountryAdapter adapter = new DialogCountryAdapter(app, items, true, null);
        // One holder is created and bound twice, as the list does when it reuses a row.
        DialogCountryAdapter.DateViewHolder holder = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(holder, 0);
        // The stored end is shown day first: 2030-01-08 10:00 becomes 08-01-2030 10:00.
        assertEquals("08-01-2030 10:00", ((TextView) holder.itemView.findViewById(R.id.view_time_stamp_to)).getText().toString());
        adapter.bindViewHolder(holder, 1);
        assertEquals("France", ((TextView) holder.itemView.findViewById(R.id.tv_country_name)).getText().toString());
        // Binding France over India's holder must blank both date fields rather than keep India's
        // dates.
        assertEquals("", ((TextView) holder.itemView.findViewById(R.id.view_time_stamp_from)).getText().toString());
        assertEquals("", ((TextView) holder.itemView.findViewById(R.id.view_time_stamp_to)).getText().toString());
    }
}
