/*
 * Runs the Login screen against the test server. logIn() fills the two fields and clicks the
 * button; each test then checks where the app went and what it kept in shared preferences.
 * Individual and group logins both start NavTab but store different detail keys. Empty fields are
 * stopped before any request, and a wrong password leaves the user on Login. recover() drives the
 * forgot-password dialog and returns the message of the alert that follows it.
 */
package com.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.TextView;

import com.evrario.nbaagc2016.NavTab;
import com.evrario.nbaagc2016.R;
import com.main.MainActivity;
import com.telsanor.group.Group;
import com.testsupport.AppTest;
import com.utility.MyProgressDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends AppTest {

    /**
     * The click comes straight after setText, so the values set here are the ones read.
     */
    private static Login logIn(String email, String password) {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((EditText) login.findViewById(R.id.userName)).setText(email);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.login).performClick();
        return login;
    }

    @Test
    public void anIndividualLogsInAndTheirDetailsAreStored() {
        // The spaces around the email are trimmed before it is stored.
        Login login = logIn(" ada.obi@example.com ", "ada2016");
        Intent next = nextStarted(login);
        assertEquals(NavTab.class.getName(), next.getComponent().getClassName());
        assertTrue(login.isFinishing());
        assertEquals("yes", prefs().getString("user_logged_in", "no"));
        assertEquals("Ada Chinwe Obi", prefs().getString("user_details_name", ""));
        assertEquals(0, prefs().getInt("user_details_account_type", -1));
        assertEquals(0, prefs().getInt("user_details_payment_stage", -1));
        assertEquals("25000", prefs().getString("user_details_fees", ""));
        assertEquals("AGC1001-25000", prefs().getString("user_details_order_id", ""));
        assertEquals("ada.obi@example.com", prefs().getString("user_details_email", ""));
        assertEquals("Lagos", prefs().getString("user_details_branch", ""));
        assertEquals("rg-01", prefs().getString("app_pref_user_details_id", ""));
        // An individual account stores no registration code key at all, not even an empty one.
        assertFalse(prefs().contains("user_details_registration_code"));
    }

    @Test
    public void aGroupLogsInAndTheLauncherThenOpensGroup() {
        Login login = logIn("chambers@example.com", "group2016");
        assertEquals(NavTab.class.getName(), nextStarted(login).getComponent().getClassName());
        // A group account has type 1 and keeps a group id instead of a personal name.
        assertEquals(1, prefs().getInt("user_details_account_type", 0));
        assertEquals("gr-01", prefs().getString("user_details_group_id", ""));
        assertFalse(prefs().contains("user_details_name"));

        // The launcher routes by account type only once user_set_up is "yes", as routeOf in
        // LaunchTest also sets it.
        prefs().edit().putString("user_set_up", "yes").commit();
        MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(Group.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
    }

    private static String toastText() {
        // The toast uses a custom view, so its text is read from the R.id.message TextView inside
        // it.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.message)).getText().toString();
    }

    @Test
    public void emptyFieldsOrAWrongPasswordStayOnLogin() {
        // Whitespace-only input counts as empty, and both fields get their error text.
        Login empty = logIn("  ", "");
        assertEquals("Input username", ((EditText) empty.findViewById(R.id.userName)).getError().toString());
        assertEquals("Input password", ((EditText) empty.findViewById(R.id.password)).getError().toString());

        Login wrong = logIn("ada.obi@example.com", "wrong");
        // The toast appears only after the server's reply, so the test waits for it.
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Something went wrong. Please try again.", toastText());
        assertFalse(wrong.isFinishing());
        assertNull(shadowOf(wrong).getNextStartedActivity());
        assertEquals("no", prefs().getString("user_logged_in", "no"));
        // Only the wrong password reached the server.
        assertEquals(1, server.log().stream().filter(l -> l.startsWith("POST /mobile/auth/login")).count());
    }

    /**
     * Waits for an alert different from the one shown before the submit, and for the dialog
     * fragment to be removed. This way a second call cannot read the previous call's alert.
     */
    private static String recover(Login login, String email) {
        login.findViewById(R.id.forgotPassword).performClick();
        waitFor(() -> login.getSupportFragmentManager().findFragmentByTag("ForgotPassword") != null);
        DialogFragment dialog = (DialogFragment) login.getSupportFragmentManager().findFragmentByTag("ForgotPassword");
        ((TextView) dialog.getView().findViewById(R.id.email)).setText(email);
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getView().findViewById(R.id.submit).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        waitFor(() -> !dialog.isAdded());
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void forgotPasswordShowsTheServersMessage() {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        // The server's reply text is shown in the alert as it came.
        assertEquals("Your password has been sent to ada.obi@example.com", recover(login, "ada.obi@example.com"));
        // The test server logs each mail it sends; this line must carry the account's password.
        assertTrue(server.log().stream().anyMatch(l -> l.startsWith("MAIL to ada.obi@example.com") && l.contains("ada2016")));
        // An unknown address gets the server's refusal in the same kind of alert.
        assertEquals("The email address you entered does not exist in our records.", recover(login, "nobody@example.com"));
        Dialog progress = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof MyProgressDialog).findFirst().get();
        // The progress dialog shown during the request is centred in its window.
        assertEquals(Gravity.CENTER, progress.getWindow().getAttributes().gravity);
    }
}
