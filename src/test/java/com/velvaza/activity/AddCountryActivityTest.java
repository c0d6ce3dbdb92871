/*
 * Tests the screen that adds countries to an account's policy list, and its locate button.
 * openAddScreen activates an account, gives it one country through
 * CountryPolicyFragmentTest.policy, builds HomeActivity, presses the country tab's add icon and
 * builds AddCountryActivity from the started intent. The account is kept in a field so tests can
 * read what the server recorded. The add test runs search, tick, submit, a period picked in
 * CountryPickerDialog, then confirm. The locate test answers the permission screen and the
 * location settings screen through the activity's shadow.
 */
package com.velvaza.activity;

import static app.fragment.ActivatedDeviceFragmentTest.clearStarted;
import static app.fragment.ActivatedDeviceFragmentTest.dialog;
import static app.fragment.ActivatedDeviceFragmentTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.dialog.CountryPickerDialog;
import app.dialog.LoadingDialog;
import app.dialog.PeriodDialog;
import app.fragment.CountryPolicyFragmentTest;

import com.gov.in.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Map;

import standin.StandInServer;
import testsupport.AppTest;

public class AddCountryActivityTest extends AppTest {
    /**
     * The server-side account; its countries list starts with the one entry added in
     * openAddScreen, so one successful add makes two.
     */
    private StandInServer.Account account;

    /** The add screen as the country tab's add icon opens it. */
    private AddCountryActivity openAddScreen() {
        account = activate("alice");
        account.countries.add(CountryPolicyFragmentTest.policy("India", 1));
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Drops intents started while home was built, so the next started activity is the add
        // screen.
        clearStarted(home);
        CountryPolicyFragmentTest.countryTab(home).findViewById(R.id.img_country_add_btn).performClick();
        return Robolectric.buildActivity(AddCountryActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    private static String name(RecyclerView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.chk_country_item_name)).getText().toString();
    }

    @Test
    public void addsChosenCountryWithItsPeriod() {
        AddCountryActivity add = openAddScreen();
        RecyclerView list = add.findViewById(R.id.recyclerview);
        // The full count is kept to check that the list is reloaded whole after the add.
        int all = list.getAdapter().getItemCount();
        add.findViewById(R.id.rel_bottom_btn).performClick();
        assertEquals("(KA-4048) Please select atleast one country", ShadowToast.getTextOfLatestToast());

        ((EditText) add.findViewById(R.id.et_add_country)).setText("jap");
        // The search filter applies asynchronously; the typed prefix leaves a single match.
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("Japan", name(list, 0));
        row(list, 0).findViewById(R.id.chk_country).performClick();
        add.findViewById(R.id.rel_bottom_btn).performClick();

        CountryPickerDialog picker = dialog(CountryPickerDialog.class);
        RecyclerView rows = picker.findViewById(R.id.rv_countries);
        assertEquals("Japan", ((TextView) row(rows, 0).findViewById(R.id.tv_country_name)).getText().toString());
        // The from-time field opens a PeriodDialog, and accepting it supplies the period sent with
        // the country.
        row(rows, 0).findViewById(R.id.view_time_stamp_from).performClick();
        dialog(PeriodDialog.class).getAcceptIcon().performClick();
        picker.findViewById(R.id.btn_submit).performClick();
        waitFor(() -> !picker.isShowing());

        assertEquals(2, account.countries.size());
        Map<String, Object> added = account.countries.get(1);
        assertEquals("Japan", added.get("country"));
        // t1 is text in yyyy-MM-dd HH:mm form; that form sorts in time order, so the string
        // comparison shows t2 is later than t1.
        assertTrue(String.valueOf(added.get("t1")).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
        assertTrue(String.valueOf(added.get("t2")).compareTo(String.valueOf(added.get("t1"))) > 0);
        // the list is loaded again, whole and unticked
        assertEquals(all, list.getAdapter().getItemCount());
        assertFalse(((CheckBox) row(list, 0).findViewById(R.id.chk_country)).isChecked());
    }

    /** Answers the location permission request the way the system's permission screen does. */
    private static void answerPermissions(ShadowActivity shadow, int result) {
        // The permission request appears as an activity started for result, and its request code
        // must be 123.
        ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
        assertEquals(123, request.requestCode);
        String[] names = shadow.getLastRequestedPermission().requestedPermissions;
        int[] results = new int[names.length];
        // Every requested permission gets the same answer, so a call either denies all of them or
        // grants all of them.
        Arrays.fill(results, result);
        // The names and results go under the platform's permission-result extra keys, so the
        // activity's permission callback receives them as if the system screen had answered.
        shadow.receiveResult(request.intent, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
    }

    @Test
    public void locateAsksForPermissionAndLocationThenReadsTheFix() {
        AddCountryActivity add = openAddScreen();
        ShadowLocationManager location = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        // Location is turned off so that, once permission is granted, the screen asks for the
        // location settings instead of reading a fix.
        location.setLocationEnabled(false);
        ShadowActivity shadow = shadowOf(add);

        add.findViewById(R.id.img_getcountry).performClick();
        answerPermissions(shadow, PackageManager.PERMISSION_DENIED);
        // A denied permission ends the attempt with a toast carrying this code prefix.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("(KA-4049)"));

        add.findViewById(R.id.img_getcountry).performClick();
        // The app shadow is granted as well, since the result extras alone do not change what a
        // permission check reports.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        answerPermissions(shadow, PackageManager.PERMISSION_GRANTED);

        ShadowActivity.IntentForResult settings = shadow.getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.intent.getAction());
        // The settings screen is opened for result with request code 159.
        assertEquals(159, settings.requestCode);
        location.setLocationEnabled(true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(35.68);
        fix.setLongitude(139.69);
        location.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        // Location is on and a GPS fix is set before the settings result returns, so the screen
        // has a fix to read.
        shadow.receiveResult(settings.intent, Activity.RESULT_OK, new Intent());
        // the fix went to the geocoder, which closes the loading dialog
        assertFalse(dialog(LoadingDialog.class).isShowing());
    }
}
