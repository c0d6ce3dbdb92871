/*
 * Covers activation by name, password and SMS OTP through ActivityForm, which is reached from the
 * registration screen's bottom button. form() opens the form and waits until the application
 * spinner has an adapter. fill() types both fields, sets the terms box and presses submit.
 * activateWithOtp chains the whole path: submit, wait for the OTP layout, pass the server's SMS
 * through consentSms, submit the code, then wait for exactly one stored credential and a
 * HomeActivity start. Other tests check the validation messages and the licence link.
 */
package com.velvaza.activity;

import static com.velvaza.activity.RegisterActivityUsingQRTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import app.database.AuthPushDbHelper;
import app.fragment.TermsFragment;
import app.model.AppSettings;

import com.gov.in.R;
import com.velvaza.app.MyApplication;
import com.velvaza.utils.AppPrefs;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;
import testsupport.AppTest;

public class ActivityFormTest extends AppTest {

    /** Opens the form from the registration screen's button, as the user does, once its application list is in. */
    private ActivityForm form() {
        RegisterActivityUsingQR register = Robolectric.buildActivity(RegisterActivityUsingQR.class).setup().get();
        register.findViewById(R.id.rel_bottom_btn).performClick();
        // The form is built from the intent the registration screen started, so any extras it set
        // reach the form.
        Intent next = shadowOf(register).getNextStartedActivity();
        assertEquals(ActivityForm.class.getName(), next.getComponent().getClassName());
        ActivityForm form = Robolectric.buildActivity(ActivityForm.class, next).setup().get();
        // The application list arrives later than setup, and the spinner's adapter is only set
        // once it has.
        waitFor(() -> ((Spinner) form.findViewById(R.id.spn_app_id)).getAdapter() != null);
        return form;
    }

    private static void fill(ActivityForm form, String name, String password, boolean terms) {
        ((EditText) form.findViewById(R.id.et_name)).setText(name);
        ((EditText) form.findViewById(R.id.et_passwd)).setText(password);
        ((CheckBox) form.findViewById(R.id.chk_terms)).setChecked(terms);
        form.findViewById(R.id.rl_submit_btn).performClick();
    }

    /** Name and password (#3) bring the OTP view; the SMS code, entered through the consent flow, activates. */
    private void activateWithOtp(StandInServer.Account account) {
        ActivityForm form = form();
        fill(form, account.login, account.password, true);
        waitFor(() -> form.findViewById(R.id.rl_otp_layout).getVisibility() == View.VISIBLE);
        // The regex keeps only the digits after "appId": in the recorded payload; for example, a
        // payload containing "appId":7 yields "7", which must equal the account's id.
        assertEquals(String.valueOf(account.appId), server.last("otp_getQrCodeNew").payload.replaceAll(".*\"appId\":(\\d+).*", "$1"));
        // Element 1 of the first SMS the server recorded goes through the consent flow.
        consentSms(form, server.sentSms().get(0)[1]);
        // The consent flow must have filled the pin view with the account's OTP.
        assertEquals(account.otp, ((TextView) form.findViewById(R.id.pinView)).getText().toString());
        form.findViewById(R.id.rl_submit_otp_btn).performClick();
        // Waits for both the stored credential and a started screen, so neither check runs before
        // the activation has finished.
        waitFor(() -> AuthPushDbHelper.getInstance(app).getAllCredentials().size() == 1 && started() != null);
        assertEquals(HomeActivity.class.getName(), started());
        AppSettings stored = AuthPushDbHelper.getInstance(app).getAllCredentials().get(0);
        assertEquals(account.login, stored.getUsrName());
        assertEquals(account.seed, stored.getSeed());
    }

    /** The code hands back the account's activation QR: it is activated with the OTP (#5). */
    @Test
    public void otpActivatesAccountOfQr() {
        activateWithOtp(server.addAccount("dave", "pass1", "9876543210"));
        // On the QR path the push-token activation carries a non-empty otp field.
        assertFalse(server.last("requestSession_activatePushTokenNew").fields.get("otp").isEmpty());
    }

    /** No QR in the reply: the OTP activates through the generic activation (#6). */
    @Test
    public void otpActivatesAccountWithoutQr() {
        StandInServer.Account account = server.addAccount("erin", "pass2", "9876543210");
        // QR_NONE leaves the reply without a QR, so the generic activation request is expected to
        // carry the otp.
        account.qrMode = StandInServer.QR_NONE;
        activateWithOtp(account);
        assertTrue(server.last("requestSession_activatePushTokenGeneric").payload.contains("\"otp\""));
    }

    /** A QR activation after a form activation is named by its own QR, not by the name typed in the form. */
    @Test
    public void qrActivationAfterFormKeepsItsOwnName() {
        activateWithOtp(server.addAccount("dave", "pass1", "9876543210"));
        activate("bob");
        // The second account, activated by QR, resolves to its own name.
        assertEquals("bob", MyApplication.getInstance().resolveUsername(app, "bob"));
    }

    @Test
    public void missingInputShowsMessage() {
        server.addAccount("dave", "pass1", "9876543210");
        ActivityForm form = form();
        fill(form, "", "pass1", true);
        // Each fill submits again. An empty name or an empty password sets an error on that field,
        // and an unticked terms box shows a toast with its code prefix.
        assertEquals(app.getString(R.string.user_name), ((EditText) form.findViewById(R.id.et_name)).getError());
        fill(form, "dave", "", true);
        assertEquals(app.getString(R.string.fill_passwd), ((EditText) form.findViewById(R.id.et_passwd)).getError());
        fill(form, "dave", "pass1", false);
        assertEquals("(KA-4045) " + app.getString(R.string.acceptterms), ShadowToast.getTextOfLatestToast());
        // None of the three invalid submissions reached the server's OTP request.
        assertNull(server.last("otp_getQrCodeNew"));
    }

    /** The terms link opens the licence; "I agree" stores the agreement. */
    @Test
    public void termsLinkOpensLicenceToAgree() {
        ActivityForm form = form();
        TextView terms = form.findViewById(R.id.tv_terms_conditions);
        ((Spanned) terms.getText()).getSpans(0, terms.length(), ClickableSpan.class)[0].onClick(terms);
        Intent next = shadowOf(form).getNextStartedActivity();
        assertEquals(LicenceAgreementActivty.class.getName(), next.getComponent().getClassName());
        LicenceAgreementActivty licence = Robolectric.buildActivity(LicenceAgreementActivty.class, next).setup().get();
        assertTrue(licence.getSupportFragmentManager().findFragmentById(R.id.container) instanceof TermsFragment);
        // The agreement flag is false before the button is pressed and true afterwards, and the
        // licence screen finishes.
        assertFalse(new AppPrefs(app).isLicenseAgreementDone());
        licence.findViewById(R.id.btn_agree).performClick();
        assertTrue(new AppPrefs(app).isLicenseAgreementDone());
        assertTrue(licence.isFinishing());
    }
}
